/*
 * Converts candle periods between the configuration DTO, a numeric value plus a type name, and the
 * dxFeed CandlePeriod. A DTO that cannot be read falls back to a five-minute period.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.CandlePeriodDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandlePeriodMapper implements ConfigurationMapper<CandlePeriod, CandlePeriodDto> {

    private static final Logger log = LoggerFactory.getLogger(CandlePeriodMapper.class);

    private static final double DEFAULT_CANDLE_PERIOD = 5;
    private static final CandleType DEFAULT_CANDLE_TYPE = CandleType.MINUTE;

    @Override
    public CandlePeriod mapDtoToEntity(CandlePeriodDto dto) {
        try {
            double candlePeriodValue = getCandlePeriodValue(dto);
            // The type name is upper-cased before the enum lookup, so "minute" matches MINUTE. An
            // unknown name throws IllegalArgumentException and a null DTO or null type throws
            // NullPointerException; both are caught below.
            return CandlePeriod.valueOf(candlePeriodValue, CandleType.valueOf(dto.getCandleType().toUpperCase()));
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to CandlePeriod. Default values will be applied", dto, exception);
            return CandlePeriod.valueOf(DEFAULT_CANDLE_PERIOD, DEFAULT_CANDLE_TYPE);
        }
    }

    @Override
    public CandlePeriodDto mapEntityToDto(CandlePeriod entity) {
        // Stores the type by its enum name, which mapDtoToEntity reads back after upper-casing.
        return new CandlePeriodDto(entity.getValue(), entity.getType().name());
    }

    /**
     * Replaces zero or negative values with 5 while the type still comes from the DTO, so a DTO of
     * (0, "HOUR") gives a five-hour period, not the five-minute fallback.
     */
    private double getCandlePeriodValue(CandlePeriodDto dto) {
        double dtoCandlePeriodValue = dto.getCandlePeriodValue();
        return (dtoCandlePeriodValue > 0) ? dtoCandlePeriodValue : DEFAULT_CANDLE_PERIOD;
    }
}
