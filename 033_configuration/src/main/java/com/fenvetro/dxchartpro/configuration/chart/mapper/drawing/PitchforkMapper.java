/*
 * Converts an Andrews-pitchfork-style drawing between its configuration DTO and the chart model.
 * The DTO keeps points and segments as arrays, while the model has separate fields point1 to
 * point3 and segment1 to segment9. Private helpers move values between these two shapes. On load
 * they change nothing when the arrays are missing or, for segments, have the wrong length, which
 * leaves those model fields at their defaults. The type string passes through PitchforkTypeMapper,
 * which falls back to ORIGINAL for unknown input.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PitchforkModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps {@link PitchforkModelDto} into {@link PitchforkModel} and inverse.
 */
public class PitchforkMapper extends BaseDrawingMapper implements ConfigurationMapper<PitchforkModel, PitchforkModelDto> {

    /**
     * Segment count the model holds; on load only a DTO array of exactly this length is applied.
     */
    private static final int SEGMENTS_COUNT = 9;
    /**
     * Size of the point array written on save, matching the three point fields of the model.
     */
    private static final int DRAWING_POINT_COUNT = 3;

    private HighlighterMapper highlighterMapper = new HighlighterMapper();
    private SegmentMapper segmentMapper;
    private PitchforkTypeMapper pitchforkTypeMapper;
    private DrawingPointMapper drawingPointMapper;

    /**
     * All three helpers are created here; SegmentMapper needs the chart settings.
     */
    public PitchforkMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.segmentMapper = new SegmentMapper(chartSettings);
        this.pitchforkTypeMapper = new PitchforkTypeMapper();
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public PitchforkModel mapDtoToEntity(PitchforkModelDto source) {
        PitchforkModel pitchforkModel = new PitchforkModel();
        pitchforkModel.setChartSettings(chartSettings);
        // An unknown or null type string becomes PitchforkType.ORIGINAL and is logged rather than
        // failing the load.
        pitchforkModel.setPitchforkType(pitchforkTypeMapper.mapDtoToEntity(source.getPitchforkType()));
        pitchforkModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyle()));

        // Point and segment helpers write into the model directly and may leave fields unset.
        setDrawingPointsToModel(source, pitchforkModel);
        setSegmentsToModel(source, pitchforkModel);

        pitchforkModel.setBackground(highlighterMapper.mapDtoToEntity(source.getBackground()));
        pitchforkModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return pitchforkModel;
    }

    @Override
    public PitchforkModelDto mapEntityToDto(PitchforkModel target) {
        PitchforkModelDto pitchforkModelDto = new PitchforkModelDto();
        pitchforkModelDto.setPitchforkType(pitchforkTypeMapper.mapEntityToDto(target.getPitchforkType()));
        pitchforkModelDto.setLineStyle(lineStyleMapper.mapEntityToDto(target.getLineStyle()));
        // Saving always emits full arrays (3 points, 9 segments), whatever the model's fields
        // hold.
        pitchforkModelDto.setDrawingPoints(buildDrawingPointDtoList(target));
        pitchforkModelDto.setSegments(buildSegmentDtoList(target));
        pitchforkModelDto.setBackground(highlighterMapper.mapEntityToDto(target.getBackground()));
        pitchforkModelDto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));

        return pitchforkModelDto;
    }

    /**
     * A null array leaves the points unset. A non-null array needs at least three elements: a
     * two-element array throws ArrayIndexOutOfBoundsException at index 2, and elements after the
     * third are ignored.
     */
    private void setDrawingPointsToModel(PitchforkModelDto source, PitchforkModel pitchforkModel) {
        DrawingPointDto[] drawingPoints = source.getDrawingPoints();
        if (drawingPoints != null) {
            pitchforkModel.setPoint1(drawingPointMapper.mapDtoToEntity(drawingPoints[0]));
            pitchforkModel.setPoint2(drawingPointMapper.mapDtoToEntity(drawingPoints[1]));
            pitchforkModel.setPoint3(drawingPointMapper.mapDtoToEntity(drawingPoints[2]));
        }
    }

    /**
     * All segments are mapped first, then applied only when exactly nine come back. With 8, 10 or
     * a null array (empty list), none of segment1 to segment9 is set and the mapped list is
     * discarded.
     */
    private void setSegmentsToModel(PitchforkModelDto source, PitchforkModel pitchforkModel) {
        List<SegmentModel> segmentModels = buildSegmentModelList(source);
        if (segmentModels.size() == SEGMENTS_COUNT) {
            pitchforkModel.setSegment1(segmentModels.get(0));
            pitchforkModel.setSegment2(segmentModels.get(1));
            pitchforkModel.setSegment3(segmentModels.get(2));
            pitchforkModel.setSegment4(segmentModels.get(3));
            pitchforkModel.setSegment5(segmentModels.get(4));
            pitchforkModel.setSegment6(segmentModels.get(5));
            pitchforkModel.setSegment7(segmentModels.get(6));
            pitchforkModel.setSegment8(segmentModels.get(7));
            pitchforkModel.setSegment9(segmentModels.get(8));
        }
    }

    /**
     * Returns an empty list for a null array, so the size check in setSegmentsToModel simply fails
     * instead of throwing.
     */
    private List<SegmentModel> buildSegmentModelList(PitchforkModelDto source) {
        SegmentModelDto[] segments = source.getSegments();
        if (segments != null) {
            List<SegmentModel> segmentModels = new ArrayList<>(segments.length);
            for (SegmentModelDto segment: segments) {
                segmentModels.add(segmentMapper.mapDtoToEntity(segment));
            }
            return segmentModels;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Slot i receives segment i+1, so the array order matches the segment1 to segment9 order
     * expected when loading.
     */
    private SegmentModelDto[] buildSegmentDtoList(PitchforkModel target) {
        SegmentModelDto[] segmentModelDtos = new SegmentModelDto[SEGMENTS_COUNT];
        segmentModelDtos[0] = segmentMapper.mapEntityToDto(target.getSegment1());
        segmentModelDtos[1] = segmentMapper.mapEntityToDto(target.getSegment2());
        segmentModelDtos[2] = segmentMapper.mapEntityToDto(target.getSegment3());
        segmentModelDtos[3] = segmentMapper.mapEntityToDto(target.getSegment4());
        segmentModelDtos[4] = segmentMapper.mapEntityToDto(target.getSegment5());
        segmentModelDtos[5] = segmentMapper.mapEntityToDto(target.getSegment6());
        segmentModelDtos[6] = segmentMapper.mapEntityToDto(target.getSegment7());
        segmentModelDtos[7] = segmentMapper.mapEntityToDto(target.getSegment8());
        segmentModelDtos[8] = segmentMapper.mapEntityToDto(target.getSegment9());
        return segmentModelDtos;
    }

    /**
     * Slot i receives point i+1, so a DTO saved here has the three elements
     * setDrawingPointsToModel reads back.
     */
    private DrawingPointDto[] buildDrawingPointDtoList(PitchforkModel target) {
        DrawingPointDto[] drawingPointDtos = new DrawingPointDto[DRAWING_POINT_COUNT];
        drawingPointDtos[0] = drawingPointMapper.mapEntityToDto(target.getPoint1());
        drawingPointDtos[1] = drawingPointMapper.mapEntityToDto(target.getPoint2());
        drawingPointDtos[2] = drawingPointMapper.mapEntityToDto(target.getPoint3());
        return drawingPointDtos;
    }

}
