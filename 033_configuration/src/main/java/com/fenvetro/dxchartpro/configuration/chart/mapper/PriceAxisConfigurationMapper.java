/*
 * Builds a PriceAxisConfiguration from its DTO and back. Converter logic, value transformer and
 * price increments go through three string-based sub-mappers that the constructor creates.
 * Maximum, minimum and the fractional-prices flag are copied directly. From DTO to entity, a null
 * DTO yields a default-constructed configuration, and a null logic or transformer leaves the
 * entity's own value in place. From entity to DTO, the DTO is built in a single constructor call.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.PriceAxisConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;

public class PriceAxisConfigurationMapper implements ConfigurationMapper<PriceAxisConfiguration, PriceAxisConfigurationDto> {

    private PriceAxisConverterLogicMapper priceAxisConverterLogicMapper;
    private PriceAxisValueTransformerMapper priceAxisValueTransformerMapper;
    private PriceIncrementsMapper priceIncrementsMapper;

    public PriceAxisConfigurationMapper() {
        priceIncrementsMapper = new PriceIncrementsMapper();
        priceAxisConverterLogicMapper = new PriceAxisConverterLogicMapper();
        priceAxisValueTransformerMapper = new PriceAxisValueTransformerMapper();
    }

    @Override
    public PriceAxisConfiguration mapDtoToEntity(PriceAxisConfigurationDto priceAxisConfigurationDto) {
        PriceAxisConfiguration priceAxisConfiguration = new PriceAxisConfiguration();
        // A null DTO is allowed here: the entity is returned with its constructor defaults.
        if (priceAxisConfigurationDto != null) {
            // Skipping null keeps the entity's default, so the sub-mapper never logs a warning and
            // falls back for a value that was simply absent.
            if (priceAxisConfigurationDto.getLogic() != null)
                priceAxisConfiguration.setLogic(priceAxisConverterLogicMapper.mapDtoToEntity(priceAxisConfigurationDto.getLogic()));

            if (priceAxisConfigurationDto.getValueTransformer() != null)
                priceAxisConfiguration.setValueTransformer(priceAxisValueTransformerMapper.mapDtoToEntity(priceAxisConfigurationDto.getValueTransformer()));

            priceAxisConfiguration.setMaximum(priceAxisConfigurationDto.getMaximum());
            priceAxisConfiguration.setMinimum(priceAxisConfigurationDto.getMinimum());
            // Price increments get no null check, so the DTO string reaches PriceIncrementsMapper
            // as it is.
            priceAxisConfiguration.setPriceIncrements(priceIncrementsMapper.mapDtoToEntity(priceAxisConfigurationDto.getPriceAxisIncrements()));
            priceAxisConfiguration.setUseFractionalPrices(priceAxisConfigurationDto.isPriceAxisUseFractionalPrices());
        }

        return priceAxisConfiguration;
    }

    @Override
    public PriceAxisConfigurationDto mapEntityToDto(PriceAxisConfiguration priceAxisConfiguration) {
        // The constructor arguments are positional (logic, transformer, maximum, minimum,
        // increments text, fractional flag), and maximum comes before minimum, so this order must
        // match the DTO constructor. The entity must not be null.
        return new PriceAxisConfigurationDto(priceAxisConverterLogicMapper.mapEntityToDto(priceAxisConfiguration.getLogic()),
            priceAxisValueTransformerMapper.mapEntityToDto(priceAxisConfiguration.getValueTransformer()),
            priceAxisConfiguration.getMaximum(), priceAxisConfiguration.getMinimum(),
            priceIncrementsMapper.mapEntityToDto(priceAxisConfiguration.getPriceIncrements()), priceAxisConfiguration.isUseFractionalPrices());
    }
}
