package com.fenvetro.dxchartpro.subgraph.priceaxis;

/**
 * How price axis labels are formatted: as prices, as percents, or as percents relative to the
 * reference price.
 */
public enum PriceAxisFormatterLogic {
    /**
     * The only logic whose labels get trailing digits trimmed.
     */
    NUMERIC,
    PERCENT,
    RELATIVE
}
