package com.fenvetro.dxchartpro.subgraph.priceaxis;

import java.util.List;

/**
 * Gives the bubbles painted on the price axis; producers of higher priority are painted on top.
 */
public interface PriceAxisBubblesProducer {
    /**
     * Compared with other producers' priorities; a larger value is painted later, on top.
     */
    int getBubblesPriority();

    boolean isVisible();

    List<PriceAxisBubble> getPriceAxisBubbles();
}
