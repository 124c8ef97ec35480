/*
 * Up-arrow drawing that wraps its model in an UpArrowPainter and enlarges the vertical extent
 * reported by the inherited borders. The top rises by the border margin; the bottom drops by a
 * fixed 18 plus the margin.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.UpArrowModel;
import com.fenvetro.dxchartpro.drawing.impl.UpArrowPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public class SwingUpArrow extends SwingDirectionalArrow<UpArrowModel, UpArrowPainter> {
    protected SwingUpArrow(UpArrowModel model) {
        super(new UpArrowPainter(model));
    }

    @Override
    public double getTopBorder(
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        return super.getTopBorder(timeAxisConverter, priceAxisConverter, referencePriceProvider) - getBorderMarginSize();
    }

    @Override
    public double getBottomBorder(
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // 0.75 * 24 is 18, so with an inherited bottom of 100 and a margin of 4 the result is 122.
        return super.getBottomBorder(timeAxisConverter, priceAxisConverter, referencePriceProvider) + 0.75 * 24 + getBorderMarginSize();
    }
}
