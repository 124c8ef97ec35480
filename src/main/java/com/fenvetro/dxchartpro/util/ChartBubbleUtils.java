/*
 * Keeps changeable defaults for chart bubbles: text indentation, colour, placement, style and
 * alignment, read and replaced through static getters and setters. Three public constants repeat
 * the starting values of indentation, colour and placement.
 */
package com.fenvetro.dxchartpro.util;

import java.awt.Color;

public class ChartBubbleUtils {
  private static int textIndentationInBalloon = 3;
  private static Color defaultColor = Color.GREEN;
  /**
   * Placement, style and alignment are plain strings, so a setter stores any text, including null,
   * without checking it.
   */
  private static String defaultPlacement = "ABOVE";
  private static String defaultStyle = "BUBBLE";
  private static String defaultAlignment = "BAR_MEDIAN";

  private ChartBubbleUtils(){}

  /**
   * These constants are fixed and setters change only the private fields. After
   * setDefaultPlacement, DEFAULT_PLACEMENT still reads ABOVE while getDefaultPlacement returns the
   * new value.
   */
  public static final int TEXT_INDENTATION_IN_BALLOON = 3;
  public static final Color DEFAULT_COLOR = Color.GREEN;
  public static final String DEFAULT_PLACEMENT = "ABOVE";

  public static int getTextIndentationInBalloon() {
    return textIndentationInBalloon;
  }

  public static void setTextIndentationInBalloon(int textIndentationInBalloon) {
    ChartBubbleUtils.textIndentationInBalloon = textIndentationInBalloon;
  }

  public static Color getDefaultColor() {
    return defaultColor;
  }

  public static void setDefaultColor(Color defaultColor) {
    ChartBubbleUtils.defaultColor = defaultColor;
  }

  public static String getDefaultPlacement() {
    return defaultPlacement;
  }

  public static void setDefaultPlacement(String defaultPlacement) {
    ChartBubbleUtils.defaultPlacement = defaultPlacement;
  }

  public static String getDefaultStyle() {
    return defaultStyle;
  }

  public static void setDefaultStyle(String defaultStyle) {
    ChartBubbleUtils.defaultStyle = defaultStyle;
  }

  public static String getDefaultAlignment() {
    return defaultAlignment;
  }

  public static void setDefaultAlignment(String defaultAlignment) {
    ChartBubbleUtils.defaultAlignment = defaultAlignment;
  }
}
