/*
 * Converts a Fibonacci spiral drawing between model and DTO. Color, line style and the two anchor
 * points go through helper mappers. The spiral's own shape settings are copied across as they are
 * in both directions: direction, coefficient, number of turns and points per turn.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciSpiralModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;

public class FibonacciSpiralMapper extends BaseDrawingMapper implements ConfigurationMapper<FibonacciSpiralModel, FibonacciSpiralModelDto> {
    /**
     * The only helper this mapper creates itself; the color and line style mappers come from
     * BaseDrawingMapper.
     */
    private final DrawingPointMapper drawingPointMapper;

    public FibonacciSpiralMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public FibonacciSpiralModel mapDtoToEntity(FibonacciSpiralModelDto dto) {
        FibonacciSpiralModel fibonacciSpiralModel = new FibonacciSpiralModel();
        // Attaches the ChartSettings given to this mapper's constructor before any field is
        // copied.
        fibonacciSpiralModel.setChartSettings(chartSettings);

        fibonacciSpiralModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        fibonacciSpiralModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        fibonacciSpiralModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        fibonacciSpiralModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        // The shape settings are copied without conversion or range checks in this mapper, so a
        // DTO value such as 0 turns reaches the model as 0.
        fibonacciSpiralModel.setClockwise(dto.isClockwise());
        fibonacciSpiralModel.setCoefficient(dto.getCoefficient());
        fibonacciSpiralModel.setTurns(dto.getTurns());
        fibonacciSpiralModel.setPointsPerTurn(dto.getPointsPerTurn());

        return fibonacciSpiralModel;
    }

    @Override
    public FibonacciSpiralModelDto mapEntityToDto(FibonacciSpiralModel entity) {
        FibonacciSpiralModelDto fibonacciSpiralModelDto = new FibonacciSpiralModelDto();

        fibonacciSpiralModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        fibonacciSpiralModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        fibonacciSpiralModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        fibonacciSpiralModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        // Mirrors mapDtoToEntity: the same four shape settings are copied back directly, so these
        // values pass through the mapper unchanged in both directions.
        fibonacciSpiralModelDto.setClockwise(entity.isClockwise());
        fibonacciSpiralModelDto.setCoefficient(entity.getCoefficient());
        fibonacciSpiralModelDto.setTurns(entity.getTurns());
        fibonacciSpiralModelDto.setPointsPerTurn(entity.getPointsPerTurn());

        return fibonacciSpiralModelDto;
    }
}
