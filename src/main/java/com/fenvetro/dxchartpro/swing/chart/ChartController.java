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
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;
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
import com.dxfeed.event.candle.CandleType;
import com.dxfeed.glossary.PriceIncrements;
import com.google.common.base.Strings;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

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
 * Besides the Chart API, it acts as the drawings controller for its subgraph controllers and sends
 * active-drawing and repaint requests to all of them. It also owns the UI actions and shortcuts
 * that executeAction and the context menus expose.
 */
public class ChartController implements Chart, SwingDrawingsController {
    private static final Logger log = LoggerFactory.getLogger(ChartController.class);
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Upper length for indicator names in the remove-indicators submenu. StringUtils.abbreviate
     * shortens longer names and ends them with three dots, so an 80-character name becomes 57
     * characters plus the dots.
     */
    private static final int MAX_CHARACTERS_IN_MENU = 60;

    /**
     * Settings icon loaded relative to the TuningButton class; it is handed to
     * IndicatorsPanelController.create when the indicators popup is first built.
     */
    public static final Icon ICON = new ImageIcon(TuningButton.class.getResource("icon_settings.png"));

    /*
     * Chart commands
     */
    private static final String CMD_TOGGLE_DRAWINGS_VISIBILITY = "ToggleDrawingsVisibility";
    /**
     * Command keys under which registerAPIActions stores actions in actionsManager; the same
     * strings are used to look the actions up for menus and shortcuts.
     */
    private static final String CMD_TOGGLE_INDICATORS_VISIBILITY = "ToggleIndicatorsVisibility";
    private static final String CMD_TOGGLE_INDICATORS_DESCR_VISIBILITY = "ToggleIndicatorsDescriptionVisibility";
    private static final String CMD_TOGGLE_ORDERS_VISIBILITY = "ToggleOrdersVisibility";
    /**
     * The duplicate and remove commands carry enabled checks bound to hasActiveDrawing, and
     * getDrawingContextMenuFactory fetches both by these keys.
     */
    private static final String CMD_DUPLICATE_ACTIVE_DRAWING = "DuplicateActiveDrawing";
    private static final String CMD_REMOVE_ACTIVE_DRAWING = "RemoveActiveDrawing";
    /*
      Model
     */
    private final List<Register<ActivatableDrawing<?>>> registers = new ArrayList<>();
    /**
     * Reference count per subscription id. addIndicatorSubscription builds one Rx pipeline per id
     * and only counts later duplicates; removeIndicatorSubscription disposes the pipeline when the
     * count drops from 1.
     */
    private final Map<UUID, Integer> indicatorSubscriptionsCount = new HashMap<>();
    /**
     * Filled by registerDefaultDrawingModels with one default DrawingModel per drawing mode other
     * than NO.
     */
    private final DefaultStates defaultStates = new DefaultStates();
    /**
     * Currently published InstrumentIndicators, starting as an empty Optional and written through
     * setInstrumentIndicators. Indicator pipelines switchMap on it and the alert controller
     * receives the same subject, so these consumers move to a new value as soon as it is
     * published.
     */
    private final BehaviorSubject<Optional<InstrumentIndicators>> instrumentIndicators = BehaviorSubject.createDefault(Optional.empty());
    /**
     * Registry that the registers passed to registerDrawings, including those given to
     * createExternalDrawingAgent, add their drawing types to. It is handed to the painters factory
     * and to each subgraph controller.
     */
    protected final DrawingManager<ActivatableDrawing<?>> drawingfactory = new SwingDrawingManager();
    private final DrawingModelFactory drawingModelFactory;
    private final Indicators indicators;
    private final SubgraphsLayoutController subgraphsLayoutController;
    private final IndicatorsController indicatorsController;
    /**
     * Drawings held by the chart itself rather than by one subgraph; removal, the parallel-source
     * search and the remove-drawings menu check them before the per-subgraph drawings.
     */
    private final SwingDrawings globalDrawings;
    /**
     * Clipboard for drawings: putToBuffer stores a drawing and the paste key listener calls
     * pasteFromBuffer.
     */
    private final ChartDrawingBuffer chartDrawingBuffer;
    private final ChartAlertController chartAlertController;
    private final ChartInstrumentService chartInstrumentService;

    /**
     * Created from the model's chart data. It handles zoom, scrolling, candle resizing and
     * appending, and backs the ZOOM_FACTOR_KEY state property.
     */
    protected final ViewportController viewportController;
    /**
     * Creates and directly contains subgraphs.
     * Subgraphs keep their corresponding indicators.
     */
    protected final ControllersList<SubgraphModel, SwingSubgraphController<?>> subgraphs;
    /**
     * Shared mouse, motion, key and focus listener that is added to each indicators component when
     * a subgraph controller is created; it also chooses between normal and drawing-editing mouse
     * handling.
     */
    protected final IndicatorsComponentInputListener inputListener;
    protected final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    protected final ChartConfiguration chartConfiguration;
    protected final ChartStateModel chartModel;
    /**
     * Assigned by initControls. getModel(), getView() and the toolbar getters read it, so they
     * work only after that call.
     */
    private ChartPanel<? extends ChartControlsContainer> view;
    /**
     * Controls container created together with the view. It supplies the scrollbar, the zoom
     * controller and the indicators control, and is destroyed in close().
     */
    private ChartControlsContainer controls;
    /**
     * Replaced each time the ControllersList creates a controller for the main subgraph model;
     * price-axis autoscale changes go to it.
     */
    private MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> mainSubgraphController;

    /**
     * Subscriptions made in the constructor and released by close() through unsubscribe().
     */
    private final Subscription chartControlsSubscription;
    private final Subscription chartParamsSubscription;
    private final Subscription zoomSubscription;
    private final Subscription crosshairModeSubscription;
    private final Subscription drawingModesubscription;
    private final Subscription removeAllIndicatorsSubscription;
    private final Subscription removeAllDrawingsSubscription;

    private final DXFeed feed;
    /**
     * Candle symbol and start time of the running candle stream. updateSubscription compares
     * against them to skip an identical resubscribe, and closeCandleSubscription resets both to
     * null.
     */
    private CandleSymbol currentSymbol;
    private Instant currentFromTime;
    /**
     * Live candle stream from candleLoader. A null or disposed value means the chart has no
     * subscription, which clearSubscription and closeCandleSubscription check first.
     */
    private Disposable candleSubscription;
    protected WaterMarkPaintStrategy waterMarkPaintStrategy;
    /**
     * Set from outside through setHasActiveDrawing; it serves as the enabled state of the
     * duplicate and remove drawing actions.
     */
    private boolean hasActiveDrawing;
    /**
     * Supplies the active drawing for remove, duplicate and make-parallel. Until it is set, those
     * actions do nothing and no make-parallel submenu is added.
     */
    private DrawingEditingMouseListener drawingEditingMouseListener;
    /**
     * Not final because setCandleLoader may replace it; a replacement takes effect at the next
     * updateSubscription.
     */
    private CandleLoader<CandleSymbol, Candle> candleLoader;

    /*Actions*/
    private final UIActionsManager actionsManager = new UIActionsManager();
    /**
     * Maps key strokes to commands in actionsManager. It is built in the constructor before any
     * action is registered; the actions are added at the end of the constructor.
     */
    private final ShortcutsManager shortcutsManager;

    /**
     * Date-time pattern used when drawings describe themselves in the remove-drawings and
     * make-parallel menus.
     */
    private final String dateTimePattern = HostSpecificationReference.getDateTimePattern();
    /**
     * Observer of SHOW_INDICATORS_POPUP; ControlsModelListener reads its controller field to
     * select a model after opening the popup.
     */
    private ChartActionEventObserver indicatorsPanelObserver;
    /**
     * Created lazily by getChartContextMenuFactory and reused afterwards; its remove submenus are
     * rebuilt on every call.
     */
    private ChartContextMenuFactory menuFactory;
    /**
     * Static maps shared by all ChartController instances in the JVM and keyed by visual group
     * index. They hold the highlighted panel of each group and the border that panel had before it
     * was highlighted.
     */
    protected static final Map<Integer, ChartPanel<?>> ACTIVE_PANELS = new HashMap<>();
    protected static final Map<Integer, Border> STORED_BORDERS = new HashMap<>();
    /**
     * Null for charts made with the two-argument constructor; activate() then returns at once.
     */
    private final Integer visualGroupIndex;
    /**
     * Activation listeners per chart, also static. activate() notifies the listeners of every
     * chart whose group index equals this chart's index.
     */
    protected static final Map<Chart, Collection<ChartActivationListener>> ACTIVATION_LISTENERS = new HashMap<>();

    /**
     * Key: Subscription Id<br>.
     * Value: Rx subscription
     */
    private final Map<UUID, Disposable> indicatorSubscriptionMap = new HashMap<>();

