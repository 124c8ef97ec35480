/*
 * Converts a Fibonacci retracement drawing between model and DTO. Six on/off options travel as
 * booleans in the DTO and as CheckboxModel wrappers in the model: left and right expansion,
 * coefficients, percent, prices and trend visibility. The background, anchor points, line style,
 * color and segment list go through helper mappers. The segment list uses a SegmentMapper built
 * with a count of 11.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRetracementModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;

public class FibRetracementMapper extends BaseDrawingMapper implements ConfigurationMapper<FibRetracementModel, FibRetracementModelDto> {
    /**
     * Passed to SegmentMapper as the segment count; the same value as FibonacciCirclesMapper,
     * while FibRaysMapper uses 12.
     */
    private static final int SEGMENTS_COUNT = 11;

    private final HighlighterMapper highlighterMapper;
    private final DrawingPointMapper drawingPointMapper;
    private final SegmentMapper segmentMapper;

    public FibRetracementMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.highlighterMapper = new HighlighterMapper();
        this.drawingPointMapper = new DrawingPointMapper();
        this.segmentMapper = new SegmentMapper(chartSettings, SEGMENTS_COUNT);
    }

    @Override
    public FibRetracementModel mapDtoToEntity(FibRetracementModelDto dto) {
        FibRetracementModel fibRetracementModel = new FibRetracementModel();
        fibRetracementModel.setChartSettings(chartSettings);

        fibRetracementModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        // Each boolean option is wrapped in its own new CheckboxModel, so the model holds a
        // separate instance per option rather than sharing one.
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
        // Built by SegmentMapper from the DTO's list; that mapper was constructed with the same
        // ChartSettings as this one.
        fibRetracementModel.setSegments(segmentMapper.buildSegmentModelList(dto.getSegments()));
        return fibRetracementModel;
    }

    @Override
    public FibRetracementModelDto mapEntityToDto(FibRetracementModel entity) {
        FibRetracementModelDto fibRetracementModelDto = new FibRetracementModelDto();
        fibRetracementModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        // Each option is read back through isEnabled, the reverse of the CheckboxModel wrapping in
        // mapDtoToEntity. An entity missing any of these six wrappers would throw a
        // NullPointerException at that line.
        fibRetracementModelDto.setShowCoefficients(entity.getShowCoefficients().isEnabled());
        fibRetracementModelDto.setShowPrices(entity.getShowPrices().isEnabled());
        fibRetracementModelDto.setShowPercent(entity.getShowPercent().isEnabled());
        fibRetracementModelDto.setTrendVis(entity.getTrendVis().isEnabled());
        fibRetracementModelDto.setLeftExpansion(entity.getLeftExpansion().isEnabled());
        fibRetracementModelDto.setRightExpansion(entity.getRightExpansion().isEnabled());
        // Background, points and line style use the same helper instances as mapDtoToEntity, so
        // both directions go through identical conversions.
        fibRetracementModelDto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
        fibRetracementModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        fibRetracementModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        fibRetracementModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        fibRetracementModelDto.setSegments(segmentMapper.buildSegmentDtoList(entity.getSegments()));
        return fibRetracementModelDto;

    }
}
