package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.subgraph.AxisModel;

/**
 * Marks of a price axis with the configuration of that axis.
 */
public class PriceAxisModel extends AxisModel<Object, PriceAxisConverter, PriceAxisMarksGenerator> {
    private final PriceAxisConfiguration configuration;

    /**
     * The generator is handed to the base axis model; the configuration is only kept here and
     * returned by getConfiguration.
     */
    public PriceAxisModel(PriceAxisMarksGenerator generator, PriceAxisConfiguration configuration) {
        super(generator);
        this.configuration = configuration;
    }

    public PriceAxisConfiguration getConfiguration() {
        return configuration;
    }
}
