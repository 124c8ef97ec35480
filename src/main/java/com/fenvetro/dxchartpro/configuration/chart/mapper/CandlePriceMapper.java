/*
 * Maps a candle price name to the dxFeed CandlePrice enum and back, using the enum constant's name
 * as the stored form.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.dxfeed.event.candle.CandlePrice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandlePriceMapper implements ConfigurationMapper<CandlePrice, String> {

    private static final Logger log = LoggerFactory.getLogger(CandlePriceMapper.class);

    @Override
    public CandlePrice mapDtoToEntity(String dto) {
        try {
            // The lookup ignores case through upper-casing. A null or unrecognised name is logged
            // and replaced by LAST instead of failing.
            return CandlePrice.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to CandlPrice. Default values will be applied", dto, exception);
            return CandlePrice.LAST;
        }
    }

    @Override
    public String mapEntityToDto(CandlePrice entity) {
        return entity.name();
    }
}
