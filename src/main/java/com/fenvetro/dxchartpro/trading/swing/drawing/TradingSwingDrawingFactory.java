/*
 * Builds the Swing drawing for each of four trading model types by checking the model's class.
 * Each model is paired with a painter that uses the factory's current paint strategy. Orders and
 * positions get modifiable drawings that share the mouse utilities. Collapsed tradings get the
 * plain trading drawing, and the labels model gets the pan. getDrawingTypes lists the same four
 * types, and one marker painter serves every caller.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.common.DrawingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.DefaultDrawingMarkerPainter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.trading.drawing.CollapsedTradingsModel;
import com.fenvetro.dxchartpro.trading.drawing.OrderModel;
import com.fenvetro.dxchartpro.trading.drawing.PositionModel;
import com.fenvetro.dxchartpro.trading.drawing.TradingLabelsPanModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.CollapsedTradingsPainter;
import com.fenvetro.dxchartpro.trading.drawing.impl.DefaultChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.trading.drawing.impl.TradingActionPainter;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingMouseUtils;

import java.util.Collection;
import java.util.List;

public class TradingSwingDrawingFactory implements DrawingsFactory<ActivatableDrawing<?>> {
    /**
     * A single instance, returned by every call to getDrawingMarkerPainter.
     */
    private final DefaultDrawingMarkerPainter drawingMarkerPainter = new DefaultDrawingMarkerPainter();

    /**
     * Starts as the default strategy. The setter only affects drawings created after it is called,
     * because each drawing gets the strategy when it is built.
     */
    private ChartTradingPaintStrategy chartTradingPaintStrategy = new DefaultChartTradingPaintStrategy();
    private final TradingMouseUtils tradingMouseUtils;

    public TradingSwingDrawingFactory(TradingMouseUtils tradingMouseUtils) {
        this.tradingMouseUtils = tradingMouseUtils;
    }

    public void setChartTradingPaintStrategy(ChartTradingPaintStrategy chartTradingPaintStrategy) {
        this.chartTradingPaintStrategy = chartTradingPaintStrategy;
    }

    @Override
    public ActivatableDrawing<?> createDrawing(DrawingModel model) {
        if (model instanceof TradingLabelsPanModel) {
            return new TradingSwingLabelsPan((TradingLabelsPanModel) model, chartTradingPaintStrategy);
        } else if (model instanceof OrderModel) {
            return new ModifiableTradingSwingDrawing<>(new TradingActionPainter<>((OrderModel) model, chartTradingPaintStrategy), tradingMouseUtils);
        } else if (model instanceof PositionModel) {
            return new ModifiableTradingSwingDrawing<>(new TradingActionPainter<>((PositionModel) model, chartTradingPaintStrategy), tradingMouseUtils);
        } else if (model instanceof CollapsedTradingsModel) {
            return new TradingSwingDrawing<>(new CollapsedTradingsPainter((CollapsedTradingsModel) model, chartTradingPaintStrategy));
        } else {
            // Any other model fails here, including null, because instanceof is false for null.
            throw new IllegalArgumentException("Unexpected drawing model type " + model);
        }
    }

    @Override
    public Collection<DrawingType> getDrawingTypes() {
        // The list is immutable and must name the same types that createDrawing accepts, or listed
        // types would throw there.
        return List.of(TradingLabelsPanModel.DRAWING_TYPE, OrderModel.DRAWING_TYPE, PositionModel.DRAWING_TYPE, CollapsedTradingsModel.DRAWING_TYPE);
    }

    public DrawingMarkerPainter getDrawingMarkerPainter() {
        return drawingMarkerPainter;
    }
}
