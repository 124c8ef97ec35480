/*
 * Stores the border used to highlight a chart. By default it is an orange line border, and that
 * one instance is returned to every caller until it is replaced.
 */
package com.fenvetro.dxchartpro.util;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class ComponentUtils {

  private static Border chartHighlighter = new LineBorder(Color.ORANGE);

  public static Border getChartHighlighter() {
    return chartHighlighter;
  }

  public static void setChartHighlighter(Border chartHighlighter) {
    ComponentUtils.chartHighlighter = chartHighlighter;
  }

  private ComponentUtils(){}
}
