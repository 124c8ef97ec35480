/*
 * Converts a flat top/bottom channel drawing between its stored DTO form and the chart model, in
 * both directions. Nested parts (the two points, line style, background highlighter and color)
 * each pass through a dedicated mapper, while the height is copied as is. The model is also tied
 * to the chart settings handed to the constructor, which the DTO side never carries.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FlatTopBottomChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;

public class FlatTopBottomChannelMapper extends BaseDrawingMapper
        implements ConfigurationMapper<FlatTopBottomModel, FlatTopBottomChannelModelDto> {

    /**
     * These two mappers are static, so one point mapper and one highlighter mapper are shared by
     * every instance. Unlike the inherited line style and color mappers, they are built without
     * chart settings.
     */
    private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();
    private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();

    public FlatTopBottomChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public FlatTopBottomModel mapDtoToEntity(FlatTopBottomChannelModelDto arrowDto) {
        final FlatTopBottomModel flatTopBottomModel = new FlatTopBottomModel();
        // The model takes this mapper's chart settings rather than anything from the DTO, so each
        // model is bound to the chart this mapper was built for.
        flatTopBottomModel.setChartSettings(chartSettings);
        flatTopBottomModel.setFirstPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(arrowDto.getFirstPoint()));
        flatTopBottomModel.setSecondPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(arrowDto.getSecondPoint()));
        flatTopBottomModel.setLineStyle(lineStyleMapper.mapDtoToEntity(arrowDto.getLineStyleDto()));
        flatTopBottomModel.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(arrowDto.getHighlighter()));
        flatTopBottomModel.setHeight(arrowDto.getHeight());
        flatTopBottomModel.setColor(chartColorMapper.mapDtoToEntity(arrowDto.getColor()));
        return flatTopBottomModel;
    }

    @Override
    public FlatTopBottomChannelModelDto mapEntityToDto(FlatTopBottomModel arrow) {
        final FlatTopBottomChannelModelDto flatTopBottomChannelModelDto = new FlatTopBottomChannelModelDto();
        flatTopBottomChannelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(arrow.getLineStyle()));
        flatTopBottomChannelModelDto.setFirstPoint(DRAWING_POINT_MAPPER.mapEntityToDto(arrow.getFirstPoint()));
        flatTopBottomChannelModelDto.setSecondPoint(DRAWING_POINT_MAPPER.mapEntityToDto(arrow.getSecondPoint()));
        flatTopBottomChannelModelDto.setHighlighter(HIGHLIGHTER_MAPPER.mapEntityToDto(arrow.getBackground()));
        // The color is read through getPureColor, while the DTO-to-model direction writes it with
        // setColor.
        flatTopBottomChannelModelDto.setColor(chartColorMapper.mapEntityToDto(arrow.getPureColor()));
        flatTopBottomChannelModelDto.setHeight(arrow.getHeight());
        return flatTopBottomChannelModelDto;
    }
}
