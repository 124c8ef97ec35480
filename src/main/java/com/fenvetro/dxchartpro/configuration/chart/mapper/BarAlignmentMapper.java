/*
 * Converts an indicator bar alignment between its enum constant and a configuration string; input
 * of any letter case is accepted, and a null or unrecognized string logs a warning and yields
 * BAR_MEDIAN.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarAlignmentMapper implements ConfigurationMapper<IndicatorBarAlignment, String> {
    private static final Logger log = LoggerFactory.getLogger(BarAlignmentMapper.class);

    @Override
    public IndicatorBarAlignment mapDtoToEntity(String dto) {
        try {
            // valueOf rejects names with no matching constant; both that and a null dto end in the
            // catch below.
            return IndicatorBarAlignment.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.warn("Cannot apply input value {} to IndicatorBarAlignment. Default value is applied", dto, exception);
            return IndicatorBarAlignment.BAR_MEDIAN;
        }
    }

    @Override
    public String mapEntityToDto(IndicatorBarAlignment entity) {
        return entity.name();
    }
}
