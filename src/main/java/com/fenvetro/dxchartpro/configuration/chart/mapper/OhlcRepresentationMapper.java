/*
 * Converts OhlcRepresentation constants to and from their names, upper-casing input so lookup
 * ignores case, and returning BAR with a logged warning when the text is null or names no
 * constant.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OhlcRepresentationMapper implements ConfigurationMapper<OhlcRepresentation, String> {
    private static final Logger log = LoggerFactory.getLogger(OhlcRepresentationMapper.class);

    @Override
    public OhlcRepresentation mapDtoToEntity(String dto) {
        try {
            // For example, "bar" becomes "BAR" and resolves directly; null fails in toUpperCase
            // and is caught together with the unknown-name case below.
            return OhlcRepresentation.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to OhlcRepresentation. Default values will be applied", dto, exception);
            return OhlcRepresentation.BAR;
        }
    }

    @Override
    public String mapEntityToDto(OhlcRepresentation entity) {
        return entity.name();
    }
}
