/*
 * Converts a disjoint-angle channel between DisjointAngleModel and DisjointAngleChannelModelDto,
 * copying the same properties as the plain channel mapping: first and second points, line style,
 * highlight, color and height. Points and highlight go through sub-mappers this instance creates,
 * and line style and color through mappers inherited from BaseDrawingMapper. Only the
 * DTO-to-entity direction adds ChartSettings, using the object passed to the constructor.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;

public class DisjointAngleChannelMapper extends BaseDrawingMapper implements ConfigurationMapper<DisjointAngleModel, DisjointAngleChannelModelDto> {

    /**
     * Owned by this mapper and used in both directions; the entity side names the value highlight
     * and the DTO side highlighter.
     */
    private HighlighterMapper highlighterMapper;
    private DrawingPointMapper drawingPointMapper;

    public DisjointAngleChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
        highlighterMapper = new HighlighterMapper();
        drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public DisjointAngleModel mapDtoToEntity(DisjointAngleChannelModelDto dto) {
        DisjointAngleModel disjointAngleModel = new DisjointAngleModel();
        // Chart settings never travel in the DTO, so each entity built here receives the
        // constructor's settings before its other fields are filled.
        disjointAngleModel.setChartSettings(chartSettings);
        disjointAngleModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        disjointAngleModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        disjointAngleModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        disjointAngleModel.setHighlight(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        disjointAngleModel.setHeight(dto.getHeight());
        disjointAngleModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        return disjointAngleModel;
    }

    @Override
    public DisjointAngleChannelModelDto mapEntityToDto(DisjointAngleModel entity) {
        // The resulting DTO holds no chart settings; mapping it back relies on this mapper's own
        // settings.
        DisjointAngleChannelModelDto disjointAngleChannelModelDto = new DisjointAngleChannelModelDto();
        disjointAngleChannelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        disjointAngleChannelModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        disjointAngleChannelModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        disjointAngleChannelModelDto.setHighlighter(highlighterMapper.mapEntityToDto(entity.getHighlight()));
        disjointAngleChannelModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        disjointAngleChannelModelDto.setHeight(entity.getHeight());
        return disjointAngleChannelModelDto;
    }
}
