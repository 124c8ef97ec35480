/*
 * Converts a highlighter (fill) setting between its DTO and model: an enabled flag and alpha
 * copied as they are, plus a colour converted by ChartColorMapper, with a new object created each
 * way.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HighlighterModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.ChartColorMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;

/**
 * Maps {@link HighlighterModelDto} into {@link HighlighterModel} and inverse.
 */
public class HighlighterMapper implements ConfigurationMapper<HighlighterModel, HighlighterModelDto> {

    /**
     * Owns its own colour mapper because this class has no drawing base class.
     */
    private ChartColorMapper chartColorMapper = new ChartColorMapper();

    @Override
    public HighlighterModel mapDtoToEntity(HighlighterModelDto source) {
        // Constructor argument order is enabled, alpha, colour.
        return new HighlighterModel(
                source.isEnabled(), source.getAlpha(), chartColorMapper.mapDtoToEntity(source.getColor())
        );
    }

    @Override
    public HighlighterModelDto mapEntityToDto(HighlighterModel target) {
        HighlighterModelDto dto = new HighlighterModelDto();
        dto.setEnabled(target.isEnabled());
        dto.setAlpha(target.getAlpha());
        dto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));

        return dto;
    }

}
