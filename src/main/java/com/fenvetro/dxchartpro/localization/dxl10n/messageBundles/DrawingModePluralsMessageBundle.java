package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

/**
 * This enum has no SCHIFF_PITCHFORK or MODIFIED_SCHIFF_PITCHFORK constant, so no plural key exists
 * for those drawing modes.
 */
public enum DrawingModePluralsMessageBundle {
    NO,
    PRICE_LEVEL,
    TIME_LEVEL,
    TREND_LINE,
    EXTENDED_LINE,
    ARROW,
    RAY,
    HORIZONTAL_RAY,
    CHANNEL,
    FLAT_TOP_BOTTOM,
    DISJOINT_ANGLE,
    OVAL,
    INSCRIBED_OVAL,
    TEXT_NOTE,
    PITCHFORK,
    FIBONACCI_RETRACEMENT,
    FIBONACCI_RAYS,
    FIBONACCI_CIRCLES,
}
