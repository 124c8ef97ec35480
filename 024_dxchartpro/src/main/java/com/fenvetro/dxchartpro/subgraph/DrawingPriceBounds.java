/*
 * Exposes a drawing's vertical extent as price-axis bounds. The constructor asks the drawing for
 * its top and bottom borders, converts each to a price once, and then serves those two values as
 * both the global and the current minimum and maximum.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBounds;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class DrawingPriceBounds<D extends Drawing<?>> implements PriceAxisBounds {

    private final ReferencePriceProvider priceProvider;
    private double minValue;
    private double maxValue;

    public DrawingPriceBounds(D drawing, TimeAxisConverter timeAxisConverter,
                              PriceAxisConverter priceAxisConverter,
                              ReferencePriceProvider priceProvider) {
        this.priceProvider = priceProvider;

        // The top border becomes the maximum and the bottom border the minimum. Both are captured
        // here and do not follow later changes to the drawing.
        double topBorder = drawing.getTopBorder(timeAxisConverter, priceAxisConverter, priceProvider);
        maxValue = ChartConverter.convertPixelsToPrice(topBorder, priceAxisConverter, priceProvider);

        double bottomBorder = drawing.getBottomBorder(timeAxisConverter, priceAxisConverter, priceProvider);
        minValue = ChartConverter.convertPixelsToPrice(bottomBorder, priceAxisConverter, priceProvider);
    }

    @Override
    public double getGlobalMaximum() {
        return maxValue;
    }

    @Override
    public double getGlobalMinimum() {
        return minValue;
    }

    /**
     * Unlike the min and max, the reference price is read from the provider on every call.
     */
    @Override
    public double getReferencePrice() {
        return priceProvider.getReferencePrice();
    }

    @Override
    public double getMinValue() {
        return minValue;
    }

    @Override
    public double getMaxValue() {
        return maxValue;
    }
}
