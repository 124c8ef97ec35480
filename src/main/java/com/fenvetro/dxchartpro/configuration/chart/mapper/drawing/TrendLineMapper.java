/*
 * Converts trend line drawings between TrendLineModel and TrendLineModelDto. A trend line is two
 * points plus a color and a line style. The points go through a DrawingPointMapper created per
 * instance, and the style and color go through mappers inherited from BaseDrawingMapper. Only the
 * model side receives the constructor's ChartSettings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;

public class TrendLineMapper extends BaseDrawingMapper implements ConfigurationMapper<TrendLineModel, TrendLineModelDto> {

    /**
     * One DrawingPointMapper serves both endpoints in both directions.
     */
    private DrawingPointMapper drawingPointMapper;

    public TrendLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public TrendLineModel mapDtoToEntity(TrendLineModelDto dto) {
        TrendLineModel trendLineModel = new TrendLineModel();
        trendLineModel.setChartSettings(chartSettings);
        trendLineModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        trendLineModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        // The first and second points keep their order across the conversion, so swapping these
        // calls would swap the endpoints.
        trendLineModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        trendLineModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));

        return trendLineModel;
    }

    @Override
    public TrendLineModelDto mapEntityToDto(TrendLineModel source) {
        TrendLineModelDto trendLineModelDto = new TrendLineModelDto();
        // The color comes from getPureColor, and the line style is stored in the DTO's
        // lineStyleDto field.
        trendLineModelDto.setColor(chartColorMapper.mapEntityToDto(source.getPureColor()));
        trendLineModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(source.getLineStyle()));
        trendLineModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(source.getFirstPoint()));
        trendLineModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(source.getSecondPoint()));
        return trendLineModelDto;
    }
}
