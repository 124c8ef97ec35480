/*
 * Creates NumberFormat instances for prices, either from a price increment or from a price axis
 * configuration. Increments of 1/32, 1/64 and 1/128 produce fractional formatters, and all other
 * increments produce a grouped decimal format fixed to the increment's precision.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.formatter.FractionalDecimalFormat;
import com.dxfeed.glossary.PriceIncrements;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class PriceFormatUtils {
    public static final String PRICE_FORMAT = "#,###.######";

    private PriceFormatUtils() { }

    public static NumberFormat createPriceFormat(PriceIncrements priceIncrement) {
        NumberFormat priceFormat;
        // These three increments are exact binary fractions, so == matches them exactly; each one
        // maps to the denominator passed to FractionalDecimalFormat.
        if (priceIncrement.getPriceIncrement() == 0.03125)
            priceFormat = new FractionalDecimalFormat(32);
        else if (priceIncrement.getPriceIncrement() == 0.015625)
            priceFormat = new FractionalDecimalFormat(64);
        else if (priceIncrement.getPriceIncrement() == 0.0078125)
            priceFormat = new FractionalDecimalFormat(128);
        else
            priceFormat = createDecimalPriceFormat(priceIncrement);
        return priceFormat;
    }

    public static NumberFormat createDecimalPriceFormat(PriceIncrements priceIncrement) {
        NumberFormat priceFormat = new DecimalFormat(PRICE_FORMAT);
        // Setting the minimum and the maximum to the same precision fixes the number of digits;
        // for example, precision 2 formats 1234.5 as "1,234.50", with grouping from the pattern.
        priceFormat.setMinimumFractionDigits(priceIncrement.getPricePrecision());
        priceFormat.setMaximumFractionDigits(priceIncrement.getPricePrecision());
        return priceFormat;
    }

    public static NumberFormat createPriceFormat(@NotNull PriceAxisConfiguration configuration) {
        return createPriceFormat(configuration, Locale.getDefault(Locale.Category.FORMAT));
    }

    /**
     * The locale is used only when there are no price increments; the increment-based formats are
     * created without it.
     */
    public static NumberFormat createPriceFormat(@NotNull PriceAxisConfiguration configuration, @NotNull Locale locale) {
        PriceIncrements priceIncrements = configuration.getPriceIncrements();
        boolean useFractionalPrices = configuration.isUseFractionalPrices();
        if (priceIncrements != null) {
            // When fractional prices are turned off, the decimal format is used even for the 1/32,
            // 1/64 and 1/128 increments.
            return useFractionalPrices ? createPriceFormat(priceIncrements) :
                    createDecimalPriceFormat(priceIncrements);
        } else {
            // Without increments, the pattern shows up to six fraction digits and drops trailing
            // zeros, using the given locale's separators.
            return new DecimalFormat(PRICE_FORMAT, new DecimalFormatSymbols(locale));
        }
    }
}
