/*
 * Converts a Fibonacci circles drawing between model and DTO. Two display options, show levels and
 * coefficients as percent, are booleans in the DTO and CheckboxModel wrappers in the model.
 * Background, line style, color and both anchor points go through helper mappers. The segment list
 * goes through a SegmentMapper built with this mapper's ChartSettings and a count of 11.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciCirclesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;

public class FibonacciCirclesMapper extends BaseDrawingMapper implements ConfigurationMapper<FibonacciCirclesModel, FibonacciCirclesModelDto> {
    /**
     * Segment count passed to SegmentMapper; it matches FibRetracementMapper's value and differs
     * from the 12 in FibRaysMapper.
     */
    private static final int SEGMENTS_COUNT = 11;

    private final HighlighterMapper highlighterMapper;
    private final DrawingPointMapper drawingPointMapper;
    /**
     * The three helper mappers are built once in the constructor and reused by both mapping
     * directions.
     */
    private final SegmentMapper segmentMapper;

    public FibonacciCirclesMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.highlighterMapper = new HighlighterMapper();
        drawingPointMapper = new DrawingPointMapper();
        this.segmentMapper = new SegmentMapper(chartSettings, SEGMENTS_COUNT);
    }

    @Override
    public FibonacciCirclesModel mapDtoToEntity(FibonacciCirclesModelDto dto) {
        FibonacciCirclesModel fibonacciCirclesModel = new FibonacciCirclesModel();
        fibonacciCirclesModel.setChartSettings(chartSettings);

        // Wraps each DTO boolean in a new CheckboxModel; mapEntityToDto unwraps it again with
        // isEnabled.
        fibonacciCirclesModel.setShowLevels(new CheckboxModel(dto.isShowLevels()));
        fibonacciCirclesModel.setCoeffsAsPercent(new CheckboxModel(dto.isCoeffsAsPercent()));
        fibonacciCirclesModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        fibonacciCirclesModel.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
        fibonacciCirclesModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        fibonacciCirclesModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        // SegmentMapper turns the DTO's segment list into model segments; mapEntityToDto uses
        // buildSegmentDtoList for the reverse.
        fibonacciCirclesModel.setSegments(segmentMapper.buildSegmentModelList(dto.getSegments()));
        fibonacciCirclesModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

        return fibonacciCirclesModel;
    }

    @Override
    public FibonacciCirclesModelDto mapEntityToDto(FibonacciCirclesModel entity) {
        FibonacciCirclesModelDto fibonacciCirclesModelDto = new FibonacciCirclesModelDto();
        fibonacciCirclesModelDto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
        fibonacciCirclesModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        fibonacciCirclesModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        fibonacciCirclesModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        // Reads both options back through isEnabled; an entity without these CheckboxModels set
        // would throw a NullPointerException here.
        fibonacciCirclesModelDto.setCoeffsAsPercent(entity.getCoeffsAsPercent().isEnabled());
        fibonacciCirclesModelDto.setShowLevels(entity.getShowLevels().isEnabled());
        fibonacciCirclesModelDto.setSegments(segmentMapper.buildSegmentDtoList(entity.getSegments()));
        fibonacciCirclesModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));

        return fibonacciCirclesModelDto;
    }
}
