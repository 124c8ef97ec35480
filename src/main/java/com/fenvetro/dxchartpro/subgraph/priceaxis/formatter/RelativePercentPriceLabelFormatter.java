/*
 * Formats price-axis labels as percentages of a reference. Each price first goes through the
 * converter's convertPriceToReference, and the result is shown with the same two-decimal percent
 * pattern as the plain percent formatter.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis.formatter;

import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class RelativePercentPriceLabelFormatter implements PriceLabelFormatter {
    public static final String AXIS_FORMAT = "##.##%";
    private final PriceAxisConverter converter;
    private final NumberFormat format;

    public RelativePercentPriceLabelFormatter(Locale locale, PriceAxisConverter converter) {
        this.format = new DecimalFormat(AXIS_FORMAT, new DecimalFormatSymbols(locale));
        this.converter = converter;
    }

    @Override
    public String formatLabel(double value) {
        return format.format(converter.convertPriceToReference(value));
    }
}
