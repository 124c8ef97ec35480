package com.fenvetro.dxchartpro.subgraph.priceaxis;

/**
 * Events of the price axis models: an input changed and the scale must be recalculated, the
 * configuration was reset, or the scale was recalculated.
 */
public enum PriceAxisEvent {
    /**
     * PriceAxisConfiguration fires only NEED_RECALCULATION and RESET.
     */
    NEED_RECALCULATION,
    RESET,
    RECALCULATED
}
