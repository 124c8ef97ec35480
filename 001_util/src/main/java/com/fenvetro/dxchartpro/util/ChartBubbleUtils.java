/*
 * Holds shared chart balloon constants: a text inset, a default color and a default placement
 * name.
 */
package com.fenvetro.dxchartpro.util;

import java.awt.Color;

public class ChartBubbleUtils {

    private ChartBubbleUtils(){}

    public static final int TEXT_INDENTATION_IN_BALLOON = 3;
    public static final Color DEFAULT_COLOR = Color.GREEN;
    public static final String DEFAULT_PLACEMENT = "ABOVE";
}
