/*
 * Converts chart bubble settings between their DTO and entity forms. Color, placement and style
 * each go through their own sub-mapper, and font size is copied as is. Going to the entity, a
 * fresh settings object supplies the alignment and the three customizable flags. The DTO carries
 * none of these four values, so a round trip resets them to the defaults.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartBubbleSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleStyle;

public class ChartBubbleSettingsMapper implements ConfigurationMapper<ChartBubbleSettings, ChartBubbleSettingsDto> {

    /**
     * Each mapper instance builds its own sub-mappers and keeps no other state.
     */
    private final ChartColorMapper chartColorMapper = new ChartColorMapper();
    private final ChartBubblePlacementMapper chartBubblePlacementMapper = new ChartBubblePlacementMapper();
    private final ChartBubbleStyleMapper chartBubbleStyleMapper = new ChartBubbleStyleMapper();

    @Override
    public ChartBubbleSettings mapDtoToEntity(ChartBubbleSettingsDto dto) {
        ChartBubbleSettings settings = new ChartBubbleSettings();
        // The DTO holds no alignment nor customizable flags: they keep the defaults of new settings.
        ChartBubbleStyle defaults = settings.getStyle();
        ChartBubbleStyle style = new ChartBubbleStyle(
            chartColorMapper.mapDtoToEntity(dto.getColor()),
            chartBubblePlacementMapper.mapDtoToEntity(dto.getPlacement()),
            chartBubbleStyleMapper.mapDtoToEntity(dto.getStyle()),
            defaults.getAlignment(),
            defaults.isColorCustomizable(),
            defaults.isPlacementCustomizable(),
            defaults.isAlignmentCustomizable()
        );
        // The style is replaced whole rather than edited, so every field the DTO lacks comes from
        // the defaults read above.
        settings.setStyle(style);
        settings.setFontSize(dto.getFontSize());
        return settings;
    }

    @Override
    public ChartBubbleSettingsDto mapEntityToDto(ChartBubbleSettings entity) {
        ChartBubbleSettingsDto settingsDto = new ChartBubbleSettingsDto();
        settingsDto.setColor(chartColorMapper.mapEntityToDto(entity.getStyle().getColor()));
        settingsDto.setPlacement(chartBubblePlacementMapper.mapEntityToDto(entity.getStyle().getPlacement()));
        // The entity's style holds a nested style enum, which is written out as its constant name.
        settingsDto.setStyle(chartBubbleStyleMapper.mapEntityToDto(entity.getStyle().getStyle()));
        settingsDto.setFontSize(entity.getFontSize());
        return settingsDto;
    }
}
