/*
 * Builds and runs one Swing chart. The constructor creates the chart model, view, controls,
 * subgraph controllers and drawing registry, then wires them to a reactive state model.
 * Instrument, time frame, price type, session, corporate-event flags, range or tick amount and
 * chart type are combined into a live candle stream plus an indicator engine. That engine is
 * published through a BehaviorSubject, and each indicator data stream switches on it.
 * Configuration, settings and data listeners rebuild subgraphs, cursors, drawings and scrollbars
 * and pass scroll and zoom on to indicators, while context menus, shortcut actions and the
 * indicators popup act on the same shared controllers until close tears everything down.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.base.ControllersList;
import com.fenvetro.dxchartpro.base.ControllersListOwner;
import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.chart.SubgraphsLayoutController;
import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.ParallelSource;
import com.fenvetro.dxchartpro.drawing.ParallelTarget;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.register.DrawingManager;
import com.fenvetro.dxchartpro.drawing.register.Register;
import com.fenvetro.dxchartpro.dxfeed.CandleLoader;
import com.fenvetro.dxchartpro.dxfeed.events.HistoricCorporateEventConstants;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorEngineNotification;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.InstrumentIndicators;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ActionsGroup;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartContextMenuMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartInstrumentType;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.ExternalDrawingListener;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.statemodel.ChartActionEvent;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.SubgraphController;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.actions.UIAction;
import com.fenvetro.dxchartpro.swing.chart.actions.UIActionsManager;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActionType;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorsPanelController;
import com.fenvetro.dxchartpro.swing.chart.mouse.DrawingEditingMouseListener;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingData;
import com.fenvetro.dxchartpro.swing.drawing.Cursors;
import com.fenvetro.dxchartpro.swing.drawing.DrawingInfo;
import com.fenvetro.dxchartpro.swing.drawing.DrawingModelFactory;
import com.fenvetro.dxchartpro.swing.drawing.DrawingsInfo;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingManager;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingRegister;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.MainSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingPaintersFactory;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingTimeAxis;
import com.fenvetro.dxchartpro.swing.ui.ChartPopup;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.fenvetro.dxchartpro.swing.ui.popup.PopupUtils;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.util.ComponentUtils;
import com.fenvetro.dxchartpro.utils.GuiSchedulers;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.candle.CandleType;
import com.dxfeed.glossary.PriceIncrements;
import com.google.common.base.Strings;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * Controller in MVC pattern. Contains all events processing logic and controls all model.
 */
public class ChartController implements Chart, SwingDrawingsController {

    private static final Logger log = LoggerFactory.getLogger(ChartController.class);
    private static final StylesParser STYLES = StylesParser.instantiate();

    private static final int MAX_CHARACTERS_IN_MENU = 60;
    public static final Icon ICON = new ImageIcon(TuningButton.class.getResource("icon_settings.png"));
    /**
     * Command strings under which registerAPIActions registers the four visibility toggles.
     * executeAction and the shortcut lookups use these same strings to find the actions.
     */
    private static final String CMD_TOGGLE_DRAWINGS_VISIBILITY = "ToggleDrawingsVisibility";
    private static final String CMD_TOGGLE_INDICATORS_VISIBILITY = "ToggleIndicatorsVisibility";
    private static final String CMD_TOGGLE_INDICATORS_DESCR_VISIBILITY = "ToggleIndicatorsDescriptionVisibility";
    private static final String CMD_TOGGLE_ORDERS_VISIBILITY = "ToggleOrdersVisibility";

    /**
     * Drawing registers collected by addRegisters. At construction, every drawing they declare is
     * registered into drawingfactory before default drawing models and painters need them.
     */
    private final List<Register<ActivatableDrawing<?>>> registers = new ArrayList<>();
    /**
     * Reference count per subscription id. addIndicatorSubscription builds one stream per id and
     * counts repeated adds. removeIndicatorSubscription disposes the stream only when the count
     * drops from 1, so an id without an entry has no live stream.
     */
    private final Map<UUID, Integer> indicatorSubscriptionsCount = new HashMap<>();
    private final DefaultStates defaultStates = new DefaultStates();
    /**
     * Indicator engine of the current instrument, empty while no candle stream is live. As a
     * BehaviorSubject it hands its current value to each new indicator stream at once.
     * setInstrumentIndicators publishes every replacement here.
     */
    private final BehaviorSubject<Optional<InstrumentIndicators>> instrumentIndicators =
            BehaviorSubject.createDefault(Optional.empty());
    /**
     * Shared by every subgraph controller and by the painters factory. Drawings from all registers
     * are registered into it, including the registers passed to createExternalDrawingAgent.
     */
    protected final DrawingManager<ActivatableDrawing<?>> drawingfactory = new SwingDrawingManager();
    private final DrawingModelFactory drawingModelFactory;
    private final Indicators indicators;
    private final SubgraphsLayoutController subgraphsLayoutController;
    private final IndicatorsController indicatorsController;
    private final SwingDrawings globalDrawings;
    private final ChartDrawingBuffer chartDrawingBuffer;
    private final ChartAlertController chartAlertController;
    private final ChartInstrumentService chartInstrumentService;
    protected final ViewportController viewportController;
    /**
     * One controller per subgraph model of the configuration. It is rebuilt through
     * recreateControllers at construction and on every SUBGRAPHS_LAYOUT event.
     */
    protected final ControllersList<SubgraphModel, SwingSubgraphController<?>> subgraphs;
    protected final IndicatorsComponentInputListener inputListener;
    protected final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    protected final ChartConfiguration chartConfiguration;
    protected final ChartStateModel chartModel;

    /**
     * Assigned in initControls during construction. getModel delegates to this panel, so any model
     * access before that step would find no view.
     */
    private ChartPanel<? extends ChartControlsContainer> view;
    private ChartControlsContainer controls;
    /**
     * Replaced each time the main subgraph's controller is recreated. The data box fold state is
     * carried from the old instance to the new one.
     */
    private MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> mainSubgraphController;

    private final Subscription chartControlsSubscription;
    private final Subscription chartParamsSubscription;
    private final Subscription zoomSubscription;
    private final Subscription crosshairModeSubscription;
    private final Subscription drawingModesubscription;
    private final Subscription removeAllIndicatorsSubscription;
    private final Subscription removeAllDrawingsSubscription;

    private final DXFeed feed;
    /**
     * Together with currentFromTime, this is the key of the live candle stream. updateSubscription
     * skips resubscribing when both match, and closeCandleSubscription nulls both.
     */
    private CandleSymbol currentSymbol;
    private Instant currentFromTime;
    /**
     * Disposable of the live candle stream. A null or disposed value means no candles are flowing,
     * which clearSubscription and closeCandleSubscription check before doing any work.
     */
    private Disposable candleSubscription;
    protected WaterMarkPaintStrategy waterMarkPaintStrategy;
    private boolean hasActiveDrawing;
    private DrawingEditingMouseListener drawingEditingMouseListener;
    private CandleLoader<CandleSymbol, Candle> candleLoader;
    private final UIActionsManager actionsManager = new UIActionsManager();
    private final ShortcutsManager shortcutsManager;
    /**
     * Read once at construction from the host specification. It is used to format drawing
     * descriptions in the context menus.
     */
    private final String dateTimePattern =
            HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern();
    private ChartActionEventObserver indicatorsPanelObserver;
    private ChartContextMenuFactory menuFactory;

    /**
     * Shared by all chart controllers and keyed by visual group index. They hold the panel
     * currently highlighted in each group and the border it had before highlighting, so activate
     * can restore that border when another chart of the group takes over.
     */
    protected static final Map<Integer, ChartPanel<?>> ACTIVE_PANELS = new HashMap<>();
    protected static final Map<Integer, Border> STORED_BORDERS = new HashMap<>();

    /**
     * Null when the chart belongs to no visual group; activate then returns without doing
     * anything.
     */
    private final Integer visualGroupIndex;
    /**
     * Activation listeners kept per chart in one shared map. activate notifies the listeners of
     * every chart in the same group, and close drops this chart's entry.
     */
    protected static final Map<Chart, Collection<ChartActivationListener>> ACTIVATION_LISTENERS = new HashMap<>();
    /**
     * Live indicator data stream per subscription id, added and removed in step with
     * indicatorSubscriptionsCount.
     */
    private final Map<UUID, Disposable> indicatorSubscriptionMap = new HashMap<>();

    /**
     * Builds a chart that belongs to no visual group.
     */
    public ChartController(ChartFactory factory, ChartConfiguration configuration) {
        this(factory, configuration, null);
    }

    /**
     * Order matters here. The state model gets its internal properties before anything observes
     * it, and initControls creates the view that getModel relies on. Subgraphs are built only
     * after drawings are registered and the view exists. Reactive subscriptions to state keys come
     * last, so their first emissions find the controllers, panel and listeners in place.
     */
    public ChartController(ChartFactory factory, ChartConfiguration configuration, Integer visualGroupIndex) {
        chartConfiguration = configuration;
        subgraphsLayoutController = new SubgraphsLayoutController(configuration);
        indicatorsController = new IndicatorsController(configuration);
        this.feed = factory.getFeed();
        this.candleLoader = factory.getCandleLoader();
        this.chartInstrumentService = factory.getChartInstrumentService();
        this.chartSpecification = factory.getChartSpecification();
        this.shortcutsManager = new ShortcutsManager(actionsManager, chartConfiguration);
        this.visualGroupIndex = visualGroupIndex;

        // The chart model comes from an overridable factory, so a subclass can supply another one;
        // the viewport controller then works on that model's data.
        ChartModel<ChartData<Component>, Component> model = getChartModelFactory().createChartModel(chartSpecification, configuration);
        viewportController = new ViewportController(model.getData());

        ChartStateModelImpl chartModel = new ChartStateModelImpl(model);
        this.chartModel = chartModel;
        // Binds each state key to a configuration or data getter, a setter and a change stream.
        // This must run before any observeState call below.
        initModelInternalProperties(chartModel, model);

        this.chartAlertController = new ChartAlertController(this.instrumentIndicators);
        drawingModelFactory = new DrawingModelFactory(configuration, chartSpecification);
        indicators = factory.getIndicators();

        ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory()).setChartEventObservable(this.chartModel);

        // Registers are collected first, then all of their drawings go into drawingfactory, and
        // only then are default drawing models and controls built on top of them.
        addRegisters(registers);
        registerDrawings(registers);
        registerDefaultDrawingModels();
        initControls(chartSpecification, model);
        reinstallModelsListeners();
        waterMarkPaintStrategy = createWaterMarkPainterStrategy(chartSpecification, this.chartModel);

        // getModel delegates to the view, so this line depends on initControls having already run.
        ChartData<?> data = getModel().getData();

        SwingPaintersFactory<?> paintersFactory = new SwingPaintersFactory<>(drawingfactory, this, chartSpecification);
        globalDrawings = new SwingDrawings(paintersFactory.getIndicatorsFactory().getDrawingsFactory(), data);
        // A REPAINT event from the global drawings repaints every subgraph; other drawing events
        // are ignored here.
        globalDrawings.setOwnerAndListener(this, (DrawingEvent drawingEvent) -> {
            if (drawingEvent == DrawingEvent.REPAINT) {
                onRecreateDrawings();
            }
        });

