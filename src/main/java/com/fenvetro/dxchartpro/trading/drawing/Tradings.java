package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingType;
import com.fenvetro.dxchartpro.base.BaseDrawings;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.trading.drawing.modification.UpdateEventFactory;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.utils.GuiSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class Tradings<D extends Drawing<?>, C extends DrawingsController> extends BaseDrawings<D, C> {

    protected final UpdateEventListener updateEventListener;
    protected final TradingChartData<?> chartData;

    private final TradingLabelsPanModel tradingLabelModel;
    private final D tradingLabelPane;
    private final ChartSettings chartSettings;

    public Tradings(DrawingCreator<D> factory, TradingChartData<?> chartData,
        UpdateEventListener updateEventListener, ChartSettings chartSettings) {
        super(factory);
        this.chartData = chartData;
        this.updateEventListener = updateEventListener;
        this.chartSettings = chartSettings;
        this.tradingLabelModel = new TradingLabelsPanModel(chartSettings);
        this.tradingLabelPane = factory.createDrawing(tradingLabelModel);
        // For PIXEL_WIDTH events the bar index field carries the chart width in pixels.
        chartData.addModelListener(event -> {
            if (event.getType() == ChartRuntimeEvent.Type.PIXEL_WIDTH) {
                tradingLabelModel.setAreaWidth(event.getBarIndex());
            }
        });
    }

    @Override
    public void setOwnerAndListener(C owner, ModelListener<DrawingEvent> listener) {
        super.setOwnerAndListener(owner, listener);

        // The label panel is not among the recreated drawings, so it needs the owner listener
        // added separately.
        tradingLabelModel.addModelListener(listener);
    }

    public D getTradingLabelPane() {
        return tradingLabelPane;
    }

    @Override
    protected void internalRecreateDrawings() {
        clearDrawings();

        // Hiding all orders leaves the drawing list empty, including positions.
        if (tradingLabelModel == null || chartSettings != null && chartSettings.getHideAllOrders()) {
            return;
        }

        ChartInstrument instrument = chartData.getInstrument();
        if (instrument == null) {
            return;
        }

        getModels().stream()
            .map(tradingDrawingModel -> factory.createDrawing(tradingDrawingModel))
            .forEach(drawing -> {
                drawing.getModel().addModelListener(drawingListener);
                drawings.add(drawing);
            });
    }

    public void removeDrawings(List<D> drawings) {
        // The drawings are built from the masters, so their tradings are removed there before the
        // recreate.
        List<AbstractTradingAction> masters = chartData.getMasters();
        if (masters != null) {
            List<? extends TradingDrawingModel<? extends AbstractTradingAction>> models = drawings.stream()
                .map(drawing -> (TradingDrawingModel<? extends AbstractTradingAction>) drawing.getModel())
                .collect(Collectors.toList());
            models.stream().forEach(model -> model.removeModelListener(drawingListener));
            masters.removeAll(models.stream().map(TradingDrawingModel::getTrading).collect(Collectors.toList()));
        }
        recreateDrawings();
    }

    private List<TradingDrawingModel<? extends AbstractTradingAction>> getModels() {
        List<AbstractTradingAction> actions = chartData.getMasters();
        if (tradingLabelModel == null) {
            return Collections.emptyList();
        }
        // Every call makes fresh models and fresh listeners, each with its own debounce subject.
        List<TradingDrawingModel<? extends AbstractTradingAction>> models =
            actions.stream().map(action -> TradingActionModelFactory.create(action, tradingLabelModel))
                .collect(Collectors.toList());

        models.stream()
            .filter(model -> model instanceof TradingActionDrawingModel)
            .map(model -> (TradingActionDrawingModel)model)
            .forEach(model -> model.setUpdateTradingListener(new TradingActionDrawingModel.UpdateTradingActionListener() {

                // Serialized so onNext may be called from any thread.
                private final Subject priceChangeObservable = new SerializedSubject(PublishSubject.create());
                {
                    /** The changing price of order is synced with external models within some interval **/
                    priceChangeObservable
                        .debounce(1, TimeUnit.SECONDS)
                        .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER_RX1)
                        .subscribe(
                            order -> updateEventListener.update(
                                UpdateEventFactory.createUpdateEvent(((ChartTradingAction)order).getTradeGroup())
                            ),
                            error -> ((Throwable)error).printStackTrace()
                        );
                }

                @Override
                public void update(ChartTradeGroup group) {
                    updateEventListener.update(UpdateEventFactory.createUpdateEvent(group));
                }

                @Override
                public void cancel(ChartTradingAction action) {
                    if (action.getTradingType() == ChartTradingType.POSITION) {
                        updateEventListener.cancel(UpdateEventFactory.createCancelEvent((ChartPosition)action));
                    } else if (action.getTradingType() == ChartTradingType.ORDER) {
                        updateEventListener.cancel(UpdateEventFactory.createCancelEvent((ChartOrder)action));
                    }
                }

                @Override
                public void up(ChartTradingAction order) {
                    priceChangeObservable.onNext(order);
                }

                @Override
                public void down(ChartTradingAction order) {
                    priceChangeObservable.onNext(order);
                }
            }));

        return models;
    }
}
