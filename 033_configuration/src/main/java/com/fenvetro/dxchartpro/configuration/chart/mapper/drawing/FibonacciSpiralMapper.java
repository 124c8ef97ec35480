/*
 * Converts a Fibonacci spiral drawing between its configuration DTO and the chart's model, in both
 * directions. The nested line style, color and two anchor points go through sub-mappers, while the
 * spiral's shape values (direction, coefficient, turns, points per turn, base aspect ratios) are
 * copied across unchanged. The chart settings given at construction are attached to every model
 * built from a DTO and are not written into the DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciSpiralModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;

public class FibonacciSpiralMapper extends BaseDrawingMapper implements ConfigurationMapper<FibonacciSpiralModel, FibonacciSpiralModelDto> {

    /**
     * Shared by the first and second anchor points in both directions.
     */
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public FibonacciSpiralMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public FibonacciSpiralModel mapDtoToEntity(FibonacciSpiralModelDto dto) {
        FibonacciSpiralModel fibonacciSpiralModel = new FibonacciSpiralModel();
        // Settings come from the mapper, not the DTO, so a model built here is bound to the chart
        // this mapper was constructed for.
        fibonacciSpiralModel.setChartSettings(chartSettings);

        fibonacciSpiralModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        fibonacciSpiralModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        fibonacciSpiralModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        fibonacciSpiralModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));

        // Scalar spiral parameters are copied as-is with no range checks, so any value the DTO
        // holds reaches the model.
        fibonacciSpiralModel.setClockwise(dto.isClockwise());
        fibonacciSpiralModel.setCoefficient(dto.getCoefficient());
        fibonacciSpiralModel.setTurns(dto.getTurns());
        fibonacciSpiralModel.setPointsPerTurn(dto.getPointsPerTurn());

        fibonacciSpiralModel.setBaseXAspectRatio(dto.getBaseXAspectRatio());
        fibonacciSpiralModel.setBaseYAspectRatio(dto.getBaseYAspectRatio());

        return fibonacciSpiralModel;
    }

    @Override
    public FibonacciSpiralModelDto mapEntityToDto(FibonacciSpiralModel entity) {
        FibonacciSpiralModelDto fibonacciSpiralModelDto = new FibonacciSpiralModelDto();

        fibonacciSpiralModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        fibonacciSpiralModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        fibonacciSpiralModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));

        // The color is read through getPureColor here and written back through setColor when
        // loading, so these two calls form the color round trip.
        fibonacciSpiralModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));

        fibonacciSpiralModelDto.setClockwise(entity.isClockwise());
        fibonacciSpiralModelDto.setCoefficient(entity.getCoefficient());
        fibonacciSpiralModelDto.setTurns(entity.getTurns());
        fibonacciSpiralModelDto.setPointsPerTurn(entity.getPointsPerTurn());

        fibonacciSpiralModelDto.setBaseXAspectRatio(entity.getBaseXAspectRatio());
        fibonacciSpiralModelDto.setBaseYAspectRatio(entity.getBaseYAspectRatio());

        return fibonacciSpiralModelDto;
    }
}
