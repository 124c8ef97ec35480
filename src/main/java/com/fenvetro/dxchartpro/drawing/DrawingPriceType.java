package com.fenvetro.dxchartpro.drawing;

/**
 * Candle price a drawing is computed from.
 */
public enum DrawingPriceType {
    /**
     * values() returns these in declaration order, OPEN first.
     */
    OPEN,
    HIGH,
    LOW,
    CLOSE,
    HL2
}
