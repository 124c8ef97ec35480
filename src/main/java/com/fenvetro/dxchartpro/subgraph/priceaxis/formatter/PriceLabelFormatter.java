/*
 * Turns an axis value into the text drawn as its price label.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis.formatter;

public interface PriceLabelFormatter {
    String formatLabel(double value);
}
