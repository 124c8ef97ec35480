/*
 * Gathers integer and double tuning values for charts: history resize limit, padding, tooltip
 * width, baseline and scatter defaults, and distance thresholds for drag, vertical scroll and
 * baseline hits. Public constants are fixed at compile time. The private fields behind the getters
 * and setters can be changed at run time and are shared by all callers.
 */
package com.fenvetro.dxchartpro.util;

public class IntegerUtils {

  /**
   * Compile-time constant; the underscore only groups digits, so the value is 16020.
   */
  public static final int MAX_CANDLE_HISTORY_RESIZE_THRESHOLD = 16_020;

  public static final int MIN_POSITIVE_VALUE = 1;
  public static final int LABEL_HORIZONTAL_PADDING = 5;
  private static int defaultGainLossLineDigits = 2;
  private static int maxStateTooltipLineWidth = 40;
  private static int defaultBaselineBgAlpha = 50;
  private static int defaultScatterSize = 5;
  /**
   * Despite the class name this default is a double, returned and set as double.
   */
  private static double defaultBaselinePositionPct = 50.0;
  /**
   * Starts at LABEL_HORIZONTAL_PADDING, which is 5. setLabelHorizontalPadding changes this field
   * only, so code reading the constant keeps seeing 5 while the getter returns the new value.
   */
  private static int labelHorizontalPadding = LABEL_HORIZONTAL_PADDING;

  /**
   * The three thresholds are plain ints with no range check; a zero or negative value is stored as
   * given.
   */
  private static int dragDistanceThreshold = 10;
  private static int scrollYDistanceThreshold = 10;
  private static int baselineDistanceThreshold = 5;

  /**
   * Public constant with no accessor in this class.
   */
  public static final int MAX_CORES_TO_PROCESS_TASKS = 5;

  private IntegerUtils() {}

  public static int getDefaultGainLossLineDigits() {
    return defaultGainLossLineDigits;
  }

  public static void setDefaultGainLossLineDigits(int defaultGainLossLineDigits) {
    IntegerUtils.defaultGainLossLineDigits = defaultGainLossLineDigits;
  }

  public static int getMaxStateTooltipLineWidth() {
    return maxStateTooltipLineWidth;
  }

  public static void setMaxStateTooltipLineWidth(int maxStateTooltipLineWidth) {
    IntegerUtils.maxStateTooltipLineWidth = maxStateTooltipLineWidth;
  }

  public static int getDefaultBaselineBgAlpha() {
    return defaultBaselineBgAlpha;
  }

  public static void setDefaultBaselineBgAlpha(int defaultBaselineBgAlpha) {
    IntegerUtils.defaultBaselineBgAlpha = defaultBaselineBgAlpha;
  }

  public static int getDefaultScatterSize() {
    return defaultScatterSize;
  }

  public static void setDefaultScatterSize(int defaultScatterSize) {
    IntegerUtils.defaultScatterSize = defaultScatterSize;
  }

  public static double getDefaultBaselinePositionPct() {
    return defaultBaselinePositionPct;
  }

  public static void setDefaultBaselinePositionPct(double defaultBaselinePositionPct) {
    IntegerUtils.defaultBaselinePositionPct = defaultBaselinePositionPct;
  }

  public static int getLabelHorizontalPadding() {
    return labelHorizontalPadding;
  }

  public static void setLabelHorizontalPadding(int labelHorizontalPadding) {
    IntegerUtils.labelHorizontalPadding = labelHorizontalPadding;
  }

  public static int getDragDistanceThreshold() {
    return dragDistanceThreshold;
  }

  public static void setDragDistanceThreshold(int dragDistanceThreshold) {
    IntegerUtils.dragDistanceThreshold = dragDistanceThreshold;
  }

  public static int getScrollYDistanceThreshold() {
    return scrollYDistanceThreshold;
  }

  public static void setScrollYDistanceThreshold(int scrollYDistanceThreshold) {
    IntegerUtils.scrollYDistanceThreshold = scrollYDistanceThreshold;
  }

  public static int getBaselineDistanceThreshold() {
    return baselineDistanceThreshold;
  }

  public static void setBaselineDistanceThreshold(int baselineDistanceThreshold) {
    IntegerUtils.baselineDistanceThreshold = baselineDistanceThreshold;
  }
}
