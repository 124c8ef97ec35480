package com.fenvetro.dxchartpro.model;

/**
 * Kind of instrument; FOREX instruments are treated apart from all others.
 */
public enum ChartInstrumentType {
    /**
     * Reordering these constants changes their ordinal values and the order that values() returns.
     */
    FOREX, STOCK
}
