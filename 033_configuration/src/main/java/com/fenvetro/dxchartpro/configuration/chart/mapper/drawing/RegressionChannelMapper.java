/*
 * Converts regression channel drawings between RegressionChannelModel and
 * RegressionChannelModelDto. Points, line style, highlight and color pass through helper mappers,
 * as in the other drawing mappers. Price type and regression mode travel as plain values. The
 * model stores them as DrawingPriceType and DrawingRegressionMode, and the DTO holds what
 * getValue() returns. On the way back, each type's valueOf turns the stored value into the type
 * again. Height is copied unchanged in both directions.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.DrawingPriceType;
import com.fenvetro.dxchartpro.drawing.DrawingRegressionMode;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;

public class RegressionChannelMapper extends BaseDrawingMapper
        implements ConfigurationMapper<RegressionChannelModel, RegressionChannelModelDto> {

    private final HighlighterMapper highlighterMapper;
    private final DrawingPointMapper drawingPointMapper;

    /**
     * The point and highlighter mappers are created per instance, while chartSettings and the line
     * style and color mappers come from BaseDrawingMapper.
     */
    public RegressionChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
        this.highlighterMapper = new HighlighterMapper();
        this.drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public RegressionChannelModel mapDtoToEntity(RegressionChannelModelDto dto) {
        RegressionChannelModel model = new RegressionChannelModel();
        model.setChartSettings(chartSettings);
        model.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        model.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        model.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        model.setHighlight(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        model.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        // Price and mode are rebuilt from the DTO's stored values through each type's valueOf.
        // mapEntityToDto produces those stored values with getValue().
        model.setPrice(DrawingPriceType.valueOf(dto.getPrice()));
        model.setMode(DrawingRegressionMode.valueOf(dto.getMode()));
        // Height is copied from the DTO here; mapEntityToDto sets it after the DTO constructor.
        model.setHeight(dto.getHeight());

        return model;
    }

    @Override
    public RegressionChannelModelDto mapEntityToDto(RegressionChannelModel model) {
        // The DTO is built through its constructor, so the argument order matters: line style,
        // color, first point, second point, highlight, mode, then price. Mode comes before price
        // here, the reverse of the setter order in mapDtoToEntity.
        RegressionChannelModelDto dto = new RegressionChannelModelDto(
                lineStyleMapper.mapEntityToDto(model.getLineStyle()),
                chartColorMapper.mapEntityToDto(model.getPureColor()),
                drawingPointMapper.mapEntityToDto(model.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(model.getSecondPoint()),
                highlighterMapper.mapEntityToDto(model.getHighlight()),
                model.getMode().getValue(),
                model.getPrice().getValue()
        );
        dto.setHeight(model.getHeight());
        return dto;
    }
}
