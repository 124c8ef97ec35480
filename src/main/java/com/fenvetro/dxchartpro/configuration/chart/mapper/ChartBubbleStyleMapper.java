/*
 * Maps a bubble style name to its enum constant and back. The name is upper-cased before lookup,
 * so "bubble" resolves to BUBBLE.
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
            return IndicatorChartBubbleStyle.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input value {} to ChartBubbleStyle. Default value will be applied", dto, exception);
            return IndicatorChartBubbleStyle.BUBBLE;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorChartBubbleStyle entity) {
        // The exact constant name is returned, so mapping it back yields the same constant.
        return entity.name();
    }
}
