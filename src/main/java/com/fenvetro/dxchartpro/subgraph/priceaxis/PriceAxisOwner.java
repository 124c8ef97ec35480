/*
 * Contract for a price axis host: it supplies an indicator's converter from a regulator and the
 * main converter, picks the mark-generation logic, and chooses a tick size.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import java.util.List;

public interface PriceAxisOwner {
    PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator priceAxisRegulator,
                                                      PriceAxisConverter mainConverter);

    PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators,
                                                                   PriceAxisConverter mainConverter);

    double chooseTickSize();
}
