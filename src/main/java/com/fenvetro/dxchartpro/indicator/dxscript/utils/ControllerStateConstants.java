package com.fenvetro.dxchartpro.indicator.dxscript.utils;

/**
 * Controller state keys describing the chart's visible range.
 */
public final class ControllerStateConstants {

    /**
     * Throwing here also blocks reflective instantiation.
     */
    private ControllerStateConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /** Controller state key for left visible bar index */
    public static final String LEFT_VISIBLE_BAR_INDEX = "chart.left_visible_bar_index";
    
    /** Controller state key for right visible bar index */
    public static final String RIGHT_VISIBLE_BAR_INDEX = "chart.right_visible_bar_index";
    
    /** Controller state key for visible time range - left bar time */
    public static final String LEFT_VISIBLE_BAR_TIME = "chart.left_visible_bar_time";
    
    /** Controller state key for visible time range - right bar time */  
    public static final String RIGHT_VISIBLE_BAR_TIME = "chart.right_visible_bar_time";
}
