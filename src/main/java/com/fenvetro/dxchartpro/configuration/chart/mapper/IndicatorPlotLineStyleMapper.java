/*
 * Converts IndicatorPlotLineStyle constants to and from their names; input is upper-cased first so
 * letter case does not matter, and null or unknown text yields SOLID after a logged warning
 * instead of an exception. LineStyleMapper depends on this fallback for its style field.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndicatorPlotLineStyleMapper implements ConfigurationMapper<IndicatorPlotLineStyle, String> {
    private static final Logger log = LoggerFactory.getLogger(IndicatorPlotLineStyleMapper.class);

    @Override
    public IndicatorPlotLineStyle mapDtoToEntity(String dto) {
        try {
            return IndicatorPlotLineStyle.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to IndicatorPlotLineStyle. Default values will be applied", dto, exception);
            return IndicatorPlotLineStyle.SOLID;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorPlotLineStyle entity) {
        return entity.name();
    }
}
