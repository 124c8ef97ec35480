package com.fenvetro.dxchartpro.indicator.api;

/**
 * Aggregation period of a study input.
 */
public enum AggregationInputType {
    /**
     * Unlike the others, this constant names no fixed calendar period.
     */
    DEFAULT,
    DAY,
    WEEK,
    MONTH
}
