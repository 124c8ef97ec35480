/*
 * Static helpers that turn chart times and prices into pixel coordinates and back through the
 * given axis converters. When a value can't be placed, they return a sentinel instead:
 * Integer.MIN_VALUE for int results and NaN for double results. That happens for negative times
 * and for prices whose transformed value is NaN. The isValid* methods test for exactly these
 * sentinels, so callers convert first and check the results before drawing.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public final class ChartConverter {

  /**
   * Sentinel for an int coordinate that could not be computed; isValidInteger compares against it.
   */
  private static final int INVALID_INT = Integer.MIN_VALUE;
  private static final double INVALID_DOUBLE = Double.NaN;

  /**
   * Throws so that no instance can be created, even through reflection.
   */
  private ChartConverter() {
    throw new IllegalAccessError();
  }

  public static int convertTimeToPixels(DrawingPoint p, TimeAxisConverter converter) {
    return convertTimeToPixels(p.getTime(), converter);
  }

  public static int convertTimeToPixels(long time, TimeAxisConverter converter) {
    // Negative times skip the converter and give the sentinel; a time of zero is still converted.
    return time < 0 ? INVALID_INT : converter.convertTimeToPixels(time);
  }

  public static double convertTimeToPixelsAsDouble(DrawingPoint p, TimeAxisConverter converter) {
    return convertTimeToPixelsAsDouble(p.getTime(), converter);
  }

  public static double convertTimeToPixelsAsDouble(long time, TimeAxisConverter converter) {
    // The converter's int result is widened to double; only a negative time produces NaN.
    return time < 0 ? INVALID_DOUBLE : converter.convertTimeToPixels(time);
  }

  /**
   * No validity check: any pixel value goes straight to the converter.
   */
  public static long convertPixelsToTime(int timeInPixels, TimeAxisConverter converter) {
    return converter.convertPixelsToTime(timeInPixels);
  }

  public static int convertPriceToPixels(DrawingPoint p, PriceAxisConverter converter,
      ReferencePriceProvider referencePriceProvider) {
    return convertPriceToPixels(p.getPrice(), converter, referencePriceProvider);
  }

  public static int convertPriceToPixels(double price, PriceAxisConverter converter,
      ReferencePriceProvider referencePriceProvider) {
    // A non-null provider overrides the converter's own reference price, which the value
    // transformer needs to map the price into the axis scale.
    double referencePrice = referencePriceProvider == null
        ? converter.getReferencePrice() : referencePriceProvider.getReferencePrice();
    double transformedPrice = converter.getValueTransformer().getTransformedValue(price, referencePrice);
    // The cast truncates toward zero, so a pixel value of 12.9 becomes 12 and -0.5 becomes 0.
    return Double.isNaN(transformedPrice) ? INVALID_INT : (int) converter.convertPriceToPixels(transformedPrice);
  }

  public static double convertPriceToPixelsAsDouble(DrawingPoint p, PriceAxisConverter converter,
      ReferencePriceProvider referencePriceProvider) {
    return convertPriceToPixelsAsDouble(p.getPrice(), converter, referencePriceProvider);
  }

  public static Double convertPriceToPixelsAsDouble(double price, PriceAxisConverter converter,
      ReferencePriceProvider referencePriceProvider) {
    double referencePrice = referencePriceProvider == null
        ? converter.getReferencePrice() : referencePriceProvider.getReferencePrice();
    double transformedPrice = converter.getValueTransformer().getTransformedValue(price, referencePrice);
    // Returns a boxed Double; the DrawingPoint overload above unboxes it into its double result.
    return Double.isNaN(transformedPrice) ? INVALID_DOUBLE : converter.convertPriceToPixels(transformedPrice);
  }

  public static double convertPixelsToPrice(double priceInPixels, PriceAxisConverter converter,
      ReferencePriceProvider referencePriceProvider) {
    double referencePrice = referencePriceProvider == null
        ? converter.getReferencePrice() : referencePriceProvider.getReferencePrice();
    // Reverses convertPriceToPixels: pixels become a transformed price, then getOriginalValue
    // undoes the transform with the same reference price choice.
    double transformedPrice = converter.convertPixelsToPrice(priceInPixels);
    return converter.getValueTransformer().getOriginalValue(transformedPrice, referencePrice);
  }

  public static boolean isValidInteger(int value) {
    return value != INVALID_INT;
  }

  /**
   * An empty argument list counts as valid; the loop stops at the first sentinel.
   */
  public static boolean isValidIntegers(int... values) {
    for (int value : values) {
      if (!isValidInteger(value)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isValidDouble(double value) {
    // Any NaN counts as invalid, whether it is the sentinel or came from a converter; infinities
    // pass.
    return !Double.isNaN(value);
  }

  public static boolean isValidDoubles(double... values) {
    for (double value : values) {
      if (!isValidDouble(value)) {
        return false;
      }
    }
    return true;
  }
}
