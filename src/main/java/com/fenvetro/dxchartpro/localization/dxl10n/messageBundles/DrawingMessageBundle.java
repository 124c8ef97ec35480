/*
 * Message keys for drawing options, such as extension directions and begin and end points, mapped
 * to the bundle name "drawing".
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum DrawingMessageBundle {
    DELETE_ALL,
    DELETE_ALL_SPECIFIC,
    DRAWINGS,
    AREA_HEIGHT,
    HIGHLIGHT_AREA,
    PITCHFORK_TYPE,
    TIME,
    VALUE,
    MARKER,
    EXTENSION,
    APPLY_TO_ALL,
    USE_SPECTRUM,
    BARS,
    BEGIN_POINT,
    END_POINT,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    DO_NOT_SHOW,
    UPWARD_EXTENSION,
    DOWNWARD_EXTENSION
}
