/*
 * Painter of the pane that trading labels sit in. It draws the pane from the model's position and
 * width down the full canvas height, gives no description, and treats every pane painter as equal
 * in ordering.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.trading.drawing.TradingLabelsPanModel;

/**
 * Paints the trading labels pane, over the whole height, at the model's position and width.
 */
public class TradingLabelsPanPainter extends CommonDrawingPainter<TradingLabelsPanModel, TradingLabelsPanPainter> {

    private final ChartTradingPaintStrategy tradingPainter;

    public TradingLabelsPanPainter(TradingLabelsPanModel model, ChartTradingPaintStrategy tradingPainter) {
        super(model, 0);
        this.tradingPainter = tradingPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // The height is read from the canvas on each paint, so the pane always spans the current
        // canvas; the last argument is always false here.
        tradingPainter.drawTradingLabelsPan(g, getModel().getPosition(), getModel().getWidth(), g.getHeight(), false);
    }

    @Override
    public String getDescription(boolean withIcon, PriceFormatter priceFormatter, String suffix) {
        return "";
    }

    @Override
    public int compareTo(TradingLabelsPanPainter o) {
        // Every pane painter compares equal to every other, so a stable sort keeps them in their
        // existing order.
        return 0;
    }
}
