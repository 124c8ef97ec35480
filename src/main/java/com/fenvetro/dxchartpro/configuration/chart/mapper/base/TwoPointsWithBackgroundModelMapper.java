/*
 * Adds the background highlighter to the two-point mapping. It converts the highlighter with a
 * shared mapper after the parent has built and filled the model or DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsWithBackgroundModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.HighlighterMapper;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;

public class TwoPointsWithBackgroundModelMapper<M extends BaseTwoPointsWithBackgroundLineModel,
        N extends TwoPointsWithBackgroundModelDto> extends TwoPointsModelMapper<M, N> {

    /**
     * Static, so one highlighter mapper serves every instance of this class and its subclasses.
     */
    private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();

    public TwoPointsWithBackgroundModelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public M mapDtoToEntity(N dto) {
        M model = super.mapDtoToEntity(dto);
        // Runs after super, so the reflectively created model already holds settings, color, style
        // and both points.
        model.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(dto.getHighlighter()));

        return model;
    }

    @Override
    public N mapEntityToDto(M entity) {
        N dto = super.mapEntityToDto(entity);
        dto.setHighlighter(HIGHLIGHTER_MAPPER.mapEntityToDto(entity.getBackground()));

        return dto;
    }
}
