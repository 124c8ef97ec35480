/*
 * Maps a candle session name to the dxFeed CandleSession enum and back, storing the enum
 * constant's name.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.dxfeed.event.candle.CandleSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandleSessionMapper implements ConfigurationMapper<CandleSession, String> {

    private static final Logger log = LoggerFactory.getLogger(CandleSessionMapper.class);

    @Override
    public CandleSession mapDtoToEntity(String dto) {
        try {
            // Upper-casing makes the lookup case-insensitive. A null or unknown name is logged
            // with its exception and replaced by REGULAR, so callers always get a session.
            return CandleSession.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to CandleSession. Default values will be applied", dto, exception);
            return CandleSession.REGULAR;
        }
    }

    @Override
    public String mapEntityToDto(CandleSession entity) {
        return entity.name();
    }
}
