/*
 * Maps date-and-price range drawings by first running the background two-point mapping. It then
 * copies three border settings: an enabled flag, a border line style and a border color. Each
 * direction mirrors the other.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DatePriceRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsWithBackgroundModelMapper;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;

public class DatePriceRangeMapper
        extends TwoPointsWithBackgroundModelMapper<DatePriceRangeModel, DatePriceRangeModelDto> {

    public DatePriceRangeMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DatePriceRangeModel mapDtoToEntity(DatePriceRangeModelDto dto) {
        DatePriceRangeModel entity = super.mapDtoToEntity(dto);

        entity.setBorderEnabled(dto.isBorderEnabled());
        // Border style and color reuse the same line style and color sub-mappers as the main line,
        // applied to separate fields.
        entity.setBorderStyle(lineStyleMapper.mapDtoToEntity(dto.getBorderStyle()));
        entity.setBorderColor(chartColorMapper.mapDtoToEntity(dto.getBorderColor()));

        return entity;
    }

    @Override
    public DatePriceRangeModelDto mapEntityToDto(DatePriceRangeModel entity) {
        DatePriceRangeModelDto dto = super.mapEntityToDto(entity);

        // All three border values are copied whether or not the border is enabled, so style and
        // color survive a round trip either way.
        dto.setBorderEnabled(entity.isBorderEnabled());
        dto.setBorderStyle(lineStyleMapper.mapEntityToDto(entity.getBorderStyle()));
        dto.setBorderColor(chartColorMapper.mapEntityToDto(entity.getBorderColor()));

        return dto;
    }
}
