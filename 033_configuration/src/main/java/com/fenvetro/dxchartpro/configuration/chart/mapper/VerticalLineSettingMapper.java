/*
 * Copies vertical line settings between the DTO and the entity: width, line style, font size and
 * two colours, with the line style and the colours handled by their own mappers.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VerticalLineSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;

public class VerticalLineSettingMapper implements ConfigurationMapper<VerticalLineSettings, VerticalLineSettingsDto> {

    private IndicatorVerticalLineStyleMapper indicatorVerticalLineStyleMapper;
    private ChartColorMapper chartColorMapper;

    public VerticalLineSettingMapper() {
        indicatorVerticalLineStyleMapper = new IndicatorVerticalLineStyleMapper();
        chartColorMapper = new ChartColorMapper();
    }

    @Override
    public VerticalLineSettings mapDtoToEntity(VerticalLineSettingsDto dto) {
        VerticalLineSettings verticalLineSettings = new VerticalLineSettings();
        verticalLineSettings.setWidth(dto.getWidth());
        verticalLineSettings.setLineStyle(indicatorVerticalLineStyleMapper.mapDtoToEntity(dto.getLineStyle()));
        verticalLineSettings.setFontSize(dto.getFontSize());

        // Colours are applied only when present, so a missing base or alternate colour leaves the
        // value VerticalLineSettings starts with.
        ChartColorDto baseColorDto = dto.getBaseColor();
        if (baseColorDto != null) {
            verticalLineSettings.setBaseColor(chartColorMapper.mapDtoToEntity(baseColorDto));
        }
        ChartColorDto alternateColorDto = dto.getAlternateColor();
        if (alternateColorDto != null) {
            verticalLineSettings.setAlternateColor(chartColorMapper.mapDtoToEntity(alternateColorDto));
        }

        return verticalLineSettings;
    }

    @Override
    public VerticalLineSettingsDto mapEntityToDto(VerticalLineSettings entity) {
        VerticalLineSettingsDto verticalLineSettingsDto = new VerticalLineSettingsDto();
        verticalLineSettingsDto.setWidth(entity.getWidth());
        verticalLineSettingsDto.setLineStyle(indicatorVerticalLineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        verticalLineSettingsDto.setFontSize(entity.getFontSize());
        // In this direction both colours go to ChartColorMapper without a check, so how an unset
        // colour is written depends on that mapper.
        verticalLineSettingsDto.setBaseColor(chartColorMapper.mapEntityToDto(entity.getBaseColor()));
        verticalLineSettingsDto.setAlternateColor(chartColorMapper.mapEntityToDto(entity.getAlternateColor()));

        return verticalLineSettingsDto;
    }

}
