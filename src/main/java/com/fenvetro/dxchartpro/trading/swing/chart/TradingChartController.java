/*
 * Swing chart controller that adds trading overlays to the base chart. It stores trade groups from
 * process in the chart's trading data, rebuilds trading drawings when that data reports an event
 * or orders are shown or hidden, and forwards edits, cancels and order-entry requests to
 * registered ChartTradingListener instances. The trading subgraph controller comes from the
 * createMainSubgraphController hook and is kept for later checks. Two Rx subscriptions track the
 * selected order type and start order creation on the activate action. close notifies and clears
 * the listeners before unsubscribing.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.integration.ChartRuntimeModificationUpdate;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingAgent;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingListener;
import com.fenvetro.dxchartpro.api.trading.integration.OrderEntryBlank;
import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.drawing.register.Register;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.statemodel.ChartActionEvent;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.ChartFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartModelFactory;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.subgraph.MainSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingPaintersFactory;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingTimeAxis;
import com.fenvetro.dxchartpro.trading.drawing.UpdateEventListener;
import com.fenvetro.dxchartpro.trading.event.TradingChartRuntimeEvent;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.statemodel.TradingChartStateKeys;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.ChartTradingControlsEvent;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingInputListener;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingMouseUtils;
import com.fenvetro.dxchartpro.trading.swing.drawing.TradingSwingDrawingRegiter;
import com.fenvetro.dxchartpro.trading.swing.subgraph.TradingSwingSubgraphController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;

public class TradingChartController extends ChartController implements TradingChart, ChartTradingAgent, UpdateEventListener {
    private final static Logger log = LoggerFactory.getLogger(TradingChartController.class);

    /**
     * Filled by createTradingAgent with no duplicate check, so a listener added twice is notified
     * twice; on close each entry is asked to remove this agent.
     */
    private final Collection<ChartTradingListener> listeners = new ArrayList<>();
    /**
     * Null until createMainSubgraphController assigns it, yet recreateTradings, isHasActiveDrawing
     * and the duplicate and remove checks all dereference it.
     */
    private TradingSwingSubgraphController<?> tradingSubgraphController;
    @NotNull
    private final Subscription orderTypeSubscription;
    @NotNull
    private final Subscription activateOrderCreatingSubscription;
    /**
     * Last value published under ORDER_TYPE_KEY, and null until the state emits; it is handed to
     * activateOrderCreating unchecked.
     */
    @Nullable
    private ChartOrderType selectedOrderType;

    public TradingChartController(ChartFactory factory, ChartConfiguration configuration) {
        this(factory, configuration, null);
    }

    public TradingChartController(ChartFactory factory, ChartConfiguration configuration, Integer visualGroup) {
        super(factory, configuration, visualGroup);
        // Any trading runtime event, whatever its content, triggers a full rebuild of the trading
        // drawings.
        getData().setTradingDataListener((TradingChartRuntimeEvent event) -> recreateTradings());
        // Only SHOW_ORDERS and HIDE_ORDERS rebuild trading drawings; every other settings event is
        // ignored here.
        configuration.getChartSettings().addModelListener((SubgraphEvent event) -> {
            switch (event) {
                case SHOW_ORDERS:
                case HIDE_ORDERS:
                    recreateTradings();
                    break;
                default:
                    break;
            }
        });
        // Caches the latest order type so the action handler below can read it synchronously
        // instead of querying the state.
        orderTypeSubscription = chartModel.observeState(TradingChartStateKeys.ORDER_TYPE_KEY).subscribe(orderType -> {
            selectedOrderType = orderType;
        });
        // Each ACTIVATE_ORDER_CREATING action starts order creation with whatever type was cached
        // last, which may still be null.
        activateOrderCreatingSubscription = chartModel.observeActions(ChartTradingControlsEvent.ACTIVATE_ORDER_CREATING)
                .subscribe((ChartActionEvent event) -> {
                    getInputListener().activateOrderCreating(selectedOrderType);
                });
    }

    @Override
    public TradingSwingSubgraphController<?> getMainSubgraphController() {
        return tradingSubgraphController;
    }

    @Override
    public ChartTradingAgent createTradingAgent(ChartTradingListener listener) {
        listeners.add(listener);
        return this;
    }

    public void runtimeModification(ChartRuntimeModificationUpdate update) {

    }

    /**
     * Nothing in the chart data changes here: the edit is only forwarded to every listener, and
     * then the active drawing is passivated.
     */
    public void update(ChartGroupUpdateEvent chartGroupUpdateEvent) {
        listeners.forEach(l -> l.editOrderEntryRequested(chartGroupUpdateEvent));
        getInputListener().passivateDrawing();
    }

    /**
     * Position and order cancels follow the same pattern: forward to all listeners, then passivate
     * the drawing.
     */
    public void cancel(ChartPositionCancelEvent event) {
        listeners.forEach(l -> l.cancelPositionRequested(event));
        getInputListener().passivateDrawing();
    }

    public void cancel(ChartOrderCancelEvent event) {
        listeners.forEach(l -> l.cancelOrderRequested(event));
        getInputListener().passivateDrawing();
    }

    @Override
    public void process(Collection<ChartTradeGroup> groups) {
        trace(groups);
        getData().setGroups(groups);
    }

    @Override
    public void resetGroups() {
        getData().resetGroups();
    }

    @Override
    public void close() {
        listeners.forEach(listener -> listener.removeTradingAgent(this));
        listeners.clear();
        super.close();
        unsubscribe(orderTypeSubscription);
        unsubscribe(activateOrderCreatingSubscription);
    }

    @Override
    public boolean isHasActiveDrawing() {
        return super.isHasActiveDrawing() && !tradingSubgraphController.getPainter().isLabelPanActive();
    }

    /**
     * Makes the model's data a TradingChartData, which is what the cast in getData relies on.
     */
    protected ChartModelFactory<?, ?> getChartModelFactory() {
        return new TradingChartModelFactory();
    }

    @Override
    protected void addRegisters(List<Register<ActivatableDrawing<?>>> registers) {
        super.addRegisters(registers);
        registers.add(new TradingSwingDrawingRegiter(new TradingMouseUtils(this),
                ((TradingChartSpecification)chartSpecification).createChartTradingPainter()));
    }

    /**
     * Builds the trading subgraph controller and keeps it in a field so that the trading-specific
     * calls in this class can reach it.
     */
    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createMainSubgraphController(
            SubgraphModel model, SwingTimeAxis timeAxis, SwingPaintersFactory<?> paintersFactory,
            GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        tradingSubgraphController = new TradingSwingSubgraphController<>(this, model, timeAxis, paintersFactory,
                chartSpecification, chartConfiguration, (DrawingCreator) drawingfactory, waterMarkPaintStrategy);
        return tradingSubgraphController;
    }

    @NotNull
    @Override
    protected TradingInputListener createInputListener(SwingTimeAxis timeAxis,
            List<SwingSubgraphController<?>> subgraphControllers) {
        return new TradingInputListener(this, timeAxis.getConverter(), viewportController, subgraphControllers,
                chartSpecification);
    }

    public void requestOrderEntryCreating(OrderEntryBlank orderEntryBlank) {
        listeners.forEach(l -> l.openOrderEntryRequested(orderEntryBlank));
    }

    /**
     * Splits the groups only for debug output. Each POSITION group goes to positions and every
     * other type to orders, so one position plus two order groups logs an orders list of two and a
     * positions list of one. A null input logs two empty lists, and the lists are built even when
     * debug logging is off.
     */
    private static void trace(Iterable<ChartTradeGroup> groups) {
        Collection<ChartTradeGroup> positions = new ArrayList<>();
        Collection<ChartTradeGroup> orders = new ArrayList<>();
        if (groups != null) {
            groups.forEach(chartTradeGroup -> {
                if (chartTradeGroup.getType() == ChartTradeGroupType.POSITION) {
                    positions.add(chartTradeGroup);
                } else {
                    orders.add(chartTradeGroup);
                }
            });
        }
        log.debug("\n\nChart groups have been received:\nOrders:\n {}", orders);
        log.debug("\nPositions:\n {}", positions);
    }

    @Override
    protected boolean isDuplicateActiveDrawingEnabled() {
        return super.isDuplicateActiveDrawingEnabled() &&
                !tradingSubgraphController.getPainter().isOrderActive();
    }

    @Override
    protected boolean isRemoveActiveDrawingEnabled() {
        return super.isRemoveActiveDrawingEnabled() &&
                !tradingSubgraphController.getPainter().isOrderActive();
    }

    private TradingChartData<?> getData() {
        return (TradingChartData<?>) getModel().getData();
    }

    /**
     * Rebuilds the trading drawings first, then passivates any active drawing, then signals
     * onRecreateDrawings.
     */
    private void recreateTradings(){
        tradingSubgraphController.recreateTradingDrawings();
        passivateActiveDrawing();
        onRecreateDrawings();
    }

    private TradingInputListener getInputListener() {
        return (TradingInputListener) inputListener;
    }
}
