/*
 * Wraps a string in a new DrawingType on the way in and returns its getType value on the way out,
 * checking the text in neither direction.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.DrawingType;

public class DrawingTypeMapper implements ConfigurationMapper<DrawingType, String> {

    @Override
    public DrawingType mapDtoToEntity(String dto) {
        return new DrawingType(dto);
    }

    @Override
    public String mapEntityToDto(DrawingType entity) {
        return entity.getType();
    }
}
