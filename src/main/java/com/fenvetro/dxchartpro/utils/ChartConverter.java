/*
 * Static helpers map chart model values (times and prices) to pixel coordinates and back by
 * delegating to the time-axis and price-axis converters. A failed conversion is reported with a
 * sentinel instead of an exception: Integer.MIN_VALUE for int results and NaN for double results,
 * which callers test with the isValid* methods. Price conversions pass through the converter's
 * value transformer relative to a reference price. That reference price comes from the provider
 * when one is given, otherwise from the converter itself.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Converts chart coordinates from pixels to model and back.
 */
public final class ChartConverter {
    /**
     * Equals Integer.MIN_VALUE, so a real pixel result of that value would also be reported as
     * invalid by isValidInteger.
     */
    private static final int INVALID_INT = 0x80000000;
    private static final double INVALID_DOUBLE = Double.NaN;

    private ChartConverter() {
        throw new IllegalAccessError();
    }

    public static int convertTimeToPixels(DrawingPoint p, TimeAxisConverter converter) {
        return convertTimeToPixels(p.getTime(), converter);
    }

    public static int convertTimeToPixels(long time, TimeAxisConverter converter) {
        // A negative time is taken as unset and returns the sentinel without calling the
        // converter.
        if (time < 0) {
            return INVALID_INT;
        }
        return converter.convertTimeToPixels(time);
    }

    public static double convertTimeToPixelsAsDouble(DrawingPoint p, TimeAxisConverter converter) {
        return convertTimeToPixelsAsDouble(p.getTime(), converter);
    }

    public static double convertTimeToPixelsAsDouble(long time, TimeAxisConverter converter) {
        // Same negative-time rule as the int version, with NaN as the sentinel.
        return time < 0 ? Double.NaN : converter.convertTimeToPixelsAsDouble(time);
    }

    public static long convertPixelsToTime(double timeInPixels, TimeAxisConverter converter) {
        return converter.convertPixelsToTime(timeInPixels);
    }

    public static int convertPriceToPixels(DrawingPoint p, PriceAxisConverter converter,
                                           ReferencePriceProvider referencePriceProvider) {
        return convertPriceToPixels(p.getPrice(), converter, referencePriceProvider);
    }

    public static int convertPriceToPixels(double price, PriceAxisConverter converter,
                                           ReferencePriceProvider referencePriceProvider) {
        // A non-null provider takes precedence over the converter's own reference price.
        double referencePrice = referencePriceProvider == null
                ? converter.getReferencePrice()
                : referencePriceProvider.getReferencePrice();
        double transformedPrice = converter.getValueTransformer().getTransformedValue(price, referencePrice);
        // A NaN transform short-circuits to the sentinel; otherwise the cast truncates toward
        // zero, so 12.7 pixels becomes 12.
        return Double.isNaN(transformedPrice)
                ? INVALID_INT
                : (int) converter.convertPriceToPixels(transformedPrice);
    }

    public static double convertPriceToPixelsAsDouble(DrawingPoint p, PriceAxisConverter converter,
                                                      ReferencePriceProvider referencePriceProvider) {
        return convertPriceToPixelsAsDouble(p.getPrice(), converter, referencePriceProvider);
    }

    public static Double convertPriceToPixelsAsDouble(double price, PriceAxisConverter converter,
                                                      ReferencePriceProvider referencePriceProvider) {
        double referencePrice = referencePriceProvider == null
                ? converter.getReferencePrice()
                : referencePriceProvider.getReferencePrice();
        double transformedPrice = converter.getValueTransformer().getTransformedValue(price, referencePrice);
        // A NaN transform yields NaN, so the result can be checked with isValidDouble.
        return Double.isNaN(transformedPrice) ? INVALID_DOUBLE : converter.convertPriceToPixels(transformedPrice);
    }

    public static double convertPixelsToPrice(double priceInPixels, PriceAxisConverter converter,
                                              ReferencePriceProvider referencePriceProvider) {
        double referencePrice = referencePriceProvider == null
                ? converter.getReferencePrice()
                : referencePriceProvider.getReferencePrice();
        // This runs in the reverse order of the forward path: pixels are first turned into the
        // transformed value, and only then mapped back to the original price using the reference
        // price.
        double transformedPrice = converter.convertPixelsToPrice(priceInPixels);
        return converter.getValueTransformer().getOriginalValue(transformedPrice, referencePrice);
    }

    public static boolean isValidInteger(int value) {
        return value != INVALID_INT;
    }

    /**
     * Stops at the first sentinel; an empty argument list returns true.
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
        return !Double.isNaN(value);
    }

    /**
     * Stops at the first NaN; an empty argument list returns true.
     */
    public static boolean isValidDoubles(double... values) {
        for (double value : values) {
            if (!isValidDouble(value)) {
                return false;
            }
        }
        return true;
    }
}
