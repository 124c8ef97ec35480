/*
 * Text sizes as offsets added to the theme's base box font size; AUTO and NORMAL both add zero.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

public enum PrimitiveSize {
    AUTO(0),
    TINY(-2),
    SMALL(-1),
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
