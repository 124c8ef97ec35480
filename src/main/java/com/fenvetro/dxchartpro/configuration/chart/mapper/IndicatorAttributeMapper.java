/*
 * Converts IndicatorAttribute constants to and from their names, accepting input in any letter
 * case and falling back to ON_VOLUME, with a logged warning, when the text is null or matches no
 * constant.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndicatorAttributeMapper implements ConfigurationMapper<IndicatorAttribute, String> {
    private static final Logger log = LoggerFactory.getLogger(IndicatorAttributeMapper.class);

    @Override
    public IndicatorAttribute mapDtoToEntity(String dto) {
        try {
            return IndicatorAttribute.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to IndicatorAttribute. Default values will be applied", dto, exception);
            return IndicatorAttribute.ON_VOLUME;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorAttribute entity) {
        return entity.name();
    }
}
