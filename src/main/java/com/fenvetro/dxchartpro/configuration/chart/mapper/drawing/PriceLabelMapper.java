/*
 * Converts a price label drawing between its DTO and the chart model in both directions. The
 * single anchor point, line style, background highlighter and color go through dedicated mappers,
 * and the size is copied unchanged. The model also receives this mapper's chart settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLabelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;

public class PriceLabelMapper extends BaseDrawingMapper
        implements ConfigurationMapper<PriceLabelModel, PriceLabelModelDto> {

    /**
     * These mappers are static and created without chart settings, so all instances share them.
     */
    private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();
    private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();

    public PriceLabelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public PriceLabelModel mapDtoToEntity(PriceLabelModelDto priceLabelModelDto) {
        PriceLabelModel model = new PriceLabelModel();
        model.setChartSettings(chartSettings);
        model.setLineStyle(lineStyleMapper.mapDtoToEntity(priceLabelModelDto.getLineStyle()));
        model.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(priceLabelModelDto.getBackground()));
        model.setPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(priceLabelModelDto.getPoint()));
        model.setColor(chartColorMapper.mapDtoToEntity(priceLabelModelDto.getColor()));
        model.setSize(priceLabelModelDto.getSize());
        return model;
    }

    @Override
    public PriceLabelModelDto mapEntityToDto(PriceLabelModel priceLabelModel) {
        PriceLabelModelDto dto = new PriceLabelModelDto();
        // The color comes from getPureColor, the counterpart of the setColor call in the reverse
        // method. Chart settings are not copied into the DTO.
        dto.setColor(chartColorMapper.mapEntityToDto(priceLabelModel.getPureColor()));
        dto.setPoint(DRAWING_POINT_MAPPER.mapEntityToDto(priceLabelModel.getPoint()));
        dto.setBackground(HIGHLIGHTER_MAPPER.mapEntityToDto(priceLabelModel.getBackground()));
        dto.setLineStyle(lineStyleMapper.mapEntityToDto(priceLabelModel.getLineStyle()));
        // Size is copied as is, with no conversion or range check.
        dto.setSize(priceLabelModel.getSize());
        return dto;
    }
}
