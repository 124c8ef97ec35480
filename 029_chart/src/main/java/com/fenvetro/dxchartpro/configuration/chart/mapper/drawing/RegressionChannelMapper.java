/*
 * Converts a regression-channel drawing between its DTO and the RegressionChannelModel. Two
 * points, line style, highlight and color are mapped through the point and highlighter mappers
 * held here and the line-style and color mappers from BaseDrawingMapper. The drawing also carries
 * two options, a price type and a regression mode. On the way in, these are rebuilt from the DTO's
 * values with each type's valueOf; on the way out, each is reduced with getValue. The model also
 * receives the ChartSettings supplied to the constructor, which are not put into the DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.DrawingPriceType;
import com.fenvetro.dxchartpro.drawing.DrawingRegressionMode;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;

/**
 * <p>
 * There is an example of the use of the class
 * <pre>{@code
 *
 *   RegressionChannelMapper mapper = new RegressionChannelMapper(chartSettings);
 *   RegressionChannelModel regressionChannelModel = mapper.mapDtoToEntity(dto);
 *   RegressionChannelModelDto dto = mapper.mapEntityToDto(regressionChannelModel);
 *
 * }</pre>
 * </p>
 */
public class RegressionChannelMapper extends BaseDrawingMapper implements ConfigurationMapper<RegressionChannelModel, RegressionChannelModelDto> {

    /**
     * The point and highlighter mappers are owned by this instance; line style and color go
     * through inherited mappers.
     */
    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public RegressionChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public RegressionChannelModel mapDtoToEntity(RegressionChannelModelDto dto) {
        RegressionChannelModel regressionChannelModel = new RegressionChannelModel();
        regressionChannelModel.setChartSettings(chartSettings);

        regressionChannelModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        regressionChannelModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        regressionChannelModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        regressionChannelModel.setHighlight(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        regressionChannelModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        // Price and mode are the only fields not handled by a sub-mapper; each is built directly
        // from the DTO value by its type's valueOf.
        regressionChannelModel.setPrice(DrawingPriceType.valueOf(dto.getPrice()));
        regressionChannelModel.setMode(DrawingRegressionMode.valueOf(dto.getMode()));

        return regressionChannelModel;
    }

    @Override
    public RegressionChannelModelDto mapEntityToDto(RegressionChannelModel entity) {
        // The arguments are positional, and mode comes before price here, which is the reverse of
        // the order mapDtoToEntity sets them. The argument order must follow the DTO constructor,
        // not the setter order above.
        return new RegressionChannelModelDto(
                lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getColor()),
                drawingPointMapper.mapEntityToDto(entity.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(entity.getSecondPoint()),
                highlighterMapper.mapEntityToDto(entity.getHighlight()),
                entity.getMode().getValue(),
                entity.getPrice().getValue()
        );
    }

}
