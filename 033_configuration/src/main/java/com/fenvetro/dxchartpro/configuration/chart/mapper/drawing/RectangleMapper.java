/*
 * Converts rectangle drawings between RectangleModel and RectangleModelDto, in both directions.
 * Each method builds the target field by field. The highlighter and the two corner points go
 * through helper mappers that this class creates. The line style and color go through
 * lineStyleMapper and chartColorMapper, inherited from BaseDrawingMapper. Only the DTO-to-model
 * direction attaches the ChartSettings given to the constructor, because the DTO holds no
 * settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.RectangleModel;

public class RectangleMapper extends BaseDrawingMapper implements ConfigurationMapper<RectangleModel, RectangleModelDto> {

    private final HighlighterMapper highlighterMapper;
    private final DrawingPointMapper drawingPointMapper;

    /**
     * Each instance builds its own HighlighterMapper and DrawingPointMapper. The settings object
     * is handed to the base class and is read back later as chartSettings.
     */
    public RectangleMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.highlighterMapper = new HighlighterMapper();
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public RectangleModel mapDtoToEntity(RectangleModelDto source) {
        RectangleModel ovalModel = new RectangleModel();
        // Every model this mapper produces shares the single ChartSettings instance passed to the
        // constructor.
        ovalModel.setChartSettings(chartSettings);
        ovalModel.setHighlighter(highlighterMapper.mapDtoToEntity(source.getHighlighter()));
        ovalModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(source.getFirstPoint()));
        ovalModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(source.getSecondPoint()));
        ovalModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        ovalModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return ovalModel;
    }

    @Override
    public RectangleModelDto mapEntityToDto(RectangleModel source) {
        RectangleModelDto rectangleModelDto = new RectangleModelDto();
        rectangleModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(source.getLineStyle()));
        rectangleModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(source.getFirstPoint()));
        rectangleModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(source.getSecondPoint()));
        rectangleModelDto.setHighlighter(highlighterMapper.mapEntityToDto(source.getHighlighter()));
        // The color is read through getPureColor, while mapDtoToEntity writes it back with
        // setColor.
        rectangleModelDto.setColor(chartColorMapper.mapEntityToDto(source.getPureColor()));

        return rectangleModelDto;
    }
}
