/*
 * Draws a horizontally draggable strip for trading labels, kept in a model as a left position and
 * a width. Painting calls the paint strategy directly with that position, that width and the full
 * canvas height. A drag moves the position, and the drop tells the model the update finished. Hit
 * testing checks x only. The strip is kept out of the drawings group menu.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.DrawingSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawing;
import com.fenvetro.dxchartpro.trading.drawing.TradingLabelsPanModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.TradingLabelsPanPainter;

import java.awt.Point;

public class TradingSwingLabelsPan extends SwingDrawing<TradingLabelsPanModel, TradingLabelsPanPainter> {
    private final ChartTradingPaintStrategy chartTradingPaintStrategy;

    public TradingSwingLabelsPan(TradingLabelsPanModel model,
        ChartTradingPaintStrategy chartTradingPaintStrategy)
    {
        super(new TradingLabelsPanPainter(model, chartTradingPaintStrategy));
        // The strategy is kept because paintActive draws through it directly, not through the
        // painter created above.
        this.chartTradingPaintStrategy = chartTradingPaintStrategy;
    }

    public boolean drawingsGroupeMenuMember() {
        return false;
    }

    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        chartTradingPaintStrategy.drawTradingLabelsPan(g, getModel().getPosition(), getModel().getWidth(), g.getHeight(), true);
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, TradingLabelsPanModel model,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider)
    {
        // The offset is the total movement since startPoint. It is added to the position of the
        // model passed in, and the result is written to getModel(). Example: position 50, start x
        // 200, end x 170 gives 20. End x 100 gives -50, which is clamped to 0.
        final int offset = endPoint.x - startPoint.x;
        final int min = 0;
        final int x = Math.max(min, model.getPosition() + offset);
        getModel().setPosition(x);
    }

    @Override
    public void dropByMouse(Point startPoint, Point endPoint, TradingLabelsPanModel initialModel,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider)
    {
        ((TradingLabelsPanModel) getModel()).updateFinished();
    }

    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider)
    {
        // Both edges are excluded, so x equal to position or to position plus width misses. y
        // plays no part.
        return x > getModel().getPosition() && x < getModel().getPosition() + getModel().getWidth();
    }

    public boolean isVisible(DrawingSettings drawingSettings) {
        // Same rule as other trading drawings: null settings mean visible.
        return drawingSettings == null || !drawingSettings.getHideAllOrders();
    }
}
