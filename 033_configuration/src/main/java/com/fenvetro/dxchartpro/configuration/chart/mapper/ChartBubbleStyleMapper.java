/*
 * Turns a configuration string into a bubble style constant and back; lookup ignores letter case,
 * and a null or unknown string is logged and replaced by BUBBLE.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartBubbleStyleMapper implements ConfigurationMapper<IndicatorChartBubbleStyle, String> {

    private static final Logger log = LoggerFactory.getLogger(ChartBubbleStyleMapper.class);

    @Override
    public IndicatorChartBubbleStyle mapDtoToEntity(String dto) {
        try {
            // A null dto throws NullPointerException here and so also gets the default.
            return IndicatorChartBubbleStyle.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input value {} to ChartBubbleStyle. Default value is applied", dto, exception);
            return IndicatorChartBubbleStyle.BUBBLE;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorChartBubbleStyle entity) {
        // Yields the declared constant name, the form valueOf matches.
        return entity.name();
    }
}
