/*
 * Converts one indicator plot's settings between the PlotSettings entity and PlotSettingsDto in
 * both directions. Color, line style and marker style go through three sub-mappers that the
 * constructor builds once and every call reuses. Label, the two customization-prohibited flags and
 * width are copied as they are. On the DTO side the marker style is text, which is upper-cased
 * before the marker mapper sees it; in the other direction the entity value is handed straight to
 * that mapper.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.PlotSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;

import java.util.Locale;

public class PlotSettingsMapper implements ConfigurationMapper<PlotSettings, PlotSettingsDto> {
    private IndicatorPlotMarkerStyleMapper indicatorPlotMarkerStyleMapper;
    private IndicatorPlotLineStyleMapper indicatorPlotLineStyleMapper;
    private ChartColorMapper chartColorMapper;

    public PlotSettingsMapper(){
        indicatorPlotMarkerStyleMapper = new IndicatorPlotMarkerStyleMapper();
        indicatorPlotLineStyleMapper = new IndicatorPlotLineStyleMapper();
        chartColorMapper = new ChartColorMapper();
    }

    /**
     * The setting must not be null, because its getters are called without a check.
     */
    @Override
    public PlotSettings mapDtoToEntity(PlotSettingsDto setting) {
        PlotSettings plotSettings = new PlotSettings();
        plotSettings.setColor(chartColorMapper.mapDtoToEntity(setting.getColor()));
        plotSettings.setPlotLabel(setting.getLabel());
        plotSettings.setColorCustomizationIsProhibited(setting.isColorCustomizationIsProhibited());
        plotSettings.setLineStyleCustomizationIsProhibited(setting.isLineStyleCustomizationIsProhibited());
        plotSettings.setLineStyle(indicatorPlotLineStyleMapper.mapDtoToEntity(setting.getLineStyle()));
        // A missing marker style is skipped, so the new entity keeps whatever marker style its
        // constructor set and the marker mapper never receives null.
        if (setting.getMarkerStyle() != null) {
            // Locale.ROOT keeps upper-casing independent of the default locale, so a lower-case
            // name is converted the same way on every machine, including locales with special
            // rules for the letter i.
            plotSettings.setMarkerStyle(indicatorPlotMarkerStyleMapper.mapDtoToEntity(setting.getMarkerStyle().toUpperCase(Locale.ROOT)));
        }
        plotSettings.setWidth(setting.getWidth());
        return plotSettings;
    }

    @Override
    public PlotSettingsDto mapEntityToDto(PlotSettings setting) {
        PlotSettingsDto plotSettingsDto = new PlotSettingsDto();
        plotSettingsDto.setColor(chartColorMapper.mapEntityToDto(setting.getColor()));
        plotSettingsDto.setLabel(setting.getPlotLabel());
        plotSettingsDto.setColorCustomizationIsProhibited(setting.isColorCustomizationIsProhibited());
        plotSettingsDto.setLineStyleCustomizationIsProhibited(setting.isLineStyleCustomizationIsProhibited());
        plotSettingsDto.setLineStyle(indicatorPlotLineStyleMapper.mapEntityToDto(setting.getLineStyle()));
        plotSettingsDto.setMarkerStyle(indicatorPlotMarkerStyleMapper.mapEntityToDto(setting.getMarkerStyle()));
        plotSettingsDto.setWidth(setting.getWidth());
        return plotSettingsDto;
    }

}
