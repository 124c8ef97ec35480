/*
 * Converts a gain/loss line drawing between its DTO and the GainLossLineModel. The drawing has two
 * points, line style and color, plus a digitsToShow count and seven display flags. The flags and
 * the count are copied straight across with no conversion. This mapper holds no highlighter
 * mapper, so no highlight is mapped either way. mapDtoToEntity fills a new model through setters
 * and attaches the ChartSettings passed to the constructor; mapEntityToDto passes everything
 * positionally to the DTO constructor.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.GainLossLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   GainLossLineMapper mapper = new GainLossLineMapper(chartSettings);
 *   GainLossLineModel gainLossLineModel = mapper.mapDtoToEntity(dto);
 *   GainLossLineModelDto dto = mapper.mapEntityToDto(gainLossLineModel);
 *
 * }</pre>
 * </p>
 */
public class GainLossLineMapper extends BaseDrawingMapper implements ConfigurationMapper<GainLossLineModel, GainLossLineModelDto> {

    /**
     * The only mapper owned here, used for both points; line style and color use the inherited
     * mappers.
     */
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public GainLossLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public GainLossLineModel mapDtoToEntity(GainLossLineModelDto dto) {
        GainLossLineModel gainLossLineModel = new GainLossLineModel();
        gainLossLineModel.setChartSettings(chartSettings);

        gainLossLineModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        gainLossLineModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        gainLossLineModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        gainLossLineModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        // digitsToShow is copied as it is, with no range check, so whatever the DTO holds reaches
        // the model.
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
        // After line style, color and the two points come digitsToShow and then the seven flags.
        // The flag order is price diff, price diff percent, bars number, date-time diff, pixel
        // distance, angle, volume. A swapped pair of flags could still compile yet move a setting
        // into the wrong field.
        return new GainLossLineModelDto(
                lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getColor()),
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
