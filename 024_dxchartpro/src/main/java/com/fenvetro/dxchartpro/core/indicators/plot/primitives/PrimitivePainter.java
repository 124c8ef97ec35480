package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import org.jetbrains.annotations.NotNull;

/**
 * A basic primitive painter interface.
 */
public interface PrimitivePainter {
    /**
     * Paints given primitive to given canvas.
     * @param primitive primitive to paint
     * @param canvas canvas to paint on
     * @param timeAxisConverter time axis converter
     * @param priceAxisConverter price axis converter
     * @param pivotProvider reference price provider used for price conversion
     */
    void paint(
            IGraphicPrimitive primitive,
            ChartCanvas canvas,
            TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider pivotProvider);

    /**
     * Returns min and max prices that this primitive is covering.
     * Returns empty pair ({@link MinMaxPair#EMPTY_PAIR}) if primitive is not in range.
     *
     * Space for primitive label should be considered.
     *
     * @param primitive primitive to get range from
     * @param startBar left most bar of primitive range
     * @param endBar right most bar of primitive range
     * @param priceConverter price axis converter
     * @return {@link MinMaxPair} with low and high price or {@link MinMaxPair#EMPTY_PAIR} if
     * primitive is not in range.
     */
    @NotNull
    MinMaxPair getMinMaxPrices(
            IGraphicPrimitive primitive,
            int startBar, int endBar,
            PriceAxisConverter priceConverter);

    /**
     * Returns price that represents axis value for this primitive.
     *
     * @param primitive primitive to get reference price from
     * @param bar index of bar to get reference price
     * @return reference price or {@link Double#NaN}
     * if primitive has no reference price
     */
    Double getReferencePrice(IGraphicPrimitive primitive, int bar);
}
