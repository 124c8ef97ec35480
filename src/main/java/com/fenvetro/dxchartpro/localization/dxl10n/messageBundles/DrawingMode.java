/*
 * Enumerates the drawing tools. For each tool, `getMenuTitle` and `getTooltip` both look up
 * `L10N.getMessage(this)`, so they return the same text. `getCommand` returns the constant's own
 * name, and a per-constant global flag is set through the two constructors.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum DrawingMode implements Tooltipped {
    NO,
    PRICE_LEVEL,
    /**
     * `TIME_LEVEL` is the only constant given `true`. Every other constant goes through the
     * no-argument constructor, which sets the flag to `false`.
     */
    TIME_LEVEL(true),
    TREND_LINE,
    EXTENDED_LINE,
    ARROW,
    RAY,
    HORIZONTAL_RAY,
    CHANNEL,
    FLAT_TOP_BOTTOM,
    DISJOINT_ANGLE,
    PARALLEL_LINES,
    REGRESSION_CHANNEL,
    REGRESSION_TREND,
    OVAL,
    INSCRIBED_OVAL,
    RECTANGLE,
    TRIANGLE,
    ARC,
    CURVE,
    TEXT_NOTE,
    PRICE_LABEL,
    PITCHFORK,
    SCHIFF_PITCHFORK,
    MODIFIED_SCHIFF_PITCHFORK,
    FIBONACCI_CIRCLES,
    FIBONACCI_RETRACEMENT,
    FIBONACCI_RAYS,
    FIBONACCI_EXTENSIONS,
    FIBONACCI_SPIRAL,
    FIBONACCI_TIME_EXTENSIONS,
    FIBONACCI_TIME_RATIOS,
    FIBONACCI_TIME_SERIES,
    CYCLE_BRACKETS,
    GAIN_LOSS_LINE,
    DATE_RANGE,
    PRICE_RANGE,
    DATE_PRICE_RANGE,
    RANGE_VOLUME_BY_PRICE,
    UP_ARROW,
    DOWN_ARROW;

    private final boolean global;

    /**
     * Delegates to the one-argument constructor, so `global` is assigned in exactly one place.
     */
    DrawingMode() {
        this(false);
    }

    DrawingMode(boolean global) {
        this.global = global;
    }

    /**
     * Makes the same lookup as `getTooltip`, so a menu title and its tooltip cannot differ.
     */
    public String getMenuTitle() {
        return L10N.getMessage(this);
    }

    /**
     * The command of the UI action that starts this drawing tool.
     */
    public String getCommand() {
        // `name()` returns the exact identifier, for example "TREND_LINE". Renaming a constant
        // therefore changes its command string.
        return name();
    }

    public boolean isGlobal() {
        return global;
    }

    @Override
    public String getTooltip() {
        return L10N.getMessage(this);
    }
}
