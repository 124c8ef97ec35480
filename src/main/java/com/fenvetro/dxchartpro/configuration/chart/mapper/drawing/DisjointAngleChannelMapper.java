/*
 * Converts disjoint angle drawings to and from their DTOs by explicit construction, building
 * DisjointAngleModel and DisjointAngleChannelModelDto directly without reflection. Each direction
 * carries two points, line style, background highlighter, height and color. Nested values pass
 * through the shared point and highlighter mappers and the inherited line style and color mappers.
 * The field set matches the channel mapper's.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;

public class DisjointAngleChannelMapper extends BaseDrawingMapper
        implements ConfigurationMapper<DisjointAngleModel, DisjointAngleChannelModelDto> {

    /**
     * Static sub-mappers, so every instance shares the same two objects.
     */
    private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();
    private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();

    public DisjointAngleChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DisjointAngleModel mapDtoToEntity(DisjointAngleChannelModelDto dto) {
        DisjointAngleModel disjointAngleModel = new DisjointAngleModel();
        // Settings go only to the model; the reverse direction builds a DTO with no chart
        // settings.
        disjointAngleModel.setChartSettings(chartSettings);

        disjointAngleModel.setFirstPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(dto.getFirstPoint()));
        disjointAngleModel.setSecondPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(dto.getSecondPoint()));
        disjointAngleModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        disjointAngleModel.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(dto.getHighlighter()));
        // Height passes through unchanged in both directions.
        disjointAngleModel.setHeight(dto.getHeight());
        disjointAngleModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

        return disjointAngleModel;
    }

    @Override
    public DisjointAngleChannelModelDto mapEntityToDto(DisjointAngleModel entity) {
        DisjointAngleChannelModelDto disjointAngleChannelModelDto = new DisjointAngleChannelModelDto();
        // Nothing is wrapped here, so a null entity fails at its first getter with a
        // NullPointerException.
        disjointAngleChannelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        disjointAngleChannelModelDto.setFirstPoint(DRAWING_POINT_MAPPER.mapEntityToDto(entity.getFirstPoint()));
        disjointAngleChannelModelDto.setSecondPoint(DRAWING_POINT_MAPPER.mapEntityToDto(entity.getSecondPoint()));
        disjointAngleChannelModelDto.setHighlighter(HIGHLIGHTER_MAPPER.mapEntityToDto(entity.getBackground()));
        // Reads the color via getPureColor, so the DTO gets that value rather than getColor's.
        disjointAngleChannelModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));
        disjointAngleChannelModelDto.setHeight(entity.getHeight());

        return disjointAngleChannelModelDto;
    }
}
