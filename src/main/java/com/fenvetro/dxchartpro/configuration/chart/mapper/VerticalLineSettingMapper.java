package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VerticalLineSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;

/**
 * Converts vertical line settings between DTO and model, handling the line style and both colours
 * through dedicated mappers; the one colour of the settings is the DTO's base colour.
 */
public class VerticalLineSettingMapper implements ConfigurationMapper<VerticalLineSettings, VerticalLineSettingsDto> {

    private IndicatorVerticalLineStyleMapper indicatorVerticalLineStyleMapper;
    private ChartColorMapper chartColorMapper;

    public VerticalLineSettingMapper() {
        indicatorVerticalLineStyleMapper = new IndicatorVerticalLineStyleMapper();
        chartColorMapper = new ChartColorMapper();
    }

    /**
     * Expects a non-null DTO. A missing colour keeps the default from VerticalLineSettings rather
     * than being set to null.
     */
    @Override
    public VerticalLineSettings mapDtoToEntity(VerticalLineSettingsDto dto) {
        VerticalLineSettings verticalLineSettings = new VerticalLineSettings();
        verticalLineSettings.setWidth(dto.getWidth());
        verticalLineSettings.setLineStyle(indicatorVerticalLineStyleMapper.mapDtoToEntity(dto.getLineStyle()));
        verticalLineSettings.setFontSize(dto.getFontSize());
        // The settings hold one colour, kept in the DTO as the base colour; the alternate colour is not read.
        ChartColorDto baseColorDto = dto.getBaseColor();
        if (baseColorDto != null) {
            verticalLineSettings.setColor(chartColorMapper.mapDtoToEntity(baseColorDto));
        }
        return verticalLineSettings;
    }

    /**
     * Colours are passed straight through without a null check, so ChartColorMapper decides what
     * an unset colour becomes.
     */
    @Override
    public VerticalLineSettingsDto mapEntityToDto(VerticalLineSettings entity) {
        VerticalLineSettingsDto verticalLineSettingsDto = new VerticalLineSettingsDto();
        verticalLineSettingsDto.setWidth(entity.getWidth());
        verticalLineSettingsDto.setLineStyle(indicatorVerticalLineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        verticalLineSettingsDto.setFontSize(entity.getFontSize());
        verticalLineSettingsDto.setBaseColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        return verticalLineSettingsDto;
    }
}
