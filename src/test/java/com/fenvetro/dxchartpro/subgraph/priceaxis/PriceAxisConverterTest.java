/*
 * Checks conversion between prices and pixels on the price axis under normal, logarithmic and
 * overlapped settings. It also checks auto-scaling of the extremes to tick multiples, both direct
 * and relative to a reference price, and the round marks generated for a range. The converter
 * reads a shared mutable configuration and keeps its state in its model. After a configuration
 * change, recalculate is called before converting again.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import java.util.Locale;
import java.util.Set;
import org.junit.jupiter.api.Test;

class PriceAxisConverterTest {
    /**
     * Mutable and shared with the converter, so changes made in a test affect the converter's next
     * recalculation.
     */
    private final PriceAxisConfiguration configuration = new PriceAxisConfiguration();
    private final PriceAxisConverter converter = new PriceAxisConverter(configuration, false);
    /**
     * The model belongs to the converter; setting pixels or extremes here changes what the
     * converter returns.
     */
    private final PriceAxisConverterModel model = converter.getModel();

    /** Prices 90..110 over 200 pixels between the default offsets of 10. */
    private void showRange(double min, double max) {
        // 220 pixels in all; with offsets of 10 at each end, prices map onto pixels 10 to 210.
        model.setPixelsAmount(220);
        model.setExtremums(max, min, max, min);
    }

    /**
     * The global extremes equal the visible ones, so only the reference price differs between
     * calls.
     */
    private static PriceAxisBounds bounds(double min, double max, double reference) {
        return new PriceAxisBounds() {
            public double getMaxValue() { return max; }
            public double getMinValue() { return min; }
            public double getGlobalMaximum() { return max; }
            public double getGlobalMinimum() { return min; }
            public double getReferencePrice() { return reference; }
        };
    }

    @Test
    void convertsPricesAndPixelsWithEachLogic() {
        showRange(90, 110);
        // The maximum maps to the top offset, pixel 10, and the minimum to pixel 210.
        assertEquals(10, converter.convertPriceToPixels(110), 1e-9);
        assertEquals(210, converter.convertPriceToPixels(90), 1e-9);
        // Pixel 110 is halfway down the 200-pixel span, so the linear price is halfway between 110
        // and 90.
        assertEquals(100, converter.convertPixelsToPrice(110), 1e-9);
        // Zero lies below the range, so the histogram base is expected at the bottom pixel, 210.
        assertEquals(210, converter.getHistogramZeroPixel(), 1e-9);

        configuration.setLogic(PriceAxisConverterLogic.LOGARITHMIC);
        converter.recalculate(); // the subgraph recalculates its converter on configuration changes
        // On a logarithmic axis the middle pixel gives the geometric mean, sqrt(9900), about 99.5
        // rather than 100.
        assertEquals(Math.sqrt(90 * 110), converter.convertPixelsToPrice(110), 1e-9);
        // Converting 95 to pixels and back must return 95.
        assertEquals(95, converter.convertPixelsToPrice(converter.convertPriceToPixels(95)), 1e-9);
        showRange(-10, 10);
        // Although the configuration asks for logarithmic, the model is expected to use NORMAL
        // once the range includes zero and negatives.
        assertEquals(PriceAxisConverterLogic.NORMAL, model.getLogic()); // no logarithm across zero
        // Zero is in the middle of -10..10, at pixel 10 + 100 = 110.
        assertEquals(110, converter.getHistogramZeroPixel(), 1e-9);

        // OVERLAPPED is a separate shared configuration, and this converter has its own model.
        PriceAxisConverter overlapped = new PriceAxisConverter(PriceAxisConfiguration.OVERLAPPED, false);
        overlapped.getModel().setPixelsAmount(220);
        overlapped.getModel().setExtremums(10, -10, 10, -10);
        assertEquals(110, overlapped.convertPriceToPixels(0), 1e-9);
        // For the overlapped converter the histogram base is expected at 220, the full height,
        // while zero still maps to 110.
        assertEquals(220, overlapped.getHistogramZeroPixel(), 1e-9);
    }

    @Test
    void autoScaleFitsBoundsDirectAndRelativeToReference() {
        model.setPixelsAmount(220);
        // The extremes are expected to snap outward to multiples of 0.25.
        model.setTickSize(0.25);
        // Clears any previous extremes before the bounds are applied.
        model.reset();
        converter.recalculateExtremums(bounds(89.9, 110.1, 100));
        // The fitted extremes are read only after afterAllRecalculations.
        converter.afterAllRecalculations();
        assertEquals(110.25, model.getMaximum(), 1e-12);
        // 110.1 rounds up to 110.25 and 89.9 rounds down to 89.75, so the bounds stay inside the
        // range.
        assertEquals(89.75, model.getMinimum(), 1e-12);

        // Values become fractions relative to the reference price.
        configuration.setValueTransformer(PriceAxisValueTransformer.RELATIVE_MAIN);
        model.reset();
        converter.recalculateExtremums(bounds(75, 125, 100));
        converter.afterAllRecalculations();
        assertEquals(0.25, model.getMaximum(), 1e-12);
        // (125 - 100) / 100 = 0.25 and (75 - 100) / 100 = -0.25, both already multiples of 0.25.
        assertEquals(-0.25, model.getMinimum(), 1e-12);
        // The reverse mapping: 100 * (1 + 0.1) = 110.
        assertEquals(110, PriceAxisValueTransformer.RELATIVE_MAIN.getOriginalValue(0.1, 100), 1e-9);
    }

    @Test
    void generatesRoundMarksInRange() {
        StringDimensions dimensions = new StringDimensions() {
            // Fixed metrics, 7 pixels per character and 10 pixels high, make the mark layout
            // independent of any font.
            public int getWidth(String text) { return 7 * text.length(); }
            public int getHeight(String text) { return 10; }
            public int getFontDescent() { return 2; }
            public int getSize() { return 12; }
            public StringDimensions derive(int adjustment, Set<ChartFontStyle> styles) { return this; }
        };
        // Locale.US keeps a dot as the decimal separator, so the texts parse with
        // Double.parseDouble.
        PriceAxisMarksGenerator generator = new PriceAxisMarksGenerator(() -> Locale.US, dimensions, converter);
        showRange(90, 110);
        AxisMark<Object>[] marks = generator.generateAxisMarks(converter);
        // Even prices from 90 to 110 give 11 marks, a step of 2.
        assertEquals(11, marks.length);
        for (AxisMark<Object> mark : marks) {
            double price = Double.parseDouble(mark.getText());
            assertTrue(price >= 90 && price <= 110 && price % 2 == 0, mark.getText());
            // Each mark's coordinate must be within one pixel of its converted price.
            assertEquals(converter.convertPriceToPixels(price), mark.getCoordinate(), 1);
        }
        // Whole-number marks are expected to have no fractional part.
        assertFalse(marks[0].getText().contains("."));
    }

    @Test
    void lockedConfigurationSwitchesAbsolutePricesOnAndOff() {
        // The locked configuration fixes the logic at NORMAL; the test expects the absolute-prices
        // flag to end false after being set on and then off.
        PriceAxisConfiguration locked = new PriceAxisConfiguration.ImmutablePriceAxisConfiguration(PriceAxisConverterLogic.NORMAL);
        locked.setAbsolutePrices(true);
        locked.setAbsolutePrices(false);
        assertFalse(locked.isAbsolutePrices());
    }
}
