/*
 * A horizontally draggable strip for trading labels, whose position and width live in the model.
 * It is painted through the paint strategy over the full canvas height. Dragging shifts the
 * position by the horizontal mouse offset, clamped at zero, and dropping only reports that the
 * update finished. It is hidden together with orders.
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

    /**
     * The same strategy is handed to the painter and used directly by paintActive.
     */
    private final ChartTradingPaintStrategy chartTradingPaintStrategy;

    public TradingSwingLabelsPan(TradingLabelsPanModel model, ChartTradingPaintStrategy chartTradingPaintStrategy) {
        super(new TradingLabelsPanPainter(model, chartTradingPaintStrategy));
        this.chartTradingPaintStrategy = chartTradingPaintStrategy;
    }

    public boolean drawingsGroupMenuMember() {
        // Keeps this strip out of the drawings group menu.
        return false;
    }

    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Uses the model's position and width with the full canvas height, so the strip spans the
        // whole subgraph vertically.
        chartTradingPaintStrategy.drawTradingLabelsPan(g, getModel().getPosition(), getModel().getWidth(), g.getHeight(), true);
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point endPointSnaped, TradingLabelsPanModel initialModel, TimeAxisConverter timeConverter,
                            PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {

        // Only horizontal movement counts; y and the snapped point are ignored.
        int left = 0;
        int dx = endPoint.x - startPoint.x;
        // Starting from initialModel rather than the live model keeps repeated drag events from
        // adding up. For example, initial position 50 with a drag from x 200 to x 120 gives 50 -
        // 80 = -30, which is clamped to 0.
        int newPosition = Math.max(left, initialModel.getPosition() + dx);

        getModel().setPosition(newPosition);
    }

    @Override
    public void dropByMouse(Point startPoint, Point point, TradingLabelsPanModel initialModel, TimeAxisConverter timeAxisConverter,
                            PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider) {
        // The position was already applied during the drag, so the drop only signals completion.
        getModel().updateFinished();
    }

    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider) {
        // Hits only strictly inside the strip: position 100 and width 40 accept x from 101 to 139;
        // y is ignored.
        return x > getModel().getPosition() && x < getModel().getPosition() + getModel().getWidth();
    }

    public boolean isVisible(DrawingSettings drawingSettings) {
        // Shares the hide-all-orders switch with order drawings; null settings mean visible.
        return drawingSettings == null || !drawingSettings.getHideAllOrders();
    }

    public ChartTradingPaintStrategy getChartTradingPaintStrategy() {
        return chartTradingPaintStrategy;
    }
}
