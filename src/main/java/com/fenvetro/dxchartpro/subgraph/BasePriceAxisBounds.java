/*
 * Gives the global and visible price extremes of an axis in original price units. Each extreme is
 * read from the converter's model and passed through the converter's value transformer, together
 * with the current reference price. The converter, transformer and reference provider are kept as
 * protected fields so subclasses can reuse them. Subclasses can also override any extreme.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBounds;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;

public abstract class BasePriceAxisBounds implements PriceAxisBounds {

    protected final PriceAxisConverter        priceConverter;
    protected final PriceAxisValueTransformer priceTransformer;

    protected final ReferencePriceProvider priceProvider;

    protected BasePriceAxisBounds(PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        this.priceConverter = priceConverter;
        this.priceProvider = priceProvider;
        // The transformer is fetched once here, so every later call uses this same instance.
        this.priceTransformer = priceConverter.getValueTransformer();
    }

    @Override
    public double getGlobalMaximum() {
        // Every extreme follows this pattern: a model value is turned back into an original price,
        // relative to the reference price read at call time.
        return priceTransformer.getOriginalValue(priceConverter.getModel().getGlobalMaximum(), getReferencePrice());
    }

    @Override
    public double getGlobalMinimum() {
        return priceTransformer.getOriginalValue(priceConverter.getModel().getGlobalMinimum(), getReferencePrice());
    }

    @Override
    public double getReferencePrice() {
        // With no provider, NaN is the reference price handed to the transformer.
        return priceProvider == null ? Double.NaN : priceProvider.getReferencePrice();
    }

    @Override
    public double getMaxValue() {
        return priceTransformer.getOriginalValue(priceConverter.getModel().getVisibleMaximum(), getReferencePrice());
    }

    @Override
    public double getMinValue() {
        return priceTransformer.getOriginalValue(priceConverter.getModel().getVisibleMinimum(), getReferencePrice());
    }

}
