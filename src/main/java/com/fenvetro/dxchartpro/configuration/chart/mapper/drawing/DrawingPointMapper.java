/*
 * Converts one drawing point between DrawingPoint and DrawingPointDto, copying time, price and the
 * extended flag and turning the marker style enum into its name and back. It holds no state, so
 * each drawing mapper can create its own.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;

public class DrawingPointMapper implements ConfigurationMapper<DrawingPoint, DrawingPointDto> {

    @Override
    public DrawingPoint mapDtoToEntity(DrawingPointDto dto) {
        DrawingPoint drawingPoint = new DrawingPoint();
        drawingPoint.setTime(dto.getTime());
        drawingPoint.setPrice(dto.getPrice());
        drawingPoint.setExtended(dto.isExtended());
        // Upper-casing first lets a name in any letter case match an enum constant. A name
        // matching no constant throws IllegalArgumentException.
        drawingPoint.setMarkerStyle(DrawingMarkerStyle.valueOf(dto.getMarkerStyle().toUpperCase()));
        return drawingPoint;
    }

    @Override
    public DrawingPointDto mapEntityToDto(DrawingPoint entity) {
        DrawingPointDto drawingPointDto = new DrawingPointDto();
        drawingPointDto.setExtended(entity.isExtended());
        drawingPointDto.setTime(entity.getTime());
        drawingPointDto.setPrice(entity.getPrice());
        drawingPointDto.setMarkerStyle(entity.getMarkerStyle().name());
        return drawingPointDto;
    }
}
