/*
 * Converts a flat top/bottom channel drawing between its configuration DTO and the chart model.
 * Each direction creates a fresh object, copies the numeric height as is, and sends the two anchor
 * points, line style, highlight and colour through their own mappers. Loading also attaches the
 * chart settings given at construction, which the DTO does not carry.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FlatTopBottomChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;

/**
 * Maps {@link FlatTopBottomChannelModelDto} into {@link FlatTopBottomModel} and inverse.
 */
public class FlatTopBottomChannelMapper extends BaseDrawingMapper
        implements ConfigurationMapper<FlatTopBottomModel, FlatTopBottomChannelModelDto> {

    private HighlighterMapper highlighterMapper = new HighlighterMapper();
    private DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public FlatTopBottomChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public FlatTopBottomModel mapDtoToEntity(FlatTopBottomChannelModelDto source) {
        FlatTopBottomModel flatTopBottomModel = new FlatTopBottomModel();
        // The chart settings come from the constructor because the DTO has none to restore.
        flatTopBottomModel.setChartSettings(chartSettings);
        flatTopBottomModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(source.getFirstPoint()));
        flatTopBottomModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(source.getSecondPoint()));
        flatTopBottomModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        // The DTO calls this part highlighter and the model calls it highlight; both refer to the
        // same value, mapped by HighlighterMapper.
        flatTopBottomModel.setHighlight(highlighterMapper.mapDtoToEntity(source.getHighlighter()));
        // Height is copied without conversion in both directions.
        flatTopBottomModel.setHeight(source.getHeight());
        flatTopBottomModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));

        return flatTopBottomModel;
    }

    @Override
    public FlatTopBottomChannelModelDto mapEntityToDto(FlatTopBottomModel target) {
        FlatTopBottomChannelModelDto flatTopBottomChannelModelDto = new FlatTopBottomChannelModelDto();
        flatTopBottomChannelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(target.getLineStyle()));
        flatTopBottomChannelModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(target.getFirstPoint()));
        flatTopBottomChannelModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(target.getSecondPoint()));
        flatTopBottomChannelModelDto.setHighlighter(highlighterMapper.mapEntityToDto(target.getHighlight()));
        flatTopBottomChannelModelDto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));
        flatTopBottomChannelModelDto.setHeight(target.getHeight());

        return flatTopBottomChannelModelDto;
    }

}
