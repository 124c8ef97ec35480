/*
 * Turns a price converter's range into labelled axis marks. generateAxisMarks takes the price
 * bounds from the current logic and fits the label band inside the axis margins. It then picks a
 * step from the tick size and the band's pixel height, and builds each mark with a pixel position
 * from the logic and text from the current formatter. For numeric labels, every mark is then cut
 * to the number of fraction digits of its most precise label. The number format is rebuilt from
 * the axis configuration at construction and on each NEED_RECALCULATION that configuration fires,
 * and the label formatter is rebuilt whenever the format or the formatter logic changes.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.subgraph.AxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.DecimalPriceLabelFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.PercentPriceLabelFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.PriceLabelFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.RelativePercentPriceLabelFormatter;
import com.fenvetro.dxchartpro.utils.PriceFormatUtils;
import com.google.common.annotations.VisibleForTesting;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Generator for price axis marks. It uses "double-size" rule algorithm: the step between marks should be at least
 * twice the label height, so that there is enough space to draw the numbers vertically on the price axis. The step is
 * a power of 10 optionally divided by 2, 4 or 5. Fractional tick sizes are handled by independent logic.
 */
public class PriceAxisMarksGenerator
    extends AxisMarksGenerator<Object, PriceAxisConverter> {
    /**
     * Divisors tried on a power-of-ten step: 10/1, 10/2, 10/4 and 10/5 give steps of 10, 5, 2.5
     * and 2 times a power of ten.
     */
    private static final int[] DENOMINATORS = new int[]{1, 2, 4, 5};
    private static final PriceMark[] EMPTY = new PriceMark[0];
    /**
     * Fallback separator taken from a default-locale DecimalFormat, used when the configured
     * format is not a DecimalFormat.
     */
    private static final char DEFAULT_DECIMAL_SEPARATOR = new DecimalFormat()
        .getDecimalFormatSymbols().getDecimalSeparator();

    private final PriceAxisConverter converter;
    private NumberFormat format;
    private PriceAxisFormatterLogic formatterLogic;
    private PriceLabelFormatter formatter;
    private PriceAxisMarksGeneratorLogic logic;

    public PriceAxisMarksGenerator(final LocaleProvider localeProvider, final StringDimensions stringDimensions,
                                   final PriceAxisConverter converter) {
        super(localeProvider, stringDimensions);
        setLogic(PriceAxisMarksGeneratorLogic.NORMAL);
        setFormat(PriceAxisFormatterLogic.NUMERIC);
        this.converter = converter;
        // priceIncrementChanged reads the converter, so it runs after the converter is assigned;
        // it replaces the formatter built by setFormat with one based on the configured price
        // format.
        priceIncrementChanged();
        // The listener is attached to the axis configuration, not to the converter model, so only
        // configuration changes rebuild the format.
        converter.getModel().getConfiguration().addModelListener(event -> {
            if (event == PriceAxisEvent.NEED_RECALCULATION) {
                priceIncrementChanged();
            }
        });
    }

    /* Implementation of "double-size" rule algorithm */
    @Override
    public PriceMark[] generateAxisMarks(final PriceAxisConverter converter) {
        double minimum = logic.getMinimum(converter);
        double maximum = logic.getMaximum(converter);
        if (maximum < minimum) {
            // means that it is impossible to draw on such converter (no meaningful scale)
            // do not generate labels in this case
            return EMPTY;
        }

        final int fontHeight = stringDimensions.getHeight(null);
        final int halfHeight = fontHeight / 2;

        final PriceAxisConverterModel converterModel = converter.getModel();
        // Pixel y grows downward, since the maximum price maps to minY. Each edge moves inward by
        // half a label height, so a label centred on an edge mark stays inside, and outward by
        // that side's margin.
        double minY = logic.convertPriceToPixels(converter, maximum) + halfHeight - converterModel.getTopOffset();
        double maxY = logic.convertPriceToPixels(converter, minimum) - halfHeight + converterModel.getBottomOffset();
        if (maxY < minY || Double.isNaN(minY) || Double.isNaN(maxY)) {
            return EMPTY;
        }

        // Converting the padded pixel band back gives the price range that labels may occupy.
        double minPrice = logic.convertPixelsToPrice(converter, maxY);
        double maxPrice = logic.convertPixelsToPrice(converter, minY);
        double priceRange = maxPrice - minPrice;

        final int pixelsAmount = converterModel.getPixelsAmount();
        double step = calcStep(converterModel, fontHeight, priceRange, pixelsAmount);
        final List<PriceMark> marks = new ArrayList<>();

        // Indices of the step multiples inside the band; for example, prices 101.3 to 108.9 with
        // step 2 give indices 51 to 54, so marks at 102, 104, 106 and 108.
        int startIndex = (int) Math.ceil(minPrice / step);
        int endIndex = (int) Math.floor(maxPrice / step);
        // check that appropriate values "fit" range we need
        if (endIndex - startIndex > 0) {
            for (int i = startIndex; i <= endIndex; i++) {
                addMark(converter, marks, i * step);
            }
        } else if (pixelsAmount >= 4 * fontHeight) {
            // shows really large area => zoom in
            step = Math.pow(10, Math.floor(Math.log10(priceRange)));
            // since step is large - minPrice and maxPrice are inside this step
            addMark(converter, marks, Math.ceil(minPrice / step) * step);
            // When only one multiple fits, this adds the same price as the call above.
            addMark(converter, marks, Math.floor(maxPrice / step) * step);
        } else if (pixelsAmount >= 2 * fontHeight) {
            // Only one "perfect price" is "displayable"
            addMark(converter, marks, calculatePerfectPrice(minPrice, maxPrice));
        }

        if (marks.isEmpty()) {
            return EMPTY;
        }
        if (formatterLogic != PriceAxisFormatterLogic.NUMERIC) {
            // Percent labels end in a percent sign that trimming would cut off.
            return marks.toArray(new PriceMark[0]);
        }

        // The most precise numeric label sets how many fraction digits every label keeps.
        int significantDigits = getSignificantDigits(marks, getDecimalSeparator());
        return trimInsignificantDigits(marks, significantDigits, getDecimalSeparator()).toArray(new PriceMark[0]);
    }

    private char getDecimalSeparator() {
        return format instanceof DecimalFormat
            ? ((DecimalFormat) format).getDecimalFormatSymbols().getDecimalSeparator()
            : DEFAULT_DECIMAL_SEPARATOR;
    }

    private static double calcStep(final @NotNull PriceAxisConverterModel model, long fontHeight, double priceRange,
                                   long pixelsAmount) {
        double tickSize = model.getTickSize();
        // "double-size" rule
        double minStep = priceRange * 2 * fontHeight / pixelsAmount;
        // fractional tick sizes (1/128, 1/64, 1/32) are treated separately with non-decimal step
        boolean isFractional = tickSize == 0.0078125 ||
                tickSize == 0.015625 ||
                tickSize == 0.03125;
        return isFractional
                ? calcFractionalStep(tickSize, minStep)
                : calcDecimalStep(minStep);
    }

    private static double calcFractionalStep(double tickSize, double minStep) {
        // Rounds the minimum step up to a whole number of ticks; for example, tick 0.03125 and
        // minimum step 0.1 give ceil(3.2) = 4, so the step is 0.125. A multiplier of 1 or less
        // keeps a single tick.
        double multiplier = Math.ceil(minStep / tickSize);
        if (multiplier > 1) {
            tickSize *= multiplier;
        }
        return tickSize;
    }

    private static double calcDecimalStep(double minStep) {
        // Starts at the power of ten at or above minStep, then divides by the largest divisor that
        // keeps the step at or above minStep; for example, minStep 0.3 gives 1, ratio 3.33, so 5
        // and 4 fail, 2 fits, and the step is 0.5.
        double step = Math.pow(10, Math.ceil(Math.log10(minStep)));
        double denominator = step / minStep;
        for (int i = DENOMINATORS.length - 1; i >= 0; i--) {
            int d = DENOMINATORS[i];
            if (denominator >= d) {
                step /= d;
                break;
            }
        }
        return step;
    }

    /**
     * Finds a round price between minPrice and maxPrice, using the largest step of the form
     * ({1 | 1/2 | 1/4 | 1/5} * 10 ^ n) for which such a price exists.
     */
    private static double calculatePerfectPrice(final double minPrice, final double maxPrice) {
        // The first step is the power of ten at or above the larger magnitude, so coarser
        // candidates are tried first. For example, 101.3 to 101.8 fails at every step down to 1
        // (102 is above the maximum, 101 below the minimum), and 0.5 gives 101.5.
        double log = Math.log10(Math.max(Math.abs(minPrice), Math.abs(maxPrice)));
        double step = Math.pow(10, Math.ceil(log));

        // refine the step until a multiple of it falls into [minPrice, maxPrice]
        while (true) {
            for (int denominator : DENOMINATORS) {
                double s = step / denominator;

                // Tries the lowest multiple at or above the minimum, then the highest multiple at
                // or below the maximum.
                double price = Math.ceil(minPrice / s) * s;
                if (price <= maxPrice) {
                    return price;
                }

                price = Math.floor(maxPrice / s) * s;
                if (price >= minPrice) {
                    return price;
                }
            }
            step /= 10;
        }
    }

    private void addMark(final PriceAxisConverter converter, final Collection<PriceMark> marks, final double price) {
        // The pixel coordinate is truncated toward zero.
        final int y = (int) logic.convertPriceToPixels(converter, price);
        // The converter's multiplier turns the real price into the displayed value before it is
        // formatted.
        final String text = formatter.formatLabel(converter.getMultiplier().fromRealValue(price, logic));
        marks.add(new PriceMark(y, text));
    }

    public void setLogic(final PriceAxisMarksGeneratorLogic logic) {
        this.logic = logic;
    }

    public void setFormat(final PriceAxisFormatterLogic formatterLogic) {
        this.formatterLogic = formatterLogic;
        updateFormatter();
    }

    private void priceIncrementChanged() {
        this.format = PriceFormatUtils.createPriceFormat(converter.getModel().getConfiguration(), locale);
        updateFormatter();
    }

    private void updateFormatter() {
        // The default branch covers NUMERIC and wraps the current price format.
        switch (formatterLogic) {
            case PERCENT:
                formatter = new PercentPriceLabelFormatter(locale);
                break;
            case RELATIVE:
                formatter = new RelativePercentPriceLabelFormatter(locale, converter);
                break;
            default:
                formatter = new DecimalPriceLabelFormatter(format);
        }
    }

    @VisibleForTesting
    static int getSignificantDigits(@NotNull Collection<PriceMark> marks, char decimalSeparator) {
        // For each label, counts the digits after the separator once trailing zeros and spaces are
        // dropped, and keeps the maximum; null marks and labels without a separator count as zero.
        // For example, "1.2500" and "3.1" give 2.
        int significantDigits = 0;
        for (PriceMark mark : marks) {
            if (mark == null) {
                continue;
            }
            String text = mark.getText();
            int decimalSeparatorPosition = text.indexOf(decimalSeparator);
            if (decimalSeparatorPosition < 0) {
                continue;
            }
            int index = text.length() - 1;
            while (index > decimalSeparatorPosition) {
                char currentChar = text.charAt(index);
                // Trailing spaces are treated like padding zeros.
                if (currentChar == '0' || currentChar == ' ') {
                    index--;
                } else {
                    break;
                }
            }
            int currentSignificantDigits = 0;
            while (index > decimalSeparatorPosition) {
                // Only digit characters count; other characters inside the fraction are skipped.
                if (Character.isDigit(text.charAt(index--))) {
                    currentSignificantDigits++;
                }
            }
            significantDigits = Math.max(significantDigits, currentSignificantDigits);
        }
        return significantDigits;
    }

    @VisibleForTesting
    static List<PriceMark> trimInsignificantDigits(@NotNull Collection<PriceMark> marks, int significantDigits,
                                                   char decimalSeparator) {
        List<PriceMark> trimmed = new ArrayList<>(marks.size());
        for (final PriceMark mark : marks) {
            final String text = mark.getText();
            final int len = text.length();
            int position = text.indexOf(decimalSeparator);
            int digitsLeft = significantDigits;
            // indexOf returns -1 when there is no separator, which becomes 0 here and is then
            // mapped to the label length, so integer labels stay as they are.
            position = position + 1;
            if (position == 0) {
                position = len;
            }
            // Keeps exactly significantDigits digits after the separator without padding; with 2,
            // "1.2500" becomes "1.25" and "3.1" stays "3.1", while with 0, "1." loses its
            // separator below.
            while (position < len && digitsLeft > 0) {
                if (Character.isDigit(text.charAt(position++))) {
                    digitsLeft--;
                }
            }
            String result = text.substring(0, position);
            if (result.endsWith(String.valueOf(decimalSeparator))) {
                result = result.substring(0, result.length() - 1);
            }
            trimmed.add(new PriceMark(mark.getCoordinate(), result));
        }
        return trimmed;
    }

    public NumberFormat getFormat() {
        return format;
    }

    public PriceLabelFormatter getFormatter() {
        return formatter;
    }

    public PriceAxisMarksGeneratorLogic getLogic() {
        return logic;
    }

    @VisibleForTesting
    static class PriceMark extends AxisMark<Object> {
        PriceMark(int coordinate, String text) {
            super(null, coordinate, text);
        }
    }
}
