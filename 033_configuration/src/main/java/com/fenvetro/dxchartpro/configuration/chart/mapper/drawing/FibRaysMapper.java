/*
 * Converts a Fibonacci rays drawing between FibRaysModel and FibRaysModelDto, including its list
 * of segments. Points, background highlight, line style and color pass through sub-mappers. The
 * coefficients flag is wrapped in a CheckboxModel on the way in and read back through isEnabled on
 * the way out. Segments are not handled the same way in each direction: reading a DTO keeps
 * however many segments it has, but writing a DTO always emits exactly SEGMENTS_COUNT of them.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRaysModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;

public class FibRaysMapper extends BaseDrawingMapper implements ConfigurationMapper<FibRaysModel, FibRaysModelDto> {

    /**
     * Fixed length of the segment array produced by buildSegmentDtoList; it does not limit how
     * many segments mapDtoToEntity accepts.
     */
    private static final int SEGMENTS_COUNT = 12;
    private HighlighterMapper highlighterMapper;
    private DrawingPointMapper drawingPointMapper;
    private SegmentMapper segmentMapper;

    public FibRaysMapper(ChartSettings chartSettings) {
        super(chartSettings);
        highlighterMapper = new HighlighterMapper();
        drawingPointMapper = new DrawingPointMapper();
        segmentMapper = new SegmentMapper(chartSettings);
    }


    @Override
    public FibRaysModel mapDtoToEntity(FibRaysModelDto dto) {
        FibRaysModel fibRaysModel = new FibRaysModel();
        fibRaysModel.setChartSettings(chartSettings);
        fibRaysModel.setCoefficientsVisible(new CheckboxModel(dto.isCoefficientsVisible()));
        fibRaysModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        fibRaysModel.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
        fibRaysModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        fibRaysModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        fibRaysModel.setSegments(buildSegmentModelList(dto));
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
        // Expects a non-null checkbox on the entity; its enabled state becomes the plain boolean
        // flag.
        fibRaysModelDto.setCoefficientsVisible(entity.getCoefficientsVisible().isEnabled());
        fibRaysModelDto.setSegments(buildSegmentDtoList(entity.getSegments()));
        fibRaysModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        return fibRaysModelDto;
    }

    /**
     * Reads list positions 0 through 11 by index, so the list needs at least 12 entries or get
     * throws IndexOutOfBoundsException, and entries past index 11 are not exported. For example, a
     * 12-entry list yields a 12-slot array holding one DTO per entry, in the same order.
     */
    private SegmentModelDto[] buildSegmentDtoList(List<SegmentModel> segments) {
        SegmentModelDto[] segmentModelDtoArray = new SegmentModelDto[SEGMENTS_COUNT];
        for (int i = 0; i < SEGMENTS_COUNT; i++) {
            segmentModelDtoArray[i] = segmentMapper.mapEntityToDto(segments.get(i));
        }
        return segmentModelDtoArray;
    }

    private List<SegmentModel> buildSegmentModelList(FibRaysModelDto dto) {
        SegmentModelDto[] segments = dto.getSegments();
        // A null segment array gives an empty list rather than null. Otherwise each DTO segment
        // becomes one entity in the same order, with no count check.
        if (segments != null) {
            List<SegmentModel> segmentModels = new ArrayList<>(segments.length);
            for (SegmentModelDto segment : segments) {
                segmentModels.add(segmentMapper.mapDtoToEntity(segment));
            }
            return segmentModels;
        } else {
            return new ArrayList<>();
        }

    }
}
