/*
 * Formats price-axis labels as percentages with the locale's number symbols. The percent suffix
 * makes DecimalFormat multiply by 100 and keep up to two decimals, so 0.1234 reads 12.34%.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class PercentPriceLabelFormatter implements PriceLabelFormatter {
    public static final String AXIS_FORMAT = "##.##%";
    private final NumberFormat format;

    public PercentPriceLabelFormatter(Locale locale) {
        format = new DecimalFormat(AXIS_FORMAT, new DecimalFormatSymbols(locale));
    }

    @Override
    public String formatLabel(double value) {
        return format.format(value);
    }
}
