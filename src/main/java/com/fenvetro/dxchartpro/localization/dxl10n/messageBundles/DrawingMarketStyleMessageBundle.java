/*
 * Marker-style keys, mapped to the bundle name "drawing_marker_style".
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum DrawingMarketStyleMessageBundle {
    NO,
    SOLID_ARROW
}
