package com.fenvetro.dxchartpro.indicator.api;

/**
 * Style of a plot group; each group type has its own (cloud, OHLC).
 */
public interface IndicatorPlotGroupStyle {
}
