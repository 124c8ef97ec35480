package com.fenvetro.dxchartpro.indicator.api;

/**
 * Generic attributes which can be added to the {@link IndicatorPlotDescription}.
 */
public enum IndicatorPlotAttribute {
    /**
     * Specifies the constant data to be shown on chart. User has no ability to remove the plot from the chart.
     */
    CONSTANT,

    /**
     * The plot will be forbidden to show on y-axis. Has no effect if the {@link IndicatorPlotDescription#type}
     * extends the {@link IndicatorCircleData}.
     */
    HIDE_BUBBLE,

    /**
     * Does not allow to modify the plot color in Indicator Settings dialog.
     */
    COLOR_CUSTOMIZATION_FORBIDDEN,

    /**
     * Does not allow user to set style (i.e. dash line, dotted line e.t.c) for a plot
     * inside the Indicator Settings dialog.
     */
    LINE_STYLE_CUSTOMIZATION_FORBIDDEN,

    /**
     * The plot is not drawn and gets no settings.
     */
    INVISIBLE,

}
