/*
 * Converts an inscribed-oval drawing between its configuration DTO and the chart model. Loading
 * builds a new model with the constructor's chart settings and maps the highlighter, two defining
 * points, line style and colour through their helper mappers. Saving reads the same five parts
 * back into a new DTO, leaving the chart settings out.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.InscribedOvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;

/**
 * Maps {@link InscribedOvalModelDto} into {@link InscribedOvalModel} and inverse.
 */
public class InscribedOvalMapper extends BaseDrawingMapper
        implements ConfigurationMapper<InscribedOvalModel, InscribedOvalModelDto> {

    private HighlighterMapper highlighterMapper = new HighlighterMapper();
    private DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public InscribedOvalMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public InscribedOvalModel mapDtoToEntity(InscribedOvalModelDto source) {
        InscribedOvalModel inscribedOvalModel =  new InscribedOvalModel();

        // Settings are not part of the DTO, so the instance given to the constructor is attached
        // to every model this mapper builds.
        inscribedOvalModel.setChartSettings(chartSettings);
        // The highlighter's enabled flag, alpha and colour are rebuilt by HighlighterMapper.
        inscribedOvalModel.setHighlighter(highlighterMapper.mapDtoToEntity(source.getHighlighter()));
        inscribedOvalModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(source.getFirstPoint()));
        inscribedOvalModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(source.getSecondPoint()));
        inscribedOvalModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        inscribedOvalModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return inscribedOvalModel;
    }

    @Override
    public InscribedOvalModelDto mapEntityToDto(InscribedOvalModel target) {
        InscribedOvalModelDto dto = new InscribedOvalModelDto();
        dto.setLineStyleDto(lineStyleMapper.mapEntityToDto(target.getLineStyle()));
        dto.setFirstPoint(drawingPointMapper.mapEntityToDto(target.getFirstPoint()));
        dto.setSecondPoint(drawingPointMapper.mapEntityToDto(target.getSecondPoint()));
        dto.setHighlighter(highlighterMapper.mapEntityToDto(target.getHighlighter()));
        dto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));

        return dto;
    }

}
