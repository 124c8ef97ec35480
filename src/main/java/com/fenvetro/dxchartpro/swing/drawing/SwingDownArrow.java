/*
 * Down arrow: pairs the model with a DownArrowPainter and widens the vertical extent that the base
 * drawing reports.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DownArrowModel;
import com.fenvetro.dxchartpro.drawing.impl.DownArrowPainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Swing down arrow drawing.
 */
public class SwingDownArrow extends SwingDirectionalArrow<DownArrowModel, DownArrowPainter> {

    /**
     * Constructor.
     *
     * @param model drawing model
     */
    public SwingDownArrow(DownArrowModel model) {
        super(new DownArrowPainter(model));
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider) {
        // 18 pixels is the arrow height drawn above the point
        return super.getTopBorder(timeAxisConverter, priceAxisConverter, refPriceProvider) - 18.0 - getBorderMarginSize();
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider) {
        // The bottom is widened only by the stroke margin; no arrow height is added here.
        return super.getBottomBorder(timeAxisConverter, priceAxisConverter, refPriceProvider) + getBorderMarginSize();
    }
}
