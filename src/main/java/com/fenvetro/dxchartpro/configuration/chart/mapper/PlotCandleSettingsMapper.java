/*
 * Converts candle plot settings to and from their configuration DTO by copying three colors: the
 * main color, the wick color and the border color. All three go through one owned color mapper.
 * Every call creates a new target object rather than updating an existing one.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.PlotCandleSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;

public class PlotCandleSettingsMapper implements ConfigurationMapper<PlotCandleSettings, PlotCandleSettingsDto> {
    private final ChartColorMapper chartColorMapper = new ChartColorMapper();

    @Override
    public PlotCandleSettings mapDtoToEntity(PlotCandleSettingsDto dto) {
        // Only the three colors are set; anything else on the new settings stays as a freshly
        // built PlotCandleSettings has it.
        PlotCandleSettings plotCandleSettings = new PlotCandleSettings();
        plotCandleSettings.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        plotCandleSettings.setWickColor(chartColorMapper.mapDtoToEntity(dto.getWickColor()));
        plotCandleSettings.setBorderColor(chartColorMapper.mapDtoToEntity(dto.getBorderColor()));
        return plotCandleSettings;
    }

    @Override
    public PlotCandleSettingsDto mapEntityToDto(PlotCandleSettings entity) {
        // Mirrors mapDtoToEntity field for field, so a round trip keeps all three colors as far as
        // the color mapper preserves them.
        PlotCandleSettingsDto settingsDto = new PlotCandleSettingsDto();
        settingsDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        settingsDto.setWickColor(chartColorMapper.mapEntityToDto(entity.getWickColor()));
        settingsDto.setBorderColor(chartColorMapper.mapEntityToDto(entity.getBorderColor()));
        return settingsDto;
    }

}
