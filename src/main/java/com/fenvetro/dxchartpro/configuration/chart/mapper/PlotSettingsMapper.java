package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.PlotSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;

import java.util.Locale;

/**
 * Converts plot appearance settings. The sub-mappers are stateless per call and created once per
 * instance.
 */
public class PlotSettingsMapper implements ConfigurationMapper<PlotSettings, PlotSettingsDto> {

    private IndicatorPlotMarkerStyleMapper indicatorPlotMarkerStyleMapper = new IndicatorPlotMarkerStyleMapper();
    private IndicatorPlotLineStyleMapper indicatorPlotLineStyleMapper = new IndicatorPlotLineStyleMapper();
    private ChartColorMapper chartColorMapper = new ChartColorMapper();

    @Override
    public PlotSettings mapDtoToEntity(PlotSettingsDto dto) {
        PlotSettings setting = new PlotSettings();
        // A missing color or line style in the DTO goes to the sub-mapper as-is.
        setting.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        setting.setPlotLabel(dto.getLabel());
        setting.setColorCustomizationIsProhibited(dto.isColorCustomizationIsProhibited());
        setting.setLineStyleCustomizationIsProhibited(dto.isLineStyleCustomizationIsProhibited());
        setting.setLineStyle(indicatorPlotLineStyleMapper.mapDtoToEntity(dto.getLineStyle()));
        // The marker style is upper-cased before lookup, so a DTO may store it in any case; a
        // missing marker style keeps the default. The reverse direction does no case change, so a
        // round trip can change the stored case.
        if (dto.getMarkerStyle() != null) {
            setting.setMarkerStyle(indicatorPlotMarkerStyleMapper.mapDtoToEntity(dto.getMarkerStyle().toUpperCase(Locale.ROOT)));
        }
        setting.setWidth(dto.getWidth());
        setting.setPrecision(dto.getPrecision());
        return setting;
    }

    @Override
    public PlotSettingsDto mapEntityToDto(PlotSettings entity) {
        PlotSettingsDto plotSettingsDto = new PlotSettingsDto();
        plotSettingsDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        plotSettingsDto.setLabel(entity.getPlotLabel());
        plotSettingsDto.setColorCustomizationIsProhibited(entity.isColorCustomizationIsProhibited());
        plotSettingsDto.setLineStyleCustomizationIsProhibited(entity.isLineStyleCustomizationIsProhibited());
        plotSettingsDto.setLineStyle(indicatorPlotLineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        plotSettingsDto.setMarkerStyle(indicatorPlotMarkerStyleMapper.mapEntityToDto(entity.getMarkerStyle()));
        plotSettingsDto.setWidth(entity.getWidth());
        plotSettingsDto.setPrecision(entity.getPrecision());
        return plotSettingsDto;
    }
}
