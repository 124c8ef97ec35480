/*
 * Converts alert settings between the core entity and its configuration DTO by copying only the
 * last trigger time, building a new target object on each call.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.AlertSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.alert.AlertSettings;

public class AlertSettingsMapper implements ConfigurationMapper<AlertSettings, AlertSettingsDto> {
    @Override
    public AlertSettings mapDtoToEntity(AlertSettingsDto dto) {
        AlertSettings entity = new AlertSettings();
        // A null dto throws NullPointerException here.
        entity.setLastTriggerTime(dto.getLastTriggerTime());
        return entity;
    }
    @Override
    public AlertSettingsDto mapEntityToDto(AlertSettings entity) {
        AlertSettingsDto dto = new AlertSettingsDto();
        // The last trigger time is the only field the DTO receives.
        dto.setLastTriggerTime(entity.getLastTriggerTime());
        return dto;
    }
}
