/*
 * Converts the crosshair mode between its string form and the CrosshairMode enum, falling back to
 * a default on bad input.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrosshairModeMapper implements ConfigurationMapper<CrosshairMode, String> {

    private static final Logger log = LoggerFactory.getLogger(CrosshairModeMapper.class);


    @Override
    public CrosshairMode mapDtoToEntity(String dto) {
        try {
            return CrosshairMode.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input values {} to CrosshairMode. Default values will be applied", dto, exception);
            return CrosshairMode.WITH_DATABOX;
        }
    }

    @Override
    public String mapEntityToDto(CrosshairMode entity) {
        return entity.name();
    }
}
