package com.fenvetro.dxchartpro.core;

/**
 * Font of a chart canvas by size and style; the family is the canvas's own.
 */
public class ChartFont {
    private final int size;
    private final ChartFontStyle style;

    /**
     * A font built from a size alone gets the NORMAL style.
     */
    public ChartFont(int size) {
        this(size, ChartFontStyle.NORMAL);
    }

    public ChartFont(int size, ChartFontStyle style) {
        this.size = size;
        this.style = style;
    }

    public int getSize() {
        return size;
    }

    public ChartFontStyle getStyle() {
        return style;
    }
}
