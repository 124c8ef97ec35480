/*
 * Converts a gain/loss line drawing in both directions between its stored configuration DTO and
 * GainLossLineModel. Color, line style and each of the two anchor points go through dedicated
 * sub-mappers, while the digit count and seven display flags are copied directly. The chart
 * settings supplied at construction are attached to every entity this mapper builds, and they are
 * never read from or written to the DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.GainLossLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;

public class GainLossLineMapper extends BaseDrawingMapper implements ConfigurationMapper<GainLossLineModel, GainLossLineModelDto> {

    /**
     * One instance handles both anchor points in both directions.
     */
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public GainLossLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public GainLossLineModel mapDtoToEntity(GainLossLineModelDto dto) {
        GainLossLineModel gainLossLineModel = new GainLossLineModel();
        // ChartSettings has no counterpart in the DTO, so the entity gets the instance passed to
        // the constructor, and mapEntityToDto drops it.
        gainLossLineModel.setChartSettings(chartSettings);
        gainLossLineModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        gainLossLineModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        gainLossLineModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        gainLossLineModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        gainLossLineModel.setDigitsToShow(dto.getDigitsToShow());
        gainLossLineModel.setShowPriceDiff(dto.isShowPriceDiff());
        gainLossLineModel.setShowPriceDiffPct(dto.isShowPriceDiffPct());
        gainLossLineModel.setShowBarsNumber(dto.isShowBarsNumber());
        gainLossLineModel.setShowDateTimeDiff(dto.isShowDateTimeDiff());
        gainLossLineModel.setShowPixelDistance(dto.isShowPixelDistance());
        gainLossLineModel.setShowAngle(dto.isShowAngle());
        gainLossLineModel.setShowVolume(dto.isShowVolume());
        return gainLossLineModel;
    }

    @Override
    public GainLossLineModelDto mapEntityToDto(GainLossLineModel entity) {
        // Arguments are positional and must follow the DTO constructor's parameter order, with
        // line style before color. Seven flags follow the digit count side by side, so swapping
        // two of them still compiles but silently exchanges those settings. Color is read through
        // getPureColor to pair with the setColor used when building the entity.
        return new GainLossLineModelDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getPureColor()),
                drawingPointMapper.mapEntityToDto(entity.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(entity.getSecondPoint()),
                entity.getDigitsToShow(),
                entity.isShowPriceDiff(),
                entity.isShowPriceDiffPct(),
                entity.isShowBarsNumber(),
                entity.isShowDateTimeDiff(),
                entity.isShowPixelDistance(),
                entity.isShowAngle(),
                entity.isShowVolume()
        );
    }
}
