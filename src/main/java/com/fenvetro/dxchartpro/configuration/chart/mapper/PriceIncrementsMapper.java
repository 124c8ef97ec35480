/*
 * Converts between PriceIncrements and its text form, parsing with PriceIncrements.valueOf and
 * printing with getText.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.dxfeed.glossary.PriceIncrements;

public class PriceIncrementsMapper implements ConfigurationMapper<PriceIncrements, String> {

    public PriceIncrementsMapper() {
    }

    @Override
    public PriceIncrements mapDtoToEntity(String s) {
        return PriceIncrements.valueOf(s);
    }

    @Override
    public String mapEntityToDto(PriceIncrements priceIncrements) {
        // A null entity yields an empty string rather than null.
        String result = "";
        if (priceIncrements != null) {
            result = priceIncrements.getText();
        }
        return result;
    }
}
