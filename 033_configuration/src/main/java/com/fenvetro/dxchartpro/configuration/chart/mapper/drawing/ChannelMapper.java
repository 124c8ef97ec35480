/*
 * Converts a channel drawing between ChannelModel and ChannelModelDto in both directions, handing
 * each nested value to a sub-mapper: two drawing points, line style, highlight and color. The
 * highlighter and point mappers are created per instance, while line style and color use the
 * mappers inherited from BaseDrawingMapper. Height is the one field copied as is. The
 * constructor's ChartSettings is set on each entity built and left out of each DTO produced.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ChannelModel;

public class ChannelMapper extends BaseDrawingMapper implements ConfigurationMapper<ChannelModel, ChannelModelDto> {

    /**
     * Converts the highlight fill, which the entity exposes as highlight and the DTO as
     * highlighter.
     */
    private HighlighterMapper highlighterMapper;
    private DrawingPointMapper drawingPointMapper;

    public ChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
        highlighterMapper = new HighlighterMapper();
        drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public ChannelModel mapDtoToEntity(ChannelModelDto dto){
        ChannelModel channelModel = new ChannelModel();
        channelModel.setChartSettings(chartSettings);
        channelModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        channelModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        channelModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        channelModel.setHighlight(highlighterMapper.mapDtoToEntity(dto.getHighlighter()));
        // Height has no nested form, so it is copied straight across in both directions.
        channelModel.setHeight(dto.getHeight());
        channelModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        return channelModel;
    }

    @Override
    public ChannelModelDto mapEntityToDto(ChannelModel entity) {
        ChannelModelDto channelModelDto = new ChannelModelDto();
        channelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        channelModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        channelModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        channelModelDto.setHighlighter(highlighterMapper.mapEntityToDto(entity.getHighlight()));
        channelModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        channelModelDto.setHeight(entity.getHeight());
        return channelModelDto;
    }
}
