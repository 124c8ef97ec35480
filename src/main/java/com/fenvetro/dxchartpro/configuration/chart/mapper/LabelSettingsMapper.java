/*
 * Converts a label's settings to and from its configuration DTO. Color is the only property
 * copied, and both directions pass it through an owned color mapper.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.LabelSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;

public class LabelSettingsMapper implements ConfigurationMapper<LabelSettings, LabelSettingsDto> {
    private final ChartColorMapper chartColorMapper = new ChartColorMapper();

    @Override
    public LabelSettings mapDtoToEntity(LabelSettingsDto dto) {
        // Each call builds a fresh entity, so any property other than color keeps whatever a new
        // LabelSettings starts with.
        LabelSettings labelSettings = new LabelSettings();
        labelSettings.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        return labelSettings;
    }

    @Override
    public LabelSettingsDto mapEntityToDto(LabelSettings entity) {
        LabelSettingsDto dto = new LabelSettingsDto();
        dto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        return dto;
    }
}
