/*
 * Maps a chart bubble placement name to the IndicatorChartBubblePlacement enum and back, storing
 * the enum constant's name as text.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartBubblePlacementMapper implements ConfigurationMapper<IndicatorChartBubblePlacement, String> {

    private static final Logger log = LoggerFactory.getLogger(ChartBubblePlacementMapper.class);

    @Override
    public IndicatorChartBubblePlacement mapDtoToEntity(String dto) {
        try {
            // Upper-casing lets "below" match BELOW. A null or unrecognised string is logged and
            // falls back to ABOVE, so the bubble style never receives a null placement.
            return IndicatorChartBubblePlacement.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input value {} to ChartBubblePlacement. Default value will be applied", dto, exception);
            return IndicatorChartBubblePlacement.ABOVE;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorChartBubblePlacement entity) {
        // The plain enum name round-trips through mapDtoToEntity.
        return entity.name();
    }


}
