/*
 * Keeps numeric defaults for price ranges, spinner steps, scale precision and formatting
 * thresholds as static values that callers can read and replace.
 */
package com.fenvetro.dxchartpro.util;

public class DoubleUtils {

  /**
   * Boxed Double fields accept null from their setters; a caller that unboxes such a value to
   * double then gets a NullPointerException.
   */
  private static Double maxPriceRangeAmount = 20.0;
  private static Double minPositiveValue = 0.001;
  private static Double defaultSpinnerStep = 0.1;
  /**
   * Plain int, unlike the others, so it cannot be null.
   */
  private static int scalePrecision = 6;

  /**
   * Starts equal to minPositiveValue but is a separate field; changing one leaves the other.
   */
  private static Double minAltFormatValue = 0.001;

  private DoubleUtils(){}

  public static Double getMaxPriceRangeAmount() {
    return maxPriceRangeAmount;
  }

  public static void setMaxPriceRangeAmount(Double maxPriceRangeAmount) {
    DoubleUtils.maxPriceRangeAmount = maxPriceRangeAmount;
  }

  public static Double getMinPositiveValue() {
    return minPositiveValue;
  }

  public static void setMinPositiveValue(Double minPositiveValue) {
    DoubleUtils.minPositiveValue = minPositiveValue;
  }

  public static Double getDefaultSpinnerStep() {
    return defaultSpinnerStep;
  }

  public static void setDefaultSpinnerStep(Double defaultSpinnerStep) {
    DoubleUtils.defaultSpinnerStep = defaultSpinnerStep;
  }

  public static int getScalePrecision() {
    return scalePrecision;
  }

  public static void setScalePrecision(int scalePrecision) {
    DoubleUtils.scalePrecision = scalePrecision;
  }

  public static Double getMinAltFormatValue() {
    return minAltFormatValue;
  }

  public static void setMinAltFormatValue(Double minAltFormatValue) {
    DoubleUtils.minAltFormatValue = minAltFormatValue;
  }
}
