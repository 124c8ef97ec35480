/*
 * Converts a rectangle drawing between its stored DTO and the RectangleModel the chart uses.
 * mapDtoToEntity creates a new model and attaches the ChartSettings passed to the constructor. It
 * maps the highlighter and the first and second points through mappers owned here, and the line
 * style and color through mappers inherited from BaseDrawingMapper. mapEntityToDto fills an empty
 * RectangleModelDto through setters, running the same sub-mappers in reverse. Settings are not
 * copied into the DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.RectangleModel;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   RectangleMapper mapper = new RectangleMapper(chartSettings);
 *   RectangleModel rectangleModel = mapper.mapDtoToEntity(dto);
 *   RectangleModelDto dto = mapper.mapEntityToDto(rectangleModel);
 *
 * }</pre>
 * </p>
 */

public class RectangleMapper extends BaseDrawingMapper implements ConfigurationMapper<RectangleModel, RectangleModelDto> {

    /**
     * The highlighter and point mappers belong to this instance; line style and color use the
     * inherited mappers instead.
     */
    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public RectangleMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public RectangleModel mapDtoToEntity(RectangleModelDto dto) {
        RectangleModel ovalModel = new RectangleModel();
        // Settings come from the mapper, not from the DTO, so every model this mapper produces is
        // given the same settings it was built with.
        ovalModel.setChartSettings(chartSettings);

        ovalModel.setHighlighter(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        ovalModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        ovalModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        ovalModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        ovalModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

        return ovalModel;
    }

    @Override
    public RectangleModelDto mapEntityToDto(RectangleModel entity) {
        // Each field is filled through its own setter by an independent sub-mapper call, so the
        // order of the steps below does not change the result.
        RectangleModelDto rectangleModelDto = new RectangleModelDto();

        rectangleModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        rectangleModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        rectangleModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        rectangleModelDto.setHighlighter(highlighterMapper.mapEntityToDto(entity.getHighlighter()));
        rectangleModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        return rectangleModelDto;
    }

}
