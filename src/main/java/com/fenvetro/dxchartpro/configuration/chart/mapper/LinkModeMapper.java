/*
 * Converts link modes to and from their enum constant names, falling back to UNLINKED when the
 * input string is null or names no constant.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkModeMapper implements ConfigurationMapper<LinkMode, String> {
    private static final Logger log = LoggerFactory.getLogger(LinkModeMapper.class);

    @Override
    public LinkMode mapDtoToEntity(String dto) {
        try {
            // Upper-casing lets "unlinked" match UNLINKED. A null input throws
            // NullPointerException from toUpperCase, which is caught below along with unknown
            // names.
            return LinkMode.valueOf(dto.toUpperCase());
        } catch (IllegalArgumentException | NullPointerException exception) {
            log.debug("Cannot apply input value {} to LinkMode. Default values will be applied", dto, exception);
            return LinkMode.UNLINKED;
        }
    }

    @Override
    public String mapEntityToDto(LinkMode entity) {
        return entity.name();
    }
}
