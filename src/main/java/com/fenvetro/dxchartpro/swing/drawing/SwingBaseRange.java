/*
 * Extends the two-point range drawing with the painter's optional extension rectangle. Its lines
 * come straight from the painter, and hit-testing and the vertical borders all take the rectangle
 * into account as well as the parent's shape.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseRangePainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.List;

public abstract class SwingBaseRange<M extends BaseTwoPointsWithBackgroundLineModel,
    P extends BaseRangePainter<M, P>> extends SwingBaseTwoPointsWithBackground<M, P> {

    public SwingBaseRange(P painter) {
        super(painter);
    }

    @Override
    protected List<ChartLine> getLines(TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Lines come from the painter rather than from the model, so the parent's hit-testing uses
        // exactly the segments that are drawn.
        return delegate.getLines(timeConverter, priceConverter, priceProvider);
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // The parent's own hit-test runs first; the extension rectangle is only checked when that
        // misses.
        if (super.isPointOver(x, y, timeConverter, priceConverter, priceProvider)) {
            return true;
        }
        ChartRectangle extensionRect = delegate.getExtensionRect(timeConverter, priceConverter, priceProvider);
        if (DrawingsPointOverUtils.isPointOverRectangle(x, y, extensionRect)) {
            return true;
        }
        return false;
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeConverter,
                                  PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        double parentBottom = super.getBottomBorder(timeConverter, priceConverter, priceProvider);
        ChartRectangle extensionRect = delegate.getExtensionRect(timeConverter, priceConverter, priceProvider);

        // A null rectangle means there is no extension, so the parent border stands. Otherwise the
        // lower edge wins: parent bottom 200 and rectangle maxY 260 give 260.
        return extensionRect == null ?
            parentBottom :
            Math.max(parentBottom, extensionRect.getMaxY());
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider) {
        double parentTop = super.getTopBorder(timeConverter, priceConverter, priceProvider);
        ChartRectangle extensionRect = delegate.getExtensionRect(timeConverter, priceConverter, priceProvider);

        // The top border takes the smaller Y of the two, so the rectangle can only widen the span
        // upward: parent top 50 and rectangle Y 30 give 30.
        return extensionRect == null
            ? parentTop
            : Math.min(parentTop, extensionRect.getY());
    }
}
