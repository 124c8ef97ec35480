/*
 * Converts a price level drawing between PriceLevelModelDto and PriceLevelModel. Line style, color
 * and label go through sub-mappers, and the price value is copied as is. The drawing has no anchor
 * points, and its chart settings come from the constructor rather than the DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.PriceLevelLabelMapper;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;

public class PriceLevelMapper extends BaseDrawingMapper implements ConfigurationMapper<PriceLevelModel, PriceLevelModelDto> {

    /**
     * Maps the label attached to the level, and this one instance serves both directions.
     */
    private PriceLevelLabelMapper priceLevelLabelMapper = new PriceLevelLabelMapper();

    public PriceLevelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public PriceLevelModel mapDtoToEntity(PriceLevelModelDto dto) {
        PriceLevelModel priceLevelModel = new PriceLevelModel();
        priceLevelModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        priceLevelModel.setPrice(dto.getPrice());
        priceLevelModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        // The entity takes the ChartSettings given to this mapper's constructor because the DTO
        // carries none.
        priceLevelModel.setChartSettings(chartSettings);
        priceLevelModel.setLabelModel(priceLevelLabelMapper.mapDtoToEntity(dto.getPriceLevelLabelDto()));
        return priceLevelModel;
    }

    @Override
    public PriceLevelModelDto mapEntityToDto(PriceLevelModel entity) {
        // Constructor arguments are positional: line style, price, color, then label. Any
        // reordering must follow the DTO constructor, since the price sits between two mapped
        // objects.
        return new PriceLevelModelDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                entity.getPrice(),
                chartColorMapper.mapEntityToDto(entity.getPureColor()),
                priceLevelLabelMapper.mapEntityToDto(entity.getLabelModel()));
    }
}
