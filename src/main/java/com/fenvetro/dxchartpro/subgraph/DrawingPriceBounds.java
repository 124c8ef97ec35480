/*
 * Reports the price span a single drawing covers. The drawing measures its top and bottom borders
 * as pixel positions, and these are converted to prices with the inherited converter and reference
 * provider.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class DrawingPriceBounds<D extends Drawing<?>> extends BasePriceAxisBounds {

    private final D                   drawing;
    private final TimeAxisConverter   timeAxisConverter;

    public DrawingPriceBounds(D drawing, TimeAxisConverter timeAxisConverter,
                              PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        super(priceAxisConverter, referencePriceProvider);
        this.drawing = drawing;
        this.timeAxisConverter = timeAxisConverter;
    }

    @Override
    public double getMaxValue() {
        // Visible bounds equal the drawing's full extent; the axis model's visible range is not
        // consulted.
        return getGlobalMaximum();
    }

    @Override
    public double getMinValue() {
        return getGlobalMinimum();
    }

    @Override
    public double getGlobalMaximum() {
        // The border comes back as a pixel coordinate, so it must be converted before it can be
        // used as a price.
        double topBorder = drawing.getTopBorder(timeAxisConverter, priceConverter, priceProvider);
        return ChartConverter.convertPixelsToPrice(topBorder, priceConverter, priceProvider);
    }

    @Override
    public double getGlobalMinimum() {
        double bottomBorder = drawing.getBottomBorder(timeAxisConverter, priceConverter, priceProvider);
        // Same conversion as the maximum; which border gives the lower price depends on the axis
        // orientation, which the converter handles.
        return ChartConverter.convertPixelsToPrice(bottomBorder, priceConverter, priceProvider);
    }

}
