/*
 * Converts a triangle drawing between its DTO and the TriangleModel. mapDtoToEntity creates the
 * model and attaches the ChartSettings given to the constructor. It then maps the highlighter, the
 * three points, line style and color, using the point and highlighter mappers owned here and the
 * line-style and color mappers inherited from BaseDrawingMapper. mapEntityToDto builds an empty
 * TriangleModelDto and fills the same fields through setters, calling each sub-mapper in the
 * reverse direction. ChartSettings are not copied into the DTO, so a model rebuilt from a DTO gets
 * whatever settings its mapper was constructed with.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.TriangleModel;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   TriangleMapper mapper = new TriangleMapper(chartSettings);
 *   TriangleModel triangleModel = mapper.mapDtoToEntity(dto);
 *   TriangleModelDto dto = mapper.mapEntityToDto(triangleModel);
 *
 * }</pre>
 * </p>
 */
public class TriangleMapper extends BaseDrawingMapper implements ConfigurationMapper<TriangleModel, TriangleModelDto> {

    /**
     * These two mappers are per instance; the line-style and color mappers used below come from
     * BaseDrawingMapper.
     */
    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public TriangleMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public TriangleModel mapDtoToEntity(TriangleModelDto dto) {
        TriangleModel triangleModel = new TriangleModel();
        triangleModel.setChartSettings(chartSettings);
        triangleModel.setHighlighter(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        // The points map one to one by position: the DTO's first, second and third points go into
        // the model's matching slots, and mapEntityToDto reverses this exactly.
        triangleModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        triangleModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        triangleModel.setThirdPoint(drawingPointMapper.mapDtoToEntity(dto.getThirdPoint()));
        triangleModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        triangleModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

        return triangleModel;
    }

    @Override
    public TriangleModelDto mapEntityToDto(TriangleModel entity) {
        TriangleModelDto triangleModelDto = new TriangleModelDto();

        triangleModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        triangleModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        triangleModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        triangleModelDto.setThirdPoint(drawingPointMapper.mapEntityToDto(entity.getThirdPoint()));
        triangleModelDto.setHighlighter(highlighterMapper.mapEntityToDto(entity.getHighlighter()));
        triangleModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        return triangleModelDto;
    }

}
