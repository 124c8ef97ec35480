/*
 * Text size presets, each an offset that PrimitiveUtils.getFontSize adds to the base primitive
 * text font size.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

public enum PrimitiveSize {
    /**
     * AUTO and NORMAL both add zero.
     */
    AUTO(0),
    TINY(-4),
    SMALL(-2),
    NORMAL(0),
    LARGE(6),
    HUGE(10);

    private final int fontSizeDiff;

    PrimitiveSize(int fontSizeDiff) {
        this.fontSizeDiff = fontSizeDiff;
    }

    public int getFontSizeDiff() {
        return fontSizeDiff;
    }
}
