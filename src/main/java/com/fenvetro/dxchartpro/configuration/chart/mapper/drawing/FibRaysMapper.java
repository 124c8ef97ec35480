/*
 * Converts a Fibonacci rays drawing between model and DTO. Besides color, line style and two
 * anchor points, it carries a coefficients-visible flag, a background highlight and a list of
 * segments. The segments go through a SegmentMapper built with this mapper's ChartSettings and a
 * fixed count of 12. The helper mappers are created once in the constructor and reused for every
 * call.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRaysModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;

public class FibRaysMapper extends BaseDrawingMapper implements ConfigurationMapper<FibRaysModel, FibRaysModelDto> {
    /**
     * Segment count handed to SegmentMapper for this drawing type; other mappers here pass their
     * own value, for example 11 for retracement.
     */
    private static final int SEGMENTS_COUNT = 12;

    private final HighlighterMapper highlighterMapper;
    private final DrawingPointMapper drawingPointMapper;
    private final SegmentMapper segmentMapper;

    public FibRaysMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.highlighterMapper = new HighlighterMapper();
        this.drawingPointMapper = new DrawingPointMapper();
        this.segmentMapper = new SegmentMapper(chartSettings, SEGMENTS_COUNT);
    }

    @Override
    public FibRaysModel mapDtoToEntity(FibRaysModelDto dto) {
        FibRaysModel fibRaysModel = new FibRaysModel();
        fibRaysModel.setChartSettings(chartSettings);

        // The DTO keeps the flag as a plain boolean, the model wraps it in a CheckboxModel, and
        // mapEntityToDto reads it back through isEnabled.
        fibRaysModel.setCoefficientsVisible(new CheckboxModel(dto.isCoefficientsVisible()));
        fibRaysModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        fibRaysModel.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
        fibRaysModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        fibRaysModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        // Segments go through the list helpers of SegmentMapper rather than a single-object
        // mapping, since the DTO holds a whole list.
        fibRaysModel.setSegments(segmentMapper.buildSegmentModelList(dto.getSegments()));
        fibRaysModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        return fibRaysModel;
    }

    @Override
    public FibRaysModelDto mapEntityToDto(FibRaysModel entity) {
        FibRaysModelDto fibRaysModelDto = new FibRaysModelDto();

        fibRaysModelDto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
        fibRaysModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        fibRaysModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        fibRaysModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        // Reads the CheckboxModel directly, so an entity whose coefficients flag was never set
        // would throw a NullPointerException here.
        fibRaysModelDto.setCoefficientsVisible(entity.getCoefficientsVisible().isEnabled());
        fibRaysModelDto.setSegments(segmentMapper.buildSegmentDtoList(entity.getSegments()));
        fibRaysModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        return fibRaysModelDto;
    }
}
