package com.fenvetro.dxchartpro.indicator.api;

/**
 * How an indicator is recalculated when data changes.
 */
public enum IndicatorUpdateMode {
    FULL_RECALCULATE,
    DEFAULT_RECALCULATE,
    /**
     * Recalculated when the visible range changes by scroll or zoom.
     */
    SCROLL_RECALCULATE
}
