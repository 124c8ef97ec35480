/*
 * Histogram style whose constructor implicitly runs ThreeColorStyle(), taking all three colors
 * from the current theme.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

public class HistogramStyle extends ThreeColorStyle {
    public HistogramStyle() {}
}
