/*
 * Turns a value-transformer name into a PriceAxisValueTransformer constant without regard to case,
 * and turns a constant back into its name.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAxisValueTransformerMapper implements ConfigurationMapper<PriceAxisValueTransformer, String> {
    private static final Logger log = LoggerFactory.getLogger(PriceAxisValueTransformerMapper.class);

    @Override
    public PriceAxisValueTransformer mapDtoToEntity(String s) {
        try {
            // Upper-casing uses the default locale. Null input or an unknown name is caught,
            // logged at warn level with the exception, and replaced by DIRECT instead of failing.
            return PriceAxisValueTransformer.valueOf(s.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to PriceAxisValueTransformer. Default values will be applied",
                s, exception);
            return PriceAxisValueTransformer.DIRECT;
        }
    }

    @Override
    public String mapEntityToDto(PriceAxisValueTransformer priceAxisValueTransformer) {
        // This direction has no fallback: a null transformer throws NullPointerException.
        return priceAxisValueTransformer.name();
    }
}
