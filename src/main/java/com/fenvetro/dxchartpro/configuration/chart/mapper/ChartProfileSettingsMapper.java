/*
 * Copies chart profile settings field by field in both directions. The nine colour fields go
 * through one shared ChartColorMapper, and opacity is copied as is. Each method creates a fresh
 * object and reads every field of its input without any null check.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartProfileSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;

/**
 * Converts chart profile settings DTOs to ChartProfileSettings instances and vice versa
 */
public class ChartProfileSettingsMapper implements ConfigurationMapper<ChartProfileSettings, ChartProfileSettingsDto> {

    /**
     * One colour mapper instance is reused for every colour field in both directions.
     */
    private final ChartColorMapper chartColorMapper = new ChartColorMapper();

    @Override
    public ChartProfileSettings mapDtoToEntity(ChartProfileSettingsDto dto) {
        ChartProfileSettings settings = new ChartProfileSettings();
        settings.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        settings.setPocColor(chartColorMapper.mapDtoToEntity(dto.getPocColor()));
        settings.setVaColor(chartColorMapper.mapDtoToEntity(dto.getVaColor()));
        // Opacity is the only field passed through without conversion; whatever value the DTO
        // holds reaches the entity unchanged.
        settings.setOpacity(dto.getOpacity());
        settings.setOpenColor(chartColorMapper.mapDtoToEntity(dto.getOpenColor()));
        settings.setCloseColor(chartColorMapper.mapDtoToEntity(dto.getCloseColor()));
        settings.setIbColor(chartColorMapper.mapDtoToEntity(dto.getIbColor()));
        settings.setVolumeColor(chartColorMapper.mapDtoToEntity(dto.getVolumeColor()));
        settings.setVolumeVAColor(chartColorMapper.mapDtoToEntity(dto.getVolumeVAColor()));
        settings.setVolumePOCColor(chartColorMapper.mapDtoToEntity(dto.getVolumePOCColor()));
        return settings;
    }

    @Override
    public ChartProfileSettingsDto mapEntityToDto(ChartProfileSettings entity) {
        // Mirrors mapDtoToEntity field for field, so a field added to one method needs the
        // matching line in the other to survive a round trip.
        ChartProfileSettingsDto settingsDto = new ChartProfileSettingsDto();
        settingsDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        settingsDto.setPocColor(chartColorMapper.mapEntityToDto(entity.getPocColor()));
        settingsDto.setVaColor(chartColorMapper.mapEntityToDto(entity.getVaColor()));
        settingsDto.setOpacity(entity.getOpacity());
        settingsDto.setOpenColor(chartColorMapper.mapEntityToDto(entity.getOpenColor()));
        settingsDto.setCloseColor(chartColorMapper.mapEntityToDto(entity.getCloseColor()));
        settingsDto.setIbColor(chartColorMapper.mapEntityToDto(entity.getIbColor()));
        settingsDto.setVolumeColor(chartColorMapper.mapEntityToDto(entity.getVolumeColor()));
        settingsDto.setVolumeVAColor(chartColorMapper.mapEntityToDto(entity.getVolumeVAColor()));
        settingsDto.setVolumePOCColor(chartColorMapper.mapEntityToDto(entity.getVolumePOCColor()));
        return settingsDto;
    }

}
