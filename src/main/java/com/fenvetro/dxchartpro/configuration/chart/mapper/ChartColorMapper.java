/*
 * Converts between the configuration color DTO and ChartColor by copying the red, green, blue and
 * alpha components one to one.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class ChartColorMapper implements ConfigurationMapper<ChartColor, ChartColorDto> {

    @Override
    public ChartColor mapDtoToEntity(ChartColorDto dto) {
        // A null DTO maps to a null color rather than a default, so callers must handle an absent
        // color themselves.
        if (dto != null)
            return ChartColor.valueOf(dto.getRed(), dto.getGreen(), dto.getBlue(), dto.getAlpha());
        else
            return null;
    }

    @Override
    public ChartColorDto mapEntityToDto(ChartColor entity) {
        // Mirrors the null handling of mapDtoToEntity: a null color gives a null DTO, and
        // otherwise each channel is copied unchanged.
        if (entity != null) {
            ChartColorDto chartColorDto = new ChartColorDto();
            chartColorDto.setRed(entity.getRed());
            chartColorDto.setGreen(entity.getGreen());
            chartColorDto.setBlue(entity.getBlue());
            chartColorDto.setAlpha(entity.getAlpha());
            return chartColorDto;
        } else
            return null;
    }
}
