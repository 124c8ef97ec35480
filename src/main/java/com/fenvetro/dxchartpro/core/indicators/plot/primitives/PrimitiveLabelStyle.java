/*
 * Lists the marker and label shapes a chart label can take, each with four layout flags in the
 * order box, horizontal centring, vertical centring and arrow. Every LABEL_ style draws a box.
 * Only STYLE_LABEL_CENTER is centred on both axes, and only the two _NA styles have no arrow.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

public enum PrimitiveLabelStyle {
    STYLE_NONE(false, true, false, true),
    STYLE_XCROSS(false, true, false, true),
    STYLE_CROSS(false, true, false, true),
    STYLE_TRIANGLEUP(false, true, false, true),
    STYLE_TRIANGLEDOWN(false, true, false, true),
    STYLE_FLAG(false, true, false, true),
    STYLE_CIRCLE(false, true, false, true),
    STYLE_ARROWUP(false, true, false, true),
    STYLE_ARROWDOWN(false, true, false, true),
    /**
     * The up and down label styles centre on x only, while the left and right ones below centre on
     * y only.
     */
    STYLE_LABEL_UP(true, true, false, true),
    STYLE_LABEL_DOWN(true, true, false, true),
    STYLE_LABEL_LEFT(true, false, true, true),
    STYLE_LABEL_RIGHT(true, false, true, true),
    /**
     * The four corner styles are centred on neither axis.
     */
    STYLE_LABEL_LOWER_LEFT(true, false, false, true),
    STYLE_LABEL_LOWER_RIGHT(true, false, false, true),
    STYLE_LABEL_UPPER_LEFT(true, false, false, true),
    STYLE_LABEL_UPPER_RIGHT(true, false, false, true),
    STYLE_LABEL_CENTER(true, true, true, true),
    STYLE_SQUARE(false, true, false, true),
    STYLE_DIAMOND(false, true, false, true),
    STYLE_TEXT_OUTLINE(false, true, false, true),
    STYLE_LABEL_LEFT_NA(true, false, true, false),    // no arrow and Y alignment
    STYLE_LABEL_RIGHT_NA(true, false, true, false);   // no arrow and Y alignment

    private final boolean showBox;
    private final boolean xCentered;
    private final boolean yCentered;
    private final boolean hasArrow;

    /**
     * Flag order here must match the constant arguments above, or every style's layout silently
     * changes.
     */
    PrimitiveLabelStyle(boolean showBox, boolean xCentered, boolean yCentered, boolean hasArrow) {
        this.showBox = showBox;
        this.xCentered = xCentered;
        this.yCentered = yCentered;
        this.hasArrow = hasArrow;
    }

    public boolean isShowBox() {
        return showBox;
    }

    public boolean isXCentered() {
        return xCentered;
    }

    public boolean isYCentered() {
        return yCentered;
    }

    public boolean isHasArrow() {
        return hasArrow;
    }
}
