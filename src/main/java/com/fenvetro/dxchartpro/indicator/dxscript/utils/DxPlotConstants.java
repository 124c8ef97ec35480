/*
 * Holds the default plot ID and default plot name strings.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

public class DxPlotConstants {
    public static final String DEFAULT_PLOT_ID = "@default";
    public static final String DEFAULT_PLOT_NAME = "Plot";
}
