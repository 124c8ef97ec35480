/*
 * Adds an order-creation mode to the indicator input listener. One OrderCreatingMouseListener is
 * built in the constructor and reused. activateOrderCreating gives it the order type, makes it the
 * current delegate and shows its cursor image on the main subgraph painter.
 * setCorrectMouseListener removes that image before the superclass chooses the listener.
 * passivateDrawing calls finish on whichever delegate is current.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartController;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.subgraph.TradingSwingSubgraphController;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class TradingInputListener extends IndicatorsComponentInputListener {

    private final OrderCreatingMouseListener orderCreator;

    public TradingInputListener(
        TradingChartController chartController,
        TimeAxisConverter timeAxisConverter,
        ViewportController viewportController,
        Collection<SwingSubgraphController<?>> subgraphControllers,
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification
    ) {
        super(chartController, timeAxisConverter, viewportController, subgraphControllers);
        final CursorDrawingLabel cursorDrawingLabel = createTradingCursorLabel(chartSpecification);
        // The order creator gets this listener, the controller and the cursor label once; later
        // activations only change its order type.
        orderCreator = new OrderCreatingMouseListener(this, chartController, cursorDrawingLabel);
    }

    public void activateOrderCreating(ChartOrderType orderType) {
        orderCreator.setOrderType(orderType);
        // Replaces the inherited delegate, so passivateDrawing now finishes the order creator
        // rather than the previous delegate.
        delegate = orderCreator;
        setAdditionalDrawable(orderCreator.getCursorImage());
    }

    /**
     * Passivate current state of drawing.
     */
    public void passivateDrawing() {
        // With no delegate set there is nothing to finish, so the call does nothing.
        if (delegate != null) {
            delegate.finish();
        }
    }

    @Override
    public void setCorrectMouseListener() {
        // Clears the order cursor image first, so it does not stay painted after order creation
        // ends.
        setAdditionalDrawable(null);
        super.setCorrectMouseListener();
    }

    private void setAdditionalDrawable(@Nullable Drawable drawable) {
        // The cast requires the main subgraph controller to be a TradingSwingSubgraphController. A
        // null result passes the cast and is skipped below.
        final TradingSwingSubgraphController<?> subgraphController =
            (TradingSwingSubgraphController<?>) getChartController().getMainSubgraphController();
        if (subgraphController != null) {
            subgraphController.getPainter().setAdditionalDrawable(drawable);
        }
    }

    private TradingChartController getChartController() {
        return (TradingChartController) chartController;
    }

    /**
     * Any other specification falls back to DefaultCursorDrawingLabel. A null specification also
     * falls back, because instanceof is false for null.
     */
    private static CursorDrawingLabel createTradingCursorLabel(GuiChartSpecification<?> chartSpecification) {
        if (chartSpecification instanceof TradingChartSpecification) {
            return ((TradingChartSpecification) chartSpecification).createTradingCursorLabel();
        } else {
            return new DefaultCursorDrawingLabel();
        }
    }
}
