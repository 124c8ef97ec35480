package com.fenvetro.dxchartpro.subgraph.priceaxis;

/**
 * Supplies the local and global value ranges one series contributes to a price axis.
 */
public interface PriceAxisBounds extends ReferencePriceProvider {
    double getMaxValue();

    double getMinValue();

    double getGlobalMaximum();

    double getGlobalMinimum();

    /**
     * This signals whether this actor actually has data to be visualized.
     */
    default boolean isVisible() {
        return true;
    }

    /**
     * Called before the extremes are read, so an implementation can adjust them against the
     * converter.
     */
    default void onPriceAxisConverterRecalculation(final PriceAxisConverter converter) {
    }

}
