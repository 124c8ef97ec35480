/*
 * Converts a saved Fibonacci-circles drawing between its configuration DTO and the live chart
 * model, in both directions. Loading builds a new model, attaches the chart settings given at
 * construction, and delegates each nested part to its own mapper: points, highlighter, segments,
 * line style and colour. Saving reads the same parts back into a fresh DTO. Segments are
 * asymmetric: loading keeps however many the DTO array holds, while saving always writes exactly
 * SEGMENTS_COUNT of them.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciCirclesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps {@link FibonacciCirclesModelDto} into {@link FibonacciCirclesModel} and inverse.
 */
public class FibonacciCirclesMapper extends BaseDrawingMapper
        implements ConfigurationMapper<FibonacciCirclesModel, FibonacciCirclesModelDto> {

    /**
     * Number of segment DTOs written on save; mapEntityToDto reads exactly this many entries from
     * the model's list, so that list must hold at least 11.
     */
    private static final int SEGMENTS_COUNT = 11;

    private HighlighterMapper highlighterMapper= new HighlighterMapper();
    private DrawingPointMapper drawingPointMapper = new DrawingPointMapper();
    /**
     * Created in the constructor rather than at declaration because SegmentMapper needs the
     * ChartSettings instance.
     */
    private SegmentMapper segmentMapper;

    public FibonacciCirclesMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.segmentMapper = new SegmentMapper(chartSettings);
    }

    @Override
    public FibonacciCirclesModel mapDtoToEntity(FibonacciCirclesModelDto source) {
        FibonacciCirclesModel fibonacciCirclesModel = new FibonacciCirclesModel();
        // The DTO carries no chart settings, so the model gets the instance passed to the
        // constructor.
        fibonacciCirclesModel.setChartSettings(chartSettings);
        // Plain DTO booleans are wrapped in CheckboxModel here and unwrapped with isEnabled() in
        // mapEntityToDto.
        fibonacciCirclesModel.setShowLevels(new CheckboxModel(source.isShowLevels()));
        fibonacciCirclesModel.setCoeffsAsPercent(new CheckboxModel(source.isCoeffsAsPercent()));
        fibonacciCirclesModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        fibonacciCirclesModel.setBackground(highlighterMapper.mapDtoToEntity(source.getBackground()));
        fibonacciCirclesModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(source.getFirstPoint()));
        fibonacciCirclesModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(source.getSecondPoint()));
        fibonacciCirclesModel.setSegments(buildSegmentModelList(source));
        fibonacciCirclesModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return fibonacciCirclesModel;
    }

    @Override
    public FibonacciCirclesModelDto mapEntityToDto(FibonacciCirclesModel target) {
        FibonacciCirclesModelDto fibonacciCirclesModelDto = new FibonacciCirclesModelDto();
        fibonacciCirclesModelDto.setBackground(highlighterMapper.mapEntityToDto(target.getBackground()));
        fibonacciCirclesModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(target.getLineStyle()));
        fibonacciCirclesModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(target.getFirstPoint()));
        fibonacciCirclesModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(target.getSecondPoint()));
        // Both checkbox getters are dereferenced directly, so the model must have non-null
        // checkbox models before saving.
        fibonacciCirclesModelDto.setCoeffsAsPercent(target.getCoeffsAsPercent().isEnabled());
        fibonacciCirclesModelDto.setShowLevels(target.getShowLevels().isEnabled());
        fibonacciCirclesModelDto.setSegments(buildSegmentDtoList(target.getSegments()));
        fibonacciCirclesModelDto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));

        return fibonacciCirclesModelDto;
    }

    /**
     * Fills a fixed array of 11 by calling segments.get(i) for i = 0 to 10. A list of 9 segments
     * throws IndexOutOfBoundsException at i = 9, and entries past index 10 are not written.
     */
    private SegmentModelDto[] buildSegmentDtoList(List<SegmentModel> segments) {
        SegmentModelDto[] segmentModelDtos = new SegmentModelDto[SEGMENTS_COUNT];
        for (int i = 0; i < SEGMENTS_COUNT; i++) {
            segmentModelDtos[i] = segmentMapper.mapEntityToDto(segments.get(i));
        }
        return segmentModelDtos;
    }

    /**
     * A null DTO array yields an empty ArrayList rather than null. Otherwise each DTO is mapped
     * one to one, keeping array order and length, so 3 DTOs give a 3-element list.
     */
    private List<SegmentModel> buildSegmentModelList(FibonacciCirclesModelDto source) {
        SegmentModelDto[] segmentsArray = source.getSegments();
        if (segmentsArray != null) {
            List<SegmentModel> segmentModels = new ArrayList<>(segmentsArray.length);
            for (SegmentModelDto segment: segmentsArray) {
                segmentModels.add(segmentMapper.mapDtoToEntity(segment));
            }
            return segmentModels;
        } else {
            return new ArrayList<>();
        }
    }

}
