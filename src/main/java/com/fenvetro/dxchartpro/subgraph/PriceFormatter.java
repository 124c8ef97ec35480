/*
 * Formats a price for display: passes it through the converter multiplier's fromRealValue with the
 * generator's logic, then through the generator's format.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGenerator;

public class PriceFormatter {
    private final PriceAxisConverter converter;
    private final PriceAxisMarksGenerator generator;

    PriceFormatter(PriceAxisConverter converter, PriceAxisMarksGenerator generator) {
        this.converter = converter;
        this.generator = generator;
    }

    /**
     * The multiplier and format are read per call, so later generator changes apply.
     */
    public String format(double price) {
        price = converter.getMultiplier().fromRealValue(price, generator.getLogic());
        return generator.getFormat().format(price);
    }

}
