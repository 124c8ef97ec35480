/*
 * Converts a Fibonacci retracement drawing between FibRetracementModel and FibRetracementModelDto.
 * Six boolean options are wrapped in CheckboxModel objects when building the entity and read back
 * through isEnabled when building the DTO: left and right expansion, coefficients, percent, prices
 * and trend visibility. Points, background highlight, line style and color go through sub-mappers.
 * Segments go through a SegmentMapper built with the same ChartSettings that are also set on each
 * new entity. As with the rays mapping, incoming segments keep their count, while outgoing
 * segments are fixed at SEGMENTS_COUNT.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRetracementModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;

public class FibRetracementMapper extends BaseDrawingMapper implements ConfigurationMapper<FibRetracementModel, FibRetracementModelDto> {

    /**
     * Number of segment slots written to every outgoing DTO; incoming DTOs may carry any number.
     */
    private static final int SEGMENTS_COUNT = 11;
    private HighlighterMapper highlighterMapper;
    private DrawingPointMapper drawingPointMapper;
    /**
     * Created with this mapper's ChartSettings, so segment conversion sees the same settings as
     * the drawing itself.
     */
    private SegmentMapper segmentMapper;

    public FibRetracementMapper(ChartSettings chartSettings) {
        super(chartSettings);
        highlighterMapper = new HighlighterMapper();
        drawingPointMapper = new DrawingPointMapper();
        segmentMapper = new SegmentMapper(chartSettings);
    }


    @Override
    public FibRetracementModel mapDtoToEntity(FibRetracementModelDto dto) {
        FibRetracementModel fibRetracementModel = new FibRetracementModel();
        fibRetracementModel.setChartSettings(chartSettings);
        fibRetracementModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        // Each boolean from the DTO becomes a new CheckboxModel. mapEntityToDto unwraps the same
        // six flags, so a flag added here needs a matching line there to survive a round trip.
        fibRetracementModel.setLeftExpansion(new CheckboxModel(dto.isLeftExpansion()));
        fibRetracementModel.setRightExpansion(new CheckboxModel(dto.isRightExpansion()));
        fibRetracementModel.setShowCoefficients(new CheckboxModel(dto.isShowCoefficients()));
        fibRetracementModel.setShowPercent(new CheckboxModel(dto.isShowPercent()));
        fibRetracementModel.setShowPrices(new CheckboxModel(dto.isShowPrices()));
        fibRetracementModel.setTrendVis(new CheckboxModel(dto.isTrendVis()));
        fibRetracementModel.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
        fibRetracementModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        fibRetracementModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        fibRetracementModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        fibRetracementModel.setSegments(buildSegmentModelList(dto));
        return fibRetracementModel;
    }

    @Override
    public FibRetracementModelDto mapEntityToDto(FibRetracementModel entity) {
        FibRetracementModelDto fibRetracementModelDto = new FibRetracementModelDto();
        fibRetracementModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        // Each of the six checkbox properties must be non-null on the entity, since isEnabled is
        // called on it directly.
        fibRetracementModelDto.setShowCoefficients(entity.getShowCoefficients().isEnabled());
        fibRetracementModelDto.setShowPrices(entity.getShowPrices().isEnabled());
        fibRetracementModelDto.setShowPercent(entity.getShowPercent().isEnabled());
        fibRetracementModelDto.setTrendVis(entity.getTrendVis().isEnabled());
        fibRetracementModelDto.setLeftExpansion(entity.getLeftExpansion().isEnabled());
        fibRetracementModelDto.setRightExpansion(entity.getRightExpansion().isEnabled());
        fibRetracementModelDto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
        fibRetracementModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        fibRetracementModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        fibRetracementModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        fibRetracementModelDto.setSegments(buildSegmentDtoList(entity.getSegments()));
        return fibRetracementModelDto;
    }

    /**
     * Indexes the list from 0 to 10, so a list with fewer than 11 segments throws
     * IndexOutOfBoundsException. Any segments beyond the eleventh are left out. For example, an
     * entity built from a DTO with 8 segments holds an 8-entry list, and mapping that entity back
     * throws here.
     */
    private SegmentModelDto[] buildSegmentDtoList(List<SegmentModel> segments) {
        SegmentModelDto[] segmentModelDtoArray = new SegmentModelDto[SEGMENTS_COUNT];
        for (int i = 0; i < SEGMENTS_COUNT; i++) {
            segmentModelDtoArray[i] = segmentMapper.mapEntityToDto(segments.get(i));
        }
        return segmentModelDtoArray;
    }

    private List<SegmentModel> buildSegmentModelList(FibRetracementModelDto dto) {
        SegmentModelDto[] segments = dto.getSegments();
        // A missing array maps to an empty list; present segments map one to one, in array order.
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
