/*
 * Adds trading to the base Swing chart controller. Trade groups handed to process are stored in
 * the chart's trading data, and trading drawings on the main subgraph are rebuilt when that data
 * changes or when orders are shown or hidden. Edits and cancellations made on the chart go to
 * every registered trading listener, and then the input listener's active drawing is passivated.
 * The protected hooks supply the trading model factory, drawing register, main subgraph controller
 * and input listener; recreateTradings uses the subgraph controller stored by
 * createMainSubgraphController. An Rx subscription links the selected order type to activation
 * actions and is released in close.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;

public class TradingChartController extends ChartController implements TradingChart, ChartTradingAgent, UpdateEventListener {

    private static final Logger log = LoggerFactory.getLogger(TradingChartController.class);

    /**
     * Filled by createTradingAgent without filtering duplicates, so a listener added twice is
     * notified twice; it is emptied in close.
     */
    private final Collection<ChartTradingListener> listeners = new ArrayList<>();

    /**
     * Assigned only in createMainSubgraphController and null before that, so recreateTradings
     * throws NullPointerException if called first.
     */
    private TradingSwingSubgraphController<?> tradingSubgraphController;

    /**
     * Assigned once in the constructor and unsubscribed in close.
     */
    @NotNull
    private final Subscription activateOrderCreatingSubscription;

    public TradingChartController(ChartFactory factory, ChartConfiguration configuration) {
        super(factory, configuration);

        // Any trading data event rebuilds the trading drawings; the event's contents are not read.
        getData().setTradingDataListener(event -> {
            recreateTradings();
        });

        // The cast assumes every settings event is a SubgraphEvent, or a ClassCastException is
        // thrown; only SHOW_ORDERS and HIDE_ORDERS trigger a rebuild.
        configuration.getChartSettings().addModelListener(event -> {
            switch ((SubgraphEvent) event) {
                case SHOW_ORDERS:
                case HIDE_ORDERS:
                    recreateTradings();
                    break;
                default:
                    break;
            }
        });

        // while an order type is selected, each activation action re-emits it to start order creating
        activateOrderCreatingSubscription = chartModel.observeState(TradingChartStateKeys.ORDER_TYPE_KEY)
                .switchMap(state -> {
                    // switchMap drops the previous action stream whenever the order type changes,
                    // so an activation always carries the latest type. A null type maps to
                    // never(), which ignores activations until a type is chosen again.
                    ChartOrderType orderType = (ChartOrderType) state;
                    return orderType == null ? Observable.never() : chartModel.observeActions(ChartTradingControlsEvent.ACTIVATE_ORDER_CREATING)
                            .map(event -> orderType);
                })
                .subscribe(state -> getInputListener().activateOrderCreating((ChartOrderType) state));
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
     * Listeners are notified in insertion order before the drawing is passivated.
     */
    public void update(ChartGroupUpdateEvent chartGroupUpdateEvent) {
        listeners.forEach(l -> l.editOrderEntryRequested(chartGroupUpdateEvent));
        getInputListener().passivateDrawing();
    }

    /**
     * Follows the same order as update: notify the listeners, then passivate the drawing.
     */
    public void cancel(ChartPositionCancelEvent position) {
        listeners.forEach(l -> l.cancelPositionRequested(position));
        getInputListener().passivateDrawing();
    }

    public void cancel(ChartOrderCancelEvent order) {
        listeners.forEach(l -> l.cancelOrderRequested(order));
        getInputListener().passivateDrawing();
    }

    /**
     * Logs the groups split by type, then replaces the groups in the chart's trading data.
     */
    @Override
    public void process(Collection<ChartTradeGroup> groups) {
        trace(groups);
        getData().setGroups(groups);
    }

    public void resetGroups() {
        getData().resetGroups();
    }

    /**
     * Listeners are cleared before the base close, and the order-type subscription is released
     * after it.
     */
    @Override
    public void close() {
        this.listeners.clear();

        super.close();
        unsubscribe(activateOrderCreatingSubscription);
    }

    /**
     * Supplies a model whose data is TradingChartData, which the cast in getData depends on.
     */
    protected ChartModelFactory getChartModelFactory() {
        return new TradingChartModelFactory();
    }

    @Override
    protected void addRegisters(List<Register<ActivatableDrawing<?>>> registers) {
        super.addRegisters(registers);
        // Assumes the chart specification is a TradingChartSpecification; any other specification
        // throws ClassCastException here.
        registers.add(new TradingSwingDrawingRegiter(new TradingMouseUtils(this),
                ((TradingChartSpecification<? extends ChartControlsContainer>) chartSpecification).createChartTradingPainter()));
    }

    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createMainSubgraphController(final SubgraphModel model,
                                                                                                                              final SwingTimeAxis timeAxis,
                                                                                                                              final SwingPaintersFactory<?> paintersFactory,
                                                                                                                              final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        // Keeps the created controller for recreateTradings and getMainSubgraphController. The
        // drawing factory is cast to DrawingCreator.
        tradingSubgraphController = new TradingSwingSubgraphController<>(this, model, timeAxis, paintersFactory,
                chartSpecification, chartConfiguration, (DrawingCreator) drawingfactory, waterMarkPaintStrategy);
        return tradingSubgraphController;
    }

    @NotNull
    @Override
    protected TradingInputListener createInputListener(final SwingTimeAxis timeAxis,
                                                       final List<SwingSubgraphController<?>> subgraphControllers) {
        // Returns a TradingInputListener, which the cast in getInputListener relies on.
        return new TradingInputListener(this, timeAxis.getConverter(), viewportController, subgraphControllers, chartSpecification);
    }

    /**
     * Sends the blank to every registered listener, with no passivation afterwards.
     */
    public void requestOrderEntryCreating(OrderEntryBlank orderEntryBlank) {
        listeners.forEach(l -> l.openOrderEntryRequested(orderEntryBlank));
    }

    /**
     * Any type other than POSITION is logged as an order. Null input logs two empty lists.
     */
    private static void trace(Iterable<ChartTradeGroup> groups) {
        Collection<ChartTradeGroup> positions = new ArrayList<>();
        Collection<ChartTradeGroup> orders = new ArrayList<>();
        if (groups != null) groups.forEach(chartTradeGroup -> {
            if (chartTradeGroup.getType() == ChartTradeGroupType.POSITION) positions.add(chartTradeGroup);
            else orders.add(chartTradeGroup);
        });
        log.debug("\n\nChart groups have been received:\nOrders:\n {}", orders);
        log.debug("\nPositions:\n {}", positions);
    }

    private TradingChartData<?> getData() {
        return (TradingChartData<?>) getModel().getData();
    }

    private void recreateTradings() {
        tradingSubgraphController.recreateTradingDrawings();
    }

    private TradingInputListener getInputListener() {
        return (TradingInputListener) inputListener;
    }

}
