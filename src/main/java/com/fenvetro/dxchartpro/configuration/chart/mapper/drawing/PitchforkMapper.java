/*
 * Converts a pitchfork drawing between its DTO and the PitchforkModel, whose concrete class
 * depends on the pitchfork type. mapDtoToEntity first maps the DTO's type and picks the original,
 * Schiff or modified-Schiff model class, each built with the mapper's ChartSettings. It then fills
 * in line style, the three points, the nine segments, the background and the color. The DTO holds
 * points and segments as arrays while the model holds them as numbered slots, so helper methods
 * translate between the two. A SegmentMapper created with the same settings and a count of nine
 * handles each segment.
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
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   PitchforkMapper mapper = new PitchforkMapper(chartSettings);
 *   PitchforkModel pitchforkModel = mapper.mapDtoToEntity(dto);
 *   PitchforkModelDto dto = mapper.mapEntityToDto(pitchforkModel);
 *
 * }</pre>
 * </p>
 */
public class PitchforkMapper extends BaseDrawingMapper implements ConfigurationMapper<PitchforkModel, PitchforkModelDto> {

    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    /**
     * Built in the constructor rather than inline because it takes the ChartSettings and
     * SEGMENTS_COUNT as arguments.
     */
    private final SegmentMapper segmentMapper;
    private final PitchforkTypeMapper pitchforkTypeMapper;
    private final DrawingPointMapper drawingPointMapper;
    /**
     * Number of numbered segment slots on the model. The DTO-to-model path accepts a segment array
     * only if it has exactly this length, and the model-to-DTO path always writes this many.
     */
    private static final int SEGMENTS_COUNT = 9;
    private static final int DRAWING_POINT_COUNT = 3;