    // Ctrl+V (Cmd+V on Mac) or Shift+Insert pastes the buffered drawing; other keys go to the shortcuts
    private final KeyListener pasteDrawingKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            super.keyPressed(e);
            final int eModifiersEx = e.getModifiersEx();
            final int keyCode = e.getKeyCode();
            // Because && binds tighter than ||, this reads as (Ctrl switcher and V) or (not Mac,
            // modifiers exactly Shift, and Insert). Ctrl+Shift+Insert therefore does not paste.
            if (UIUtils.isCtrlSwitcher(e) && keyCode == KeyEvent.VK_V
                || !UIUtils.isMac && eModifiersEx == KeyEvent.SHIFT_DOWN_MASK && keyCode == KeyEvent.VK_INSERT) {
                chartDrawingBuffer.pasteFromBuffer();
            }
            // Runs for every key press, including the paste combinations, so a shortcut bound to
            // the same keys also fires.
            shortcutsManager.checkAndExecute(e);
        }
    };

    /**
     * Chart without a visual group: visualGroupIndex stays null and activate() has no effect.
     */
    public ChartController(
        final ChartFactory factory,
        final ChartConfiguration configuration
    ) {
        this(factory, configuration, null);
    }

    /**
     * Construction order matters. The model, the state model and its internal properties come
     * first, then the drawing registers, the controls and view, the subgraphs, the state-driven
     * subscriptions, and finally the UI actions.
     */
    public ChartController(
        final ChartFactory factory,
        final ChartConfiguration configuration,
        final Integer visualGroupIndex
    ) {
        this.chartConfiguration = configuration;
        // The layout and indicator controllers both operate on the same configuration object as
        // the chart model built below.
        this.subgraphsLayoutController = new SubgraphsLayoutController(configuration);
        this.indicatorsController = new IndicatorsController(configuration);

        this.feed = factory.getFeed();
        this.candleLoader = factory.getCandleLoader();
        this.chartInstrumentService = factory.getChartInstrumentService();
        this.chartSpecification = factory.getChartSpecification();
        // actionsManager is still empty here; registerAPIActions and registerDrawingActions fill
        // it at the end of the constructor.
        this.shortcutsManager = new ShortcutsManager(actionsManager, chartConfiguration);
        this.visualGroupIndex = visualGroupIndex;

        // getChartModelFactory is overridable, so a subclass can supply its own model; the base
        // class returns a DefaultChartModelFactory.
        final ChartModel<ChartData<Component>, Component> model = getChartModelFactory().createChartModel(chartSpecification, configuration);

        this.viewportController = new ViewportController(model.getData());
        final ChartStateModelImpl chartModel = new ChartStateModelImpl(model);
        this.chartModel = chartModel;
        // Binds the state keys observed below (price type, session, time frame, instrument, zoom
        // and others) to getters, setters and change streams of the configuration and the chart
        // data.
        initModelInternalProperties(chartModel, model);
        // The alert controller receives the instrumentIndicators subject itself, so its alerts
        // follow each newly published InstrumentIndicators.
        chartAlertController = new ChartAlertController(instrumentIndicators);

        this.drawingModelFactory = new DrawingModelFactory(configuration, chartSpecification);

        this.indicators = factory.getIndicators();

        ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory()).setChartEventObservable(this.chartModel);
        // addRegisters is a subclass hook. The collected registers add their drawing types to
        // drawingfactory before default models are created for each drawing mode.
        addRegisters(registers);
        registerDrawings(registers);
        registerDefaultDrawingModels();

        // Creates the controls and the ChartPanel and assigns view; getModel() cannot be used
        // before this line.
        initControls(chartSpecification, model);

        // must be below initControls method
        reinstallModelsListeners();
        // Must be assigned before buildSubgraphs, because createMainSubgraphController passes this
        // field to the main subgraph controller.
        this.waterMarkPaintStrategy = createWaterMarkPainterStrategy(chartSpecification, this.chartModel);
        final ChartData<?> data = getModel().getData();
        final SwingPaintersFactory<?> paintersFactory = new SwingPaintersFactory<>(drawingfactory, this, chartSpecification);

        // Global drawings use the same drawings factory as the painters and observe the same chart
        // data as the subgraphs.
        this.globalDrawings = new SwingDrawings(paintersFactory.getIndicatorsFactory().getDrawingsFactory(), data);
        this.globalDrawings.setOwnerAndListener(this, event -> {
            // A REPAINT from the global drawings sends a repaint event to every subgraph model
            // through onRecreateDrawings.
            if (event == DrawingEvent.REPAINT) {
                onRecreateDrawings();
            }
        });
        final SubgraphsPanel subgraphsPanel = view.getSubgraphsPanel();
        SwingTimeAxis timeAxis = subgraphsPanel.getTimeAxis();
        final Cursors cursors = HostSpecificationReference.getCursors();

        // Builds only the list and its owner callbacks; the controllers are created later by
        // recreateControllers.
        this.subgraphs = buildSubgraphs(configuration, timeAxis, paintersFactory, cursors, data);
        List<SwingSubgraphController<?>> subgraphControllers = subgraphs.getControllers();
        // The input listener has to exist before recreateControllers, because createController
        // adds it to each new indicators component.
        inputListener = createInputListener(timeAxis, subgraphControllers);
        inputListener.setCorrectMouseListener();

        subgraphs.recreateControllers();
        // The subgraphs panel lays out one subgraph and axis per created controller.
        subgraphsPanel.createSubgraphsAndAxes(subgraphControllers);

        chartControlsSubscription = buildChartControlsSubscription();

        // Runtime events of the chart data drive the center state, the scrollbar, indicator
        // resubscription and the scroll or zoom notifications.
        attachModelListenersToData(data, subgraphsPanel, subgraphControllers);

        // Instruments are compared by symbol, with null mapped to an empty string. A new object
        // with the same symbol therefore does not restart the subscription, and repeated nulls
        // pass only once.
        final Observable<ChartInstrument> instrumentObservable =
            chartModel.<ChartInstrument>observeState(CoreChartStateKeys.INSTRUMENT_KEY)
                .distinctUntilChanged(instrument -> Optional.ofNullable(instrument)
                    .map(ChartInstrument::getSymbol)
                    .orElse("")
                );
        final Observable<TimeFrame> timeFrameObservable = chartModel.observeState(CoreChartStateKeys.TIME_FRAME_KEY);
        final Observable<CandlePrice> candlePriceObservable = chartModel.observeState(CoreChartStateKeys.PRICE_TYPE_KEY);
        final Observable<CandleSession> candleSessionObservable = chartModel.observeState(CoreChartStateKeys.CANDLE_SESSION_TYPE_KEY);
        final Observable<Boolean> earningObservable = chartModel.observeState(CoreChartStateKeys.EARNING_TYPE_KEY);
        final Observable<Boolean> dividendObservable = chartModel.observeState(CoreChartStateKeys.DIVIDEND_TYPE_KEY);
        final Observable<OhlcRepresentation> chartTypeObservable = chartModel.observeState(CoreChartStateKeys.CHART_TYPE_KEY);
        final Observable<Double> priceRangeAmountObservable = chartModel.observeState(CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY);
        final Observable<Integer> tickAmountObservable = chartModel.observeState(CoreChartStateKeys.TICK_AMOUNT_KEY);
        // combineLatest emits only after all nine observables have produced a value, and then on
        // any later change. Index 1 (time frame) is re-read from the state model, and index 8
        // (chart type) is not passed on; a chart-type change still re-runs setCandleParams, so
        // buildCandleSymbol sees the new representation.
        chartParamsSubscription =
            Observable
                .combineLatest(Arrays.asList(instrumentObservable, timeFrameObservable, candlePriceObservable, candleSessionObservable, earningObservable, dividendObservable, priceRangeAmountObservable, tickAmountObservable, chartTypeObservable), params -> params)
                .subscribe(args -> {
                    // When the state price is null, setCandleParams falls back to
                    // configuration.getPriceType().
                    setCandleParams((ChartInstrument) args[0], chartModel.getProperty(CoreChartStateKeys.TIME_FRAME_KEY), (CandlePrice) args[2],
                        configuration.getPriceType(), (CandleSession) args[3], (Boolean) args[4], (Boolean) args[5], (Double) args[6], (Integer) args[7]);
                });

        // Registers the configuration and chart-settings listeners and applies the right-margin
        // setting once immediately.
        setConfiguration(configuration, data, subgraphsPanel, cursors, subgraphControllers);

        // Shift must be the only modifier: Shift alone scrolls, while Ctrl+Shift or no modifier
        // zooms.
        final Predicate<MouseWheelEvent> shiftPressedPredicate = mouseWheelEvent -> mouseWheelEvent.getModifiersEx() == MouseWheelEvent.SHIFT_DOWN_MASK;
        configureScrollBar(shiftPressedPredicate);

        // Zoom changes in the state model go to the viewport, and crosshair or drawing-mode
        // changes are written back to the configuration.
        zoomSubscription =
            chartModel.<Float>observeState(CoreChartStateKeys.ZOOM_FACTOR_KEY)
                .subscribe(viewportController::zoom);

        crosshairModeSubscription =
            chartModel.<CrosshairMode>observeState(CoreChartStateKeys.CROSSHAIR_MODE_KEY)
                .subscribe(configuration::setCrosshairMode);

        drawingModesubscription =
            chartModel.<DrawingMode>observeState(CoreChartStateKeys.DRAWING_MODE_KEY)
                .subscribe(configuration::setDrawingMode);

        // Both remove-all actions ask for confirmation in a Yes/No dialog before removing
        // anything.
        removeAllDrawingsSubscription =
            chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_DRAWINGS)
                .subscribe(e -> actionRemoveAllDrawings());

        removeAllIndicatorsSubscription =
            chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_INDICATORS)
                .subscribe(e -> actionRemoveAllIndicators());

        // Turns SYMBOL_KEY changes into an instrument lookup and writes the result to
        // INSTRUMENT_KEY, which then feeds the combined candle parameters above.
        buildSymbolSubscription();
        chartDrawingBuffer = new ChartDrawingBuffer(this);

        // Actions are registered only now, after the view exists, because registerAPIActions reads
        // chart settings through getModel().
        registerAPIActions();
        registerDrawingActions(configuration);
    }

    /**
     * Adds one DRAWING_ACTION per DrawingsInfo entry, keyed by the mode's command and titled with
     * its menu title.
     */
    private void registerDrawingActions(final ChartConfiguration configuration) {
        for (Map.Entry<DrawingMode, DrawingInfo> di : DrawingsInfo.getDrawings().entrySet()) {
            final String command = di.getKey().getCommand();
            actionsManager.add(new UIAction(
                ActionsGroup.DRAWING_ACTION,
                command,
                di.getKey().getMenuTitle(),
                () -> {
                    // Setting NO first means the second call changes the mode from NO to the
                    // requested one, even when that mode was already active.
                    configuration.setDrawingMode(DrawingMode.NO);
                    configuration.setDrawingMode(di.getKey());
                }));
        }
    }

    /**
     * Called from the constructor and on every SUBGRAPHS_LAYOUT event. Removing listeners of type
     * ControlsModelListener first keeps repeated calls from stacking duplicates on the same model.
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
     * Factory that the ControllersList owner in buildSubgraphs calls for each subgraph model.
     */
    public SwingSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createSwingSubgraphController(
        final SubgraphModel model,
        final SwingTimeAxis timeAxis,
        final SwingPaintersFactory<?> paintersFactory,
        final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification
    ) {
        // For the main subgraph, the data-box fold state of the previous main controller is
        // carried over to the new one and the field is replaced; the first creation starts
        // unfolded.
        if (model.isItMainSubgraph()) {
            boolean folded = false;
            if (mainSubgraphController != null) {
                folded = mainSubgraphController.isDataBoxViewFolded();
            }
            mainSubgraphController = createMainSubgraphController(model, timeAxis, paintersFactory, chartSpecification);
            mainSubgraphController.setDataBoxViewFolded(folded);
            return mainSubgraphController;
        } else {
            // Other subgraphs get a plain controller with this class as drawings controller.
            return new SwingSubgraphController<>(
                this,
                model,
                timeAxis,
                paintersFactory,
                chartSpecification,
                drawingfactory,
                chartConfiguration, null
            );
        }
    }

    /**
     * Adds the caller's drawing types to drawingfactory, then returns an agent whose calls go to
     * the chart data and configuration fetched through getModel() on each call.
     */
    @Override
    public ExternalDrawingAgent createExternalDrawingAgent(final List<Register<ActivatableDrawing<?>>> registers) {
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
     * Read from the view on each call, so it is valid only after initControls.
     */
    public ChartModel<ChartData<Component>, Component> getModel() {
        return view.getModel();
    }

    /**
     * The configuration also serves as the drawing-models store.
     */
    @Override
    public DrawingModels getDrawingModels() {
        return getModel().getConfiguration();
    }

    // SwingDrawingsController impl

    @Override
    public void setActiveDrawing(final ActiveDrawingData<?> activeDrawingData, final SwingSubgraphController<?> source) {
        // set active drawing for all subgraphs.
        subgraphs.getControllers()
            .forEach(controller -> controller
                .getView()
                .getIndicatorsComponent()
                .setActiveDrawingData(activeDrawingData)
            );
    }

    /**
     * to be descendants
     */
    @Override
    public PriceAxisConverter chooseCustomConverter(final SwingSubgraphController<?> source) {
        return null;
    }

    @Override
    public void onActiveDrawingEvent() {
        // Repaints every indicators component in full when the active drawing changes.
        subgraphs.getControllers().forEach(controller -> controller.getView().getIndicatorsComponent().repaint());
    }

    @Override
    public void onHoveredDrawingChanged() {
        // Hover changes only repaint into each component's buffer.
        subgraphs.getControllers().forEach(controller -> controller.getView().getIndicatorsComponent().repaintIntoBuffer());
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

    @Override
    public void addIndicator(
        final IndicatorPackageDescription pack,
        final IndicatorDescription indicator,
        final Map<IndicatorInputDescription<?>, ?> inputs,
        final Set<IndicatorPlotDescription> plots
    ) {
        // The raw Map cast lets the wildcard inputs map pass to ChartlessIndicatorSubscription.
        // The new StudyModel is added to the indicators controller before its
        // ControlsModelListener is attached.
        StudyModel studyModel = StudyModel.create(new ChartlessIndicatorSubscription(pack, indicator, (Map) inputs, plots));
        indicatorsController.addIndicator(studyModel);
        studyModel.addModelListener(new ControlsModelListener(studyModel));
    }

    /**
     * Releases, in order: the instrument indicators, the candle stream, this chart's activation
     * listeners, all stored Rx subscriptions, the drawings-settings subscription, the
     * drag-and-drop listener, the indicators, the watermark, the controls and both models.
     */
    @Override
    public void close() {
        log.info("Closing chart #{}", hashCode());
        // Publishing an empty value first makes the indicator pipelines switch to never() and drop
        // their plot values, and it destroys the previous InstrumentIndicators.
        // closeCandleSubscription then finds no published value to destroy.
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
        DragAndDropUtils.removeGlobalListener(this.view);
        indicators.destroy();
        // The strategy comes from the chart specification and is checked for null.
        if (waterMarkPaintStrategy != null) {
            waterMarkPaintStrategy.close();
        }

        controls.destroy();
        getModel().destroy();
        ((ChartStateModelImpl) chartModel).destroy();
    }

    /**
     * Accepts null and skips subscriptions that are already unsubscribed.
     */
    protected static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Indicator pipelines are shared by subscription id, so adding the same subscription twice
     * creates one pipeline and a count of 2.
     */
    public void addIndicatorSubscription(final ChartlessIndicatorSubscription subscription) {
        final Integer count = indicatorSubscriptionsCount.get(subscription.getId());
        if (count != null) {
            assert count > 0;
            indicatorSubscriptionsCount.put(subscription.getId(), count + 1);
            return;
        }
        // The pipeline follows instrumentIndicators on the Swing scheduler; switchMap drops the
        // previous InstrumentIndicators' data stream whenever a new value is published.
        indicatorSubscriptionMap.put(
            subscription.getId(),
            instrumentIndicators
                .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                .switchMap(optional -> {
                    InstrumentIndicators current = optional.orElse(null);
                    // With no InstrumentIndicators, the subscription's plot values are removed and
                    // never() keeps the pipeline waiting for the next published value.
                    if (current == null) {
                        final ChartData<?> data = getModel().getData();
                        data.removePlotValues(subscription);
                        return io.reactivex.rxjava3.core.Observable.never();
                    } else {
                        // Engine errors for this subscription are only logged, at info level.
                        current.getErrorsObservable(subscription)
                            .doOnNext(error -> log.info("Error on updating indicator: " + subscription, error))
                            .subscribe();
                        // throttleLatest passes the first snapshot at once and then at most the
                        // latest one per 100 ms, so ten snapshots within 100 ms reach the chart as
                        // two updates.
                        return current.getIndicatorDataObservable(subscription)
                            .throttleLatest(100, TimeUnit.MILLISECONDS)
                            .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                            .doOnNext(event -> {
                                // A NullPointerException while applying a snapshot is logged at
                                // trace level and does not end the stream.
                                try {
                                    indicatorDataReceived(subscription, event.getIndicatorDataSnapshot());
                                } catch (NullPointerException npe) {
                                    log.trace("Failed to subscribe with null event", npe);
                                }
                            })
                            .doOnError(error -> log.warn("Failed to subscribe to indicator: " + subscription, error));
                    }
                })
                .subscribe()
        );


        // The count is set only after the pipeline has been stored.
        indicatorSubscriptionsCount.put(subscription.getId(), 1);
    }

    /**
     * Mirrors addIndicatorSubscription: an unknown id is ignored and a count above 1 is
     * decremented. Example: after two adds, the first remove leaves 1 and the second tears the
     * pipeline down.
     */
    public void removeIndicatorSubscription(final ChartlessIndicatorSubscription subscription) {
        final Integer count = indicatorSubscriptionsCount.get(subscription.getId());
        if (count == null) {
            return;
        }

        if (count != 1) {
            indicatorSubscriptionsCount.put(subscription.getId(), count - 1);
            return;
        }

        // At the last reference, the computation is cancelled on the current InstrumentIndicators
        // before the pipeline is disposed. The plot values are then removed and the zoom is
        // readjusted to the remaining data.
        indicatorSubscriptionsCount.remove(subscription.getId());
        final Disposable indicatorSubscription = indicatorSubscriptionMap.remove(subscription.getId());
        if (indicatorSubscription != null) {
            instrumentIndicators
                .getValue()
                .ifPresent(
                    instrument -> instrument.cancelComputation(subscription)
                );
            indicatorSubscription.dispose();
        }
        final ChartData<?> data = getModel().getData();
        data.removePlotValues(subscription);
        viewportController.adjustZoom();
    }

    public void removeEmptySubgraphs() {
        getModel().getConfiguration().removeEmptySubgraphs();
    }

    /**
     * Appends a new empty subgraph model when the subgraph showing this model has more than one
     * visible indicator; requireNonNull throws if no controller shows the model. Example: with 3
     * subgraph models and 2 visible indicators, the configuration gets a 4-element array with a
     * new SubgraphModel last.
     */
    public void addEmptySubgraphIfNeeded(final SubgraphModel model) {
        final SwingSubgraphController<?> swingSubgraphController = findSubgraphController(model);
        if (Objects.requireNonNull(swingSubgraphController).calcNumberOfVisibleIndicators() <= 1) {
            // add new subgraph after the first indicator is revealed
            return;
        } else {
            final ChartConfiguration configuration = view.getModel().getConfiguration();
            final SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
            int length = subgraphModels.length;
            SubgraphModel[] newSubgraphModels = new SubgraphModel[length + 1];
            System.arraycopy(subgraphModels, 0, newSubgraphModels, 0, length);
            newSubgraphModels[length] = new SubgraphModel();
            configuration.setSubgraphModels(newSubgraphModels);
        }
    }

    /**
     * Requests a repaint of all subgraphs.
     */
    public void onRecreateDrawings() {
        repaint();
    }

    @Override
    public SwingDrawings getDrawings() {
        return globalDrawings;
    }

    /**
     * Called when the instrument changes; it asks the input listener to reinstall the mouse
     * listener that fits the current mode.
     */
    public void passivateActiveDrawing() {
        inputListener.setCorrectMouseListener();
    }

    /**
     * Activation goes through the shared input listener, which also receives the tuning-panel
     * flag.
     */
    public void activateDrawing(
        final ActivatableDrawing<?> drawing,
        final SwingDrawingsController drawingsController,
        final SwingSubgraphController<?> subgraphController,
        final boolean openTuningPanel
    ) {
        inputListener.activateDrawing(drawing, drawingsController, subgraphController, openTuningPanel);
    }

    public void putToBuffer(final SwingSubgraphController<?> controller, final DrawingModel drawingModel) {
        chartDrawingBuffer.putToBuffer(controller, drawingModel);
    }

    @Override
    public @NotNull io.reactivex.rxjava3.core.Observable<Collection<Alert>> getAlertsObservable() {
        return this.chartAlertController.getAlertsObservable();
    }

    public @NotNull Completable registerIndicator(
        final @NotNull ChartlessIndicatorSubscription subscriptionParameters
    ) {
        return this.chartAlertController.registerIndicator(subscriptionParameters);
    }

    public void drawingCreationFinished() {
        getModel().drawingCreationFinished();
    }

    /**
     * The factory is created once and cached. If the specification returns null, null is returned
     * and creation is tried again on the next call. Its top level holds the hide submenu, a
     * separator and the two remove submenus.
     */
    public ChartContextMenuFactory getChartContextMenuFactory() {

        if (menuFactory == null) {
            menuFactory = chartSpecification.createChartContextMenuFactory();
            if (menuFactory == null) {
                return null;
            } else {
                menuFactory.registerContextMenuAction(createShowMenu());
                menuFactory.registerContextMenuAction(ContextMenuAction.createSeparatorMenuItem());
                menuFactory.registerContextMenuAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
                menuFactory.registerContextMenuAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_INDICATORS));
            }
        }
        // The remove submenus are refilled on every call, so they list the current drawings and
        // indicators.
        updateRemoveDrawingsMenu(getMenuByName(menuFactory, ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
        updateRemoveIndicatorsMenu(getMenuByName(menuFactory, ChartContextMenuMessageBundle.REMOVE_INDICATORS));

        return menuFactory;
    }

    /**
     * Unlike the chart menu, this one is built anew on each call, with duplicate, remove and, when
     * applicable, a make-parallel submenu.
     */
    public ChartContextMenuFactory getDrawingContextMenuFactory() {
        ChartContextMenuFactory factory = chartSpecification.createChartContextMenuFactory();
        if (factory == null) {
            return null;
        }
        factory.registerContextMenuAction(new ContextMenuAction(actionsManager, actionsManager.get(CMD_DUPLICATE_ACTIVE_DRAWING)));
        factory.registerContextMenuAction(new ContextMenuAction(actionsManager, actionsManager.get(CMD_REMOVE_ACTIVE_DRAWING)));
        registerMakeParallelMenuAction(factory);
        return factory;
    }

    /**
     * Hooks for subclasses; in the base class both actions are enabled only while hasActiveDrawing
     * is true.
     */
    protected boolean isDuplicateActiveDrawingEnabled() {
        return hasActiveDrawing;
    }

    protected boolean isRemoveActiveDrawingEnabled() {
        return hasActiveDrawing;
    }

    /**
     * The submenu appears only when the active drawing's model is a ParallelTarget and at least
     * one ParallelSource drawing exists. Entries whose target has no subgraph controller are
     * skipped.
     */
    private void registerMakeParallelMenuAction(final ChartContextMenuFactory factory) {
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
     * Candidates are the global drawings plus the drawings of the target's own subgraph, minus the
     * target and any drawing whose model is not a ParallelSource. A target found in no subgraph
     * yields an empty list.
     */
    private List<ActivatableDrawing<?>> getAllMakeParallelSources(final ActivatableDrawing<?> target) {
        final SwingSubgraphController<?> controller = getSubgraphController(target);
        List<ActivatableDrawing<?>> sourceDrawings = new ArrayList<>();
        if (controller == null) {
            return sourceDrawings;
        }
        // global drawings
        Collection<ActivatableDrawing<?>> drawingsToCheck = new ArrayList<>(globalDrawings.getDrawingsList());
        drawingsToCheck.addAll(controller.getDrawings());

        for (ActivatableDrawing<?> drawing : drawingsToCheck) {
            if (!(drawing.getModel() instanceof ParallelSource) || drawing.equals(target)) {
                continue;
            }
            sourceDrawings.add(drawing);
        }
        return sourceDrawings;
    }

    /**
     * Linear search by containment. Global drawings are not held by any subgraph, so they give
     * null.
     */
    private SwingSubgraphController<?> getSubgraphController(final ActivatableDrawing<?> activeDrawing) {
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            if (controller.getDrawings().contains(activeDrawing)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Compares names by identity, which works for the enum constants used as menu names, and
     * searches only the top level of the menu.
     */
    private static ContextMenuAction getMenuByName(final ChartContextMenuFactory menuFactory, final Enum<?> name) {
        if (menuFactory != null) {
            for (ContextMenuAction menu : menuFactory.getContextMenuActions().getActions()) {
                if (name == menu.getName()) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * Overridable source of the chart model used by the constructor.
     */
    protected ChartModelFactory getChartModelFactory() {
        return new DefaultChartModelFactory();
    }

    /**
     * Should ONLY be used to pass it to {@link ChartControlsContainer}
     *
     * @return model
     */
    @Override
    public ChartStateModel getStateModel() {
        return chartModel;
    }

    /**
     * Overridable. It uses waterMarkPaintStrategy, which the constructor sets before any subgraph
     * is created.
     */
    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createMainSubgraphController(
        final SubgraphModel model,
        final SwingTimeAxis timeAxis,
        final SwingPaintersFactory<?> paintersFactory,
        final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification
    ) {
        return new MainSubgraphController<>(
            this,
            model,
            timeAxis, paintersFactory,
            chartSpecification,
            chartConfiguration,
            drawingfactory,
            waterMarkPaintStrategy
        );
    }

    /**
     * Subclass hook for adding drawing registers; the base class adds the Swing register.
     */
    protected void addRegisters(final List<Register<ActivatableDrawing<?>>> registers) {
        registers.add(new SwingDrawingRegister());
    }

    @NotNull
    protected IndicatorsComponentInputListener createInputListener(
        final SwingTimeAxis timeAxis,
        final List<SwingSubgraphController<?>> subgraphControllers
    ) {
        // The listener receives the time axis converter, the viewport controller and the list of
        // subgraph controllers built in the constructor.
        return new IndicatorsComponentInputListener(this, timeAxis.getConverter(),
            viewportController, subgraphControllers);
    }

    /**
     * Subgraph drawings are rebuilt before the global ones.
     */
    protected void recreateDrawings(final Iterable<SwingSubgraphController<?>> subgraphControllers) {
        subgraphControllers.forEach(SubgraphController::recreateDrawings);
        globalDrawings.recreateDrawings();
    }

    /*
      Private methods
     */

    private void registerDrawings(final Iterable<Register<ActivatableDrawing<?>>> list) {
        list.forEach(register -> register.registerDrawings(drawingfactory));
    }

    /**
     * Default models are created with the second argument false and stored in defaultStates; NO
     * has no drawing and is skipped.
     */
    @SuppressWarnings("unchecked")
    private void registerDefaultDrawingModels() {
        for (DrawingMode drawingMode : DrawingMode.values()) {
            if (DrawingMode.NO == drawingMode) {
                continue;
            }
            DrawingModel drawingModel =
                drawingModelFactory.createDefaultModel(drawingMode, false);
            getDefaultStates().registerDefaultState(drawingModel);
        }
    }

    private void configureScrollBar(Predicate<MouseWheelEvent> shiftPressedPredicate) {
        final JScrollBar scrollbar = controls.getScrollbar();
        view.addMouseWheelListener(e -> {
            if (shiftPressedPredicate.test(e)) {
                // Example: three wheel units with a unit increment of 4 move the scrollbar by 12.
                final int scrollUnits = e.getUnitsToScroll();
                scrollbar.setValue(scrollbar.getValue() + scrollUnits * scrollbar.getUnitIncrement());
            } else {
                zoom(e);
            }
        });
        scrollbar.addAdjustmentListener(new AdjustmentListener() {
            private int oldValue;

            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Only value-change events move the viewport.
                if (e.getID() != AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED) {
                    return;
                }
                int v = e.getValue();
                // oldValue starts at 0, so a first event with value 0 is ignored, as is any repeat
                // of the last value. Otherwise scrollTimeTo gets the new value and the current
                // visible candle count.
                if (v != oldValue) {
                    viewportController.scrollTimeTo(v, chartModel.getChartData().getVisibleIndexesCount());
                    oldValue = v;
                }
            }
        });
    }

    /**
     * Symbols are compared after trimming, with blank treated as null, so X followed by " X "
     * starts no new lookup; the untrimmed value is what gets looked up.
     */
    private Subscription buildSymbolSubscription() {
        return chartModel.<String>observeState(CoreChartStateKeys.SYMBOL_KEY)
            .distinctUntilChanged(raw -> raw != null ? Strings.emptyToNull(raw.trim()) : null)
            .switchMap(symbol -> {
                // A null or blank symbol ends any running lookup and leaves the instrument as it
                // is.
                if (symbol == null) {
                    return Observable.never();
                }
                // Bridges the RxJava 3 lookup into an RxJava 1 observable; the added Subscription
                // disposes the lookup when switchMap moves on to a newer symbol.
                return Observable.create(emitter -> {
                    Disposable sub = chartInstrumentService
                        .getInstrument(symbol)
                        .observeOn(GuiSchedulers.SWING_RUN_NOW_OR_LATER_SCHEDULER)
                        .doOnSuccess(instrument -> {
                            // An empty result sets INSTRUMENT_KEY to null, which reaches
                            // setCandleParams and clears the candle subscription.
                            chartModel.setProperty(CoreChartStateKeys.INSTRUMENT_KEY, instrument.orElse(null));
                        })
                        .doOnError(error -> log.trace("Failed to build symbol subscription: " + symbol, error))
                        .subscribe();
                    emitter.add(new rx.Subscription() {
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
            })
            .subscribe();
    }

    /**
     * Positive rotation zooms out, negative rotation zooms in, and zero does nothing.
     */
    private void zoom(final MouseWheelEvent e) {
        if (e.getWheelRotation() > 0) {
            viewportController.zoomOut();
        } else if (e.getWheelRotation() < 0) {
            viewportController.zoomIn();
        }
    }

    private ControllersList<SubgraphModel, SwingSubgraphController<?>> buildSubgraphs(
        final ChartConfiguration configuration,
        final SwingTimeAxis timeAxis,
        final SwingPaintersFactory<?> paintersFactory,
        final Cursors cursors,
        final ChartData<?> data
    ) {
        return new ControllersList<>(new ControllersListOwner<SubgraphModel, SwingSubgraphController<?>>() {
            @Override
            public SubgraphModel[] getModels() {
                return configuration.getSubgraphModels();
            }

            @Override
            public SwingSubgraphController<?> createController(final SubgraphModel model) {
                // Creates the controller, then wires its view into the chart.
                final SwingSubgraphController<?> subgraphController = createSwingSubgraphController(
                    model,
                    timeAxis,
                    paintersFactory,
                    chartSpecification
                );

                final Subgraph subgraph = subgraphController.getView();
                final IndicatorModel[] indicatorModels = subgraph.getModel().getIndicatorModels();
                // When the subgraph's first indicator is a SymbolModel, the chart settings take
                // this subgraph's price-axis converter model.
                if (indicatorModels.length > 0 && indicatorModels[0] instanceof SymbolModel) {
                    final PriceAxisConverterModel priceAxisConverterModel =
                        subgraph.getPriceAxis().getPriceAxisConverter().getModel();
                    chartConfiguration.getChartSettings().setPriceAxisConverterModel(priceAxisConverterModel);
                }
                IndicatorsComponent indicatorsComponent = subgraph.getIndicatorsComponent();
                // Each new indicators component gets the shared input listener for mouse, motion,
                // keys and focus.
                indicatorsComponent.addMouseListener(inputListener);
                indicatorsComponent.addMouseMotionListener(inputListener);
                indicatorsComponent.addKeyListener(inputListener);
                indicatorsComponent.addFocusListener(inputListener);

                // The default cursor according to drawingMode.
                getView().setCustomCursorNoSave(
                    subgraph,
                    cursors.getCursorImage(configuration.getDrawingMode())
                );
                return subgraphController;
            }

            @Override
            public void onDelete(final SubgraphModel model, final SwingSubgraphController<?> view) {
                // A deleted controller detaches its listeners from the shared chart data.
                view.removeListenersFromChartData(data);
            }
        });
    }

    /**
     * Builds the popup observer here, so indicatorsPanelObserver is set before
     * ControlsModelListener handles any CONFIGURE event.
     */
    private Subscription buildChartControlsSubscription() {
        indicatorsPanelObserver = new ChartActionEventObserver();
        return chartModel.observeActions(ChartControlsEvent.SHOW_INDICATORS_POPUP)
            .subscribe(indicatorsPanelObserver);
    }

    private void attachModelListenersToData(
        final ChartData<?> data,
        final SubgraphsPanel subgraphsPanel,
        final List<SwingSubgraphController<?>> subgraphControllers
    ) {
        data.addModelListener(new ModelListener<ChartRuntimeEvent>() {
            @Override
            public void onModelChange(final ChartRuntimeEvent event) {
                // Any event that finds at least one candle switches the panel to the chart view.
                if (data.getTotalCandlesCount() > 0) {
                    subgraphsPanel.showInCenter(ChartPanelState.CHART);
                }
                // The scrollbar is enabled only while the data is zoomed.
                if (data.isZoomed()) {
                    view.updateScrollbar();
                } else {
                    view.disableScrollbar();
                }
                final List<Subgraph> subgraphs = subgraphsPanel.getSubgraphs();
                switch (event.getType()) {
                    // A new instrument passivates the active drawing, re-sets every indicator
                    // subscription and refreshes which subgraphs are shown.
                    case INSTRUMENT:
                        passivateActiveDrawing();
                        resubscribeIndicators();
                        onVolumeAppear(subgraphControllers, subgraphsPanel);
                        break;
                    case HAS_VOLUME:
                        onVolumeAppear(subgraphControllers, subgraphsPanel);
                        break;
                    case VIEWPORT_ZOOM_CHANGE:
                        // Keeps the zoom control in step with the viewport.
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
                }
            }

            // Shows only the subgraphs with visible indicators and rebuilds the drawings of those
            // shown.
            private void onVolumeAppear(
                final Collection<SwingSubgraphController<?>> subgraphControllers,
                final SubgraphsPanel subgraphsPanel
            ) {
                final List<SwingSubgraphController<?>> controllers = filterVisibleSubgraphs(subgraphControllers);
                subgraphsPanel.setSubgraphs(controllers);
                recreateDrawings(controllers);
            }

            private List<SwingSubgraphController<?>> filterVisibleSubgraphs(
                final Collection<SwingSubgraphController<?>> subgraphControllers
            ) {
                final List<SwingSubgraphController<?>> controllers = new ArrayList<>(subgraphControllers.size());
                subgraphControllers.forEach(subgraphController -> {
                    if (subgraphController.hasVisibleIndicators()) {
                        controllers.add(subgraphController);
                    }
                });
                return controllers;
            }

            // Works only while InstrumentIndicators is published: every tunable indicator model
            // gets a SCROLL_OR_ZOOM notification that carries the visible range.
            private void updateIndicatorsIfNeeded(final Collection<Subgraph> subgraphs) {
                final Map<String, String> attributes = prepareControllerAttributes();
                instrumentIndicators.getValue().ifPresent(instrument -> {
                    for (Subgraph subgraph : subgraphs) {
                        IndicatorModel[] indicatorModels = subgraph.getModel().getIndicatorModels();
                        for (IndicatorModel model : indicatorModels) {
                            if (model instanceof TunableIndicatorModel) {
                                ChartlessIndicatorSubscription subscription =
                                    ((TunableIndicatorModel) model).getIndicatorSubscription();
                                instrument
                                    .getNotificationsSubject(subscription)
                                    .onNext(new IndicatorEngineNotification(
                                        IndicatorEngineNotification.NotificationType.SCROLL_OR_ZOOM,
                                        subscription,
                                        attributes
                                    ));
                            }
                        }
                    }
                });
            }

            // Example: a start index of 100 with 50 visible bars gives left index 100 and right
            // index 149; a missing candle reports time -1.
            private Map<String, String> prepareControllerAttributes() {
                Map<String, String> attributes = new HashMap<>();

                ChartData<?> data = getModel().getData();

                attributes.put("chart.left_visible_bar_index", String.valueOf(data.getStartIndex()));
                ChartCandle leftCandle = data.getVisibleCandles().getElement(0);
                attributes.put("chart.left_visible_bar_time",
                    String.valueOf(leftCandle != null ? leftCandle.getTime() : -1));
                attributes.put("chart.right_visible_bar_index",
                    String.valueOf(data.getStartIndex() + data.getVisibleIndexesCount() - 1));
                ChartCandle rightCandle = data.getVisibleCandles().getElement(data.getVisibleIndexesCount() - 1);
                attributes.put("chart.right_visible_bar_time",
                    String.valueOf(rightCandle != null ? rightCandle.getTime() : -1));

                return attributes;
            }
        });
    }

    private void setConfiguration(
        final ChartConfiguration configuration,
        final ChartData<?> data,
        final SubgraphsPanel subgraphsPanel,
        final Cursors cursors,
        final Collection<SwingSubgraphController<?>> subgraphControllers
    ) {

        configuration.addModelListener(new ModelListener<ConfigurationEvent>() {
            @Override
            public void onModelChange(final ConfigurationEvent event) {
                switch (event.getType()) {
                    // Rebuilds the controllers and re-registers the paste listener on each of
                    // them. It then shows all subgraphs except those that have indicator models
                    // but none visible; subgraphs with no models at all stay shown.
                    case SUBGRAPHS_LAYOUT: {
                        subgraphs.recreateControllers();
                        // remove empty controllers
                        Collection<SwingSubgraphController<?>> controllers =
                            new ArrayList<>(subgraphControllers.size());
                        for (SwingSubgraphController<?> controller : subgraphControllers) {
                            registerDrawingsKeyboardActions(controller);
                            if ((controller.getView().getModel().getIndicatorModels().length != 0) &&
                                !controller.hasVisibleIndicators()
                            ) {
                                // do not show empty subgraph
                                continue;
                            }
                            controllers.add(controller);
                        }
                        subgraphsPanel.setSubgraphs(controllers);

                        // New models from the layout need their ControlsModelListener.
                        reinstallModelsListeners();
                        break;
                    }
                    case CROSSHAIR_MODE:
                        subgraphControllers
                            .forEach(subgraphController -> subgraphController
                                .onCrosshairModeChange(configuration.getCrosshairMode()));
                        break;
                    // Each subgraph's cursor is replaced by the image for the new drawing mode.
                    case DRAWING_MODE: {
                        inputListener.setCorrectMouseListener();
                        // Update the cursor.
                        BufferedImage cursorImage = cursors.getCursorImage(configuration.getDrawingMode());
                        subgraphControllers
                            .forEach(subgraphController -> getView()
                                .setCustomCursorNoSave(subgraphController.getView().getIndicatorsComponent(), cursorImage)
                            );
                        break;
                    }
                    // A subscription change re-sets the indicator subscriptions and re-registers
                    // the paste listener.
                    case SUBSCRIPTION_CHANGED:
                        resubscribeIndicators();
                        subgraphControllers.forEach(this::registerDrawingsKeyboardActions);
                        break;
                }
            }

            // Removing before adding keeps a single paste listener per component across repeated
            // events.
            private void registerDrawingsKeyboardActions(final SwingSubgraphController<?> controller) {
                Component component = controller.getView().getIndicatorsComponent();
                component.removeKeyListener(pasteDrawingKeyListener);
                component.addKeyListener(pasteDrawingKeyListener);
            }

        });
        // Applied once now, and again after every chart-settings event.
        updateDefaultSettings(configuration.getChartSettings(), data);
        configuration.getChartSettings().addModelListener(event ->
            updateDefaultSettings(configuration.getChartSettings(), data));
        configuration.getChartSettings().addModelListener(event -> {
            switch (event) {
                // Hiding indicators recreates them and removes empty subgraphs; showing them
                // restores the hidden subgraphs.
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
                // Both drawing-visibility events repaint the subgraphs and tell each controller
                // that its drawings changed.
                case SHOW_DRAWINGS:
                case HIDE_DRAWINGS:
                    onRecreateDrawings();
                    subgraphs.getControllers().forEach(SwingSubgraphController::onDrawingsUpdated);
                    break;
                case REPAINT:
                    repaint();
                    break;
                // This is the last case, so no break is needed.
                case PRICE_AXIS_AUTOSCALE:
                    mainSubgraphController.priceAxisAutoScaleChange();
            }
        });
    }

    /**
     * With the right margin selected, its value becomes the user expansion limit; otherwise the
     * limit is 0. Example: margin selected with value 5 sets 5, and the zoom is then readjusted.
     */
    private void updateDefaultSettings(final ChartSettings chartSettings, final ChartData<?> data) {
        // enable right margin
        data.setUserExpansionLimit(chartSettings.getRightMarginSettings().isRightMarginSelected() ?
            chartSettings.getRightMarginSettings().getRightMarginValue() : 0);
        viewportController.adjustZoom();
    }

    private static WaterMarkPaintStrategy createWaterMarkPainterStrategy(
        final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
        final ChartStateModel model
    ) {
        return chartSpecification.createWaterMarkPaintStrategy(model);
    }

    /**
     * Removes the active drawing only after the user confirms.
     */
    private void actionRemoveActiveDrawing() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_DRAWING, SettingsPanelMessageBundle.REMOVE_DRAWING_QUESTION)) {
            removeDrawing();
        }
    }

    private void actionRemoveAllDrawings() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS, SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS_QUESTION)) {
            removeAllDrawings();
        }
    }

    /**
     * Removes a specific drawing without asking: from the global drawings if it is there,
     * otherwise from the subgraph that holds it. A drawing found nowhere is left alone.
     */
    private void actionRemoveActiveDrawing(final ActivatableDrawing<?> drawing) {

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
     * Re-checks both model types, calls makeParallel with the subgraph's axis converters, then
     * notifies the subgraph.
     */
    private static void actionMakeParallel(
        final ActivatableDrawing<?> target,
        final ActivatableDrawing<?> source,
        final SwingSubgraphController<?> controller
    ) {
        AxisConvertersAndModels drawingInfo = controller.getConvertersAndModels();
        if (source.getModel() instanceof ParallelSource && target.getModel() instanceof ParallelTarget) {
            ((ParallelTarget) target.getModel()).makeParallel(((ParallelSource) source.getModel()), drawingInfo);
            controller.onDrawingsUpdated();
        }
    }

    private void actionRemoveAllIndicators() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS, SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS_QUESTION)) {
            indicatorsController.deleteAllIndicators();
        }
    }

    /**
     * Does nothing without a running candle stream. Otherwise it clears the data with no
     * instrument, shows the empty state, and closes the indicators before the stream.
     */
    private void clearSubscription() {
        if (candleSubscription == null || candleSubscription.isDisposed()) {
            return;
        }
        resetModel(null);
        view.getSubgraphsPanel().showInCenter(ChartPanelState.NOTHING);

        log.info("Clearing subscription");

        closeInstrumentIndicators();
        closeCandleSubscription();
    }

    /**
     * Destroys the published InstrumentIndicators, if any, disposes the stream, and forgets the
     * symbol and start time, so the next updateSubscription cannot take the early return.
     */
    private void closeCandleSubscription() {
        if (candleSubscription == null || candleSubscription.isDisposed()) {
            return;
        }
        if (instrumentIndicators.getValue() != null && instrumentIndicators.getValue().isPresent()) {
            instrumentIndicators.getValue().get().destroy();
        }
        candleSubscription.dispose();
        candleSubscription = null;
        currentSymbol = null;
        currentFromTime = null;
    }

    /**
     * Publishing null destroys the previous value if one was published, as setInstrumentIndicators
     * does for null.
     */
    private void closeInstrumentIndicators() {
        setInstrumentIndicators(null);
    }

    /**
     * The new InstrumentIndicators is built for the new stream's candle symbol and start time,
     * with the instrument's trading schedule and price increments.
     */
    private void createInstrumentIndicators(
        @NotNull final ChartInstrument instrument,
        @NotNull final CandleSymbol candleSymbol,
        @NotNull final Instant fromTime,
        PriceIncrements priceIncrements
    ) {
        setInstrumentIndicators(indicators.createInstrumentIndicators(candleSymbol, fromTime,
            instrument.getTradingSchedule(), priceIncrements, chartModel,
            chartInstrumentService, chartConfiguration));
    }

    /**
     * For representations with an aggregation period, the previous instrument indicators are
     * destroyed only after the new value has been published. Subscribers therefore switch away
     * from them before they are torn down. For other representations the previous value is
     * destroyed here only when the value is cleared (null).
     */
    private void setInstrumentIndicators(
        @Nullable final InstrumentIndicators instrumentIndicators
    ) {
        // The representation is read from the first indicator of the first subgraph when that
        // indicator is a SymbolModel; otherwise it is CANDLE.
        OhlcRepresentation ohlcRepresentation = OhlcRepresentation.CANDLE;
        final SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();
        if ((subgraphModels.length != 0) && (subgraphModels[0].getIndicatorModels().length != 0)) {
            final IndicatorModel indicatorModel = subgraphModels[0].getIndicatorModels()[0];
            if (indicatorModel instanceof SymbolModel) {
                final SymbolModel<?> symbolModel = (SymbolModel<?>) indicatorModel;
                ohlcRepresentation = symbolModel.getSettings().getRepresentation();
            }
        }
        InstrumentIndicators previous = null;
        if (ohlcRepresentation.hasAggregationPeriod() || instrumentIndicators == null) {
            // The subject was created with a default value, so getValue() is non-null here.
            previous = Objects.requireNonNull(this.instrumentIndicators.getValue()).orElse(null);
        }
        this.instrumentIndicators.onNext(Optional.ofNullable(instrumentIndicators));
        if (previous != null) {
            previous.destroy();
        }
    }

    private void updateSubscription(
        final ChartInstrument instrument,
        final CandlePrice priceType,
        final TimeFrame timeFrame,
        CandleSession candleSession,
        final Boolean earning,
        final Boolean dividend,
        final Double priceRangeAmount,
        final Integer tickAmount
    ) {
        final String symbol = instrument.getSymbol();
        final CandlePeriod candlePeriod = timeFrame.getAggregation();
        if (!timeFrame.isIntraday()) {
            // Reset candle session parameter for interday periods
            candleSession = CandleSession.ANY;
        }

        log.debug("Subscription updated. Symbol: {}, PriceType: {}, TimeFrame: {}, CandleSession: {}, Earning: {}, Dividend: {} ",
            symbol, priceType, timeFrame, candleSession, earning, dividend);

        final boolean forex = instrument.getType() == ChartInstrumentType.FOREX;
        final CandleSymbol candleSymbol = buildCandleSymbol(priceType, candleSession, symbol, candlePeriod, forex, priceRangeAmount, tickAmount);

        chartConfiguration.setSymbolForex(forex);
        // The start time depends on the time frame, on whether the symbol is forex, and on the
        // host's system time provider.
        final Instant fromTime = buildFromTime(timeFrame, forex);
        final HistoricCorporateEventModel historicCorporateEventModel =
            chartConfiguration.getChartSettings().getHistoricCorporateEventModel();

        // Returns early only when the stream exists, symbol and start time are unchanged, neither
        // earnings nor dividends are shown, and no forced change is flagged. While corporate
        // events are shown, every call therefore resubscribes.
        if (
            candleSubscription != null &&
                currentSymbol != null && currentSymbol.equals(candleSymbol) &&
                currentFromTime != null && currentFromTime.equals(fromTime) &&
                !historicCorporateEventModel.getEarningsEvent().isShowEvent() &&
                !historicCorporateEventModel.getDividendsEvent().isShowEvent() &&
                !chartConfiguration.getChartSettings().isChangeSubscription()
        ) {
            return;
        }
        // From here on, the old data is cleared before the new stream starts, and the panel shows
        // the waiting state.
        resetModel(instrument);

        view.getSubgraphsPanel().showInCenter(ChartPanelState.WAITING_FOR_DATA);
        PriceIncrements priceIncrements = instrument.getPriceIncrements();
        getModel().updateChartConfiguration(priceType, timeFrame, priceIncrements, priceRangeAmount, tickAmount);

        log.info("Changing subscription to {} from {}", candleSymbol, fromTime);

        // The old stream and its indicators are closed before the new stream is opened.
        closeCandleSubscription();

        // Each batch is applied on the Swing thread: the candles are resized, then the new candles
        // are appended together with the symbol they belong to.
        candleSubscription = candleLoader.getLiveStream(feed, candleSymbol, fromTime)
            .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
            .subscribe(candles -> {
                logReceivedCandles(candles);
                viewportController.resizeCandles();
                viewportController.addCandles(candles, candleSymbol);

                if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
                    HistoricCorporateEventsUtil.updateHistoricCorporateEventsData(chartModel.getChartData(), timeFrame, dividend, earning, symbol);
                }
            });
        // Indicators are created after the stream. Then the symbol and start time are remembered
        // and the forced-change flag is cleared.
        createInstrumentIndicators(instrument, candleSymbol, fromTime, priceIncrements);
        currentSymbol = candleSymbol;
        currentFromTime = fromTime;
        chartConfiguration.getChartSettings().setChangeSubscription(false);
    }

    private static Instant buildFromTime(final TimeFrame timeFrame, final boolean forex) {
        return timeFrame.getFromTime(forex, HostSpecificationReference.getSystemTimeProvider());
    }

    /**
     * Clears the candles and the plot values of the matching indicators, then sets the instrument
     * (null when unsubscribing) and disables the scrollbar.
     */
    private void resetModel(ChartInstrument instrument) {
        final ChartData<?> data = getModel().getData();
        data.clear();
        clearPlotValuesForIVRIndicator(data);
        data.setInstrument(instrument);
        view.disableScrollbar();
    }

    /**
     * Matches indicator ids that contain ivr in any letter case; the plot values of other
     * indicators stay.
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
     * Each tunable model is handed back its current subscription, which re-runs whatever
     * setIndicatorSubscription triggers without changing the value.
     */
    private void resubscribeIndicators() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            for (IndicatorModel indicatorModel : subgraphModel.getIndicatorModels()) {
                if (indicatorModel instanceof TunableIndicatorModel) {
                    final TunableIndicatorModel studyModel = (TunableIndicatorModel) indicatorModel;
                    studyModel.setIndicatorSubscription(studyModel.getIndicatorSubscription());
                }
            }
        }
    }

    private SwingSubgraphController<?> findSubgraphController(final SubgraphModel model) {
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            if (model.equals(controller.getView().getModel())) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Snapshots that arrive while the data has no instrument, such as after clearSubscription, are
     * dropped.
     */
    private void indicatorDataReceived(final ChartlessIndicatorSubscription subscription, final IndicatorDataSnapshot snapshot) {
        ChartData<Component> modelData = getModel().getData();
        if (modelData.getInstrument() == null) {
            return;
        }
        modelData.addPlotValues(subscription, snapshot);
    }

    /**
     * Repaint requests go through each subgraph model's listeners.
     */
    private void repaint() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            subgraphModel.notifyListeners(SubgraphEvent.REPAINT);
        }
    }

    private void setCandleParams(
        final ChartInstrument instrument,
        final TimeFrame timeFrame,
        final CandlePrice price,
        final CandlePrice configurationPrice,
        final CandleSession candleSession,
        final Boolean earning,
        final Boolean dividend,
        final Double priceRangeAmount,
        final Integer tickAmount
    ) {
        // Example: a null state price with a null configuration price gives CandlePrice.DEFAULT. A
        // non-null state price takes precedence over the configuration price.
        final CandlePrice defaultCandlePrice =
            price == null ? (configurationPrice == null ? CandlePrice.DEFAULT : configurationPrice) : price;
        if (instrument == null) {
            // set unsubscribed state to ChartModel
            clearSubscription();
            // Without an instrument, the price increments are EMPTY.
            getModel().updateChartConfiguration(defaultCandlePrice, timeFrame, PriceIncrements.EMPTY, priceRangeAmount, tickAmount);
            return;
        }
        // If the instrument does not offer the chosen price type, any offered type is used; an
        // instrument with no price types makes get() throw NoSuchElementException.
        final CandlePrice actualDefaultPrice =
            instrument.getPriceTypes().contains(defaultCandlePrice) ? defaultCandlePrice : instrument.getPriceTypes().stream().findAny().get();
        updateSubscription(instrument, actualDefaultPrice, timeFrame, candleSession, earning, dividend, priceRangeAmount, tickAmount);
    }

    /**
     * Creates the controls from the specification before the panel that contains them, then stores
     * both.
     */
    private <T extends ChartControlsContainer> void initControls(
        final GuiChartSpecification<T> specification,
        final ChartModel<ChartData<Component>, Component> model
    ) {
        final T controls = specification.createControls(
            model.getConfiguration(),
            chartModel,
            model.getData(),
            shortcutsManager
        );
        this.view = new ChartPanel<>(specification, model, controls, shortcutsManager, this);
        view.setBackground(Color.YELLOW);
        this.controls = controls;
    }

    /**
     * Global drawings go first; each subgraph clears its active drawing before its drawings are
     * removed.
     */
    private void removeAllDrawings() {
        globalDrawings.removeDrawings(globalDrawings.getDrawingsList());
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            // deactivate active drawing
            controller.getView().getIndicatorsComponent().setActiveDrawingData(null);
            controller.removeDrawings();
        }
    }

    /**
     * True as soon as any global drawing or subgraph drawing exists.
     */
    private boolean isDrawingsExist() {
        if (!globalDrawings.getDrawingsList().isEmpty()) {
            return true;
        }
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            if (controller.isDrawingsExist()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both this method and duplicateDrawing delegate to the editing listener's data and do nothing
     * until that listener is set.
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

    /*
      Utils
     */

    private boolean confirmRemoveAction(final Enum<?> title, final Enum<?> question) {
        // Only Yes confirms; No or closing the dialog returns false.
        UIUtils.updateOptionPaneInsets(view);
        return JOptionPane.showConfirmDialog(view,
            TooltipUtils.prepareToolTip(L10N.getMessage(question)),
            L10N.getMessage(title),
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Four visibility toggles each flip their matching chart setting, and duplicate and remove
     * drawing get enabled checks.
     */
    private void registerAPIActions() {
        final ChartSettings chartSettings = getModel().getConfiguration().getChartSettings();
        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_TOGGLE_DRAWINGS_VISIBILITY,
            L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_DRAWINGS_ACTION_TITLE),
            () -> chartSettings.setHideAllDrawings(!chartSettings.getHideAllDrawings())
        ));
        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_TOGGLE_INDICATORS_VISIBILITY,
            L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_INDICATORS_ACTION_TITLE),
            () -> chartSettings.setHideAllStudies(!chartSettings.getHideAllStudies())
        ));
        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_TOGGLE_INDICATORS_DESCR_VISIBILITY,
            L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_INDICATORS_DESCR_ACTION_TITLE),
            () -> chartSettings.setHideIndicatorsDescription(!chartSettings.getHideIndicatorsDescription())
        ));
        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_TOGGLE_ORDERS_VISIBILITY,
            L10N.getMessage(ChartContextMenuMessageBundle.TOGGLE_ORDERS_ACTION_TITLE),
            () -> chartSettings.setHideAllOrders(!chartSettings.getHideAllOrders())
        ));
        //Drawing actions
        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_DUPLICATE_ACTIVE_DRAWING,
            L10N.getMessage(ChartContextMenuMessageBundle.DUPLICATE_DRAWING),
            this::isDuplicateActiveDrawingEnabled,
            this::duplicateDrawing
        ));
        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_REMOVE_ACTIVE_DRAWING,
            L10N.getMessage(ChartContextMenuMessageBundle.REMOVE_DRAWING),
            this::isRemoveActiveDrawingEnabled,
            this::actionRemoveActiveDrawing
        ));
        // Any chart-settings event notifies the actions manager's listeners.
        chartSettings.addModelListener((event) -> {
            actionsManager.notifyListeners();
        });
    }

    /**
     * In the hide submenu, the drawings entry goes through the toggle action, while the other
     * three write the Boolean they receive straight into the chart settings. Each entry reads its
     * checked state from the matching getter.
     */
    private ContextMenuAction createShowMenu() {
        final ChartSettings chartSettings = getModel().getConfiguration().getChartSettings();

        final ContextMenuAction showMenu = new ContextMenuAction(ChartContextMenuMessageBundle.HIDE);
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.DRAWINGS, ContextMenuActionType.BOOLEAN,
            o -> actionsManager.perform(CMD_TOGGLE_DRAWINGS_VISIBILITY), chartSettings::getHideAllDrawings));
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.INDICATORS, ContextMenuActionType.BOOLEAN,
            o -> chartSettings.setHideAllStudies((Boolean) o), chartSettings::getHideAllStudies));
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.INDICATORS_DESCRIPTION, ContextMenuActionType.BOOLEAN,
            o -> chartSettings.setHideIndicatorsDescription((Boolean) o), chartSettings::getHideIndicatorsDescription));
        showMenu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.ORDERS, ContextMenuActionType.BOOLEAN,
            o -> chartSettings.setHideAllOrders((Boolean) o), chartSettings::getHideAllOrders));

        return showMenu;
    }

    /**
     * Rebuilds the submenu from scratch: remove all, a separator, the global drawings described
     * with the first subgraph's price formatter, then each subgraph's drawings with that
     * subgraph's own formatter. With no drawings the submenu is disabled.
     */
    private void updateRemoveDrawingsMenu(final ContextMenuAction menu) {
        if (menu != null) {
            menu.resetActions();
            if (isDrawingsExist()) {
                menu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_ALL, o -> actionRemoveAllDrawings()));
                menu.addAction(ContextMenuAction.createSeparatorMenuItem());
                for (ActivatableDrawing<?> drawing : globalDrawings.getDrawingsList()) {
                    menu.addAction(createRemoveDrawingMenuAction(drawing,
                        subgraphs.getControllers().get(0).getPriceFormatter()));
                }
                for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
                    final List<ActivatableDrawing<?>> drawings = controller.getDrawings();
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
     * Choosing the entry removes that drawing without confirmation.
     */
    private ContextMenuAction createRemoveDrawingMenuAction(final ActivatableDrawing<?> drawing,
                                                            final PriceFormatter priceFormatter) {
        return new ContextMenuAction(drawing.getDescription(true, priceFormatter, dateTimePattern),
            ContextMenuActionType.PLAIN, o -> actionRemoveActiveDrawing(drawing), null);
    }

    /**
     * Returns null when the target is in no subgraph; registerMakeParallelMenuAction skips such
     * entries.
     */
    private ContextMenuAction createMakeParallelMenuAction(final ActivatableDrawing<?> target, final ActivatableDrawing<?> source) {
        final SwingSubgraphController<?> controller = getSubgraphController(target);
        if (controller != null) {
            return new ContextMenuAction(source.getDescription(true, controller.getPriceFormatter(), dateTimePattern),
                ContextMenuActionType.PLAIN, o -> actionMakeParallel(target, source, controller), null);
        }
        return null;
    }

    /**
     * Lists each tunable indicator by its full linked name, with package, input names and input
     * values, abbreviated to MAX_CHARACTERS_IN_MENU. Choosing one removes it without confirmation;
     * with no indicators the submenu is disabled.
     */
    private void updateRemoveIndicatorsMenu(final ContextMenuAction menu) {
        if (menu != null) {
            menu.resetActions();

            final Set<TunableIndicatorModel> indicators = indicatorsController.collectTunableIndicatorModels();
            if (!indicators.isEmpty()) {
                menu.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_ALL, o -> actionRemoveAllIndicators()));
                menu.addAction(ContextMenuAction.createSeparatorMenuItem());

                for (TunableIndicatorModel indicator : indicators) {
                    final String name = indicator
                        .getIndicatorSubscription()
                        .getLinkedIndicatorStringBuilder()
                        .setWithPackage(true)
                        .setFullIndicatorName(true)
                        .setWithInputNames(true)
                        .setWithInputValues(true)
                        .build();
                    menu.addAction(new ContextMenuAction(
                        StringUtils.abbreviate(name, MAX_CHARACTERS_IN_MENU),
                        ContextMenuActionType.PLAIN,
                        o -> indicatorsController.removeIndicator(indicator),
                        null
                    ));
                }
            } else {
                menu.setEnabled(false);
            }
        }
    }

    /**
     * Registers each state key with a getter, a setter and a change stream. Configuration and data
     * listener events are relayed into two Rx 1 subjects; each stream keeps the event type that
     * can change its value, maps it to the current value, and drops repeats.
     */
    private void initModelInternalProperties(
        final ChartStateModelImpl model,
        final ChartModel<ChartData<Component>, Component> chartModel
    ) {
        final rx.subjects.BehaviorSubject<ConfigurationEvent> configEventSubject = rx.subjects.BehaviorSubject.create();
        chartModel.getConfiguration().addModelListener(configEventSubject::onNext);
        final rx.subjects.BehaviorSubject<ChartRuntimeEvent> dataEventSubject = rx.subjects.BehaviorSubject.create();
        chartModel.getData().addModelListener(dataEventSubject::onNext);

        // Price type, session, corporate-event flags, time frame, range amount and tick amount all
        // react to SUBSCRIPTION_CHANGED.
        final Observable<CandlePrice> distinctUntilChangedPriceType = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getPriceType())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.PRICE_TYPE_KEY,
            () -> chartModel.getConfiguration().getPriceType(),
            candlePrice -> chartModel.getConfiguration().setPriceType(candlePrice),
            distinctUntilChangedPriceType
        );

        final Observable<CandleSession> distinctUntilChangedSessionType = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getCandleSessionType())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.CANDLE_SESSION_TYPE_KEY,
            () -> chartModel.getConfiguration().getCandleSessionType(),
            candleSession -> chartModel.getConfiguration().setCandleSessionType(candleSession),
            distinctUntilChangedSessionType
        );

        final Observable<Boolean> distinctUntilChangedEarning = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getEarningsEvent().isShowEvent())
            .distinctUntilChanged();
        // Setting the earnings or dividends key writes a configuration flag tied to the
        // subscription, while reading it returns the corporate-event display setting.
        model.addInternalProperty(
            CoreChartStateKeys.EARNING_TYPE_KEY,
            () -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getEarningsEvent().isShowEvent(),
            b -> chartModel.getConfiguration().setShowEarningWithSubscription(b),
            distinctUntilChangedEarning
        );

        final Observable<Boolean> distinctUntilChangedDividend = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getDividendsEvent().isShowEvent())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.DIVIDEND_TYPE_KEY,
            () -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getDividendsEvent().isShowEvent(),
            b -> chartModel.getConfiguration().setShowDividendWithSubscription(b),
            distinctUntilChangedDividend
        );

        final Observable<TimeFrame> distinctUntilChangedTimeFrame = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getTimeFrame())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.TIME_FRAME_KEY,
            () -> chartModel.getConfiguration().getTimeFrame(),
            timeFrame -> chartModel.getConfiguration().setTimeFrame(timeFrame),
            distinctUntilChangedTimeFrame
        );

        // Drawing mode and crosshair mode each follow their own event type.
        final Observable<DrawingMode> distinctUntilChangedDrawingMode = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.DRAWING_MODE)
            .map(event -> chartModel.getConfiguration().getDrawingMode())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.DRAWING_MODE_KEY,
            () -> chartModel.getConfiguration().getDrawingMode(),
            drawingMode -> chartModel.getConfiguration().setDrawingMode(drawingMode),
            distinctUntilChangedDrawingMode
        );

        final Observable<CrosshairMode> distinctUntilChangedCrosshairMode = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE)
            .map(event -> chartModel.getConfiguration().getCrosshairMode())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.CROSSHAIR_MODE_KEY,
            () -> chartModel.getConfiguration().getCrosshairMode(),
            crosshairMode -> chartModel.getConfiguration().setCrosshairMode(crosshairMode),
            distinctUntilChangedCrosshairMode
        );

        final Observable<Double> distinctUntilChangedPriceRangeAmount = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getPriceRangeAmount())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY,
            () -> chartModel.getConfiguration().getPriceRangeAmount(),
            priceRangeAmount -> chartModel.getConfiguration().setPriceRangeAmount(priceRangeAmount),
            distinctUntilChangedPriceRangeAmount
        );

        final Observable<Integer> distinctUntilChangedTickAmount = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getTickAmount())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.TICK_AMOUNT_KEY,
            () -> chartModel.getConfiguration().getTickAmount(),
            tickAmount -> chartModel.getConfiguration().setTickAmount(tickAmount),
            distinctUntilChangedTickAmount
        );

        // Link mode follows LINK_MODE events and reads and writes the configuration directly.
        final Observable<LinkMode> distinctUntilChangedLink = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.LINK_MODE)
            .map(event -> chartModel.getConfiguration().getLinkMode())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.LINK_KEY,
            () -> chartModel.getConfiguration().getLinkMode(),
            linkMode -> chartModel.getConfiguration().setLinkMode(linkMode),
            distinctUntilChangedLink
        );

        // Zoom follows the chart data's viewport-zoom events; its getter and setter go straight to
        // the viewport controller.
        final Observable<Float> distinctUntilChangedViewportZoomChange = dataEventSubject
            .filter(event -> event.getType() == ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE)
            .map(event -> viewportController.getZoom())
            .distinctUntilChanged();
        model.addInternalProperty(
            CoreChartStateKeys.ZOOM_FACTOR_KEY,
            viewportController::getZoom,
            viewportController::zoom,
            distinctUntilChangedViewportZoomChange
        );

        // The symbol lives only in this subject: getValue() is null until a symbol is set, and
        // buildSymbolSubscription observes the subject through SYMBOL_KEY.
        final rx.subjects.BehaviorSubject<String> symbolSubject = rx.subjects.BehaviorSubject.create();
        model.<String>addInternalProperty(
            CoreChartStateKeys.SYMBOL_KEY,
            symbolSubject::getValue,
            symbolSubject::onNext,
            symbolSubject.asObservable()
        );

        // The instrument is stored in the chart data and observed through INSTRUMENT runtime
        // events.
        model.addInternalProperty(
            CoreChartStateKeys.INSTRUMENT_KEY,
            () -> chartModel.getData().getInstrument(),
            instrument -> chartModel.getData().setInstrument(instrument),
            dataEventSubject
                .filter(event -> event.getType() == ChartRuntimeEvent.Type.INSTRUMENT)
                .map(event -> chartModel.getData().getInstrument())
                .distinctUntilChanged()
        );

        // The chart type is the representation of the configuration's SymbolModel.
        final Supplier<OhlcRepresentation> typeSupplier = () ->
            ((SymbolModel<?>) chartModel.getConfiguration().findIndicatorModel(SymbolModel.class))
                .getSettings()
                .getRepresentation();
        // Setting a type selects the first SymbolModel with that representation for the layout,
        // then updates the controls. The value is observed on layout and subscription changes.
        model.addInternalProperty(
            CoreChartStateKeys.CHART_TYPE_KEY,
            typeSupplier,
            chartType -> {
                for (SymbolModel<?> symbolModel : chartModel.getConfiguration().getSymbolModels()) {
                    if (symbolModel.getSettings().getRepresentation() == chartType) {
                        subgraphsLayoutController.setSymbolModel(symbolModel);
                        break;
                    }
                }
                controls.updateChartType(chartType);
            },
            configEventSubject
                .filter(event -> event.getType() == ConfigurationEvent.Type.SUBGRAPHS_LAYOUT
                    || event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(event -> typeSupplier.get())
                .distinctUntilChanged()
        );
        // Seeds CHART_TYPE_KEY from the configuration's default model when one exists.
        Optional.of(chartModel)
            .map(ChartModel::getConfiguration)
            .map(ChartConfiguration::getDefaultModel)
            .map(symbolModel -> symbolModel.getSettings().getRepresentation())
            .ifPresent(chartType -> model.setProperty(CoreChartStateKeys.CHART_TYPE_KEY, chartType));
    }

    /**
     * At trace level, a batch logs its size and a single candle logs itself; an empty batch logs
     * nothing.
     */
    private static void logReceivedCandles(final Collection<Candle> events) {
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
     * Range-bar, Renko and tick representations take their period from the range or tick amount.
     * Every other representation uses the time-frame period with the price type, plus the session
     * for non-forex symbols. Example: TICK with tickAmount 100 gives a 100-tick period.
     */
    @NotNull
    private CandleSymbol buildCandleSymbol(
        final CandlePrice priceType,
        final CandleSession candleSession,
        final String symbol,
        final CandlePeriod candlePeriod,
        final boolean isForex,
        final Double priceRangeAmount,
        final Integer tickAmount
    ) {

        final SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();
        if ((subgraphModels.length != 0) && (subgraphModels[0].getIndicatorModels().length != 0)) {
            final IndicatorModel indicatorModel = subgraphModels[0].getIndicatorModels()[0];
            if (indicatorModel instanceof SymbolModel) {
                final SymbolModel<?> symbolModel = (SymbolModel<?>) indicatorModel;
                final OhlcRepresentation representation = symbolModel.getSettings().getRepresentation();
                if (OhlcRepresentation.RANGE_BAR == representation) {
                    return CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(priceRangeAmount, CandleType.PRICE));
                } else if (OhlcRepresentation.RENKO == representation) {
                    return CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(priceRangeAmount, CandleType.PRICE_RENKO));
                } else if (OhlcRepresentation.TICK == representation) {
                    return CandleSymbol.valueOf(symbol, CandlePeriod.valueOf(tickAmount, CandleType.TICK));
                }
            }
        }

        final CandleSymbol candleSymbol;
        if (isForex) {
            candleSymbol = CandleSymbol.valueOf(symbol, candlePeriod, priceType);
        } else {
            candleSymbol = CandleSymbol.valueOf(symbol, candlePeriod, priceType, candleSession);
        }
        return candleSymbol;
    }

    @Override
    public Collection<UIAction> getActions() {
        return actionsManager.getActions();
    }

    @Override
    public UIAction getAction(final String command) {
        return actionsManager.get(command);
    }

    @Override
    public boolean executeAction(final String command) {
        return actionsManager.perform(command);
    }

    @Override
    public boolean checkKeyAndExecuteAction(final KeyEvent e) {
        return shortcutsManager.checkAndExecute(e);
    }

    @Override
    public String getShortcutByAction(final String command) {
        // Lookups of shortcuts by command, and the formatting of key events, are static in
        // ShortcutsManager.
        return ShortcutsManager.getByActionCommand(command);
    }

    @Override
    public UIAction getActionByShortcut(final String shortcut) {
        return shortcutsManager.getByShortcut(shortcut);
    }

    @Override
    public String keyEventToShortcut(final KeyEvent e) {
        return ShortcutsManager.getShortcut(e);
    }

    @Override
    public void setActionShortcut(final String command, final String shortcut) {
        shortcutsManager.update(command, shortcut);
    }

    @Override
    public void saveShortcutsIntoConfiguration() {
        shortcutsManager.saveConfiguration();
    }

    /**
     * Example: charts A and B share group 2 and A is highlighted. Activating B restores A's stored
     * border, stores B's own border, highlights B, and notifies the listeners of every chart in
     * group 2. Activating the panel that is already highlighted does nothing.
     */
    @Override
    public void activate() {
        if (visualGroupIndex == null) return;
        final ChartPanel<?> previousActivePanel = ACTIVE_PANELS.get(visualGroupIndex);
        if (!Objects.equals(previousActivePanel, view)) {

            final Border storedBorder = STORED_BORDERS.get(visualGroupIndex);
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
    public void addActivationListener(final ChartActivationListener listener) {
        // Listeners are kept per chart in the static map until close() removes this chart's entry.
        Collection<ChartActivationListener> listeners = ACTIVATION_LISTENERS.computeIfAbsent(this, ch -> new ArrayList<>());
        listeners.add(listener);
    }

    @Override
    public void removeActivationListener(final ChartActivationListener listener) {
        Collection<ChartActivationListener> listeners = ACTIVATION_LISTENERS.get(this);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    //@formatter:off
    public DefaultStates getDefaultStates() { return defaultStates; }
    public DrawingModelFactory getDrawingModelFactory() { return drawingModelFactory; }
    public Indicators getIndicators() { return indicators; }
    public SubgraphsLayoutController getSubgraphsLayoutController() { return subgraphsLayoutController; }
    public SwingDrawings getGlobalDrawings() { return globalDrawings; }
    public ViewportController getViewportController() { return viewportController; }
    public GuiChartSpecification<? extends ChartControlsContainer> getChartSpecification() { return chartSpecification; }
    public ChartConfiguration getChartConfiguration() { return chartConfiguration; }
    public ChartControlsContainer getControls() { return controls; }
    public MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> getMainSubgraphController() { return mainSubgraphController; }
    public boolean isHasActiveDrawing() { return hasActiveDrawing; }
    public void setHasActiveDrawing(boolean hasActiveDrawing) { this.hasActiveDrawing = hasActiveDrawing; }
    public void setDrawingEditingMouseListener(DrawingEditingMouseListener drawingEditingMouseListener) { this.drawingEditingMouseListener = drawingEditingMouseListener; }
    void setCandleLoader(CandleLoader<CandleSymbol, Candle> candleLoader) { this.candleLoader = candleLoader; }
    public UIActionsManager getActionsManager() {return actionsManager;}
    @Override public Integer getVisualGroupIndex() {return visualGroupIndex;}
    //@formatter:on

    /*
      Private classes
     */

    private class ChartActionEventObserver implements Observer<ChartActionEvent> {
        /**
         * Public so ControlsModelListener can select a model after the popup opens; null until the
         * first SHOW_INDICATORS_POPUP.
         */
        public IndicatorsPanelController controller;
        private ChartPopup popup;

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(final Throwable e) {
            log.error("Failed to open indicators", e);
        }

        /**
         * The first event creates the controller and popup and lays them out; later events reuse
         * them and keep the popup's current size.
         */
        @Override
        public void onNext(final ChartActionEvent event) {
            final JComponent view = controls.getIndicatorsControl();

            Dimension size = null;
            if (popup == null) {
                controller = IndicatorsPanelController.create(view, indicatorsController, indicators, chartSpecification, ICON);
                popup = controller.getPopup();
            } else {
                size = popup.getSize();
            }

            // Reloaded on every event, even when the control is not showing.
            controller.reload();
            if (view.isShowing()) {
                if (size == null) {
                    popup.pack();
                    size = popup.getSize();
                    // Without a mouse position, the popup anchors at the control's bottom-left
                    // corner.
                    Point point = view.getMousePosition();
                    if (point == null) {
                        point = new Point(0, view.getHeight());
                    }
                    final Point p = PopupUtils.getFixedLocation(view, point, size);
                    // Style offsets shift the popup; the bounds are then adjusted and fitted to
                    // the screen before the location and size are taken from them.
                    Rectangle bounds = UIUtils.adjustBounds(new Rectangle(p.x + STYLES.INDICATORS_POPUP_OFFSET_X_VALUE,
                        p.y + STYLES.INDICATORS_POPUP_OFFSET_Y_VALUE, size.width, size.height));
                    bounds = UIUtils.fitScreen(bounds);
                    popup.setLocation(bounds.x, bounds.y);
                    size = bounds.getSize();
                }
                // The minimum size is capped at the chosen size, so the popup can keep that size.
                popup.setMinimumSize(selectMinSize(size, popup.getMinimumSize()));
                popup.setSize(size);
                popup.setVisible(true);
            }
        }

        /**
         * Returns the component-wise smaller of two sizes, or the non-null one when the other is
         * null. Example: 300x200 and 250x260 give 250x200.
         */
        private Dimension selectMinSize(final Dimension size1, final Dimension size2) {
            if (size1 == null || size2 == null) {
                return size1 == null ? size2 : size1;
            } else {
                return new Dimension(Math.min(size1.width, size2.width), Math.min(size1.height, size2.height));
            }
        }
    }

    /**
     * Attached to tunable indicator models; REMOVE and CONFIGURE events are deferred to the Swing
     * event queue.
     */
    private class ControlsModelListener implements ModelListener<IndicatorEvent> {
        private final TunableIndicatorModel studyModel;

        public ControlsModelListener(final TunableIndicatorModel studyModel) {
            this.studyModel = studyModel;
        }

        @Override
        public void onModelChange(final IndicatorEvent event) {
            if (event == IndicatorEvent.REMOVE) {
                SwingUtilities.invokeLater(() -> indicatorsController.removeIndicator(studyModel));
            } else if (event == IndicatorEvent.CONFIGURE) {
                SwingUtilities.invokeLater(() -> {
                    // Raises the popup action first, so the observer creates or shows the panel,
                    // then selects this model in it.
                    chartModel.raiseAction(ChartControlsEvent.SHOW_INDICATORS_POPUP);
                    if (indicatorsPanelObserver.controller != null) {
                        indicatorsPanelObserver.controller.selectModel(studyModel);
                    }
                });
            }
        }
    }

}
