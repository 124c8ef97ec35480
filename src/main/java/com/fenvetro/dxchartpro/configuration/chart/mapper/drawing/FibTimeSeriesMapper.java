/*
 * Converts a Fibonacci time series drawing between model and DTO. Only four values are carried:
 * color and line style through the inherited mappers, and the first and second anchor points
 * through a DrawingPointMapper owned by this instance. There are no segments or option flags, so
 * no SegmentMapper or HighlighterMapper is created.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeSeriesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;

public class FibTimeSeriesMapper extends BaseDrawingMapper implements ConfigurationMapper<FibTimeSeriesModel, FibTimeSeriesModelDto>{
    private final DrawingPointMapper drawingPointMapper;

    public FibTimeSeriesMapper(ChartSettings chartSettings) {
        super(chartSettings);
        drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public FibTimeSeriesModel mapDtoToEntity(FibTimeSeriesModelDto dto) {
        FibTimeSeriesModel timeSeriesModel = new FibTimeSeriesModel();
        // The model gets the ChartSettings from this mapper's constructor; none is read from the
        // DTO.
        timeSeriesModel.setChartSettings(chartSettings);

        timeSeriesModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        timeSeriesModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        timeSeriesModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        // Both points go through the same DrawingPointMapper instance, in the same order that
        // mapEntityToDto writes them.
        timeSeriesModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));

        return timeSeriesModel;
    }

    @Override
    public FibTimeSeriesModelDto mapEntityToDto(FibTimeSeriesModel entity) {
        // Built empty and filled by setters, unlike the constructor-built DTO in
        // CycleBracketsMapper, so each field is assigned by name and argument order plays no part.
        FibTimeSeriesModelDto timeSeriesModelDto = new FibTimeSeriesModelDto();

        timeSeriesModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        timeSeriesModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        timeSeriesModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        timeSeriesModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));

        return timeSeriesModelDto;
    }
}
