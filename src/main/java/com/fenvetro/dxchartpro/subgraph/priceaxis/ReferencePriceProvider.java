package com.fenvetro.dxchartpro.subgraph.priceaxis;

/**
 * Gives the price that relative values are measured against; NaN when there is none.
 */
@FunctionalInterface
public interface ReferencePriceProvider {
    /**
     * NaN carries through any arithmetic, so a caller has to test the result with Double.isNaN.
     */
    double getReferencePrice();
}
