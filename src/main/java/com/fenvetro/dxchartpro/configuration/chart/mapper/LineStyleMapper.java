/*
 * Converts line styles between LineStyleDto and LineStyle, copying the width as is and passing the
 * style name through IndicatorPlotLineStyleMapper, so a null or unknown style name in a DTO
 * becomes SOLID rather than failing.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.LineStyle;

public class LineStyleMapper implements ConfigurationMapper<LineStyle, LineStyleDto> {
    /**
     * The helper keeps no per-call state, so one instance serves every call.
     */
    private IndicatorPlotLineStyleMapper indicatorPlotLineStyleMapper = new IndicatorPlotLineStyleMapper();

    @Override
    public LineStyle mapDtoToEntity(LineStyleDto dto) {
        LineStyle lineStyle = new LineStyle();
        lineStyle.setWidth(dto.getWidth());
        lineStyle.setLineStyle(indicatorPlotLineStyleMapper.mapDtoToEntity(dto.getStyle()));
        return lineStyle;
    }

    @Override
    public LineStyleDto mapEntityToDto(LineStyle entity) {
        return new LineStyleDto(entity.getWidth(), indicatorPlotLineStyleMapper.mapEntityToDto(entity.getLineStyle()));
    }
}