    public PitchforkMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.segmentMapper = new SegmentMapper(chartSettings, SEGMENTS_COUNT);
        this.pitchforkTypeMapper = new PitchforkTypeMapper();
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public PitchforkModel mapDtoToEntity(PitchforkModelDto dto) {
        // The type is resolved first because it decides which model class is created; every later
        // setter acts on that instance.
        PitchforkType pitchforkType = pitchforkTypeMapper.mapDtoToEntity(dto.getPitchforkType());
        final PitchforkModel pitchforkModel;
        switch (pitchforkType) {
            case ORIGINAL:
                pitchforkModel = new PitchforkModel.PitchforkOriginalModel(chartSettings);
                break;
            case SCHIFF:
                pitchforkModel = new PitchforkModel.PitchforkSchiffModel(chartSettings);
                break;
            case MODIFIED_SCHIFF:
                pitchforkModel = new PitchforkModel.PitchforkModifiedSchiffModel(chartSettings);
                break;
            default:
                // A type outside the three cases returns null before any other DTO field is read,
                // so callers get no model at all.
                return null;
        }

        pitchforkModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyle()));

        // Either helper may leave the model's points or segments unset: points when the DTO's
        // array is null, and segments when their array is null or of the wrong length.
        setDrawingPointsToModel(dto, pitchforkModel);
        setSegmentsToModel(dto, pitchforkModel);

        pitchforkModel.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
        pitchforkModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

        return pitchforkModel;
    }

    @Override
    public PitchforkModelDto mapEntityToDto(PitchforkModel entity) {
        PitchforkModelDto pitchforkModelDto = new PitchforkModelDto();

        pitchforkModelDto.setPitchforkType(pitchforkTypeMapper.mapEntityToDto(entity.getPitchforkType()));
        pitchforkModelDto.setLineStyle(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        pitchforkModelDto.setDrawingPoints(buildDrawingPointDtoList(entity));
        pitchforkModelDto.setSegments(buildSegmentDtoList(entity));
        pitchforkModelDto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
        pitchforkModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));

        return pitchforkModelDto;
    }

    private void setDrawingPointsToModel(PitchforkModelDto dto, PitchforkModel pitchforkModel) {
        // A null array leaves all three points unset. Otherwise indexes 0 to 2 are read, so an
        // array shorter than three throws ArrayIndexOutOfBoundsException, and elements past the
        // third are ignored.
        DrawingPointDto[] drawingPoints = dto.getDrawingPoints();
        if (drawingPoints != null) {
            pitchforkModel.setPoint1(drawingPointMapper.mapDtoToEntity(drawingPoints[0]));
            pitchforkModel.setPoint2(drawingPointMapper.mapDtoToEntity(drawingPoints[1]));
            pitchforkModel.setPoint3(drawingPointMapper.mapDtoToEntity(drawingPoints[2]));
        }
    }

    private void setSegmentsToModel(PitchforkModelDto dto, PitchforkModel entity) {
        // All segments are mapped before the length check. A DTO with, say, 8 or 10 segments is
        // fully converted and then discarded, leaving every segment slot unset. A null segment
        // array gives an empty list and the same outcome.
        List<SegmentModel> segments = buildSegmentModelList(dto);
        if (segments.size() == SEGMENTS_COUNT) {
            entity.setSegment1(segments.get(0));
            entity.setSegment2(segments.get(1));
            entity.setSegment3(segments.get(2));
            entity.setSegment4(segments.get(3));
            entity.setSegment5(segments.get(4));
            entity.setSegment6(segments.get(5));
            entity.setSegment7(segments.get(6));
            entity.setSegment8(segments.get(7));
            entity.setSegment9(segments.get(8));
        }
    }

    /**
     * A null array yields an empty list rather than null, which lets setSegmentsToModel test the
     * size without a null check.
     */
    private List<SegmentModel> buildSegmentModelList(PitchforkModelDto dto) {
        SegmentModelDto[] segments = dto.getSegments();
        if (segments != null) {
            List<SegmentModel> segmentModels = new ArrayList<>(segments.length);
            for (SegmentModelDto segment : segments) {
                segmentModels.add(segmentMapper.mapDtoToEntity(segment));
            }
            return segmentModels;
        } else
            return new ArrayList<>();
    }

    private SegmentModelDto[] buildSegmentDtoList(PitchforkModel entity) {
        // The array always has nine slots, each filled from the matching getSegmentN. The output
        // therefore passes the exact-length check on the way back in.
        SegmentModelDto[] segmentModelArray = new SegmentModelDto[SEGMENTS_COUNT];
        segmentModelArray[0] = segmentMapper.mapEntityToDto(entity.getSegment1());
        segmentModelArray[1] = segmentMapper.mapEntityToDto(entity.getSegment2());
        segmentModelArray[2] = segmentMapper.mapEntityToDto(entity.getSegment3());
        segmentModelArray[3] = segmentMapper.mapEntityToDto(entity.getSegment4());
        segmentModelArray[4] = segmentMapper.mapEntityToDto(entity.getSegment5());
        segmentModelArray[5] = segmentMapper.mapEntityToDto(entity.getSegment6());
        segmentModelArray[6] = segmentMapper.mapEntityToDto(entity.getSegment7());
        segmentModelArray[7] = segmentMapper.mapEntityToDto(entity.getSegment8());
        segmentModelArray[8] = segmentMapper.mapEntityToDto(entity.getSegment9());

        return segmentModelArray;
    }

    private DrawingPointDto[] buildDrawingPointDtoList(PitchforkModel entity) {
        // Points go into the array at indexes 0, 1 and 2 in the order point1, point2, point3, the
        // same order setDrawingPointsToModel reads them back.
        DrawingPointDto[] drawingPoints = new DrawingPointDto[DRAWING_POINT_COUNT];
        drawingPoints[0] = drawingPointMapper.mapEntityToDto(entity.getPoint1());
        drawingPoints[1] = drawingPointMapper.mapEntityToDto(entity.getPoint2());
        drawingPoints[2] = drawingPointMapper.mapEntityToDto(entity.getPoint3());

        return drawingPoints;
    }

}
