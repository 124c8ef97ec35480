/*
 * Turns a converter-logic name into a PriceAxisConverterLogic constant without regard to case, and
 * turns a constant back into its name.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAxisConverterLogicMapper implements ConfigurationMapper<PriceAxisConverterLogic, String> {
    private static final Logger log = LoggerFactory.getLogger(PriceAxisConverterLogicMapper.class);

    @Override
    public PriceAxisConverterLogic mapDtoToEntity(String s) {
        try {
            // Upper-casing uses the default locale. Null input or an unknown name is caught,
            // logged at warn level with the exception, and replaced by NORMAL instead of failing.
            return PriceAxisConverterLogic.valueOf(s.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to PriceAxisConverterLogic. Default values will be applied",
                s, exception);
            return PriceAxisConverterLogic.NORMAL;
        }
    }

    @Override
    public String mapEntityToDto(PriceAxisConverterLogic priceAxisConverterLogic) {
        // Unlike the other direction, this one has no fallback: a null constant throws
        // NullPointerException.
        return priceAxisConverterLogic.name();
    }
}