        SubgraphsPanel subgraphsPanel = view.getSubgraphsPanel();
        SwingTimeAxis timeAxis = subgraphsPanel.getTimeAxis();
        Cursors cursors = HostSpecificationReference.getSpecification().getCursors();
        subgraphs = buildSubgraphs(configuration, timeAxis, paintersFactory, cursors, data);
        List<SwingSubgraphController<?>> subgraphControllers = subgraphs.getControllers();

        // The listener is created after buildSubgraphs but before recreateControllers. The
        // createController hook reads the inputListener field each time it runs, so every subgraph
        // component built from here on gets this listener.
        inputListener = createInputListener(timeAxis, subgraphControllers);
        inputListener.setCorrectMouseListener();
        subgraphs.recreateControllers();

        // Subgraph components and price axes are placed in the panel from the controllers list
        // that was just rebuilt.
        subgraphsPanel.createSubgraphsAndAxes(subgraphControllers);
        chartControlsSubscription = buildChartControlsSubscription();

        attachModelListenersToData(data, subgraphsPanel, subgraphControllers);

        // Instruments are compared by symbol, with a null instrument compared as having no symbol.
        // A new instrument object with the same symbol therefore does not restart the candle
        // stream.
        Observable<ChartInstrument> instrumentObservable = chartModel.observeState(CoreChartStateKeys.INSTRUMENT_KEY)
                .distinctUntilChanged(instrument -> Optional.ofNullable(instrument).map(ChartInstrument::getSymbol).orElse(""));
        Observable<TimeFrame> timeFrameObservable = chartModel.observeState(CoreChartStateKeys.TIME_FRAME_KEY);
        Observable<CandlePrice> candlePriceObservable = chartModel.observeState(CoreChartStateKeys.PRICE_TYPE_KEY);
        Observable<CandleSession> candleSessionObservable = chartModel.observeState(CoreChartStateKeys.CANDLE_SESSION_TYPE_KEY);
        Observable<Boolean> earningObservable = chartModel.observeState(CoreChartStateKeys.EARNING_TYPE_KEY);
        Observable<Boolean> dividendObservable = chartModel.observeState(CoreChartStateKeys.DIVIDEND_TYPE_KEY);
        Observable<OhlcRepresentation> chartTypeObservable = chartModel.observeState(CoreChartStateKeys.CHART_TYPE_KEY);
        Observable<Double> priceRangeAmountObservable = chartModel.observeState(CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY);
        Observable<Integer> tickAmountObservable = chartModel.observeState(CoreChartStateKeys.TICK_AMOUNT_KEY);

        // A change in any of these nine state streams reruns setCandleParams, once each stream has
        // emitted at least once. combineLatest passes the values as an Object array in list order.
        chartParamsSubscription = Observable.combineLatest(Arrays.asList(
                instrumentObservable,
                timeFrameObservable,
                candlePriceObservable,
                candleSessionObservable,
                earningObservable,
                dividendObservable,
                priceRangeAmountObservable,
                tickAmountObservable,
                chartTypeObservable),
                params -> params
        ).subscribe(values -> {
            Object[] params = (Object[]) values;
            // The time frame is read from the state model at emission time rather than from
            // params[1]. The chart type at params[8] is not passed on; it only retriggers the
            // call, and buildCandleSymbol reads the representation from the configuration itself.
            setCandleParams((ChartInstrument) params[0], chartModel.getProperty(CoreChartStateKeys.TIME_FRAME_KEY), (CandlePrice) params[2], configuration.getPriceType(),
                    (CandleSession) params[3], (Boolean) params[4], (Boolean) params[5], (Double) params[6], (Integer) params[7]);
        });
        // Configuration and settings listeners are attached only after the subgraphs and panel
        // exist, because their handlers use both.
        setConfiguration(configuration, data, subgraphsPanel, cursors, subgraphControllers);

        // The modifier mask must be exactly Shift. Shift combined with any other modifier
        // therefore zooms rather than scrolls.
        Predicate<MouseWheelEvent> shiftPressedPredicate = mouseWheelEvent -> mouseWheelEvent.getModifiersEx() == java.awt.event.MouseEvent.SHIFT_DOWN_MASK;
        configureScrollBar(shiftPressedPredicate);

        // The zoom, crosshair and drawing mode keys feed back into the viewport and configuration,
        // so setting them on the state model takes effect on the chart.
        Observable zoomObservable = chartModel.observeState(CoreChartStateKeys.ZOOM_FACTOR_KEY);
        zoomSubscription = zoomObservable.subscribe(zoomFactor -> viewportController.zoom((float) zoomFactor));

        Observable crosshairModeObservable = chartModel.observeState(CoreChartStateKeys.CROSSHAIR_MODE_KEY);
        crosshairModeSubscription = crosshairModeObservable.subscribe(crosshairMode -> configuration.setCrosshairMode((CrosshairMode) crosshairMode));

        Observable drawingModeObservable = chartModel.observeState(CoreChartStateKeys.DRAWING_MODE_KEY);
        drawingModesubscription = drawingModeObservable.subscribe(drawingMode -> configuration.setDrawingMode((DrawingMode) drawingMode));

