/*
 * Converts IndicatorPlotMarkerStyle constants to and from their names, matching input
 * case-insensitively through upper-casing and returning NO, after a logged warning, for null or
 * unrecognized text.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndicatorPlotMarkerStyleMapper implements ConfigurationMapper<IndicatorPlotMarkerStyle, String> {
    private static final Logger log = LoggerFactory.getLogger(IndicatorPlotMarkerStyleMapper.class);

    @Override
    public IndicatorPlotMarkerStyle mapDtoToEntity(String dto) {
        try {
            return IndicatorPlotMarkerStyle.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to IndicatorPlotMarkerStyle. Default values will be applied", dto, exception);
            return IndicatorPlotMarkerStyle.NO;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorPlotMarkerStyle entity) {
        return entity.name();
    }
}
