/*
 * Converts channel drawings and their DTOs by hand rather than through the reflective two-point
 * base, creating ChannelModel and ChannelModelDto directly. Both directions carry the same fields:
 * two points, line style, background highlighter, height and color. Each nested value passes
 * through its own sub-mapper.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ChannelModel;

public class ChannelMapper extends BaseDrawingMapper implements ConfigurationMapper<ChannelModel, ChannelModelDto> {

    /**
     * Both sub-mappers are static and shared by all ChannelMapper instances.
     */
    private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();
    private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();

    public ChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public ChannelModel mapDtoToEntity(ChannelModelDto dto) {
        ChannelModel channelModel = new ChannelModel();
        // Only the entity receives the chart settings; the reverse direction builds a DTO without
        // them.
        channelModel.setChartSettings(chartSettings);

        channelModel.setFirstPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(dto.getFirstPoint()));
        channelModel.setSecondPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(dto.getSecondPoint()));
        channelModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        channelModel.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(dto.getHighlighter()));
        // Height is copied without conversion or a range check.
        channelModel.setHeight(dto.getHeight());

        channelModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

        return channelModel;
    }

    @Override
    public ChannelModelDto mapEntityToDto(ChannelModel entity) {
        ChannelModelDto channelModelDto = new ChannelModelDto();
        channelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        channelModelDto.setFirstPoint(DRAWING_POINT_MAPPER.mapEntityToDto(entity.getFirstPoint()));
        channelModelDto.setSecondPoint(DRAWING_POINT_MAPPER.mapEntityToDto(entity.getSecondPoint()));
        channelModelDto.setHighlighter(HIGHLIGHTER_MAPPER.mapEntityToDto(entity.getBackground()));
        // Color is read through getPureColor, as in the two-point base, rather than getColor.
        channelModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));
        channelModelDto.setHeight(entity.getHeight());

        return channelModelDto;
    }
}
