/*
 * Converts right-margin settings between RightMarginSettings and its DTO, and fills in defaults
 * when the DTO or its value is missing.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.RightMarginSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.RightMarginSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RightMarginModelMapper implements ConfigurationMapper<RightMarginSettings, RightMarginSettingsDto> {
    private static final Logger log = LoggerFactory.getLogger(RightMarginModelMapper.class);
    @Override
    public RightMarginSettings mapDtoToEntity(RightMarginSettingsDto setting) {
        if (setting != null) {
            // A null margin value becomes 0; otherwise intValue() narrows the boxed number to an
            // int.
            return new RightMarginSettings(setting.isRightMarginSelected(),
                setting.getRightMarginValue() == null ? 0 : setting.getRightMarginValue().intValue());
        }
        // A null DTO gives a margin that is not selected, with value 0.
        return new RightMarginSettings(false, 0);
    }

    @Override
    public RightMarginSettingsDto mapEntityToDto(RightMarginSettings setting) {
        // The entity must not be null here, since its getters are called directly.
        return new RightMarginSettingsDto(setting.isRightMarginSelected(), setting.getRightMarginValue());
    }
}
