/*
 * Holds changeable defaults for chart profiles: expansion flag, fill colour, opacity, volume
 * colour and largest font size, shared through static accessors.
 */
package com.fenvetro.dxchartpro.util;

import java.awt.Color;

public class ChartProfileUtils {
  private static boolean defaultOnExpansion = true;
  private static Color defaultColor = new Color(0xdd, 0xa0, 0xdd);
  /**
   * Stored as given; no setter checks the range of opacity or font size.
   */
  private static double defaultOpacity = 50.0d;
  /**
   * Copies the reference in defaultColor once, at class initialisation. A later setDefaultColor
   * leaves the volume colour as it was, so the two differ until setDefaultVolumeColor is also
   * called.
   */
  private static Color defaultVolumeColor = defaultColor;
  private static int maxFontSize = 18;

  private ChartProfileUtils(){}

  public static boolean isDefaultOnExpansion() {
    return defaultOnExpansion;
  }

  public static void setDefaultOnExpansion(boolean defaultOnExpansion) {
    ChartProfileUtils.defaultOnExpansion = defaultOnExpansion;
  }

  public static Color getDefaultColor() {
    return defaultColor;
  }

  public static void setDefaultColor(Color defaultColor) {
    ChartProfileUtils.defaultColor = defaultColor;
  }

  public static double getDefaultOpacity() {
    return defaultOpacity;
  }

  public static void setDefaultOpacity(double defaultOpacity) {
    ChartProfileUtils.defaultOpacity = defaultOpacity;
  }

  public static Color getDefaultVolumeColor() {
    return defaultVolumeColor;
  }

  public static void setDefaultVolumeColor(Color defaultVolumeColor) {
    ChartProfileUtils.defaultVolumeColor = defaultVolumeColor;
  }

  public static int getMaxFontSize() {
    return maxFontSize;
  }

  public static void setMaxFontSize(int maxFontSize) {
    ChartProfileUtils.maxFontSize = maxFontSize;
  }
}
