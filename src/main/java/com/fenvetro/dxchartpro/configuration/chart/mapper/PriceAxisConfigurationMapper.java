/*
 * Converts price axis settings between PriceAxisConfiguration and its DTO. It delegates logic,
 * value transformer and price increments to three sub-mappers built once in the constructor, and
 * it copies the remaining scalar fields directly.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.PriceAxisConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;

public class PriceAxisConfigurationMapper implements ConfigurationMapper<PriceAxisConfiguration, PriceAxisConfigurationDto> {

    private final PriceAxisConverterLogicMapper priceAxisConverterLogicMapper;
    private final PriceAxisValueTransformerMapper priceAxisValueTransformerMapper;
    private final PriceIncrementsMapper priceIncrementsMapper;

    public PriceAxisConfigurationMapper() {
        priceIncrementsMapper = new PriceIncrementsMapper();
        priceAxisConverterLogicMapper = new PriceAxisConverterLogicMapper();
        priceAxisValueTransformerMapper = new PriceAxisValueTransformerMapper();
    }

    @Override
    public PriceAxisConfiguration mapDtoToEntity(PriceAxisConfigurationDto dto) {
        PriceAxisConfiguration priceAxisConfiguration = new PriceAxisConfiguration();
        // A null DTO yields a default-constructed configuration instead of failing.
        if (dto != null) {
            // A null logic or value transformer is skipped, so the configuration keeps whatever
            // its constructor set; price increments below go to their sub-mapper even when null.
            if (dto.getLogic() != null) {
                priceAxisConfiguration.setLogic(priceAxisConverterLogicMapper.mapDtoToEntity(dto.getLogic()));
            }

            if (dto.getValueTransformer() != null) {
                priceAxisConfiguration.setValueTransformer(priceAxisValueTransformerMapper.mapDtoToEntity(dto.getValueTransformer()));
            }

            // Maximum, minimum and the four flags are copied as-is, with no check of maximum
            // against minimum.
            priceAxisConfiguration.setMaximum(dto.getMaximum());
            priceAxisConfiguration.setMinimum(dto.getMinimum());
            priceAxisConfiguration.setPriceIncrements(priceIncrementsMapper.mapDtoToEntity(dto.getPriceAxisIncrements()));
            priceAxisConfiguration.setUseFractionalPrices(dto.isPriceAxisUseFractionalPrices());
            priceAxisConfiguration.setAbsolutePrices(dto.isAbsolutePrices());
            priceAxisConfiguration.setFitDrawings(dto.isFitDrawings());
            priceAxisConfiguration.setRetainManualScale(dto.isRetainManualScale());
        }
        return priceAxisConfiguration;
    }

    @Override
    public PriceAxisConfigurationDto mapEntityToDto(PriceAxisConfiguration entity) {
        // Arguments are positional and must follow the DTO constructor's order; the four trailing
        // booleans could be swapped without a compile error. entity must be non-null, since its
        // getters are called directly.
        return new PriceAxisConfigurationDto(
                priceAxisConverterLogicMapper.mapEntityToDto(entity.getLogic()),
                priceAxisValueTransformerMapper.mapEntityToDto(entity.getValueTransformer()),
                entity.getMaximum(),
                entity.getMinimum(),
                priceIncrementsMapper.mapEntityToDto(entity.getPriceIncrements()),
                entity.isUseFractionalPrices(),
                entity.isAbsolutePrices(),
                entity.isFitDrawings(),
                entity.isRetainManualScale()
        );
    }
}
