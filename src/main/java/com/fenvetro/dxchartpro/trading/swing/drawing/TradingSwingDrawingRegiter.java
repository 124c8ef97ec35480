/*
 * Registers a creator per drawing type on a DrawingRegister: price levels plus the four trading
 * types. The trading creators build the same drawing and painter pairs as the trading drawing
 * factory. The lambdas read the strategy field and the mouse utilities each time a drawing is
 * created. Each lambda casts its model to the class for its type, so a model of another class
 * passed under that type throws ClassCastException.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.register.DrawingRegister;
import com.fenvetro.dxchartpro.drawing.register.Register;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingPriceLevel;
import com.fenvetro.dxchartpro.trading.drawing.CollapsedTradingsModel;
import com.fenvetro.dxchartpro.trading.drawing.OrderModel;
import com.fenvetro.dxchartpro.trading.drawing.PositionModel;
import com.fenvetro.dxchartpro.trading.drawing.TradingLabelsPanModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.CollapsedTradingsPainter;
import com.fenvetro.dxchartpro.trading.drawing.impl.TradingActionPainter;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingMouseUtils;

public class TradingSwingDrawingRegiter implements Register<ActivatableDrawing<?>> {
    private final TradingMouseUtils tradingMouseUtils;
    private ChartTradingPaintStrategy chartTradingPaintStrategy;

    public TradingSwingDrawingRegiter(TradingMouseUtils tradingMouseUtils,
        ChartTradingPaintStrategy chartTradingPaintStrategy)
    {
        this.tradingMouseUtils = tradingMouseUtils;
        this.chartTradingPaintStrategy = chartTradingPaintStrategy;
    }

    public void registerDrawings(DrawingRegister<ActivatableDrawing<?>> drawingRegister) {
        // Price levels need neither the paint strategy nor the mouse utilities.
        drawingRegister.registerDrawingType(PriceLevelModel.DRAWING_TYPE, model -> new SwingPriceLevel((PriceLevelModel) model));
        drawingRegister.registerDrawingType(TradingLabelsPanModel.DRAWING_TYPE,
            model -> new TradingSwingLabelsPan((TradingLabelsPanModel) model, chartTradingPaintStrategy));

        // Every call builds a fresh painter. Orders and positions differ only in the model cast
        // and share the drawing and painter classes.
        drawingRegister.registerDrawingType(OrderModel.DRAWING_TYPE,
            model -> new ModifiableTradingSwingDrawing<>(new TradingActionPainter<>((OrderModel) model, chartTradingPaintStrategy), tradingMouseUtils));
        drawingRegister.registerDrawingType(PositionModel.DRAWING_TYPE,
            model -> new ModifiableTradingSwingDrawing<>(new TradingActionPainter<>((PositionModel) model, chartTradingPaintStrategy), tradingMouseUtils));
        drawingRegister.registerDrawingType(CollapsedTradingsModel.DRAWING_TYPE,
            model -> new TradingSwingDrawing<>(new CollapsedTradingsPainter((CollapsedTradingsModel) model, chartTradingPaintStrategy)));
    }
}
