/*
 * Converts chart bubble settings between the configuration DTO and the indicator-side settings
 * object. Color and placement go through their own mappers, and font size is copied unchanged.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartBubbleSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle;

public class ChartBubbleSettingsMapper implements ConfigurationMapper<ChartBubbleSettings, ChartBubbleSettingsDto> {

    private final ChartColorMapper chartColorMapper = new ChartColorMapper();
    private final ChartBubblePlacementMapper chartBubblePlacementMapper = new ChartBubblePlacementMapper();

    @Override
    public ChartBubbleSettings mapDtoToEntity(ChartBubbleSettingsDto dto) {
        ChartBubbleSettings settings = new ChartBubbleSettings();
        // Color and placement are combined into one style object. A null DTO color gives a null
        // style color, while a null or unknown placement string falls back to ABOVE.
        ChartBubbleStyle style = new ChartBubbleStyle(chartColorMapper.mapDtoToEntity(dto.getColor()), chartBubblePlacementMapper.mapDtoToEntity(dto.getPlacement()));
        settings.setStyle(style);
        settings.setFontSize(dto.getFontSize());

        return settings;
    }

    @Override
    public ChartBubbleSettingsDto mapEntityToDto(ChartBubbleSettings entity) {
        ChartBubbleSettingsDto settingsDto = new ChartBubbleSettingsDto();
        // Reads color and placement from the entity's style, so the style must be non-null here; a
        // null style color maps to a null DTO color.
        settingsDto.setColor(chartColorMapper.mapEntityToDto(entity.getStyle().getColor()));
        settingsDto.setPlacement(chartBubblePlacementMapper.mapEntityToDto(entity.getStyle().getPlacement()));
        settingsDto.setFontSize(entity.getFontSize());

        return settingsDto;
    }
}
