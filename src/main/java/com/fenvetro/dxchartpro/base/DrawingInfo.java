package com.fenvetro.dxchartpro.base;

import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * What a drawing needs to paint itself: the axis converters, the reference price and the price
 * format.
 */
public interface DrawingInfo {
    PriceAxisConverter getPriceAxisConverter();

    TimeAxisConverter getTimeAxisConverter();

    ReferencePriceProvider getReferencePriceProvider();

    PriceFormatter getPriceFormatter();

    /**
     * Defaults to false; only implementations that track settings override it.
     */
    default boolean isSettingsOpened() {
        return false;
    }
}
