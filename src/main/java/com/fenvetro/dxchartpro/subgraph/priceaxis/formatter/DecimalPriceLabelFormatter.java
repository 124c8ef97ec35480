/*
 * Formats price-axis labels by passing each value straight to the NumberFormat given at
 * construction, so labels follow its settings.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis.formatter;

import java.text.NumberFormat;

public class DecimalPriceLabelFormatter implements PriceLabelFormatter {
    private final NumberFormat priceFormat;

    public DecimalPriceLabelFormatter(NumberFormat priceFormat) {
        this.priceFormat = priceFormat;
    }

    @Override
    public String formatLabel(double value) {
        return priceFormat.format(value);
    }
}