        removeAllDrawingsSubscription = chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_DRAWINGS)
                .subscribe(event -> actionRemoveAllDrawings());

        removeAllIndicatorsSubscription = chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_INDICATORS)
                .subscribe(event -> actionRemoveAllIndicators());

        // Resolves typed symbols into instruments and writes them to INSTRUMENT_KEY, which feeds
        // the combined stream above.
        buildSymbolSubscription();

        // Created last. The paste key listener only reaches it when a key is pressed, which
        // happens after construction has finished.
        chartDrawingBuffer = new ChartDrawingBuffer(this);

        registerAPIActions();
        registerDrawingActions(configuration);
    }

    /**
     * Adds one drawing action per DrawingsInfo entry, registered under the drawing mode's command
     * and titled with its menu title.
     */
    private void registerDrawingActions(ChartConfiguration configuration) {
        for(Map.Entry<DrawingMode, DrawingInfo> di: DrawingsInfo.getDrawings().entrySet()){
            String command = di.getKey().getCommand();
            actionsManager.add(new UIAction(
                ActionsGroup.DRAWING_ACTION,
                command,
                di.getKey().getMenuTitle(),
                () -> {
                    // Resetting to NO before setting the chosen mode means the mode is always
                    // entered from NO, even when it is already the current drawing mode.
                    configuration.setDrawingMode(DrawingMode.NO);
                    configuration.setDrawingMode(di.getKey());
                }));
        }
    }

    /**
     * Gives every tunable indicator model exactly one ControlsModelListener. Any existing listener
     * of that type is removed before the new one is added, so calling this again after a layout
     * change does not stack listeners. Indicator models that are not tunable are left untouched.
     */
    private void reinstallModelsListeners() {
        for (SubgraphModel subgraphModel : chartConfiguration.getSubgraphModels()) {
            for (IndicatorModel indicatorModel : subgraphModel.getIndicatorModels()) {
                if (indicatorModel instanceof TunableIndicatorModel) {
                    indicatorModel.removeModelListenerByType(ControlsModelListener.class);
                    indicatorModel.addModelListener(new ControlsModelListener((TunableIndicatorModel) indicatorModel));
                }
            }
        }
    }

    /**
     * Builds the controller for one subgraph model. For the main subgraph it reads the fold state
     * of the previous main controller's data box, if there was one, and applies it to the new
     * controller. Other subgraphs get a plain SwingSubgraphController sharing the drawing manager
     * and configuration.
     */
    public SwingSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createSwingSubgraphController(SubgraphModel model,
                                                                                                                               SwingTimeAxis timeAxis,
                                                                                                                               SwingPaintersFactory<?> paintersFactory,
                                                                                                                               GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        if (model.isItMainSubgraph()) {
            boolean folded = false;
            if (mainSubgraphController != null) {
                folded = mainSubgraphController.isDataBoxViewFolded();
            }
            mainSubgraphController = createMainSubgraphController(model, timeAxis, paintersFactory, chartSpecification);
            mainSubgraphController.setDataBoxViewFolded(folded);
            return mainSubgraphController;
        }
        return new SwingSubgraphController<>(this, model, timeAxis, paintersFactory, chartSpecification, drawingfactory, chartConfiguration, null);
    }

    /**
     * Registers the given registers into the shared drawing manager, then returns an agent whose
     * calls all go to the current model's chart data or configuration. getModel is evaluated on
     * every call rather than captured once.
     */
    @Override
    public ExternalDrawingAgent createExternalDrawingAgent(List<Register<ActivatableDrawing<?>>> registers) {
        registerDrawings(registers);
        return new ExternalDrawingAgent() {
            @Override
            public void update(DrawingType type, Collection<? extends ExternalDrawingModel<?>> updated, Collection<Object> removed) {
                getModel().getData().updateExternalDrawings(type, updated, removed);
            }

            @Override
            public void reset(DrawingType type, Collection<? extends ExternalDrawingModel<?>> list) {
                getModel().getData().resetExternalDrawings(type, list);
            }

            @Override
            public void remove(DrawingType type) {
                getModel().getData().remove(type);
            }

            @Override
            public void setListener(ExternalDrawingListener listener) {
                getModel().getData().addExternalDrawingListener(listener);
            }

            @Override
            public ChartSettings getChartSettings() {
                return getModel().getConfiguration().getChartSettings();
            }
        };
    }

    /**
     * Comes from the view, so it is only available once initControls has run.
     */
    public ChartModel<ChartData<Component>, Component> getModel() {
        return view.getModel();
    }

    @Override
    public DrawingModels getDrawingModels() {
        return getModel().getConfiguration();
    }

    /**
     * Every subgraph's indicators component gets the same active drawing data, whichever subgraph
     * is the source, so all subgraphs share one active drawing state.
     */
    @Override
    public void setActiveDrawing(ActiveDrawingData<?> activeDrawingData, SwingSubgraphController<?> source) {
        subgraphs.getControllers().forEach(controller -> controller.getView().getIndicatorsComponent().setActiveDrawingData(activeDrawingData));
    }

    @Override
    public PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> source) {
        return null; // just not implemented
    }

    /**
     * Repaints the indicators component of every subgraph.
     */
    @Override
    public void onActiveDrawingEvent() {
        subgraphs.getControllers().forEach(controller -> controller.getView().getIndicatorsComponent().repaint());
    }

    @Override
    public ChartPanel<? extends ChartControlsContainer> getView() {
        return view;
    }

    @Override
    public Component getNorthToolbar() {
        return view.getNorthToolbar();
    }

    @Override
    public Component getSouthToolbar() {
        return view.getSouthToolbar();
    }

    /**
     * Wraps the descriptions into a chartless subscription and a StudyModel, then adds it through
     * the indicators controller. A ControlsModelListener is attached so that REMOVE and CONFIGURE
     * events from the new model reach this chart. The inputs map is cast to one with Object
     * values.
     */
    @Override
    public void addIndicator(IndicatorPackageDescription pack, IndicatorDescription indicator,
                             Map<IndicatorInputDescription<?>, ?> inputs, Set<IndicatorPlotDescription> plots) {
        StudyModel studyModel = StudyModel.create(new ChartlessIndicatorSubscription(pack, indicator, (Map<IndicatorInputDescription<?>, Object>) inputs, plots));
        indicatorsController.addIndicator(studyModel);
        studyModel.addModelListener(new ControlsModelListener(studyModel));
    }

    /**
     * Tears down in order. The indicator engine and candle stream go first, so no more data
     * arrives. This chart's activation listeners and every reactive subscription follow, then the
     * drag-and-drop listener, indicators, water mark strategy and controls. Both models are
     * destroyed last.
     */
    @Override
    public void close() {
        log.info("Closing chart #" + this.hashCode());
        closeInstrumentIndicators();
        closeCandleSubscription();
        ACTIVATION_LISTENERS.remove(this);

        unsubscribe(chartControlsSubscription);
        unsubscribe(chartParamsSubscription);
        unsubscribe(zoomSubscription);
        unsubscribe(crosshairModeSubscription);
        unsubscribe(drawingModesubscription);
        unsubscribe(removeAllIndicatorsSubscription);
        unsubscribe(removeAllDrawingsSubscription);

        ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory()).unsubscribe();

        DragAndDropUtils.removeGlobalListener(view);
        indicators.destroy();
        if (waterMarkPaintStrategy != null) {
            waterMarkPaintStrategy.close();
        }
        controls.destroy();
        getModel().destroy();
        ((ChartStateModelImpl) chartModel).destroy();
    }

    /**
     * A null or already ended subscription is left alone, so calling this twice is harmless.
     */
    protected static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Starts at most one data stream per subscription id and counts any further adds. Example: two
     * adds of the same id leave a count of 2 and one stream, and the first remove only lowers the
     * count to 1. The stream follows instrumentIndicators through switchMap, so each newly
     * published engine replaces the previous inner stream.
     */
    public void addIndicatorSubscription(final ChartlessIndicatorSubscription subscription) {
        if(indicatorSubscriptionsCount.get(subscription.getId()) != null){
            int count = indicatorSubscriptionsCount.get(subscription.getId());
            // A stored count is never below 1, because removal deletes the entry when the count is
            // 1.
            assert count > 0;
            indicatorSubscriptionsCount.put(subscription.getId(), count+1);
            return;
        }
        indicatorSubscriptionMap.put(
            subscription.getId(),
            instrumentIndicators
                    .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                .switchMap(optional -> {
                        final InstrumentIndicators instrumentIndicators = optional.orElse(null);
                        // With no engine, this subscription's plot values are cleared and the
                        // inner stream emits nothing until an engine appears.
                        if (instrumentIndicators == null) {
                            ChartData<?> data = getModel().getData();
                            data.removePlotValues(subscription);
                            return io.reactivex.Observable.never();
                        }
                        // Errors reported for this subscription are only logged; nothing is shown
                        // on the chart.
                        instrumentIndicators.getErrorsObservable(subscription)
                                .doOnNext(error -> log.info("Error on updating indicator: " + subscription, error))
                                .subscribe();
                        // Data is throttled to at most one snapshot per 100 ms, keeping the
                        // latest, and delivered on the Swing scheduler. Example: snapshots at 0,
                        // 30 and 60 ms pass the first at once and the 60 ms one when the window
                        // closes.
                        return instrumentIndicators.getIndicatorDataObservable(subscription)
                                  .throttleLatest(100, TimeUnit.MILLISECONDS)
                                  .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                                  .doOnNext(
                                      ( dataEvent) -> {
                                          try {
                                              indicatorDataReceived(subscription, dataEvent.getIndicatorDataSnapshot());
                                          } catch (NullPointerException npe) {
                                              log.trace("Failed to subscribe with null event", npe);
                                          }
                                      }).doOnError( error -> log.warn("Failed to subscribe to indicator: " + subscription, error));
                }).subscribe()
        );

        // The count is set only after the stream has been stored, so both maps gain the id
        // together.
        indicatorSubscriptionsCount.put(subscription.getId(), 1);
    }

    /**
     * Mirrors addIndicatorSubscription. An unknown id does nothing, and a count above 1 is only
     * lowered. At 1 the stream is disposed, any computation in the current engine is cancelled,
     * the plot values are cleared and the zoom is readjusted to the remaining data.
     */
    public void removeIndicatorSubscription(final ChartlessIndicatorSubscription subscription) {
        Integer count = indicatorSubscriptionsCount.get(subscription.getId());
        if(count == null) {
            return;
        }
        if (count != 1) {
            indicatorSubscriptionsCount.put(subscription.getId(), count - 1);
            return;
        } else {
            indicatorSubscriptionsCount.remove(subscription.getId());
        }
        Disposable indicatorSubscription = indicatorSubscriptionMap.remove(subscription.getId());

        if(indicatorSubscription != null){
            instrumentIndicators.getValue().ifPresent( instrument -> instrument.cancelComputation(subscription));
            indicatorSubscription.dispose();
        }
        ChartData<?> data = getModel().getData();
        data.removePlotValues(subscription);
        viewportController.adjustZoom();
    }

    /**
     * Appends a fresh SubgraphModel after the existing ones only when the given subgraph shows
     * more than one visible indicator. Example: with three subgraph models and two visible
     * indicators in the target, the configuration gets four models; with one visible indicator
     * nothing changes. requireNonNull throws when no controller holds the model.
     */
    public void addEmptySubgraphIfNeeded(SubgraphModel model) {
        if (Objects.requireNonNull(findSubgraphController(model)).calcNumberOfVisibleIndicators() <= 1) {
            return;
        }
        ChartConfiguration configuration = view.getModel().getConfiguration();
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        int length = subgraphModels.length;
        SubgraphModel[] newSubgraphModels = new SubgraphModel[length + 1];
        System.arraycopy(subgraphModels, 0, newSubgraphModels, 0, length);
        newSubgraphModels[length] = new SubgraphModel();
        configuration.setSubgraphModels(newSubgraphModels);
    }

    /**
     * Drawing changes are shown by repainting every subgraph; no drawing objects are rebuilt here.
     */
    public void onRecreateDrawings() {
        repaint();
    }

    @Override
    public SwingDrawings getDrawings() {
        return globalDrawings;
    }

    /**
     * Delegates to the input listener's setCorrectMouseListener, the same call a DRAWING_MODE
     * change makes.
     */
    public void passivateActiveDrawing() {
        inputListener.setCorrectMouseListener();
    }

    public void activateDrawing(ActivatableDrawing<?> drawing, SwingDrawingsController drawingsController, SwingSubgraphController<?> subgraphController, boolean openTuningPanel) {
        inputListener.activateDrawing(drawing, drawingsController, subgraphController, openTuningPanel);
    }

    /**
     * Stores the drawing in chartDrawingBuffer; pasteDrawingKeyListener calls pasteFromBuffer to
     * insert it again.
     */
    public void putToBuffer(SwingSubgraphController<?> controller, DrawingModel drawingModel) {
        this.chartDrawingBuffer.putToBuffer(controller, drawingModel);
    }

    @Override
    @NotNull
    public io.reactivex.Observable<Collection<Alert>> getAlertsObservable() {
        return chartAlertController.getAlertsObservable();
    }

    @NotNull
    public Completable registerIndicator(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        return chartAlertController.registerIndicator(subscriptionParameters);
    }

    // <editor-fold defaultstate="collapsed" desc="Void">
    public void drawingCreationFinished() {
        getModel().drawingCreationFinished();
    }

    /**
     * Creates the chart context menu once and caches it, with a Hide submenu, a separator and the
     * two remove submenus. The remove submenus are rebuilt on every call, so they list the
     * drawings and indicators present now. If the specification supplies no factory, null is
     * returned, the update calls do nothing and creation is tried again on the next call.
     */
    public ChartContextMenuFactory getChartContextMenuFactory() {
        if (menuFactory == null) {
            menuFactory = chartSpecification.createChartContextMenuFactory();
            if (menuFactory != null) {
                menuFactory.registerContextMenuAction(createShowMenu());
                menuFactory.registerContextMenuAction(ContextMenuAction.createSeparatorMenuItem());
                menuFactory.registerContextMenuAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
                menuFactory.registerContextMenuAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_INDICATORS));
            }
        }

        updateRemoveDrawingsMenu(getMenuByName(menuFactory, ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
        updateRemoveIndicatorsMenu(getMenuByName(menuFactory, ChartContextMenuMessageBundle.REMOVE_INDICATORS));

        return menuFactory;
    }

    /**
     * Unlike the chart menu, a new factory is built on every call, so the make-parallel entries
     * match the drawing being edited at that moment. Duplicate and remove act on whichever drawing
     * is active when they are chosen.
     */
    public ChartContextMenuFactory getDrawingContextMenuFactory() {
        ChartContextMenuFactory factory = chartSpecification.createChartContextMenuFactory();
        if (factory == null) {
            return null;
        }

        factory.registerContextMenuAction(new ContextMenuAction(ChartContextMenuMessageBundle.DUPLICATE_DRAWING,
                o -> actionDuplicateDrawing()));
        factory.registerContextMenuAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_DRAWING,
                o -> actionRemoveDrawing()));

        registerMakeParallelMenuAction(factory);
        return factory;
    }

    /**
     * Adds a Make parallel submenu only when a drawing is being edited, its model is a
     * ParallelTarget and at least one ParallelSource drawing is reachable. Entries whose subgraph
     * controller can't be found are left out.
     */
    private void registerMakeParallelMenuAction(ChartContextMenuFactory factory) {
        if (drawingEditingMouseListener != null) {
            ActivatableDrawing<?> activeDrawing = drawingEditingMouseListener.getData().getDrawing();
            if (activeDrawing != null && activeDrawing.getModel() instanceof ParallelTarget) {
                List<ActivatableDrawing<?>> sourceDrawings = getAllMakeParallelSources(activeDrawing);
                if (!sourceDrawings.isEmpty()) {
                    ContextMenuAction menu = new ContextMenuAction(ChartContextMenuMessageBundle.MAKE_PARALLEL);
                    factory.registerContextMenuAction(menu);
                    for (ActivatableDrawing<?> drawing : sourceDrawings) {
                        ContextMenuAction action = createMakeParallelMenuAction(activeDrawing, drawing);
                        if (action != null) {
                            menu.addAction(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects candidates from the global drawings plus the drawings of the target's own subgraph,
     * excluding the target itself. When the target belongs to no subgraph the result is empty,
     * even if global sources exist. The target's subgraph also supplies the price formatter and
     * converters used by each menu action.
     */
    private List<ActivatableDrawing<?>> getAllMakeParallelSources(ActivatableDrawing<?> target) {
        SwingSubgraphController<?> controller = getSubgraphController(target);
        List<ActivatableDrawing<?>> sourceDrawings = new ArrayList<>();
        if (controller == null) {
            return sourceDrawings;
        }
        Collection<ActivatableDrawing<?>> drawingsToCheck = new ArrayList<>(globalDrawings.getDrawingsList());
        drawingsToCheck.addAll(controller.getDrawings());

        for (ActivatableDrawing<?> drawing : drawingsToCheck) {
            if (drawing.getModel() instanceof ParallelSource && !drawing.equals(target)) {
                sourceDrawings.add(drawing);
            }
        }
        return sourceDrawings;
    }

    /**
     * Linear search by drawing membership. It returns null when no subgraph holds the drawing, as
     * for global drawings.
     */
    private SwingSubgraphController<?> getSubgraphController(ActivatableDrawing<?> activeDrawing) {
        for (SwingSubgraphController<?> controller: subgraphs.getControllers()) {
            if (controller.getDrawings().contains(activeDrawing)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Matches top-level actions by enum identity on their name. It returns null for a null factory
     * or when no action has that name.
     */
    private static ContextMenuAction getMenuByName(ChartContextMenuFactory menuFactory, Enum<?> name) {
        if (menuFactory != null) {
            for (ContextMenuAction menu : menuFactory.getContextMenuActions().getActions()) {
                if (name == menu.getName()) {
                    return menu;
                }
            }
        }
        return null;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Creation">
    protected ChartModelFactory getChartModelFactory() {
        // Overridable hook; the base class returns a new DefaultChartModelFactory on each call.
        return new DefaultChartModelFactory();
    }

    @Override
    public ChartStateModel getStateModel() {
        return chartModel;
    }

    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createMainSubgraphController(SubgraphModel model,
                                                                                                                               SwingTimeAxis timeAxis,
                                                                                                                               SwingPaintersFactory<?> paintersFactory,
                                                                                                                               GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        // The main controller receives the water mark strategy, which the constructor creates
        // before the subgraphs are built.
        return new MainSubgraphController<>(this, model, timeAxis, paintersFactory, chartSpecification, chartConfiguration, drawingfactory, waterMarkPaintStrategy);
    }

    /**
     * Subclasses can append further registers; the base class adds only the Swing drawing
     * register.
     */
    protected void addRegisters(List<Register<ActivatableDrawing<?>>> registers) {
        registers.add(new SwingDrawingRegister());
    }

    @NotNull
    protected IndicatorsComponentInputListener createInputListener(SwingTimeAxis timeAxis, List<SwingSubgraphController<?>> subgraphControllers) {
        return new IndicatorsComponentInputListener(this, timeAxis.getConverter(), viewportController, subgraphControllers);
    }

    /**
     * Each subgraph recreates its own drawings before the global drawings are recreated.
     */
    protected void recreateDrawings(Iterable<SwingSubgraphController<?>> subgraphControllers) {
        subgraphControllers.forEach(SubgraphController::recreateDrawings);
        globalDrawings.recreateDrawings();
    }

    private void registerDrawings(Iterable<Register<ActivatableDrawing<?>>> list) {
        list.forEach(register -> register.registerDrawings(drawingfactory));
    }

    /**
     * Stores in defaultStates one default model for each drawing mode except NO, built by the
     * drawing model factory.
     */
    private void registerDefaultDrawingModels() {
        for (DrawingMode drawingMode : DrawingMode.values()) {
            if (DrawingMode.NO != drawingMode) {
                DrawingModel drawingModel = drawingModelFactory.createDefaultModel(drawingMode, false);
                getDefaultStates().registerDefaultState(drawingModel);
            }
        }
    }

    /**
     * A wheel event with Shift scrolls time through the scrollbar; any other wheel event zooms.
     * Example: 3 units to scroll with a unit increment of 10 moves the scrollbar value by 30. The
     * adjustment listener then scrolls the viewport to the new value.
     */
    private void configureScrollBar(Predicate<MouseWheelEvent> shiftPressedPredicate) {
        JScrollBar scrollbar = controls.getScrollbar();
        view.addMouseWheelListener((MouseWheelEvent e)-> {
            if (shiftPressedPredicate.test(e)) {
                int scrollUnits = e.getUnitsToScroll();
                scrollbar.setValue(scrollbar.getValue() + scrollUnits * scrollbar.getUnitIncrement());
            } else {
                zoom(e);
            }
        });
        scrollbar.addAdjustmentListener(new AdjustmentListener() {
            // необходим, чтобы не было двойного скроллинга
            private int oldValue;

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Only value-change adjustments move the viewport.
                if (e.getID() != AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED) {
                    return;
                }
                int v = e.getValue();
                if (v != oldValue) {
                    // The scrollbar value is passed as the target position, together with the
                    // current number of visible indexes.
                    viewportController.scrollTimeTo(v, chartModel.getChartData().getVisibleIndexesCount());
                    oldValue = v;
                }
            }
        });
    }

    /**
     * Turns SYMBOL_KEY values into instrument lookups. Symbols are compared after trimming, with
     * blank ones treated as null, so edits that only add whitespace start no new lookup. switchMap
     * drops a pending lookup when a new symbol arrives, and a null symbol starts nothing and
     * leaves the current instrument in place.
     */
    private Subscription buildSymbolSubscription() {
        return chartModel.observeState(CoreChartStateKeys.SYMBOL_KEY)
            .distinctUntilChanged(raw -> raw == null ? null : Strings.emptyToNull(((String) raw).trim()))
            .switchMap(symbol -> {
                if (symbol == null) return Observable.never();

                return Observable.create(emitter -> {
                            // The lookup result, or null when the service finds no instrument, is
                            // written to INSTRUMENT_KEY on the Swing scheduler. Failures are only
                            // traced.
                            Disposable sub =
                                            chartInstrumentService.getInstrument( (String) symbol)
                                            .observeOn(GuiSchedulers.SWING_RUN_NOW_OR_LATER_SCHEDULER)
                                            .doOnSuccess(chartInstrument ->
                                        chartModel.setProperty(CoreChartStateKeys.INSTRUMENT_KEY, chartInstrument.orElse(null)))
                                                    .doOnError(error -> log.trace("Failed to build symbol subscription: " + symbol, error))
                                    .subscribe();
                            // Bridges the lookup's disposable into the outer stream. Unsubscribing
                            // from the inner observable, as switchMap does on a new symbol,
                            // therefore disposes the lookup.
                            emitter.add(new Subscription() {
                                @Override
                                public void unsubscribe() {
                                    sub.dispose();
                                }

                                @Override
                                public boolean isUnsubscribed() {
                                    return sub.isDisposed();
                                }
                            });
                        });
            }).subscribe();
    }

    /**
     * Positive rotation zooms out, negative rotation zooms in, and zero does nothing.
     */
    private void zoom(MouseWheelEvent e) {
        if (e.getWheelRotation() > 0) {
            viewportController.zoomOut();
        } else if (e.getWheelRotation() < 0) {
            viewportController.zoomIn();
        }

    }

    /**
     * Supplies the ControllersList with the configuration's current subgraph models, a factory for
     * one controller per model, and a cleanup hook that detaches a deleted controller from the
     * chart data.
     */
    private ControllersList<SubgraphModel, SwingSubgraphController<?>> buildSubgraphs(ChartConfiguration configuration,
                                                                                      SwingTimeAxis timeAxis, SwingPaintersFactory<?> paintersFactory, Cursors cursors, ChartData<?> data) {
        return new ControllersList<>(new ControllersListOwner<SubgraphModel, SwingSubgraphController<?>>() {
            @Override
            public SubgraphModel[] getModels() {
                return configuration.getSubgraphModels();
            }

            @Override
            public SwingSubgraphController<?> createController(SubgraphModel model) {
                SwingSubgraphController<?> subgraphController = createSwingSubgraphController(model, timeAxis, paintersFactory, chartSpecification);

                Subgraph subgraph = subgraphController.getView();
                IndicatorModel[] indicatorModels = subgraph.getModel().getIndicatorModels();
                // When the subgraph's first indicator is a symbol model, its price axis converter
                // model is published in the chart settings.
                if (indicatorModels.length > 0 && indicatorModels[0] instanceof SymbolModel) {
                    PriceAxisConverterModel priceAxisConverterModel = subgraph.getPriceAxis().getPriceAxisConverter().getModel();
                    chartConfiguration.getChartSettings().setPriceAxisConverterModel(priceAxisConverterModel);
                }
                IndicatorsComponent indicatorsComponent = subgraph.getIndicatorsComponent();

                // The same input listener handles mouse, motion, key and focus events of every
                // subgraph. The cursor matches the current drawing mode from the start.
                indicatorsComponent.addMouseListener(inputListener);
                indicatorsComponent.addMouseMotionListener(inputListener);
                indicatorsComponent.addKeyListener(inputListener);
                indicatorsComponent.addFocusListener(inputListener);
                getView().setCustomCursorNoSave(subgraph, cursors.getCursorImage(configuration.getDrawingMode()));

                return subgraphController;
            }

            @Override
            public void onDelete(SubgraphModel model, SwingSubgraphController<?> view) {
                view.removeListenersFromChartData(data);
            }
        });
    }

    /**
     * The observer is kept in a field because ControlsModelListener reads its panel controller to
     * select a model after the popup opens.
     */
    private Subscription buildChartControlsSubscription() {
        indicatorsPanelObserver = new ChartActionEventObserver();
        return chartModel.observeActions(ChartControlsEvent.SHOW_INDICATORS_POPUP).subscribe(indicatorsPanelObserver);
    }

    /**
     * Every runtime event of the data runs two steps before any type-specific handling. The center
     * panel switches to the chart once any candle is loaded, and the scrollbar is updated or
     * disabled according to the zoom state.
     */
    private void attachModelListenersToData(ChartData<?> data, SubgraphsPanel subgraphsPanel, List<SwingSubgraphController<?>> subgraphControllers) {
        data.addModelListener(new ModelListener<ChartRuntimeEvent>() {

            @Override
            public void onModelChange(ChartRuntimeEvent event) {
                if (data.getTotalCandlesCount() > 0) {
                    subgraphsPanel.showInCenter(ChartPanelState.CHART);
                }

                if (data.isZoomed()) {
                    view.updateScrollbar();
                } else {
                    view.disableScrollbar();
                }

                List<Subgraph> subgraphs = subgraphsPanel.getSubgraphs();

                switch (event.getType()) {
                    case INSTRUMENT:
                        // A new instrument re-applies the indicator subscriptions, then gets the
                        // same subgraph refresh as when volume appears.
                        resubscribeIndicators();
                        onVolumeAppear(subgraphControllers, subgraphsPanel);
                        break;
                    case HAS_VOLUME:
                        onVolumeAppear(subgraphControllers, subgraphsPanel);
                        break;
                    case VIEWPORT_ZOOM_CHANGE:
                        controls.getZoomController().setZoom(event.getZoomValue());
                        updateIndicatorsIfNeeded(subgraphs);
                        break;
                    case ADJUST_ZOOM:
                        getViewportController().adjustZoom();
                        updateIndicatorsIfNeeded(subgraphs);
                        break;
                    case VIEWPORT_CHANGE:
                        updateIndicatorsIfNeeded(subgraphs);
                        break;
                    default:
                        break;
                }

            }

            // Only subgraphs with visible indicators are placed in the panel, and their drawings
            // are recreated.
            private void onVolumeAppear(Collection<SwingSubgraphController<?>> subgraphControllers, SubgraphsPanel subgraphsPanel) {
                List<SwingSubgraphController<?>> controllers = filterVisibleSubgraphs(subgraphControllers);
                subgraphsPanel.setSubgraphs(controllers);
                recreateDrawings(controllers);

            }

            private List<SwingSubgraphController<?>> filterVisibleSubgraphs(Collection<SwingSubgraphController<?>> subgraphControllers) {
                List<SwingSubgraphController<?>> controllers = new ArrayList<>(subgraphControllers.size());
                subgraphControllers.forEach(subgraphController -> {
                    if (subgraphController.hasVisibleIndicators()) {
                        controllers.add(subgraphController);
                    }
                });
                return controllers;
            }

            // Sends a SCROLL_OR_ZOOM notification carrying the visible range to every tunable
            // indicator of the given subgraphs. Nothing is sent while no instrument engine exists.
            private void updateIndicatorsIfNeeded(Collection<Subgraph> subgraphs) {
                final Map<String, String> attributes = prepareControllerAttributes();

                instrumentIndicators.getValue().ifPresent( (instrument ) -> {
                    for(Subgraph subgraph : subgraphs) {
                        IndicatorModel[] indicatorModels =
                                subgraph.getModel().getIndicatorModels();
                        for(IndicatorModel model : indicatorModels) {
                            if(model instanceof TunableIndicatorModel) {
                                ChartlessIndicatorSubscription subscription =
                                        ((TunableIndicatorModel)model).getIndicatorSubscription();
                                instrument.getNotificationsSubject(subscription)
                                        .onNext(
                                new IndicatorEngineNotification(IndicatorEngineNotification.NotificationType.SCROLL_OR_ZOOM,
                                        subscription, attributes));
                            }
                        }
                    }
                });
            }

            // Example: a start index of 100 with 50 visible indexes gives a left index of 100 and
            // a right index of 149. A time of -1 is written when no candle exists at that edge.
            private Map<String, String> prepareControllerAttributes() {
                final Map<String, String> attributes = new HashMap<>();
                final ChartData<?> data = ChartController.this.getModel().getData();
                attributes.put("chart.left_visible_bar_index",
                        String.valueOf(data.getStartIndex()));
                final ChartCandle leftCandle = data.getVisibleCandles().getElement(0);
                attributes.put("chart.left_visible_bar_time",
                        String.valueOf(
                                leftCandle != null ? leftCandle.getTime() : -1));
                attributes.put("chart.right_visible_bar_index",
                        String.valueOf(data.getStartIndex() + data.getVisibleIndexesCount() - 1));
                final ChartCandle rightCandle =
                        data.getVisibleCandles().getElement(data.getVisibleIndexesCount() - 1);
                attributes.put("chart.right_visible_bar_time",
                        String.valueOf(
                                rightCandle != null ? rightCandle.getTime() : -1));
                return attributes;
            }
        });
    }

    /**
     * Connects configuration events and chart settings events to the subgraph controllers. The
     * default settings are applied once immediately, then again on every settings event.
     */
    private void setConfiguration(ChartConfiguration configuration, ChartData<?> data,
                                  SubgraphsPanel subgraphsPanel, Cursors cursors, Collection<SwingSubgraphController<?>> subgraphControllers) {
        configuration.addModelListener(new ModelListener<ConfigurationEvent>() {
            @Override
            public void onModelChange(ConfigurationEvent event) {
                switch (event.getType()) {
                    // The controllers are rebuilt first, and the paste listener is attached to
                    // each one. Only subgraphs that are empty or show visible indicators are
                    // placed in the panel. Model listeners are reinstalled afterwards so that
                    // tunable models present after the rebuild each carry one.
                    case SUBGRAPHS_LAYOUT: {
                        subgraphs.recreateControllers();
                        Collection<SwingSubgraphController<?>> controllers = new ArrayList<>(subgraphControllers.size());
                        for (SwingSubgraphController<?> controller: subgraphControllers) {
                            registerDrawingsKeyboardActions(controller);
                            if (controller.getView().getModel().getIndicatorModels().length == 0 || controller.hasVisibleIndicators()) {
                                controllers.add(controller);
                            }
                        }
                        subgraphsPanel.setSubgraphs(controllers);
                        reinstallModelsListeners();
                        break;
                    }
                    case CROSSHAIR_MODE:
                        subgraphControllers.forEach(subgraphController ->
                                subgraphController.onCrosshairModeChange(configuration.getCrosshairMode()));
                        break;
                    case DRAWING_MODE: {
                        // A drawing mode change resets the mouse listener and sets the matching
                        // cursor on every subgraph.
                        inputListener.setCorrectMouseListener();
                        BufferedImage cursorImage = cursors.getCursorImage(configuration.getDrawingMode());
                        subgraphControllers.forEach(subgraphController -> {
                            getView().setCustomCursorNoSave(subgraphController.getView().getIndicatorsComponent(), cursorImage);
                        });
                        break;
                    }
                    case SUBSCRIPTION_CHANGED:
                        resubscribeIndicators();
                        subgraphControllers.forEach(this::registerDrawingsKeyboardActions);
                        break;
                    default:
                        break;
                }
            }

            // Removing before adding keeps at most one paste listener per component.
            private void registerDrawingsKeyboardActions(SwingSubgraphController<?> controller) {
                Component component = controller.getView().getIndicatorsComponent();
                component.removeKeyListener(pasteDrawingKeyListener);
                component.addKeyListener(pasteDrawingKeyListener);
            }


        });
        // Applied once now, so the right margin takes effect before the first settings event.
        updateDefaultSettings(configuration.getChartSettings(), data);
        configuration.getChartSettings().addModelListener(event -> updateDefaultSettings(configuration.getChartSettings(), data));

        configuration.getChartSettings().addModelListener(event -> {
            switch (event) {
                // Hiding indicators rebuilds them and removes subgraphs left empty; showing them
                // rebuilds them and restores those subgraphs.
                case HIDE_INDICATORS:
                    subgraphControllers.forEach(SwingSubgraphController::recreateIndicators);
                    indicatorsController.removeEmptySubgraphs();
                    break;
                case SHOW_INDICATORS:
                    subgraphControllers.forEach(SwingSubgraphController::recreateIndicators);
                    indicatorsController.restoreHiddenSubgraphs();
                    break;
                case CHANGE_INDICATOR_DESCRIPTION_VISIBILITY:
                    subgraphControllers.forEach(SwingSubgraphController::recreateIndicators);
                    break;
                case SHOW_DRAWINGS:
                case HIDE_DRAWINGS:
                    onRecreateDrawings();
                    break;
                case REPAINT:
                    repaint();
                    break;
                // Only the main subgraph reacts to autoscale changes.
                case PRICE_AXIS_AUTOSCALE:
                    mainSubgraphController.priceAxisAutoScaleChange();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Example: a selected right margin of 5.7 gives an expansion limit of 5, because intValue
     * truncates; an unselected margin gives 0. The zoom is readjusted after each change.
     */
    private void updateDefaultSettings(ChartSettings chartSettings, ChartData<?> data) {
        data.setUserExpansionLimit(chartSettings.getRightMarginSettings().isRightMarginSelected() ?
                chartSettings.getRightMarginSettings().getRightMarginValue().intValue() : 0);
        viewportController.adjustZoom();
    }

    private static WaterMarkPaintStrategy createWaterMarkPainterStrategy(GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
                                                                         ChartStateModel model) {
        return chartSpecification.createWaterMarkPaintStrategy(model);
    }

    /**
     * Removing a single drawing asks for confirmation; duplicating it does not.
     */
    private void actionRemoveDrawing() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_DRAWING, SettingsPanelMessageBundle.REMOVE_DRAWING_QUESTION)) {
            removeDrawing();
        }
    }

    private void actionDuplicateDrawing() {
        duplicateDrawing();
    }

    private void actionRemoveAllDrawings() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS, SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS_QUESTION)) {
            removeAllDrawings();
        }
    }

    /**
     * Removes a drawing picked from the menu: from the global list when it is there, otherwise
     * from the subgraph that holds it. A drawing found in neither place is ignored.
     */
    private void actionRemoveDrawing(ActivatableDrawing<?> drawing) {
        if (globalDrawings.getDrawingsList().contains(drawing)) {
            globalDrawings.removeDrawings(Collections.singletonList(drawing));
        } else {
            SwingSubgraphController<?> controller = getSubgraphController(drawing);
            if (controller != null) {
                controller.removeDrawing(drawing);
            }
        }
    }

    /**
     * Acts only when the source and target models still have their parallel roles. The subgraph's
     * axis converters and models are passed on so the target is aligned in that subgraph's
     * coordinates.
     */
    private static void actionMakeParallel(ActivatableDrawing<?> target, ActivatableDrawing<?> source, SwingSubgraphController<?> controller) {
        AxisConvertersAndModels drawingInfo = controller.getConvertersAndModels();
        if (source.getModel() instanceof ParallelSource && target.getModel() instanceof ParallelTarget) {
            ((ParallelTarget) target.getModel()).makeParallel((ParallelSource) source.getModel(), drawingInfo);
        }
    }

    private void actionRemoveAllIndicators() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS, SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS_QUESTION)) {
            indicatorsController.deleteAllIndicators();
        }
    }

    /**
     * Runs only while a candle stream is live. It empties the data, shows the empty state, then
     * releases the indicator engine and the stream.
     */
    private void clearSubscription() {
        if (candleSubscription != null && !candleSubscription.isDisposed()) {
            resetModel(null);

            view.getSubgraphsPanel().showInCenter(ChartPanelState.NOTHING);
            log.info("Clearing subscription");
            closeInstrumentIndicators();
            closeCandleSubscription();
        }
    }

    /**
     * Destroys the current engine directly, disposes the stream and forgets its symbol and start
     * time, so the next updateSubscription cannot skip the rebuild.
     */
    private void closeCandleSubscription() {
        if (candleSubscription != null && !candleSubscription.isDisposed()) {
            if (instrumentIndicators.getValue() != null && instrumentIndicators.getValue().isPresent()) {
                 instrumentIndicators.getValue().get().destroy();
            }

            candleSubscription.dispose();
            candleSubscription = null;
            currentSymbol = null;
            currentFromTime = null;
        }
    }

    private void closeInstrumentIndicators() {
        setInstrumentIndicators(null);
    }

    /**
     * Builds the indicator engine for this candle symbol and start time from the instrument's
     * trading schedule and price increments, then publishes it.
     */
    private void createInstrumentIndicators(@NotNull ChartInstrument instrument,
                                            @NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime,
                                            PriceIncrements priceIncrements) {
        InstrumentIndicators indicators = this.indicators.createInstrumentIndicators(
            candleSymbol,
            fromTime,
            instrument.getTradingSchedule(),
            priceIncrements, chartModel, chartInstrumentService, chartConfiguration);
        setInstrumentIndicators(indicators);
    }

    /**
     * The chart representation is read from the first indicator of the first subgraph. For RENKO,
     * RANGE_BAR and TICK the previous InstrumentIndicators is captured and destroyed here only
     * when the value is cleared (null). The previous value is destroyed only after the new one is
     * published, so subscribers switch before teardown.
     */
    private void setInstrumentIndicators(@Nullable InstrumentIndicators newValue) {
        // The representation stays CANDLE when the first subgraph has no indicators or its first
        // indicator is not a symbol model.
        OhlcRepresentation ohlcRepresentation = OhlcRepresentation.CANDLE;
        SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();
        if (subgraphModels.length != 0 && subgraphModels[0].getIndicatorModels().length != 0) {
            IndicatorModel indicatorModel = subgraphModels[0].getIndicatorModels()[0];
            if (indicatorModel instanceof SymbolModel) {
                SymbolModel<?> symbolModel = (SymbolModel<?>) indicatorModel;
                ohlcRepresentation = symbolModel.getSettings().getRepresentation();
            }
        }

        InstrumentIndicators previous = null;
        // By operator precedence this reads as (not RENKO and not RANGE_BAR and not TICK) or
        // newValue is null.
        if (OhlcRepresentation.RENKO != ohlcRepresentation && OhlcRepresentation.RANGE_BAR != ohlcRepresentation && OhlcRepresentation.TICK != ohlcRepresentation || newValue == null) {
            // The subject was created with a default value, so getValue is not null here.
            previous = Objects.requireNonNull(instrumentIndicators.getValue()).orElse(null);
        }

        instrumentIndicators.onNext(Optional.ofNullable(newValue));
        if (previous != null) {
            previous.destroy();
        }
    }

    /**
     * Builds the candle symbol and start time, then returns early when they match the live stream
     * and neither earnings, dividends nor a pending change flag forces a reload. Otherwise it
     * clears the data, shows the waiting state, updates the configuration and replaces the candle
     * stream. It then creates a new indicator engine, records the new key and clears the change
     * flag.
     */
    private void updateSubscription(ChartInstrument instrument, CandlePrice priceType, TimeFrame timeFrame,
                                    CandleSession candleSession, Boolean earning, Boolean dividend, Double priceRangeAmount, Integer tickAmount) {

        String symbol = instrument.getSymbol();
        final CandlePeriod candlePeriod = timeFrame.getAggregation();

        // Non-intraday frames ignore the chosen session and use ANY instead.
        if (!timeFrame.isIntraday()) {
            candleSession = CandleSession.ANY;
        }

        log.debug("Subscription updated. Symbol: {}, PriceType: {}, TimeFrame: {}, CandleSession: {}, Earning: {}, Dividend: {} ",
                symbol, priceType, timeFrame, candleSession, earning, dividend);

        // Forex status is stored in the configuration, and buildCandleSymbol uses it to leave out
        // the session attribute.
        boolean forex = instrument.getType() == ChartInstrumentType.FOREX;
        CandleSymbol candleSymbol =
                buildCandleSymbol(priceType, candleSession, symbol, candlePeriod, forex, priceRangeAmount, tickAmount);
        chartConfiguration.setSymbolForex(forex);

        // The start time depends on the time frame, on whether the symbol is forex, and on the
        // host's system time provider.
        final Instant fromTime = buildFromTime(timeFrame, forex);
        HistoricCorporateEventModel historicCorporateEventModel = chartConfiguration.getChartSettings().getHistoricCorporateEventModel();
        // With earnings or dividends shown, the stream is always rebuilt, even for the same symbol
        // and start time.
        if (candleSubscription != null && currentSymbol != null && currentSymbol.equals(candleSymbol) &&
                currentFromTime != null && currentFromTime.equals(fromTime) &&
                !historicCorporateEventModel.getEarningsEvent().isShowEvent() &&
                !historicCorporateEventModel.getDividendsEvent().isShowEvent() &&
                !chartConfiguration.getChartSettings().isChangeSubscription()) {
            return;
        }
        resetModel(instrument);
        view.getSubgraphsPanel().showInCenter(ChartPanelState.WAITING_FOR_DATA);
        PriceIncrements priceIncrements = instrument.getPriceIncrements();
        // The configuration receives the new price type, time frame, price increments and amounts
        // before the old stream is closed.
        getModel().updateChartConfiguration(priceType, timeFrame, priceIncrements, priceRangeAmount, tickAmount);

        log.info("Changing subscription to {}" + " from {}", candleSymbol, fromTime);
        // The old stream and its engine are released only after the configuration update and
        // before the new stream starts.
        closeCandleSubscription();
        candleSubscription = candleLoader.getLiveStream(feed, candleSymbol, fromTime)
                .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                .subscribe(candles -> {
                    logReceivedCandles(candles);
                    viewportController.resizeCandles();
                    viewportController.addCandles(candles, candleSymbol);

                    // Corporate events are refreshed with every batch, but only when the feature
                    // flag is on.
                    if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
                        HistoricCorporateEventsUtil.updateHistoricCorporateEventsData(chartModel.getChartData(), timeFrame,
                                dividend, earning, symbol);
                    }
                });
        // The new engine uses the same candle symbol and start time as the stream just opened.
        createInstrumentIndicators(instrument, candleSymbol, fromTime, priceIncrements);
        currentSymbol = candleSymbol;
        currentFromTime = fromTime;
        chartConfiguration.getChartSettings().setChangeSubscription(false);
    }


    private static Instant buildFromTime(TimeFrame timeFrame, boolean forex) {
        return timeFrame.getFromTime(forex, HostSpecificationReference.getSpecification().getSystemTimeProvider());
    }

    /**
     * Empties the chart data and drops plot values of indicators whose id contains "ivr". It then
     * sets the instrument, null when clearing, and disables the scrollbar.
     */
    private void resetModel(ChartInstrument instrument) {
        ChartData<?> data = getModel().getData();
        data.clear();
        clearPlotValuesForIVRIndicator(data);
        data.setInstrument(instrument);
        view.disableScrollbar();
    }

    /**
     * Matching is case-insensitive on the indicator id; all other indicators keep their plot
     * values.
     */
    private void clearPlotValuesForIVRIndicator(ChartData<?> data) {
        for (SubgraphModel subGraph : indicatorsController.getConfiguration().getSubgraphModels()) {
            for (ChartlessIndicatorSubscription indicatorSubscription : subGraph.collectIndicatorSubscriptions()) {
                if (indicatorSubscription.getIndicator().getId().toLowerCase().contains("ivr")) {
                    data.removePlotValues(indicatorSubscription);
                }
            }
        }
    }

    /**
     * Sets each tunable model's subscription to its current value, re-running whatever the model
     * does on a subscription change. Indicator models that are not tunable are skipped.
     */
    private void resubscribeIndicators() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            for (IndicatorModel indicatorModel : subgraphModel.getIndicatorModels()) {
                if (indicatorModel instanceof TunableIndicatorModel) {
                    TunableIndicatorModel studyModel = (TunableIndicatorModel) indicatorModel;
                    studyModel.setIndicatorSubscription(studyModel.getIndicatorSubscription());
                }
            }
        }
    }

    // primitives
    private SwingSubgraphController<?> findSubgraphController(SubgraphModel model) {
        // Returns null when no controller's view holds an equal model.
        for (SwingSubgraphController<?> controller: subgraphs.getControllers()) {
            if (model.equals(controller.getView().getModel())) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Snapshots are dropped while the data has no instrument, as after resetModel(null).
     */
    private void indicatorDataReceived(ChartlessIndicatorSubscription subscription, IndicatorDataSnapshot snapshot) {
        ChartData<Component> modelData = getModel().getData();
        if (modelData.getInstrument() != null) {
            modelData.addPlotValues(subscription, snapshot);
        }
    }

    /**
     * Sends REPAINT to the listeners of every subgraph model in the configuration.
     */
    private void repaint() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            subgraphModel.notifyListeners(SubgraphEvent.REPAINT);
        }
    }

    private void setCandleParams(ChartInstrument instrument, TimeFrame timeFrame, CandlePrice price, CandlePrice configurationPrice,
                                 CandleSession candleSession, Boolean earning, Boolean dividend,
                                 Double priceRangeAmount, Integer tickAmount) {
        // The price type falls back from the state value to the configuration's value, then to
        // CandlePrice.DEFAULT.
        if (price == null){
            price = configurationPrice == null ? CandlePrice.DEFAULT : configurationPrice;
        }

        // Without an instrument, the stream is cleared and the configuration is updated with empty
        // price increments.
        if (instrument == null) {
            clearSubscription();
            getModel().updateChartConfiguration(price, timeFrame, PriceIncrements.EMPTY, priceRangeAmount, tickAmount);
            return;
        }
        // If the instrument lacks the chosen price type, any supported one is used instead. An
        // instrument listing no price types makes Optional.get throw.
        if(!instrument.getPriceTypes().contains(price)) {
            price = instrument.getPriceTypes().stream().findAny().get();
        }
        updateSubscription(instrument, price, timeFrame, candleSession, earning, dividend, priceRangeAmount, tickAmount);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="View and controls creation">
    private <T extends ChartControlsContainer> void initControls(GuiChartSpecification<T> specification, ChartModel<ChartData<Component>, Component> model) {
        // Creates the controls from the configuration, state model, data and shortcuts, then the
        // panel that owns the model and controls. getModel works only after this.
        T controls = specification.createControls(model.getConfiguration(), chartModel, model.getData(), shortcutsManager);
        view = new ChartPanel<>(specification, model, controls, shortcutsManager, this);
        view.setBackground(Color.YELLOW);
        this.controls = controls;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Model actions">

    private void removeAllDrawings() {
        // Global drawings go first. Then each subgraph's active drawing is cleared before its
        // drawings are removed.
        globalDrawings.removeDrawings(globalDrawings.getDrawingsList());
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            controller.getView().getIndicatorsComponent().setActiveDrawingData(null);
            controller.removeDrawings();
        }
    }

    /**
     * Stops at the first non-empty list, checking global drawings first.
     */
    private boolean isDrawingsExist() {
        if (!globalDrawings.getDrawingsList().isEmpty()) {
            return true;
        }
        for (SwingSubgraphController<?> controller: subgraphs.getControllers()) {
            if (controller.isDrawingsExist()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove and duplicate act on the drawing held by the editing mouse listener; without such a
     * listener they do nothing.
     */
    private void removeDrawing() {
        if (drawingEditingMouseListener != null) {
            drawingEditingMouseListener.getData().removeActiveDrawing();
        }
    }

    private void duplicateDrawing() {
        if (drawingEditingMouseListener != null) {
            drawingEditingMouseListener.getData().duplicateActiveDrawing();
        }
    }


    /**
     * Shows a modal YES/NO dialog over the chart panel with localized texts. Only YES counts, so
     * choosing No or closing the dialog returns false.
     */
    private boolean confirmRemoveAction(Enum<?> title, Enum<?> question) {
        return JOptionPane.showConfirmDialog(view,
                L10N.getMessage(question),
                L10N.getMessage(title),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /* Chart actions block */
    private void registerAPIActions() {
        // Each toggle flips one hide flag of the chart settings. Every settings event then
        // notifies the actions manager's listeners, so state changes are reported whether or not
        // they came from these actions.
        ChartSettings chartSettings = getModel().getConfiguration().getChartSettings();
        actionsManager.add(new UIAction(ActionsGroup.GENERAL_ACTION, CMD_TOGGLE_DRAWINGS_VISIBILITY,
                L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_DRAWINGS_ACTION_TITLE),
                () -> chartSettings.setHideAllDrawings(!chartSettings.getHideAllDrawings())));

        actionsManager.add(new UIAction(ActionsGroup.GENERAL_ACTION, CMD_TOGGLE_INDICATORS_VISIBILITY,
                L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_INDICATORS_ACTION_TITLE),
                () -> chartSettings.setHideAllStudies(!chartSettings.getHideAllStudies())));

        actionsManager.add(new UIAction(ActionsGroup.GENERAL_ACTION, CMD_TOGGLE_INDICATORS_DESCR_VISIBILITY,
                L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_INDICATORS_DESCR_ACTION_TITLE),
                () -> chartSettings.setHideIndicatorsDescription(!chartSettings.getHideIndicatorsDescription())));

        actionsManager.add(new UIAction(ActionsGroup.GENERAL_ACTION, CMD_TOGGLE_ORDERS_VISIBILITY,
                L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_ORDERS_ACTION_TITLE),
                () -> chartSettings.setHideAllOrders(!chartSettings.getHideAllOrders())));

        chartSettings.addModelListener(event -> actionsManager.notifyListeners());
    }

    /**
     * The submenu is titled Hide, so a checked entry means that item is hidden. Each entry reads
     * its state from the matching settings flag and writes it back there.
     */
    private ContextMenuAction createShowMenu() {
        ChartSettings chartSettings = getModel().getConfiguration().getChartSettings();
        ContextMenuAction showMenu = new ContextMenuAction(ChartContextMenuMessageBundle.HIDE);
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.DRAWINGS, ContextMenuActionType.BOOLEAN,
                o -> chartSettings.setHideAllDrawings((Boolean) o),
                chartSettings::getHideAllDrawings));
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.INDICATORS, ContextMenuActionType.BOOLEAN,
                o -> chartSettings.setHideAllStudies((Boolean) o),
                chartSettings::getHideAllStudies));
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.INDICATORS_DESCRIPTION, ContextMenuActionType.BOOLEAN,
                o -> chartSettings.setHideIndicatorsDescription((Boolean) o),
                chartSettings::getHideIndicatorsDescription));
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.ORDERS, ContextMenuActionType.BOOLEAN,
                o -> chartSettings.setHideAllOrders((Boolean) o),
                chartSettings::getHideAllOrders));
        return showMenu;
    }

    /**
     * Rebuilt on every call: Remove all, a separator, then one entry per global drawing and one
     * per subgraph drawing. Global drawings are described with the first subgraph's price
     * formatter, so at least one subgraph controller must exist. With no drawings at all the
     * submenu is disabled.
     */
    private void updateRemoveDrawingsMenu(ContextMenuAction menu) {
        if (menu != null) {
            menu.resetActions();
            if (isDrawingsExist()) {
                menu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_ALL, o -> actionRemoveAllDrawings()));
                menu.addAction(ContextMenuAction.createSeparatorMenuItem());
                for (ActivatableDrawing<?> drawing : globalDrawings.getDrawingsList()) {
                    menu.addAction(createRemoveDrawingMenuAction(drawing, subgraphs.getControllers().get(0).getPriceFormatter()));
                }
                for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
                    List<ActivatableDrawing<?>> drawings = controller.getDrawings();
                    for (ActivatableDrawing<?> drawing : drawings) {
                        menu.addAction(createRemoveDrawingMenuAction(drawing, controller.getPriceFormatter()));
                    }
                }
            } else {
                menu.setEnabled(false);
            }
        }
    }

    /**
     * The entry label is the drawing's description, formatted with the given price formatter and
     * the date-time pattern.
     */
    private ContextMenuAction createRemoveDrawingMenuAction(ActivatableDrawing<?> drawing, final PriceFormatter priceFormatter) {
        return new ContextMenuAction(drawing.getDescription(true, priceFormatter, dateTimePattern),
                ContextMenuActionType.PLAIN, o -> actionRemoveDrawing(drawing), null);
    }


    /**
     * Returns null when the target is in no subgraph; the caller then leaves the entry out.
     */
    private ContextMenuAction createMakeParallelMenuAction(ActivatableDrawing<?> target, ActivatableDrawing<?> source) {
        SwingSubgraphController<?> controller = getSubgraphController(target);
        if (controller != null) {
            return new ContextMenuAction(source.getDescription(true, controller.getPriceFormatter(), dateTimePattern), ContextMenuActionType.PLAIN,
                    o -> actionMakeParallel(target, source, controller), null);
        }
        return null;
    }

    /**
     * Same layout as the drawings submenu, listing each tunable indicator by its full name with
     * package, input names and values.
     */
    private void updateRemoveIndicatorsMenu(ContextMenuAction menu) {
        if (menu != null) {
            menu.resetActions();
            Set<TunableIndicatorModel> indicators = indicatorsController.collectTunableIndicatorModels();
            if (!indicators.isEmpty()) {
                menu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_ALL, o -> actionRemoveAllIndicators()));
                menu.addAction(ContextMenuAction.createSeparatorMenuItem());
                for (TunableIndicatorModel indicator: indicators) {
                    final String name = indicator.getIndicatorSubscription().getLinkedIndicatorStringBuilder()
                            .setWithPackage(true).setFullIndicatorName(true).setWithInputNames(true)
                            .setWithInputValues(true).build();
                    // abbreviate cuts names to 60 characters. Example: a 75-character name becomes
                    // its first 57 characters followed by three dots.
                    menu.addAction(new ContextMenuAction(StringUtils.abbreviate(name, MAX_CHARACTERS_IN_MENU),
                            ContextMenuActionType.PLAIN, o -> indicatorsController.removeIndicator(indicator), null));
                }
            } else {
                menu.setEnabled(false);
            }
        }
    }

    /**
     * Backs each state key with a getter, a setter and a change stream. Configuration and data
     * events are fed into two subjects. Each key's stream filters one event type, maps it to the
     * current value and drops repeats, so observers only see real changes of that key.
     */
    private void initModelInternalProperties(ChartStateModelImpl stateModel, ChartModel<ChartData<Component>, Component> chartModel) {
        rx.subjects.BehaviorSubject<ConfigurationEvent> configEventSubject = rx.subjects.BehaviorSubject.create();
        ChartConfiguration configuration = chartModel.getConfiguration();
        // Every configuration event goes into the subject, and each stream below picks out only
        // the event types it cares about.
        configuration.addModelListener(configEventSubject::onNext);

        rx.subjects.BehaviorSubject<ChartRuntimeEvent> dataEventSubject = rx.subjects.BehaviorSubject.create();
        ChartData<Component> data = chartModel.getData();
        data.addModelListener(dataEventSubject::onNext);

        // price type
        Observable<CandlePrice> distinctUntilChangedPriceType = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getPriceType())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.PRICE_TYPE_KEY, () -> chartModel.getConfiguration().getPriceType(), candlePrice -> chartModel.getConfiguration().setPriceType(candlePrice), distinctUntilChangedPriceType);

        // candle session
        Observable<CandleSession> distinctUntilChangedSessionType = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getCandleSessionType())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.CANDLE_SESSION_TYPE_KEY, () -> chartModel.getConfiguration().getCandleSessionType(), candleSession -> chartModel.getConfiguration().setCandleSessionType(candleSession), distinctUntilChangedSessionType);

        // earnings
        Observable<Boolean> distinctUntilChangedEarning = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel().getEarningsEvent().isShowEvent())
                .distinctUntilChanged();
        // The earnings and dividend getters read the historic corporate event model in the chart
        // settings. Their setters go through the configuration's subscription setters.
        stateModel.addInternalProperty(CoreChartStateKeys.EARNING_TYPE_KEY, () -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel().getEarningsEvent().isShowEvent(), earning -> chartModel.getConfiguration().setShowEarningWithSubscription(earning), distinctUntilChangedEarning);

        // dividends
        Observable<Boolean> distinctUntilChangedDividend = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel().getDividendsEvent().isShowEvent())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.DIVIDEND_TYPE_KEY, () -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel().getDividendsEvent().isShowEvent(), dividend -> chartModel.getConfiguration().setShowDividendWithSubscription(dividend), distinctUntilChangedDividend);

        // time frame
        Observable<TimeFrame> distinctUntilChangedTimeFrame = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getTimeFrame())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.TIME_FRAME_KEY, () -> chartModel.getConfiguration().getTimeFrame(), timeFrame -> chartModel.getConfiguration().setTimeFrame(timeFrame), distinctUntilChangedTimeFrame);

        // drawing mode
        Observable<DrawingMode> distinctUntilChangedDrawingMode = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.DRAWING_MODE)
                .map(event -> chartModel.getConfiguration().getDrawingMode())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.DRAWING_MODE_KEY, () -> chartModel.getConfiguration().getDrawingMode(), drawingMode -> chartModel.getConfiguration().setDrawingMode(drawingMode), distinctUntilChangedDrawingMode);

        // crosshair mode
        Observable<CrosshairMode> distinctUntilChangedCrosshairMode = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE)
                .map(event -> chartModel.getConfiguration().getCrosshairMode())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.CROSSHAIR_MODE_KEY, () -> chartModel.getConfiguration().getCrosshairMode(), crosshairMode -> chartModel.getConfiguration().setCrosshairMode(crosshairMode), distinctUntilChangedCrosshairMode);

        // price range amount
        Observable<Double> distinctUntilChangedPriceRangeAmount = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getPriceRangeAmount())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY, () -> chartModel.getConfiguration().getPriceRangeAmount(), priceRangeAmount -> chartModel.getConfiguration().setPriceRangeAmount(priceRangeAmount), distinctUntilChangedPriceRangeAmount);

        // tick amount
        Observable<Integer> distinctUntilChangedTickAmount = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> chartModel.getConfiguration().getTickAmount())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.TICK_AMOUNT_KEY, () -> chartModel.getConfiguration().getTickAmount(), tickAmount -> chartModel.getConfiguration().setTickAmount(tickAmount), distinctUntilChangedTickAmount);

        // link mode
        Observable<LinkMode> distinctUntilChangedLink = configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.LINK_MODE)
                .map(event -> chartModel.getConfiguration().getLinkMode())
                .distinctUntilChanged();
        stateModel.addInternalProperty(CoreChartStateKeys.LINK_KEY, () -> chartModel.getConfiguration().getLinkMode(), linkMode -> chartModel.getConfiguration().setLinkMode(linkMode), distinctUntilChangedLink);

        // viewport zoom level
        Observable<Float> distinctUntilChangedViewportZoomChange = dataEventSubject.filter(event -> event.getType() == ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE)
                .map(event -> viewportController.getZoom())
                .distinctUntilChanged();
        // Zoom is backed by the viewport controller rather than the configuration, and its changes
        // come from VIEWPORT_ZOOM_CHANGE data events.
        stateModel.addInternalProperty(CoreChartStateKeys.ZOOM_FACTOR_KEY, viewportController::getZoom, viewportController::zoom, distinctUntilChangedViewportZoomChange);


        // The symbol has no backing model field. A subject holds the last value set and replays it
        // to new observers; it starts with no value.
        rx.subjects.BehaviorSubject<String> symbolSubject = rx.subjects.BehaviorSubject.create();
        stateModel.addInternalProperty(CoreChartStateKeys.SYMBOL_KEY, symbolSubject::getValue, symbolSubject::onNext, symbolSubject.asObservable());

        // The instrument lives on the chart data, and its changes come from INSTRUMENT data
        // events.
        stateModel.addInternalProperty(CoreChartStateKeys.INSTRUMENT_KEY, () -> chartModel.getData().getInstrument(),
                instrument -> chartModel.getData().setInstrument(instrument),
                dataEventSubject.filter(event -> event.getType() == ChartRuntimeEvent.Type.INSTRUMENT)
                        .map(event -> chartModel.getData().getInstrument())
                        .distinctUntilChanged());

        // chart type
        Supplier<OhlcRepresentation> typeSupplier = () -> ((SymbolModel<?>) chartModel.getConfiguration().findIndicatorModel(SymbolModel.class)).getSettings().getRepresentation();
        // Chart type is re-read after layout and subscription changes, using the representation of
        // the configuration's symbol model.
        stateModel.addInternalProperty(CoreChartStateKeys.CHART_TYPE_KEY, typeSupplier,
                chartType -> {
                    // Setting a chart type hands the first symbol model with that representation,
                    // if any, to the layout controller. The controls are updated either way.
                    for (SymbolModel<?> symbolModel : chartModel.getConfiguration().getSymbolModels()) {
                        if (symbolModel.getSettings().getRepresentation() == chartType) {
                            subgraphsLayoutController.setSymbolModel(symbolModel);
                            break;
                        }
                    }
                    controls.updateChartType(chartType);
                },
                configEventSubject.filter(event -> event.getType() == ConfigurationEvent.Type.SUBGRAPHS_LAYOUT ||
                        event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                        .map(event -> typeSupplier.get())
                        .distinctUntilChanged());
        // Seeds CHART_TYPE_KEY from the default symbol model when the configuration has one.
        Optional.of(chartModel)
                .map(ChartModel::getConfiguration)
                .map(ChartConfiguration::getDefaultModel)
                .map(symbolModel -> symbolModel.getSettings().getRepresentation())
                .ifPresent(chartType -> {
                    stateModel.setProperty(CoreChartStateKeys.CHART_TYPE_KEY, chartType);
                });

    }

    /**
     * Logs only at trace level: the count for a batch of more than one candle, the candle itself
     * for a batch of one, and nothing for an empty batch.
     */
    private static void logReceivedCandles(Collection<Candle> events) {
        if (log.isTraceEnabled()) {
            int size = events.size();
            if (size > 1) {
                log.trace("Received {} candles", size);
            } else if (!events.isEmpty()) {
                log.trace("Received {}", events.iterator().next());
            }
        }
    }

    /**
     * Range bar, Renko and tick charts, detected from the first indicator of the first subgraph,
     * get a period built from priceRangeAmount or tickAmount and carry no price or session
     * attribute. Example: RENKO with an amount of 2.5 yields a period of 2.5 of type PRICE_RENKO.
     */
    @NotNull
    private CandleSymbol buildCandleSymbol(CandlePrice priceType, CandleSession candleSession, String symbol,
                                           CandlePeriod candlePeriod, boolean isForex, Double priceRangeAmount,
                                           Integer tickAmount) {
        CandleSymbol candleSymbol;
        SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();
        if (subgraphModels.length != 0 && subgraphModels[0].getIndicatorModels().length != 0) {
            IndicatorModel indicatorModel = subgraphModels[0].getIndicatorModels()[0];
            if (indicatorModel instanceof SymbolModel) {
                SymbolModel<?> symbolModel = (SymbolModel<?>) indicatorModel;
                OhlcRepresentation representation = symbolModel.getSettings().getRepresentation();
                if (OhlcRepresentation.RANGE_BAR == representation) {
                    return CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(priceRangeAmount, CandleType.PRICE));
                } else if (OhlcRepresentation.RENKO == representation) {
                    return CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(priceRangeAmount, CandleType.PRICE_RENKO));
                } else if (OhlcRepresentation.TICK == representation) {
                    return CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(tickAmount, CandleType.TICK));
                }
            }
        }

        // Other charts use the time frame's aggregation with the price type attribute; non-forex
        // symbols also carry the session.
        if (isForex) {
            candleSymbol = CandleSymbol.valueOf(symbol, candlePeriod, new CandleSymbolAttribute[]{priceType});
        } else {
            candleSymbol = CandleSymbol.valueOf(symbol, candlePeriod, new CandleSymbolAttribute[]{priceType, candleSession});
        }
        return candleSymbol;
    }

    @Override
    public Collection<UIAction> getActions() {
        return actionsManager.getActions();
    }


    @Override
    public UIAction getAction(String command) {
        return actionsManager.get(command);
    }

    @Override
    public boolean executeAction(String command) {
        return actionsManager.perform(command);
    }

    /**
     * This is the same check that pasteDrawingKeyListener runs after its own paste handling.
     */
    @Override
    public boolean checkKeyAndExecuteAction(KeyEvent e) {
        return shortcutsManager.checkAndExecute(e);
    }

    /**
     * Looked up statically by command, unlike getActionByShortcut, which goes through this chart's
     * manager.
     */
    @Override
    public String getShortcutByAction(String command) {
        return ShortcutsManager.getByActionCommand(command);
    }

    @Override
    public UIAction getActionByShortcut(String shortcut) {
        return shortcutsManager.getByShortcut(shortcut);
    }

    @Override
    public String keyEventToShortcut(KeyEvent e) {
        return ShortcutsManager.getShortcut(e);
    }

    @Override
    public void setActionShortcut(String command, String shortcut) {
        shortcutsManager.update(command, shortcut);
    }

    @Override
    public void saveShortcutsIntoConfiguration() {
        shortcutsManager.saveConfiguration();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="presentation">
    @Override
    public void activate() {
        // Highlights this panel within its visual group. The previously active panel gets its
        // stored border back, this panel's own border is stored, the highlighter is applied, and
        // the listeners of every chart in the group are told. Activating the panel that is already
        // active does nothing.
        if (visualGroupIndex == null) {
            return;
        }
        ChartPanel<?> previousActivePanel = ACTIVE_PANELS.get(visualGroupIndex);
        if (!Objects.equals(previousActivePanel, view)) {
            Border storedBorder = STORED_BORDERS.get(visualGroupIndex);
            if (previousActivePanel != null && storedBorder != null) {
                previousActivePanel.setBorder(storedBorder);
            }
            STORED_BORDERS.put(visualGroupIndex, view.getBorder());
            view.setBorder(ComponentUtils.getChartHighlighter());
            ACTIVE_PANELS.put(visualGroupIndex, view);
            for (Map.Entry<Chart, Collection<ChartActivationListener>> entry : ACTIVATION_LISTENERS.entrySet()) {
                if (visualGroupIndex.equals(entry.getKey().getVisualGroupIndex())) {
                    entry.getValue().forEach(l -> l.chartActivated(this));
                }
            }
        }
    }

    @Override
    public void addActivationListener(ChartActivationListener listener) {
        // Listeners are kept per chart in the shared static map, and adding the same listener
        // twice keeps both entries.
        Collection<ChartActivationListener> listeners = ACTIVATION_LISTENERS.computeIfAbsent(this, ch -> new ArrayList<>());
        listeners.add(listener);
    }

    @Override
    public void removeActivationListener(ChartActivationListener listener) {
        Collection<ChartActivationListener> listeners = ACTIVATION_LISTENERS.get(this);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters and setters">
    public DefaultStates getDefaultStates() {
        return defaultStates;
    }

    public DrawingModelFactory getDrawingModelFactory() {
        return drawingModelFactory;
    }

    public Indicators getIndicators() {
        return indicators;
    }

    public SubgraphsLayoutController getSubgraphsLayoutController() {
        return subgraphsLayoutController;
    }

    public SwingDrawings getGlobalDrawings() {
        return globalDrawings;
    }

    public ViewportController getViewportController() {
        return viewportController;
    }

    public GuiChartSpecification<? extends ChartControlsContainer> getChartSpecification() {
        return chartSpecification;
    }

    public ChartConfiguration getChartConfiguration() {
        return chartConfiguration;
    }

    public ChartControlsContainer getControls() {
        return controls;
    }

    public MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> getMainSubgraphController() {
        return mainSubgraphController;
    }

    public boolean isHasActiveDrawing() {
        return hasActiveDrawing;
    }

    public void setHasActiveDrawing(boolean hasActiveDrawing) {
        this.hasActiveDrawing = hasActiveDrawing;
    }

    public void setDrawingEditingMouseListener(DrawingEditingMouseListener drawingEditingMouseListener) {
        this.drawingEditingMouseListener = drawingEditingMouseListener;
    }

    /**
     * The new loader is used from the next updateSubscription that rebuilds the stream; a stream
     * already running keeps its loader.
     */
    void setCandleLoader(CandleLoader<CandleSymbol, Candle> candleLoader) {
        this.candleLoader = candleLoader;
    }

    public UIActionsManager getActionsManager() {
        return actionsManager;
    }

    @Override
    public Integer getVisualGroupIndex() {
        return visualGroupIndex;
    }

    /**
     * Opens the indicators popup on every SHOW_INDICATORS_POPUP action. The panel controller and
     * popup are created on the first event and reused afterwards, and the panel is reloaded every
     * time.
     */
    private class ChartActionEventObserver implements Observer<ChartActionEvent> {
        public IndicatorsPanelController controller;
        private ChartPopup popup;

        @Override
        public void onNext(ChartActionEvent event) {
            JComponent view = controls.getIndicatorsControl();
            Dimension size = null;
            if (popup == null) {
                controller = IndicatorsPanelController.create(view, indicatorsController, indicators, chartSpecification, ICON);
                popup = controller.getPopup();
            } else {
                size = popup.getSize();
            }
            controller.reload();
            // The panel is reloaded even when the indicators control is not on screen, but the
            // popup is only shown when it is.
            if (!view.isShowing()) {
                return;
            }
            // On first showing, the popup is packed and placed at the mouse over the control, or
            // at the control's bottom-left when the mouse is elsewhere. It is then shifted by the
            // style offsets and fitted to the screen. Later showings keep the last size and
            // location.
            if (size == null) {
                popup.pack();
                size = popup.getSize();

                Point point = view.getMousePosition();
                if (point == null) {
                    point = new Point(0, view.getHeight());
                }
                Point p = PopupUtils.getFixedLocation(view, point, size);

                Rectangle bounds = UIUtils.adjustBounds(new Rectangle(
                        p.x + STYLES.INDICATORS_POPUP_OFFSET_X_VALUE,
                        p.y + STYLES.INDICATORS_POPUP_OFFSET_Y_VALUE,
                        size.width, size.height));
                bounds = UIUtils.fitScreen(bounds);
                popup.setLocation(bounds.x, bounds.y);
                popup.setSize(bounds.getSize());
            } else {
                popup.setSize(size);
            }

            popup.setVisible(true);
        }

        @Override
        public void onError(Throwable e) {
            log.error("Failed to open indicators", e);
        }

        @Override
        public void onCompleted() {
        }
    }
    // </editor-fold>

    private class ControlsModelListener implements ModelListener<IndicatorEvent> {

        private final TunableIndicatorModel studyModel;

        public ControlsModelListener(TunableIndicatorModel studyModel) {
            this.studyModel = studyModel;
        }

        /**
         * Both reactions are deferred with invokeLater. REMOVE removes this model through the
         * indicators controller. CONFIGURE opens the indicators popup, then selects this model in
         * the panel if the panel has been created.
         */
        @Override
        public void onModelChange(IndicatorEvent event) {
            if (event == IndicatorEvent.REMOVE) {
                SwingUtilities.invokeLater(() -> indicatorsController.removeIndicator(studyModel));
            } else if (event == IndicatorEvent.CONFIGURE) {
                SwingUtilities.invokeLater(() -> {
                    chartModel.raiseAction(ChartControlsEvent.SHOW_INDICATORS_POPUP);
                    if (indicatorsPanelObserver.controller != null) {
                        indicatorsPanelObserver.controller.selectModel(studyModel);
                    }
                });
            }
        }
    }

    /**
     * Being a field initializer, it is set before the constructor body runs, so the layout
     * listener can attach it during construction.
     */
    private final KeyListener pasteDrawingKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            super.keyPressed(e);
            final int eModifiersEx = e.getModifiersEx();
            final int keyCode = e.getKeyCode();

            // Pastes on meta+V when UIUtils.isMac is set and on Ctrl+V otherwise, and also on
            // Shift+Insert when it is not set. Modifiers must match exactly, so Ctrl+Shift+V does
            // not paste.
            if (eModifiersEx == (UIUtils.isMac ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK) && keyCode == KeyEvent.VK_V ||
                    !UIUtils.isMac && eModifiersEx == KeyEvent.SHIFT_DOWN_MASK && keyCode == KeyEvent.VK_INSERT) {
                chartDrawingBuffer.pasteFromBuffer();
            }

            // Every key press is also offered to the shortcuts manager, whether or not it pasted.
            shortcutsManager.checkAndExecute(e);
        }
    };

}
