package com.fenvetro.dxchartpro.indicator.api;

/**
 * How an indicator is recalculated when data changes.
 */
public enum IndicatorUpdateMode {
    FULL_RECALCULATE,
    DEFAULT_RECALCULATE
}
