/*
 * Lists the two alignment options, left or right, for a chart profile.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

public enum ChartProfileAlign {
    LEFT_ALIGN,
    RIGHT_ALIGN
}
