/*
 * Wraps a trading painter as a Swing drawing. paintActive unpacks the time and price converters
 * from the DrawingInfo before handing them to the painter. paintFaded passes the DrawingInfo
 * whole. Mouse dragging is a no-op here. Hit testing looks only at vertical distance from the
 * model's price line, and visibility follows the hide-all-orders setting.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.DrawingSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawing;
import com.fenvetro.dxchartpro.trading.drawing.TradingDrawingModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.AbstractTradingPainter;

import java.awt.Point;

public class TradingSwingDrawing<T extends Trading, M extends TradingDrawingModel<T>, P extends AbstractTradingPainter<T, M, P>>
    extends SwingDrawing<M, P>
{
    public TradingSwingDrawing(P delegate) {
        super(delegate);
    }

    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        delegate.paintActive(g, data, drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter());
    }

    public void paintFaded(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        delegate.paintFaded(g, data, drawingInfo);
    }

    @Override
    public void dragByMouse(Point startMousePosition, Point currentMousePosition, M initialModel,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider)
    {
        // no drag behaviour by default
    }

    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        // A NaN price has no line on the axis, so the point can never be over it.
        final double position = getModel().getPrice();
        if (Double.isNaN(position)) {
            return false;
        }
        // The pixel row is truncated, and the check is strict. Example: the price maps to 100.7,
        // which becomes 100, so y from 96 to 104 hits, while 95 and 105 miss.
        final int drawingY = (int) priceAxisConverter.convertPriceToPixels(position);
        return Math.abs(drawingY - y) < 5;
    }

    public boolean isVisible(DrawingSettings drawingSettings) {
        // Null settings count as visible; otherwise the drawing is hidden whenever all orders are
        // hidden.
        return drawingSettings == null || !drawingSettings.getHideAllOrders();
    }
}
