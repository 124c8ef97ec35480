/*
 * Converts the drawing mode between its string form and the DrawingMode enum, with a default for
 * bad input.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawingModeMapper implements ConfigurationMapper<DrawingMode, String> {

    private static final Logger log = LoggerFactory.getLogger(DrawingModeMapper.class);

    @Override
    public DrawingMode mapDtoToEntity(String dto) {
        try {
            return DrawingMode.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to DrawingMode. Default values will be applied", dto, exception);
            return DrawingMode.NO;
        }
    }

    @Override
    public String mapEntityToDto(DrawingMode entity) {
        return entity.name();
    }
}
