/*
 * Both borders come back as plain doubles computed from the same three inputs: the time and price
 * converters and a reference price provider, which the caller supplies on each call.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Provides the ability to determine the top and bottom borders by converters.
 */
public interface BorderedDrawing {
    double getTopBorder(TimeAxisConverter timeConverter, 
                        PriceAxisConverter priceConverter, 
                        ReferencePriceProvider referencePriceProvider);

    double getBottomBorder(TimeAxisConverter timeConverter, 
                           PriceAxisConverter priceConverter, 
                           ReferencePriceProvider referencePriceProvider);
}
