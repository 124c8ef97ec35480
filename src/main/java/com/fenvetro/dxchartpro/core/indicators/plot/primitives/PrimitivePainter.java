/*
 * Contract for objects that draw one kind of graphic primitive. paint renders the primitive
 * through the time and price axis converters, getMinMaxPrices gives its price extent over a bar
 * range, and getReferencePrice gives its price at a single bar.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public interface PrimitivePainter {
    void paint(IGraphicPrimitive primitive, ChartCanvas g, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider);

    MinMaxPair getMinMaxPrices(IGraphicPrimitive primitive, int startBar, int endBar, PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider);

    /**
     * In PrimitiveLinePainter, a bar outside the primitive yields NaN rather than null.
     */
    Double getReferencePrice(IGraphicPrimitive primitive, int bar);
}
