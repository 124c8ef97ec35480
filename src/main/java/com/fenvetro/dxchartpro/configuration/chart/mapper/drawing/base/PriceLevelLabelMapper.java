/*
 * Converts a price-level label between LabelModel and PriceLevelLabelDto. Each direction copies
 * three values: whether the description is enabled, the description text and its position.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.PriceLevelLabelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.drawing.settings.LabelModel;

public class PriceLevelLabelMapper implements ConfigurationMapper<LabelModel, PriceLevelLabelDto> {
    @Override
    public LabelModel mapDtoToEntity(PriceLevelLabelDto dto) {
        // A null DTO does not produce null. It yields the default LabelModel from the no-argument
        // constructor.
        if (dto != null) {
            return new LabelModel(dto.isDescriptionEnabled(), dto.getDescription(), dto.getDescriptionPosition());
        }
        return new LabelModel();
    }

    @Override
    public PriceLevelLabelDto mapEntityToDto(LabelModel entity) {
        // The entity must be non-null, because its getters are called without a check.
        return new PriceLevelLabelDto(entity.isDescriptionEnabled(), entity.getDescription(), entity.getDescriptionPosition());
    }
}
