/*
 * Holds default body, wick and border colours for plotted candles, each starting as green and each
 * replaceable on its own through static setters.
 */
package com.fenvetro.dxchartpro.util;

import java.awt.Color;

public class PlotCandleUtils {
  /**
   * The three fields start as the same shared Color constant but are independent; changing one
   * leaves the other two untouched.
   */
  private static Color defaultColor=Color.GREEN;
  private static Color defaultWickColor =Color.GREEN;
  private static Color defaultBorderColor =Color.GREEN;

  private PlotCandleUtils(){}



  public static Color getDefaultColor() {
    return defaultColor;
  }

  public static void setDefaultColor(Color defaultColor) {
    PlotCandleUtils.defaultColor = defaultColor;
  }

  public static Color getDefaultWickColor() {
    return defaultWickColor;
  }

  public static void setDefaultWickColor(Color defaultWickColor) {
    PlotCandleUtils.defaultWickColor = defaultWickColor;
  }

  public static Color getDefaultBorderColor() {
    return defaultBorderColor;
  }

  public static void setDefaultBorderColor(Color defaultBorderColor) {
    PlotCandleUtils.defaultBorderColor = defaultBorderColor;
  }
}
