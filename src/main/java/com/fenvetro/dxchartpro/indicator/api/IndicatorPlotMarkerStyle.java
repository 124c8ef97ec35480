package com.fenvetro.dxchartpro.indicator.api;

/**
 * NO draws no marker; PLOT_LABEL and HORIZONTAL change the rendering instead of adding a marker
 * shape.
 */
public enum IndicatorPlotMarkerStyle {
    NO,

    DOT,

    DASH,

    EXTENDED_DASH,

    SQUARE,

    TRIANGLE_UP,

    TRIANGLE_DOWN,

    DIAMOND,

    CROSS,

    STAR,

    HISTOGRAM,

    ARROW_UP,

    ARROW_DOWN,

    /**
     * Instead of marker a plot label model will be built which can be displayed instead of plot icon.
     *
     * @see PlotLabelModel
     */
    PLOT_LABEL,

    /**
     * Instead of marker a "horizontal" line will be drawn. It allows to see plots on the chart panel on same ranges
     * which price candlesticks are located.
     */
    HORIZONTAL,

    /**
     * A plain "horizontal" line from each period boundary to the next.
     */
    HORIZONTAL_SIMPLE;
}
