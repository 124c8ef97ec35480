/*
 * Converts IndicatorVerticalLineStyle constants to and from their names; input is upper-cased so
 * "solid" and "SOLID" both resolve, and null or unknown text is logged and replaced by SOLID.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorVerticalLineStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndicatorVerticalLineStyleMapper implements ConfigurationMapper<IndicatorVerticalLineStyle, String> {
    private static final Logger log = LoggerFactory.getLogger(IndicatorVerticalLineStyleMapper.class);

    @Override
    public IndicatorVerticalLineStyle mapDtoToEntity(String dto) {
        try {
            return IndicatorVerticalLineStyle.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to IndicatorVerticalLineStyle. Default values will be applied", dto, exception);
            return IndicatorVerticalLineStyle.SOLID;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorVerticalLineStyle entity) {
        return entity.name();
    }
}
