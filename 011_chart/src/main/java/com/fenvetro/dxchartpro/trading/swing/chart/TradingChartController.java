/*
 * Turns the base Swing chart controller into a trading chart. It keeps the ChartTradingListener
 * callbacks registered through createTradingAgent, passes trade groups from process into the chart
 * data, and rebuilds trading drawings when that data or the show/hide-orders setting changes. Edit
 * and cancel actions on trading drawings go to every listener, and then the active drawing is
 * passivated. Order creation is driven by two Rx subscriptions on the chart state model; close
 * releases them after telling the listeners to drop this agent.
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
import com.fenvetro.dxchartpro.swing.chart.mouse.DrawingEditingData;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.subgraph.MainSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingPaintersFactory;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingTimeAxis;
import com.fenvetro.dxchartpro.trading.drawing.TradingActionDrawingModel;
import com.fenvetro.dxchartpro.trading.drawing.UpdateEventListener;
import com.fenvetro.dxchartpro.trading.event.TradingChartRuntimeEvent;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.statemodel.TradingChartStateKeys;
import com.fenvetro.dxchartpro.trading.swing.chart.demo.ChartTradingControlsEvent;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingInputListener;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingMouseUtils;
import com.fenvetro.dxchartpro.trading.swing.drawing.TradingSwingDrawingRegiter;
import com.fenvetro.dxchartpro.trading.swing.subgraph.TradingSwingSubgraphController;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;

public class TradingChartController extends ChartController implements TradingChart, ChartTradingAgent,
    UpdateEventListener
{
    private static final Logger log = LoggerFactory.getLogger(TradingChartController.class);

    /**
     * Listeners are kept in registration order, and nothing checks for duplicates, so a listener
     * added twice gets every callback twice.
     */
    private final Collection<ChartTradingListener> listeners = new ArrayList<>();
    /**
     * Set only by createMainSubgraphController; recreateTradings, isHasActiveDrawing and
     * isOperationsOnActiveDrawingEnabled dereference it, so they need that method to have run
     * first.
     */
    private TradingSwingSubgraphController<?> tradingSubgraphController;

    private @NotNull final Subscription orderTypeSubscription;
    private @NotNull final Subscription activateOrderCreatingSubscription;
    /**
     * Holds the last value emitted for ORDER_TYPE_KEY; it stays null until the first emission and
     * is passed on as is when order creating is activated.
     */
    private @Nullable ChartOrderType selectedOrderType;

    public TradingChartController(ChartFactory factory, ChartConfiguration configuration) {
        this(factory, configuration, null);
    }

    public TradingChartController(ChartFactory factory, ChartConfiguration configuration, Integer visualGroup) {
        super(factory, configuration, visualGroup);
        // Any trading data event rebuilds the trading drawings, whatever the event carries.
        getData().setTradingDataListener(event -> recreateTradings());
        configuration.getChartSettings().addModelListener(event -> {
            // Settings events are cast to SubgraphEvent, and only SHOW_ORDERS and HIDE_ORDERS
            // cause a rebuild; every other value falls through to default.
            switch ((SubgraphEvent) event) {
                case SHOW_ORDERS:
                case HIDE_ORDERS:
                    recreateTradings();
                    break;
                default:
                    break;
            }
        });
        orderTypeSubscription = chartModel.observeState(TradingChartStateKeys.ORDER_TYPE_KEY)
            .subscribe(orderType -> selectedOrderType = (ChartOrderType) orderType);
        // The ACTIVATE_ORDER_CREATING action hands the currently selected order type to the input
        // listener, so the order type must be set in the state before the action fires for it to
        // be non-null.
        activateOrderCreatingSubscription =
            chartModel
                .observeActions(ChartTradingControlsEvent.ACTIVATE_ORDER_CREATING)
                .subscribe(event -> getInputListener().activateOrderCreating(selectedOrderType));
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

    // It is a stub.
    public void runtimeModification(ChartRuntimeModificationUpdate update) {
    }

    /**
     * Forwards the edit to every listener first and then passivates the drawing through the
     * trading input listener; both cancel overloads follow the same order.
     */
    public void update(ChartGroupUpdateEvent chartGroupUpdateEvent) {
        listeners.forEach(l -> l.editOrderEntryRequested(chartGroupUpdateEvent));
        getInputListener().passivateDrawing();
    }

    public void cancel(ChartPositionCancelEvent position) {
        listeners.forEach(l -> l.cancelPositionRequested(position));
        getInputListener().passivateDrawing();
    }

    public void cancel(ChartOrderCancelEvent order) {
        listeners.forEach(l -> l.cancelOrderRequested(order));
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

    protected ChartModelFactory<?, ?> getChartModelFactory() {
        return new TradingChartModelFactory();
    }

    @Override
    protected void addRegisters(List<Register<ActivatableDrawing<?>>> registers) {
        super.addRegisters(registers);
        registers.add(new TradingSwingDrawingRegiter(new TradingMouseUtils(this),
            ((TradingChartSpecification) chartSpecification).createChartTradingPainter()));
    }

    /**
     * Builds the trading subgraph controller and also stores it in the field, so
     * getMainSubgraphController returns this same instance.
     */
    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createMainSubgraphController(
        SubgraphModel model, SwingTimeAxis timeAxis, SwingPaintersFactory<?> paintersFactory,
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification
    ) {
        tradingSubgraphController = new TradingSwingSubgraphController<>(
            this, model, timeAxis, paintersFactory,
            chartSpecification, chartConfiguration, (DrawingCreator) drawingfactory,
            waterMarkPaintStrategy
        );

        return tradingSubgraphController;
    }

    @Override
    @NotNull
    protected TradingInputListener createInputListener(SwingTimeAxis timeAxis,
        List<SwingSubgraphController<?>> subgraphControllers)
    {
        // The TradingInputListener built here is the object that getInputListener later casts
        // inputListener back to.
        return new TradingInputListener(this, timeAxis.getConverter(), viewportController, subgraphControllers,
            chartSpecification);
    }

    /**
     * Asks every listener to open an order entry for the given blank; unlike update and cancel, no
     * drawing is passivated here.
     */
    public void requestOrderEntryCreating(OrderEntryBlank orderEntryBlank) {
        listeners.forEach(l -> l.openOrderEntryRequested(orderEntryBlank));
    }

    /**
     * Used for debug logging only: POSITION groups go to positions and every other type goes to
     * orders, so one position and two other groups log two orders and one position, and null
     * groups log two empty lists.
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
    protected boolean isOperationsOnActiveDrawingEnabled() {
        return super.isOperationsOnActiveDrawingEnabled() && !tradingSubgraphController.getPainter().isOrderActive();
    }

    /**
     * Returns the instrument's price increment; for example, 0.25 means order prices move in steps
     * of 0.25.
     */
    public double getOrderPriceStep() {
        return getModel().getData().getInstrument().getPriceIncrements().getPriceIncrement();
    }

    @Override
    public void checkDragAndDropEnd(MouseEvent e) {
        // Skips the base drag-and-drop-end handling when no drawing is being edited or when the
        // edited drawing started as a TradingActionDrawingModel; only other drawings reach super.
        DrawingEditingData<?> data = drawingEditingMouseListener != null
            ? drawingEditingMouseListener.getData()
            : null;
        if (data == null || data.getInitialModel() instanceof TradingActionDrawingModel) {
            return;
        }
        super.checkDragAndDropEnd(e);
    }

    private TradingChartData<?> getData() {
        return (TradingChartData<?>) getModel().getData();
    }

    /**
     * Rebuilds the trading drawings, then passivates the active drawing and runs the base
     * onRecreateDrawings hook, in that order.
     */
    private void recreateTradings() {
        tradingSubgraphController.recreateTradingDrawings();
        passivateActiveDrawing();
        onRecreateDrawings();
    }

    /**
     * Works only because createInputListener builds a TradingInputListener.
     */
    private TradingInputListener getInputListener() {
        return (TradingInputListener) inputListener;
    }
}
