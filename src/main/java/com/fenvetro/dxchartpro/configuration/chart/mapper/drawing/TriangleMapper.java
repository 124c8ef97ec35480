/*
 * Converts triangle drawings between TriangleModel and TriangleModelDto. A triangle has three
 * points, a fill held as a highlighter, a line style and a color. The points and the fill go
 * through mappers this class creates, and the style and color go through mappers inherited from
 * BaseDrawingMapper. The DTO calls the fill highlighter while the model calls it background, and
 * each method maps one name onto the other.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.TriangleModel;

public class TriangleMapper extends BaseDrawingMapper implements ConfigurationMapper<TriangleModel, TriangleModelDto> {

    /**
     * These helper mappers are created once per instance in the constructor and reused for every
     * conversion.
     */
    private final HighlighterMapper highlighterMapper;
    private final DrawingPointMapper drawingPointMapper;

    public TriangleMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.highlighterMapper = new HighlighterMapper();
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public TriangleModel mapDtoToEntity(TriangleModelDto source) {
        TriangleModel triangleModel = new TriangleModel();

        triangleModel.setChartSettings(chartSettings);
        // The DTO's highlighter becomes the model's background, and mapEntityToDto reverses this.
        triangleModel.setBackground(highlighterMapper.mapDtoToEntity(source.getHighlighter()));
        triangleModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(source.getFirstPoint()));
        triangleModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(source.getSecondPoint()));
        // The same point mapper converts all three vertices, which keep their first, second and
        // third order.
        triangleModel.setThirdPoint(drawingPointMapper.mapDtoToEntity(source.getThirdPoint()));
        triangleModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        triangleModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return triangleModel;
    }

    @Override
    public TriangleModelDto mapEntityToDto(TriangleModel source) {
        TriangleModelDto triangleModelDto = new TriangleModelDto();

        triangleModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(source.getLineStyle()));
        triangleModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(source.getFirstPoint()));
        triangleModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(source.getSecondPoint()));
        triangleModelDto.setThirdPoint(drawingPointMapper.mapEntityToDto(source.getThirdPoint()));
        triangleModelDto.setHighlighter(highlighterMapper.mapEntityToDto(source.getBackground()));
        // The color is read through getPureColor, while mapDtoToEntity writes it with setColor.
        triangleModelDto.setColor(chartColorMapper.mapEntityToDto(source.getPureColor()));

        return triangleModelDto;
    }
}
