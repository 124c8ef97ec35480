/*
 * Builds one Swing chart and keeps it in step with its state model: the constructor creates the
 * chart model, the state model, the view with its controls, the drawings, and one controller per
 * subgraph, in an order where each step relies on the ones before it. State keys (instrument, time
 * frame, price type, session, corporate events, range and tick amounts, chart type) are combined
 * into one stream. Each combined emission either clears the chart or opens a candle stream through
 * the candle loader and creates a new InstrumentIndicators, which is published through a
 * BehaviorSubject. Per-indicator data streams switch onto each newly published value. The class
 * also registers UI actions, shortcuts and context menus, tracks which chart is active in a visual
 * group through static maps, and undoes its subscriptions and listeners in close.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.base.ControllersList;
import com.fenvetro.dxchartpro.base.ControllersListOwner;
import com.fenvetro.dxchartpro.base.DefaultStates;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.RobustExecutor;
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
import com.fenvetro.dxchartpro.drawing.common.DrawingListener;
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
import com.fenvetro.dxchartpro.swing.chart.mouse.DrawingEditingData;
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
import java.awt.event.MouseEvent;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;

import static com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode.NO;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.CANDLE_SESSION_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.CHART_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.CROSSHAIR_MODE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.DIVIDEND_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.DRAWING_MODE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.EARNING_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.INSTRUMENT_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.LINK_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.PRICE_RANGE_AMOUNT_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.PRICE_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.SYMBOL_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.TICK_AMOUNT_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.TIME_FRAME_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.ZOOM_FACTOR_KEY;
import static com.dxfeed.event.candle.CandleSession.ANY;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static javax.swing.SwingUtilities.invokeLater;
import static org.apache.commons.lang3.StringUtils.abbreviate;

/**
 * Acts both as the public chart handle and as the drawings controller of its own global drawings,
 * which are created with this instance as their owner.
 */
public class ChartController implements Chart, SwingDrawingsController {

    /**
     * Shared by all instances; used for the close, subscription and error messages below.
     */
    private static final Logger log = LoggerFactory.getLogger(ChartController.class);
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Limit for indicator names in the remove-indicators menu; commons-lang abbreviate keeps the
     * whole text up to this width, so a 75-character name becomes its first 57 characters followed
     * by "..." for 60 in total.
     */
    private static final int MAX_CHARACTERS_IN_MENU = 60;
    /**
     * Loaded once from a resource beside TuningButton and handed to each IndicatorsPanelController
     * this class creates.
     */
    public static final Icon ICON = new ImageIcon(TuningButton.class.getResource("icon_settings.png"));
    /**
     * These command strings are the keys under which registerAPIActions stores the actions, and
     * getDrawingContextMenuFactory, createShowMenu and shortcut lookups find them by the same
     * strings.
     */
    private static final String CMD_TOGGLE_DRAWINGS_VISIBILITY = "ToggleDrawingsVisibility";
    private static final String CMD_TOGGLE_INDICATORS_VISIBILITY = "ToggleIndicatorsVisibility";
    private static final String CMD_TOGGLE_INDICATORS_DESCR_VISIBILITY = "ToggleIndicatorsDescriptionVisibility";
    private static final String CMD_TOGGLE_ORDERS_VISIBILITY = "ToggleOrdersVisibility";
    private static final String CMD_DUPLICATE_ACTIVE_DRAWING = "DuplicateActiveDrawing";
    private static final String CMD_REMOVE_ACTIVE_DRAWING = "RemoveActiveDrawing";
    private static final String CMD_EDIT_ACTIVE_DRAWING = "EditActiveDrawing";
    /**
     * In seconds, because it is scheduled with TimeUnit.SECONDS: if no candle batch arrives within
     * 45 seconds of a subscription change, the panel switches to its no-data text.
     */
    private static final int WAITING_FOR_DATA_DELAY = 45;

    //контроллеры драйвалок/сеттингов
    private final List<Register<ActivatableDrawing<?>>> registers = new ArrayList<>();
    /**
     * Reference count per indicator subscription id; an id is present here exactly while
     * indicatorSubscriptionMap holds its single data stream, and a count is never stored as zero.
     */
    private final Map<UUID, Integer> indicatorSubscriptionsCount = new HashMap<>();

    // default settings
    private final DefaultStates defaultStates = new DefaultStates();

    /**
     * Holds the indicator engine for the current candle stream, or Optional.empty when there is
     * none; createDefault gives every new subscriber an immediate value, so indicator streams
     * start in the empty state.
     */
    private final BehaviorSubject<Optional<InstrumentIndicators>> instrumentIndicators =
        BehaviorSubject.createDefault(Optional.empty());

    /**
     * Every register from the constructor and from createExternalDrawingAgent adds its drawing
     * types to this one manager, which the painters factory and subgraph controllers share.
     */
    protected final DrawingManager<ActivatableDrawing<?>> drawingfactory = new SwingDrawingManager();
    private final DrawingModelFactory drawingModelFactory;
    private final Indicators indicators;
    private final SubgraphsLayoutController subgraphsLayoutController;
    private final IndicatorsController indicatorsController;
    private final SwingDrawings globalDrawings;
    /**
     * Created near the end of the constructor, after the subgraphs exist; the paste key listener
     * and putToBuffer go through it.
     */
    private final ChartDrawingBuffer chartDrawingBuffer;
    /**
     * Receives the same instrumentIndicators subject, so alert registrations follow each change of
     * the indicator engine.
     */
    private final ChartAlertController chartAlertController;
    protected final ViewportController viewportController;
    /**
     * Holds one controller per SubgraphModel of the configuration and is rebuilt through
     * recreateControllers on layout changes.
     */
    protected final ControllersList<SubgraphModel, SwingSubgraphController<?>> subgraphs;
    /**
     * One listener shared by every subgraph: it is added as mouse, motion, key and focus listener
     * to each indicators component that buildSubgraphs creates.
     */
    protected final IndicatorsComponentInputListener inputListener;
    protected final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    protected final ChartConfiguration chartConfiguration;
    /**
     * The state model (a ChartStateModelImpl), not the chart model; the chart model is reached
     * through getModel(), which reads it from the view.
     */
    protected final ChartStateModel chartModel;

    // UI
    private ChartPanel<? extends ChartControlsContainer> view;
    /**
     * Assigned in initControls together with view; the scrollbar, zoom control, indicators popup
     * and chart-type setter all read it.
     */
    private ChartControlsContainer controls;
    /**
     * Replaced each time the main subgraph controller is rebuilt; autoscale and the price-axis
     * events act on the latest one.
     */
    private MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>>
        mainSubgraphController;

    //Chart dataProviders
    private final ChartInstrumentService chartInstrumentService;
    /**
     * This and the six subscriptions below are all unsubscribed by close.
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
     * The candle symbol and start time of the live stream; updateSubscription compares against
     * them to skip a rebuild, and closeCandleSubscription resets both to null.
     */
    private CandleSymbol currentSymbol;
    private Instant currentFromTime;
    /**
     * Null or disposed means no live candle stream, which makes clearSubscription and the second
     * half of closeCandleSubscription do nothing.
     */
    private Disposable candleSubscription;

    protected WaterMarkPaintStrategy waterMarkPaintStrategy;

    /**
     * Serves as the enabled check of the duplicate, remove and edit actions through
     * isOperationsOnActiveDrawingEnabled; it changes only through setHasActiveDrawing.
     */
    private boolean hasActiveDrawing; //a hust crunch for context menus
    /**
     * Set from outside and may be null; the remove, duplicate, make-parallel and drag-end paths
     * check for null before reading its data.
     */
    protected DrawingEditingMouseListener drawingEditingMouseListener;

    /**
     * Replaceable through the package-private setter; a new loader takes effect at the next candle
     * subscription change, not on the stream already open.
     */
    private CandleLoader<CandleSymbol, Candle> candleLoader;

    private final UIActionsManager actionsManager = new UIActionsManager();
    private final ShortcutsManager shortcutsManager;
    /**
     * Read once per instance and used to format drawing descriptions in the remove-drawings and
     * make-parallel menus.
     */
    private final String dateTimePattern = HostSpecificationReference.getDateTimePattern();
    /**
     * Created by buildChartControlsSubscription; ControlsModelListener reads its controller field
     * to select a study in the indicators panel.
     */
    private ChartActionEventObserver indicatorsPanelObserver;
    private ChartContextMenuFactory menuFactory;

    /**
     * Static, so it is shared by every chart in the JVM: for each visual group index it records
     * the panel that activate last made active.
     */
    protected static final Map<Integer, ChartPanel<?>> ACTIVE_PANELS = new HashMap<>();
    /**
     * Null puts the chart in no visual group, and activate then returns at once.
     */
    private Integer visualGroupIndex;
    /**
     * Static map from each chart to its activation listeners; activate walks all entries, and
     * close removes this chart's entry.
     */
    protected static final Map<Chart, Collection<ChartActivationListener>> ACTIVATION_LISTENERS = new HashMap<>();
    /**
     * A fresh single-thread scheduler is made per candle subscription to run the no-data check;
     * closeCandleSubscription shuts the previous one down.
     */
    private ScheduledExecutorService noDataExecutor;

    /**
     * One Disposable per subscription id, however many times addIndicatorSubscription was called
     * for that id.
     */
    private final Map<UUID, Disposable> indicatorSubscriptionMap = new HashMap<>();

    //Listener for copy&paste drawings
    private final KeyListener pasteDrawingKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            super.keyPressed(e);
            // Read once so the Shift+Insert test below can require Shift alone; Shift together
            // with another modifier does not paste.
            int eModifiersEx = e.getModifiersEx();
            int keyCode = e.getKeyCode();
            // paste drawing within Ctrl + V -event for all platforms and
            // Shift + Insert -event but only for platforms except MacOS
            if (UIUtils.isCtrlSwitcher(e) && keyCode == KeyEvent.VK_V ||
                !UIUtils.isMac && eModifiersEx == KeyEvent.SHIFT_DOWN_MASK && keyCode == KeyEvent.VK_INSERT) {
                // Pastes whatever drawing the buffer holds; when the buffer logic finds nothing to
                // paste is decided inside ChartDrawingBuffer.
                chartDrawingBuffer.pasteFromBuffer();
            }
            // Runs for every key press, whether or not it was a paste, so a configured shortcut on
            // the same keys is checked as well.
            shortcutsManager.checkAndExecute(e);
        }
    };

    /**
     * Passes no visual group index, so activate never changes the active panel for a chart built
     * this way.
     */
    public ChartController(ChartFactory factory, ChartConfiguration configuration) {
        this(factory, configuration, null);
    }

    /**
     * The steps depend on one another: the view must exist before getModel() works, the watermark
     * strategy before the main subgraph controller, and the input listener before controllers are
     * recreated.
     */
    public ChartController(ChartFactory factory, ChartConfiguration configuration, Integer visualGroupIndex) {
        this.chartConfiguration = configuration;
        subgraphsLayoutController = new SubgraphsLayoutController(configuration);
        indicatorsController = new IndicatorsController(configuration);
        this.feed = factory.getFeed();
        this.candleLoader = factory.getCandleLoader();
        this.chartInstrumentService = factory.getChartInstrumentService();
        this.chartSpecification = factory.getChartSpecification();
        this.shortcutsManager = new ShortcutsManager(actionsManager, chartConfiguration);
        this.visualGroupIndex = visualGroupIndex;

        // getChartModelFactory is overridable and runs inside the constructor, so an override
        // cannot rely on instance fields of its own subclass, which are not yet assigned here.
        @SuppressWarnings("unchecked")
        ChartModel<ChartData<Component>, Component> model = getChartModelFactory().createChartModel(chartSpecification,
            configuration);

        // Built before the state model properties because the ZOOM_FACTOR_KEY property reads and
        // writes zoom through this controller.
        viewportController = new ViewportController(model.getData());
        ChartStateModelImpl chartModel = new ChartStateModelImpl(model);
        this.chartModel = chartModel;
        // Binds every state key to its getter, setter and change stream on the configuration or
        // chart data; see initModelInternalProperties.
        initModelInternalProperties(chartModel, model);

        // Created only after the state model but before any instrument is set, so it starts from
        // the empty Optional.
        chartAlertController = new ChartAlertController(instrumentIndicators);
        drawingModelFactory = new DrawingModelFactory(configuration, chartSpecification);
        indicators = factory.getIndicators();
        ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory())
            .setChartEventObservable(this.chartModel);
        // addRegisters fills the list (subclasses may add more), registerDrawings then lets each
        // register add its types to drawingfactory, and only then can default models be created
        // for every drawing mode.
        addRegisters(registers);
        registerDrawings(registers);
        registerDefaultDrawingModels();

        // Creates the view and controls; from here on getModel() returns the view's model.
        initControls(chartSpecification, model);
        // Gives every tunable indicator already in the configuration a ControlsModelListener, so
        // REMOVE and CONFIGURE events from loaded studies are handled.
        reinstallModelsListeners();
        // Must be assigned before buildSubgraphs, because createMainSubgraphController passes this
        // field to the main subgraph.
        waterMarkPaintStrategy = createWaterMarkPainterStrategy(chartSpecification, this.chartModel);

        @SuppressWarnings("unchecked") final ChartData<?> data = (ChartData) getModel().getData();
        SwingPaintersFactory<?> paintersFactory =
            new SwingPaintersFactory<>(drawingfactory, this, chartSpecification);
        globalDrawings = new SwingDrawings(paintersFactory.getIndicatorsFactory().getDrawingsFactory(), data);
        // Only the REPAINT drawing event is handled; it repaints every subgraph through
        // onRecreateDrawings.
        globalDrawings.setOwnerAndListener(this, event -> {
            if ((DrawingEvent) event == DrawingEvent.REPAINT) {
                onRecreateDrawings();
            }
        });

        @SuppressWarnings("unchecked") final SubgraphsPanel subgraphsPanel = (SubgraphsPanel) view.getSubgraphsPanel();
        SwingTimeAxis timeAxis = subgraphsPanel.getTimeAxis();
        final Cursors cursors = HostSpecificationReference.getCursors();
        // The owner passed here creates controllers on demand; subgraphs.recreateControllers below
        // runs only after inputListener is assigned, so those controllers get the listener
        // attached.
        subgraphs = buildSubgraphs(configuration, timeAxis, paintersFactory, cursors, data);
        final List<SwingSubgraphController<?>> subgraphControllers = subgraphs.getControllers();
        inputListener = createInputListener(timeAxis, subgraphControllers);
        // Chooses the listener matching the current drawing mode before any mouse event can reach
        // a subgraph.
        inputListener.setCorrectMouseListener();
        subgraphs.recreateControllers();

        subgraphsPanel.createSubgraphsAndAxes(subgraphControllers);
        // Also creates indicatorsPanelObserver, which ControlsModelListener reads.
        chartControlsSubscription = buildChartControlsSubscription();
        // Registers the chart-data listener that switches panel state, scrollbar and indicator
        // notifications on runtime events.
        attachModelListenersToData(data, subgraphsPanel, subgraphControllers);
        // Compares instruments by symbol, with null mapped to "", so an instrument object replaced
        // by another with the same symbol does not restart the candle subscription.
        Observable<ChartInstrument> instrumentObservable =
            this.chartModel.observeState(CoreChartStateKeys.INSTRUMENT_KEY)
                .distinctUntilChanged(instrument -> Optional.ofNullable(instrument).map(ChartInstrument::getSymbol)
                    .orElse(""));
        Observable<TimeFrame> timeFrameObservable = this.chartModel.observeState(TIME_FRAME_KEY);
        Observable<CandlePrice> candlePriceObservable = this.chartModel.observeState(PRICE_TYPE_KEY);
        Observable<CandleSession> candleSessionObservable = this.chartModel.observeState(CANDLE_SESSION_TYPE_KEY);
        Observable<Boolean> earningObservable = this.chartModel.observeState(EARNING_TYPE_KEY);
        Observable<Boolean> dividendObservable = this.chartModel.observeState(DIVIDEND_TYPE_KEY);
        Observable<OhlcRepresentation> chartTypeObservable = this.chartModel.observeState(CHART_TYPE_KEY);
        Observable<Double> priceRangeAmountObservable = this.chartModel.observeState(PRICE_RANGE_AMOUNT_KEY);
        Observable<Integer> tickAmountObservable = this.chartModel.observeState(TICK_AMOUNT_KEY);

        // combineLatest emits only once each of the nine streams has emitted at least once, then
        // again on any change; the chart-type stream is included because buildCandleSymbol picks
        // range, renko or tick periods from the representation.
        chartParamsSubscription = Observable.combineLatest(Arrays.asList(instrumentObservable,
                timeFrameObservable, candlePriceObservable, candleSessionObservable, earningObservable,
                dividendObservable, priceRangeAmountObservable, tickAmountObservable, chartTypeObservable),
                params -> params)
            .subscribe((Action1<Object[]>) params -> setCandleParams((ChartInstrument) params[0],
                chartModel.getProperty(TIME_FRAME_KEY), (CandlePrice) params[2], configuration.getPriceType(),
                (CandleSession) params[3], (Boolean) params[4], (Boolean) params[5], (Double) params[6],
                (Integer) params[7]));
        // Installs configuration and chart-settings listeners and applies the right-margin limit
        // once at start.
        setConfiguration(configuration, data, subgraphsPanel, cursors, subgraphControllers);

        // Uses equality with SHIFT_DOWN_MASK, so Shift with Ctrl or Alt held does not count and
        // the wheel zooms instead of scrolling.
        Predicate<MouseWheelEvent> shiftPressedPredicate = mouseWheelEvent -> mouseWheelEvent.getModifiersEx() ==
            MouseWheelEvent.SHIFT_DOWN_MASK;
        configureScrollBar(shiftPressedPredicate);

        // State-model zoom changes are applied to the viewport; viewport zoom events in turn flow
        // back into this state key, and its stream drops repeats with distinctUntilChanged.
        Observable<Float> observable = this.chartModel.observeState(ZOOM_FACTOR_KEY);
        zoomSubscription = observable.subscribe(viewportController::zoom);
        Observable<CrosshairMode> crosshairModeObservable = this.chartModel.observeState(CoreChartStateKeys.CROSSHAIR_MODE_KEY);
        crosshairModeSubscription = crosshairModeObservable.subscribe(configuration::setCrosshairMode);
        Observable<DrawingMode> drawingModeObservable = this.chartModel.observeState(CoreChartStateKeys.DRAWING_MODE_KEY);
        drawingModesubscription = drawingModeObservable.subscribe(configuration::setDrawingMode);

        // Both remove-all actions ask for confirmation before anything is removed.
        removeAllDrawingsSubscription =
            this.chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_DRAWINGS).subscribe((event -> actionRemoveAllDrawings()));
        removeAllIndicatorsSubscription =
            this.chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_INDICATORS).subscribe(event -> actionRemoveAllIndicators());
        // Starts the chain that turns a SYMBOL_KEY value into an instrument lookup, whose result
        // sets INSTRUMENT_KEY and so feeds the combined stream above.
        buildSymbolSubscription();

        // Created after the subgraphs, since the buffer is given this controller and works on its
        // subgraphs.
        chartDrawingBuffer = new ChartDrawingBuffer(this);
        // Registers the general and active-drawing actions first, then one action per drawing
        // mode.
        registerAPIActions();
        registerDrawingActions(configuration);
    }

    /**
     * Adds one UIAction per drawing known to DrawingsInfo, keyed by that drawing mode's command,
     * so shortcuts and menus can switch drawing modes.
     */
    private void registerDrawingActions(final ChartConfiguration settings) {
        for (Map.Entry<DrawingMode, DrawingInfo> di: DrawingsInfo.getDrawings().entrySet()) {
            String command = di.getKey().getCommand();
            actionsManager.add(new UIAction(
                ActionsGroup.DRAWING_ACTION,
                command,
                di.getKey().getMenuTitle(),
                () -> {
                    // Setting NO first makes the mode pass through NO before the chosen one, even
                    // when the chosen mode is already set.
                    settings.setDrawingMode(NO);
                    settings.setDrawingMode(di.getKey());
                })
            );
        }
    }

    /**
     * Removing by type before adding leaves exactly one ControlsModelListener on each tunable
     * model, however often this runs after layout changes.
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
     * For the main subgraph the data-box fold state is copied from the previous main controller,
     * so rebuilding the layout keeps the box folded or unfolded as it was; other subgraphs get a
     * plain SwingSubgraphController.
     */
    public SwingSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>>
    createSwingSubgraphController(SubgraphModel model, SwingTimeAxis timeAxis, SwingPaintersFactory<?> paintersFactory,
                                  GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        if (model.isItMainSubgraph()) {
            // False when no main controller existed yet, so the first one starts unfolded.
            boolean folded = false;
            if (mainSubgraphController != null) {
                folded = mainSubgraphController.isDataBoxViewFolded();
            }
            mainSubgraphController = createMainSubgraphController(model, timeAxis, paintersFactory, chartSpecification);
            mainSubgraphController.setDataBoxViewFolded(folded);
            return mainSubgraphController;
        }
        return new SwingSubgraphController<>(this,
            model, timeAxis, paintersFactory, chartSpecification, drawingfactory, chartConfiguration, null);
    }

    /**
     * Adds the external registers' drawing types to the shared drawingfactory and returns an agent
     * whose methods read getModel() on each call, so they act on the chart's current data and
     * settings.
     */
    @Override
    public ExternalDrawingAgent createExternalDrawingAgent(List<Register<ActivatableDrawing<?>>> externalRegisters) {
        registerDrawings(externalRegisters);
        return new ExternalDrawingAgent() {
            @Override
            public void update(DrawingType type,
                               Collection<? extends ExternalDrawingModel<?>> updated,
                               Collection<Object> removed) {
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
     * The chart model is owned by the view; before initControls assigns view this would throw, and
     * the constructor calls it only afterwards.
     */
    public ChartModel<ChartData<Component>, Component> getModel() {
        return view.getModel();
    }

    /**
     * The configuration itself acts as the drawing-model store.
     */
    @Override
    public DrawingModels getDrawingModels() {
        return getModel().getConfiguration();
    }

    /**
     * The source argument is not consulted: every subgraph's indicators component gets the same
     * active drawing data, so at most one drawing shows as active chart-wide.
     */
    @Override
    public void setActiveDrawing(final ActiveDrawingData<?> activeDrawingData,
                                 final SwingSubgraphController<?> source) {
        subgraphs.getControllers().forEach(
            controller -> controller.getView().getIndicatorsComponent().
                setActiveDrawingData(activeDrawingData)
        );
    }

    /**
     * Returns null for every source, so no subgraph gets a custom price converter from this class;
     * subclasses may override.
     */
    @Override
    public PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> source) {
        return null;
    }

    @Override
    public void onActiveDrawingEvent() {
        // Full repaint of each indicators component, unlike onHoveredDrawingChanged, which only
        // repaints into the buffer.
        subgraphs.getControllers().forEach(
            controller -> controller.getView().getIndicatorsComponent().repaint()
        );
    }

    @Override
    public void onHoveredDrawingChanged() {
        subgraphs.getControllers().forEach(
            controller -> controller.getView().getIndicatorsComponent().repaintIntoBuffer()
        );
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
     * Wraps the description, inputs and plots in a chartless subscription, adds the study, and
     * attaches a ControlsModelListener so its REMOVE and CONFIGURE events come back through this
     * controller; the raw Map cast drops the input type parameters.
     */
    @Override
    public void addIndicator(
        IndicatorPackageDescription pack,
        IndicatorDescription indicator,
        Map<IndicatorInputDescription<?>, ?> inputs,
        Set<IndicatorPlotDescription> plots
    ) {
        StudyModel studyModel = StudyModel.create(new ChartlessIndicatorSubscription(pack, indicator, (Map) inputs, plots));
        indicatorsController.addIndicator(studyModel);
        studyModel.addModelListener(new ControlsModelListener(studyModel));
    }

    /**
     * Each teardown step is handed to a RobustExecutor; failures are collected and logged one by
     * one, otherwise a single success line is written.
     */
    @Override
    public void close() {
        log.info("Closing chart #{}", hashCode());

        RobustExecutor executor = new RobustExecutor();

        // Publishing the empty indicators value before the candle stream closes makes every
        // indicator stream drop its plot values first.
        executor.add(this::closeInstrumentIndicators);
        executor.add(this::closeCandleSubscription);
        executor.add(() -> ACTIVATION_LISTENERS.remove(this));

        executor.add(() -> unsubscribe(chartControlsSubscription));
        executor.add(() -> unsubscribe(chartParamsSubscription));
        executor.add(() -> unsubscribe(zoomSubscription));
        executor.add(() -> unsubscribe(crosshairModeSubscription));
        executor.add(() -> unsubscribe(drawingModesubscription));
        executor.add(() -> unsubscribe(removeAllIndicatorsSubscription));
        executor.add(() -> unsubscribe(removeAllDrawingsSubscription));

        executor.add(() -> ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory())
            .unsubscribe());
        executor.add(() -> DragAndDropUtils.removeGlobalListener(view));
        executor.add(indicators::destroy);
        executor.add(() -> {
            if (waterMarkPaintStrategy != null) {
                waterMarkPaintStrategy.close();
            }
        });
        // Controls are destroyed before the chart model and state model they were created from.
        executor.add(controls::destroy);
        executor.add(() -> getModel().destroy());
        executor.add(() -> ((ChartStateModelImpl) chartModel).destroy());

        if (!executor.execute()) {
            for (Exception e: executor.getExceptions()) {
                log.error("Error while closing chart", e);
            }
        } else {
            log.info("Chart #{} successfully closed.", hashCode());
        }
    }

    /**
     * Null-safe and idempotent, so close can call it on subscriptions that were never assigned or
     * were already ended.
     */
    protected static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Reference-counted: adding the same subscription id twice builds one data stream and stores
     * count 2; the stream is only torn down when removeIndicatorSubscription has been called
     * twice.
     */
    public void addIndicatorSubscription(ChartlessIndicatorSubscription subscription) {
        Integer count = indicatorSubscriptionsCount.get(subscription.getId());
        if (count != null) { // already have
            assert (count > 0);
            indicatorSubscriptionsCount.put(subscription.getId(), count + 1);
            return;
        }
        // switchMap restarts the inner stream each time a new InstrumentIndicators value is
        // published, so indicator data always comes from the current engine.
        indicatorSubscriptionMap.put(subscription.getId(),
            instrumentIndicators
                .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                .switchMap(optionalValue -> {
                    @SuppressWarnings("unchecked") final InstrumentIndicators instrumentIndicators =
                        optionalValue.orElse(null);
                    if (instrumentIndicators == null) { // drop data
                        @SuppressWarnings("unchecked") final ChartData<?> data = getModel().getData();
                        data.removePlotValues(subscription);
                        // never() keeps the outer subscription alive but idle until the next
                        // engine value arrives.
                        return io.reactivex.rxjava3.core.Observable.never();
                    }
                    instrumentIndicators.getErrorsObservable(subscription) //we just need to subscribe for error
                        .doOnNext(error ->
                            log.info("Error on updating indicator: " + subscription, error))
                        .subscribe();
                    // throttleLatest passes at most one snapshot per 100 ms and keeps the newest,
                    // so a burst of updates in 100 ms draws once with the latest values.
                    return instrumentIndicators
                        .getIndicatorDataObservable(subscription)
                        .throttleLatest(100, MILLISECONDS)
                        .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                        .doOnNext(
                            event -> {
                                try {
                                    // A NullPointerException here is logged at trace level and
                                    // swallowed, so one bad snapshot does not end the indicator
                                    // stream.
                                    indicatorDataReceived(subscription, event.getIndicatorDataSnapshot());
                                } catch (NullPointerException npe) {
                                    log.trace("Failed to subscribe with null event", npe);
                                }
                            }
                        )
                        .doOnError(error ->
                            log.warn("Failed to subscribe to indicator: " + subscription, error));
                })
                .subscribe());
        // The count is stored only after the stream is subscribed, so the map and the counts
        // change together.
        indicatorSubscriptionsCount.put(subscription.getId(), 1);
    }

    /**
     * Undoes one addIndicatorSubscription: an unknown id does nothing, a count above one is
     * decremented, and the last removal cancels the computation, disposes the stream, drops plot
     * values and readjusts zoom.
     */
    public void removeIndicatorSubscription(ChartlessIndicatorSubscription subscription) {
        Integer count = indicatorSubscriptionsCount.get(subscription.getId());
        if (count == null) {
            return;
        }
        if (count != 1) {
            indicatorSubscriptionsCount.put(subscription.getId(), count - 1);
            return;
        }
        indicatorSubscriptionsCount.remove(subscription.getId());
        Disposable indicatorSubscription = indicatorSubscriptionMap.remove(subscription.getId());
        if (indicatorSubscription != null) {
            // Computation is cancelled on the engine current at removal time; if no engine is
            // published, only the stream is disposed.
            instrumentIndicators.getValue().ifPresent(
                instrument -> instrument.cancelComputation(subscription)
            );
            indicatorSubscription.dispose();
        }
        @SuppressWarnings("unchecked") final ChartData<?> data = getModel().getData();
        data.removePlotValues(subscription);
        // Readjusts zoom once the plot values are gone, since the removed indicator may have
        // shaped the fitted range.
        viewportController.adjustZoom();
    }

    /**
     * Appends a new empty {@link SubgraphModel} to the {@link ChartConfiguration} model,
     * if the subgraph of the given model shows more than one indicator.
     *
     * @param model source {@link SubgraphModel}
     */
    public void addEmptySubgraphIfNeeded(SubgraphModel model) {
        // requireNonNull throws if no controller shows this model; a subgraph with zero or one
        // visible indicator gets no extra subgraph.
        if (Objects.requireNonNull(findSubgraphController(model)).calcNumberOfVisibleIndicators() <= 1) {
            return;
        }
        final ChartConfiguration configuration = view.getModel().getConfiguration();
        final SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        final int length = subgraphModels.length;
        // Copies into an array one longer and puts a new empty SubgraphModel last: with three
        // subgraphs the configuration receives four.
        final SubgraphModel[] newSubgraphModels = new SubgraphModel[length + 1];
        System.arraycopy(subgraphModels, 0, newSubgraphModels, 0, length);
        newSubgraphModels[length] = new SubgraphModel();
        configuration.setSubgraphModels(newSubgraphModels);
    }

    /**
     * Drawings are not rebuilt here; every subgraph model is just told to repaint.
     */
    public void onRecreateDrawings() {
        repaint();
    }

    @Override
    public SwingDrawings getDrawings() {
        return globalDrawings;
    }

    public void passivateActiveDrawing() {
        // The same call runs on every drawing-mode change and when the instrument changes, so the
        // input listener picks its mouse listener again for the current state.
        inputListener.setCorrectMouseListener();
    }

    /**
     * openTuningPanel true opens the drawing's settings panel as well, as actionEditActiveDrawing
     * does.
     */
    public void activateDrawing(ActivatableDrawing<?> drawing,
                                SwingDrawingsController drawingsController,
                                SwingSubgraphController<?> subgraphController,
                                final boolean openTuningPanel) {
        inputListener.activateDrawing(drawing, drawingsController, subgraphController, openTuningPanel);
    }

    public void putToBuffer(SwingSubgraphController<?> controller, DrawingModel drawingModel) {
        chartDrawingBuffer.putToBuffer(controller, drawingModel);
    }

    @Override
    @NotNull
    public io.reactivex.rxjava3.core.Observable<Collection<Alert>> getAlertsObservable() {
        return chartAlertController.getAlertsObservable();
    }

    @NotNull
    public Completable registerIndicator(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        return chartAlertController.registerIndicator(subscriptionParameters);
    }

    public void drawingCreationFinished() {
        getModel().drawingCreationFinished();
    }

    /**
     * The factory is created once and keeps its fixed entries: the Hide submenu, a separator and
     * the two remove submenus; their contents are rebuilt on every call from the drawings and
     * indicators present now.
     */
    public ChartContextMenuFactory getChartContextMenuFactory() {
        if (menuFactory == null) {
            menuFactory = chartSpecification.createChartContextMenuFactory();
            // If the specification supplies no factory, the field stays null, the next call tries
            // again, and the menu updates below find nothing to change and this method returns
            // null.
            if (menuFactory != null) {
                menuFactory.registerContextMenuAction(createShowMenu());
                menuFactory.registerContextMenuAction(ContextMenuAction.createSeparatorMenuItem());
                menuFactory.registerContextMenuAction(
                    new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
                menuFactory.registerContextMenuAction(
                    new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_INDICATORS));
            }
        }
        updateRemoveDrawingsMenu(getMenuByName(menuFactory, ChartContextMenuMessageBundle.REMOVE_DRAWINGS));
        updateRemoveIndicatorsMenu(getMenuByName(menuFactory, ChartContextMenuMessageBundle.REMOVE_INDICATORS));
        return menuFactory;
    }

    /**
     * Builds a new factory on each call from the current state of the three active-drawing
     * actions; all three use isOperationsOnActiveDrawingEnabled as their enabled check, so with an
     * active drawing the menu is Edit, separator, Duplicate, Remove, then any Make Parallel
     * submenu.
     */
    public ChartContextMenuFactory getDrawingContextMenuFactory() {
        final ChartContextMenuFactory factory = chartSpecification.createChartContextMenuFactory();
        if (factory == null) {
            return null;
        }

        UIAction editAction = actionsManager.get(CMD_EDIT_ACTIVE_DRAWING);
        UIAction duplicateAction = actionsManager.get(CMD_DUPLICATE_ACTIVE_DRAWING);
        UIAction removeAction = actionsManager.get(CMD_REMOVE_ACTIVE_DRAWING);

        if (editAction.isEnabled()) {
            factory.registerContextMenuAction(new ContextMenuAction(actionsManager, editAction));
            // The separator appears only when Edit is followed by at least one other item.
            if (duplicateAction.isEnabled() || removeAction.isEnabled()) {
                factory.registerContextMenuAction(ContextMenuAction.createSeparatorMenuItem());
            }
        }

        if (duplicateAction.isEnabled()) {
            factory.registerContextMenuAction(new ContextMenuAction(actionsManager, duplicateAction));
        }

        if (removeAction.isEnabled()) {
            factory.registerContextMenuAction(new ContextMenuAction(actionsManager, removeAction));
        }

        registerMakeParallelMenuAction(factory);
        return factory;
    }

    /**
     * Enabled check shared by the duplicate, remove and edit actions; subclasses can change it.
     */
    protected boolean isOperationsOnActiveDrawingEnabled() {
        return hasActiveDrawing;
    }

    /**
     * Adds a Make Parallel submenu only when the active drawing's model is a ParallelTarget and at
     * least one candidate source exists; a candidate whose target subgraph cannot be found
     * produces no item.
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
     * Candidates are all global drawings plus the drawings of the target's own subgraph whose
     * model is a ParallelSource, minus the target itself; when the target belongs to no subgraph
     * controller the list is empty.
     */
    private List<ActivatableDrawing<?>> getAllMakeParallelSources(ActivatableDrawing<?> target) {
        final SwingSubgraphController<?> controller = getSubgraphController(target);
        final List<ActivatableDrawing<?>> sourceDrawings = new ArrayList<>();
        if (controller == null) {
            return sourceDrawings;
        }

        final Collection<ActivatableDrawing<?>> drawingsToCheck = new ArrayList<>(globalDrawings.getDrawingsList());
        drawingsToCheck.addAll(controller.getDrawings());

        for (ActivatableDrawing<?> drawing : drawingsToCheck) {
            if (drawing.getModel() instanceof ParallelSource && !drawing.equals(target)) {
                sourceDrawings.add(drawing);
            }
        }
        return sourceDrawings;
    }

    /**
     * Linear search over the subgraph controllers; returns the first that contains the drawing, or
     * null when it is a global drawing or no longer present.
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
     * Matches menu names by identity, which works because names are enum constants; returns the
     * first match, or null for a null factory or when none matches.
     */
    private static ContextMenuAction getMenuByName(ChartContextMenuFactory menuFactory, Enum<?> name) {
        if (menuFactory != null) {
            for (ContextMenuAction menu: menuFactory.getContextMenuActions().getActions()) {
                if (name == menu.getName()) {
                    return menu;
                }
            }
        }
        return null;
    }

    protected ChartModelFactory getChartModelFactory() {
        return new DefaultChartModelFactory();
    }

    @Override
    public ChartStateModel getStateModel() {
        return chartModel;
    }

    /**
     * Passes waterMarkPaintStrategy, which the constructor assigns before building subgraphs.
     */
    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>>
    createMainSubgraphController(SubgraphModel model,
                                 SwingTimeAxis timeAxis,
                                 SwingPaintersFactory<?> paintersFactory,
                                 GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        return new MainSubgraphController<>(
            this, model, timeAxis, paintersFactory,
            chartSpecification, chartConfiguration, drawingfactory, waterMarkPaintStrategy);
    }

    /**
     * Called from the constructor before the register list is used; overrides may add further
     * registers.
     */
    protected void addRegisters(final List<Register<ActivatableDrawing<?>>> registers) {
        registers.add(new SwingDrawingRegister());
    }

    @NotNull
    protected IndicatorsComponentInputListener createInputListener(final SwingTimeAxis timeAxis,
                                                                   final List<SwingSubgraphController<?>>
                                                                       subgraphControllers) {
        return new IndicatorsComponentInputListener(this, timeAxis.getConverter(), viewportController,
            subgraphControllers);
    }

    /**
     * Rebuilds each subgraph's drawings first, then the global drawings.
     */
    protected void recreateDrawings(final Iterable<SwingSubgraphController<?>> subgraphControllers) {
        subgraphControllers.forEach(SubgraphController::recreateDrawings);
        globalDrawings.recreateDrawings();
    }

    private void registerDrawings(final Iterable<Register<ActivatableDrawing<?>>> externalRegisters) {
        externalRegisters.forEach(register -> register.registerDrawings(drawingfactory));
    }

    /**
     * One default state per drawing mode except NO, so each real mode has a default model before
     * the user draws.
     */
    private void registerDefaultDrawingModels() {
        for (DrawingMode drawingMode : DrawingMode.values()) {
            if (NO != drawingMode) {
                DrawingModel drawingModel = drawingModelFactory.createDefaultModel(drawingMode, false);
                getDefaultStates().registerDefaultState(drawingModel);
            }
        }
    }

    /**
     * With Shift alone the wheel scrolls: 3 wheel units with a unit increment of 5 move the
     * scrollbar by 15, and upward rotation gives negative units and scrolls back; any other wheel
     * event zooms.
     */
    private void configureScrollBar(Predicate<MouseWheelEvent> shiftPressedPredicate) {
        final JScrollBar scrollbar = controls.getScrollbar();
        view.addMouseWheelListener(e -> {
            if (shiftPressedPredicate.test(e)) {
                int scrollUnits = e.getUnitsToScroll();
                scrollbar.setValue(scrollbar.getValue() + scrollUnits * scrollbar.getUnitIncrement());
            } else {
                zoom(e);
            }
        });
        // Moves the viewport only on value-changed events whose value differs from the last one
        // handled; oldValue starts at 0, so an initial event at 0 is ignored.
        scrollbar.addAdjustmentListener(new AdjustmentListener() {
            private int oldValue;

            @Override
            public void adjustmentValueChanged(final AdjustmentEvent e) {
                if (e.getID() != AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED) {
                    return;
                }
                int v = e.getValue();
                if (v != oldValue) {
                    viewportController.scrollTimeTo(v, chartModel.getChartData().getVisibleIndexesCount());
                    oldValue = v;
                }
            }
        });
    }

    /**
     * Values whose trimmed forms match count as one symbol; each distinct value replaces the
     * previous lookup through switchMap, and a null value cancels it without starting another.
     */
    private Subscription buildSymbolSubscription() {
        return this.chartModel.<String>observeState(CoreChartStateKeys.SYMBOL_KEY)
            .distinctUntilChanged(
                rawSymbol -> rawSymbol == null ? null : Strings.emptyToNull(rawSymbol.trim()))
            .switchMap(symbol -> {
                if (symbol == null) {
                    return Observable.never();
                } else {
                    // Wraps the RxJava 3 lookup in an RxJava 1 Observable so that when switchMap
                    // moves on, unsubscribing disposes the pending lookup.
                    return Observable.create(subscriber -> {
                        // A lookup result sets INSTRUMENT_KEY on the Swing thread; an empty result
                        // sets null, which the combined stream turns into clearSubscription.
                        Disposable sub = chartInstrumentService
                            .getInstrument(symbol)
                            .observeOn(GuiSchedulers.SWING_RUN_NOW_OR_LATER_SCHEDULER)
                            .doOnSuccess(chartInstrument ->
                                chartModel.<ChartInstrument>setProperty(CoreChartStateKeys.INSTRUMENT_KEY,
                                    chartInstrument.orElse(null)))
                            .doOnError(error ->
                                log.trace("Failed to build symbol subscription: " + symbol, error))
                            .subscribe();
                        subscriber.add(new Subscription() {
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
                }
            })
            .subscribe();
    }

    /**
     * Positive rotation zooms out, negative zooms in, and a rotation of 0, as getWheelRotation
     * reports for small high-resolution scrolls, does nothing.
     */
    private void zoom(MouseWheelEvent e) {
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
        final ChartData<?> data) {
        //Contains controllers of subgraphs for current chart
        return new ControllersList<>(new ControllersListOwner<SubgraphModel, SwingSubgraphController<?>>() {
            @Override
            public SubgraphModel[] getModels() {
                return configuration.getSubgraphModels();
            }

            @Override
            public SwingSubgraphController<?> createController(final SubgraphModel model) {
                SwingSubgraphController<?> subgraphController = createSwingSubgraphController(model, timeAxis,
                    paintersFactory, chartSpecification);
                Subgraph subgraph = subgraphController.getView();
                final IndicatorModel[] indicatorModels = subgraph.getModel().getIndicatorModels();
                // When a subgraph's first indicator is a SymbolModel, its price axis converter
                // model becomes the one stored in the chart settings, which
                // mainGraphUpdateAutoscale later reads.
                if (indicatorModels.length > 0 && indicatorModels[0] instanceof SymbolModel) {
                    PriceAxisConverterModel priceAxisConverterModel =
                        subgraph.getPriceAxis().getPriceAxisConverter().getModel();
                    chartConfiguration.getChartSettings().setPriceAxisConverterModel(priceAxisConverterModel);
                }
                IndicatorsComponent indicatorsComponent = subgraph.getIndicatorsComponent();
                // Every indicators component gets the shared input listener for all four event
                // kinds.
                indicatorsComponent.addMouseListener(inputListener);
                indicatorsComponent.addMouseMotionListener(inputListener);
                indicatorsComponent.addKeyListener(inputListener);
                indicatorsComponent.addFocusListener(inputListener);
                // The cursor starts as the one for the current drawing mode, so a subgraph added
                // while a drawing mode is active shows the right cursor.
                getView().
                    setCustomCursorNoSave(subgraph, cursors.getCursorImage(configuration.getDrawingMode()));
                return subgraphController;
            }

            @Override
            public void onDelete(final SubgraphModel model, final SwingSubgraphController<?> view) {
                // A deleted subgraph stops listening to chart data, so a removed controller no
                // longer reacts to data events.
                view.removeListenersFromChartData(data);
            }
        });
    }

    /**
     * Every SHOW_INDICATORS_POPUP action reaches the same observer, which keeps one popup across
     * openings.
     */
    private Subscription buildChartControlsSubscription() {
        indicatorsPanelObserver = new ChartActionEventObserver();
        return chartModel.observeActions(ChartControlsEvent
            .SHOW_INDICATORS_POPUP).subscribe(indicatorsPanelObserver);
    }

    private void attachModelListenersToData(ChartData<?> data, SubgraphsPanel subgraphsPanel,
                                            List<SwingSubgraphController<?>> subgraphControllers) {
        data.addModelListener(new ModelListener<ChartRuntimeEvent>() {
            @Override
            public void onModelChange(final ChartRuntimeEvent event) {
                // The chart view replaces the waiting or no-data state as soon as any candle
                // exists, whatever the event type.
                if (data.getTotalCandlesCount() > 0) {
                    subgraphsPanel.showInCenter(ChartPanelState.CHART);
                }
                // The scrollbar is live only while the data is zoomed, since otherwise there is
                // nothing to scroll.
                if (data.isZoomed()) {
                    view.updateScrollbar();
                } else {
                    view.disableScrollbar();
                }
                List<Subgraph> subgraphs = subgraphsPanel.getSubgraphs();
                switch (event.getType()) {
                    case INSTRUMENT:
                        // A new instrument ends drawing editing and re-assigns every indicator
                        // subscription before the subgraph list is refreshed below.
                        passivateActiveDrawing();
                        resubscribeIndicators();
                        // fall through is intentional
                    case HAS_VOLUME:
                        onVolumeAppear(subgraphControllers, subgraphsPanel);
                        break;

                    case VIEWPORT_ZOOM_CHANGE:
                        // The zoom control mirrors the viewport, and indicators are told the
                        // visible range changed.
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
                }
            }

            // Shows only subgraphs with visible indicators and rebuilds their drawings, since the
            // set of shown subgraphs may have changed.
            private void onVolumeAppear(final Collection<SwingSubgraphController<?>> subgraphControllers,
                                        final SubgraphsPanel subgraphsPanel) {
                List<SwingSubgraphController<?>> controllers = filterVisibleSubgraphs(subgraphControllers);
                subgraphsPanel.setSubgraphs(controllers);
                recreateDrawings(controllers);
            }

            private List<SwingSubgraphController<?>> filterVisibleSubgraphs(
                final Collection<SwingSubgraphController<?>> subgraphControllers) {
                List<SwingSubgraphController<?>> controllers = new ArrayList<>(subgraphControllers.size());
                subgraphControllers.forEach(subgraphController -> {
                    if (subgraphController.hasVisibleIndicators()) {
                        controllers.add(subgraphController);
                    }
                });
                return controllers;
            }

            // Sends a SCROLL_OR_ZOOM notification with the visible-range attributes to every
            // tunable indicator of the shown subgraphs; nothing is sent while no indicator engine
            // is published.
            private void updateIndicatorsIfNeeded(final Collection<Subgraph> subgraphs) {
                Map<String, String> attributes = prepareControllerAttributes();
                instrumentIndicators.getValue().ifPresent(
                    instrument -> {
                        for (Subgraph subgraph : subgraphs) {
                            @SuppressWarnings("unchecked")
                            IndicatorModel[] indicatorModels =
                                subgraph.getModel().getIndicatorModels();
                            for (IndicatorModel<SwingDrawings, ActivatableDrawing<?>> model : indicatorModels) {
                                if (model instanceof TunableIndicatorModel) {
                                    ChartlessIndicatorSubscription subscription =
                                        ((TunableIndicatorModel) model).getIndicatorSubscription();
                                    instrument.getNotificationsSubject(subscription)
                                        .onNext(new IndicatorEngineNotification(
                                            IndicatorEngineNotification.NotificationType.SCROLL_OR_ZOOM,
                                            subscription,
                                            attributes));
                                }
                            }
                        }
                    }
                );
            }

            // With start index 100 and 50 visible bars the left index is 100 and the right index
            // is 149; a bar time is the candle time, or -1 when no candle sits at that visible
            // position.
            private Map<String, String> prepareControllerAttributes() {
                Map<String, String> attributes = new HashMap<>();
                ChartData<?> data = getModel().getData();
                attributes.put("chart.left_visible_bar_index", String.valueOf(data.getStartIndex()));
                ChartCandle leftCandle = (ChartCandle) data.getVisibleCandles().getElement(0);
                attributes.put(
                    "chart.left_visible_bar_time",
                    String.valueOf(leftCandle != null ? leftCandle.getTime() : -1));

                attributes.put(
                    "chart.right_visible_bar_index",
                    String.valueOf(data.getStartIndex() + data.getVisibleIndexesCount() - 1));
                ChartCandle rightCandle =
                    (ChartCandle) data.getVisibleCandles().getElement(data.getVisibleIndexesCount() - 1);
                attributes.put(
                    "chart.right_visible_bar_time",
                    String.valueOf(rightCandle != null ? rightCandle.getTime() : -1));

                return attributes;
            }
        });
    }

    /**
     * Listens to configuration events for layout, crosshair, drawing mode and subscription
     * changes, and to chart-settings events for visibility, repaint and autoscale.
     */
    private void setConfiguration(ChartConfiguration configuration, ChartData<?> data,
                                  SubgraphsPanel subgraphsPanel, Cursors cursors,
                                  Collection<SwingSubgraphController<?>> subgraphControllers) {
        configuration.addModelListener(new ModelListener<ConfigurationEvent>() {
            @Override
            public void onModelChange(final ConfigurationEvent event) {
                switch (event.getType()) {
                    case SUBGRAPHS_LAYOUT:
                        // Controllers are rebuilt first so the loop below sees the new layout.
                        subgraphs.recreateControllers();
                        Collection<SwingSubgraphController<?>> controllers =
                            new ArrayList<>(subgraphControllers.size());
                        for (SwingSubgraphController<?> controller: subgraphControllers) {
                            registerDrawingsKeyboardActions(controller);
                            //controllers that has indicator but has no visible indicators should be removed
                            if (controller.getView().getModel().getIndicatorModels().length != 0 &&
                                !controller.hasVisibleIndicators()) {
                                continue;
                            }
                            controllers.add(controller);
                        }
                        // The panel shows subgraphs with no indicator models at all, or with at
                        // least one visible indicator.
                        subgraphsPanel.setSubgraphs(controllers);
                        // Recreated layouts may hold newly loaded tunable models, so each gets its
                        // ControlsModelListener again.
                        reinstallModelsListeners();
                        break;

                    case CROSSHAIR_MODE:
                        subgraphControllers.forEach(subgraphController ->
                            subgraphController.onCrosshairModeChange(configuration.getCrosshairMode()));
                        break;
                    case DRAWING_MODE:
                        inputListener.setCorrectMouseListener();
                        // The cursor image is fetched once and shared by every subgraph.
                        final BufferedImage cursorImage = cursors.getCursorImage(configuration.getDrawingMode());
                        subgraphControllers.forEach(subgraphController -> getView()
                            .setCustomCursorNoSave(subgraphController.getView().getIndicatorsComponent(), cursorImage));
                        break;

                    case SUBSCRIPTION_CHANGED:
                        // Re-assigns indicator subscriptions and puts the paste key listener back
                        // on each subgraph.
                        resubscribeIndicators();
                        subgraphControllers.forEach(this::registerDrawingsKeyboardActions);
                        break;
                    default:

                }

            }

            private void registerDrawingsKeyboardActions(final SwingSubgraphController<?> controller) {
                Component component = controller.getView().getIndicatorsComponent();
                // Removing before adding keeps one paste listener per component; Swing ignores
                // removal of a listener that is not there.
                component.removeKeyListener(pasteDrawingKeyListener);
                component.addKeyListener(pasteDrawingKeyListener);
            }
        });
        // The right-margin limit is applied once now and again on every chart-settings event,
        // whatever its type.
        updateDefaultSettings(configuration.getChartSettings(), data);
        configuration.getChartSettings().addModelListener(event -> updateDefaultSettings(configuration
            .getChartSettings(), data));
        configuration.getChartSettings().addModelListener(event -> {
            // Chart-settings events are SubgraphEvent values here; each case recreates the pieces
            // the setting affects.
            switch ((SubgraphEvent) event) {
                case HIDE_INDICATORS:
                    subgraphControllers.forEach(SwingSubgraphController::recreateIndicators);
                    // Hiding indicators also removes subgraphs left empty, and showing them brings
                    // hidden subgraphs back.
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
                    // Drawings can count toward a subgraph's scale, so their visibility change
                    // readjusts scales.
                    subgraphs.getControllers().forEach(SwingSubgraphController::adjustScaleForDrawings);
                    break;

                case REPAINT:
                    repaint();
                    break;

                case PRICE_AXIS_AUTOSCALE:
                    mainSubgraphController.priceAxisAutoScaleChange();
                    break;

                case ALL_SUBGRAPHS_PRICE_AXIS_UPDATE_AUTOSCALE:
                    mainGraphUpdateAutoscale();
                    subgraphs.getControllers().forEach(SwingSubgraphController::updateAutoscale);
                    break;

                default:
            }
        });
    }

    /**
     * A selected right margin of 10 sets the user expansion limit to 10 bars; an unselected margin
     * sets 0, and the zoom is then refit.
     */
    private void updateDefaultSettings(ChartSettings chartSettings, ChartData<?> data) {
        data.setUserExpansionLimit(chartSettings.getRightMarginSettings().isRightMarginSelected() ?
            chartSettings.getRightMarginSettings().getRightMarginValue().intValue() : 0);
        viewportController.adjustZoom();
    }

    private static WaterMarkPaintStrategy createWaterMarkPainterStrategy(
        GuiChartSpecification<? extends ChartControlsContainer> chartSpecification,
        ChartStateModel model) {
        return chartSpecification.createWaterMarkPaintStrategy(model);
    }

    /**
     * Asks for confirmation, then removes the active drawing through the drawing editing data.
     */
    private void actionRemoveActiveDrawing() {
        if (!confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_DRAWING,
            SettingsPanelMessageBundle.REMOVE_DRAWING_QUESTION)) {
            return;
        }
        removeDrawing();
    }

    /**
     * Reopens the active drawing with its tuning panel, using the drawings and subgraph
     * controllers recorded with it; does nothing without an active drawing.
     */
    private void actionEditActiveDrawing() {
        DrawingEditingData<?> data = drawingEditingMouseListener.getData();
        ActivatableDrawing<?> activeDrawing = data.getDrawing();
        if (activeDrawing == null) {
            return;
        }
        inputListener.activateDrawing(activeDrawing, data.getDrawingsController(),
            data.getSubgraphController(), true);
    }

    private void actionRemoveAllDrawings() {
        if (!confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS,
            SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS_QUESTION)) {
            return;
        }
        removeAllDrawings();
    }

    /**
     * Removes the given drawing without confirmation, as the remove-drawings menu items do; if its
     * type is in the drawings-to-adjust list, the owning scale is refit, that of the main subgraph
     * for a global drawing or of its own subgraph otherwise.
     */
    private void actionRemoveActiveDrawing(final ActivatableDrawing<?> drawing) {
        final boolean inAdjustList =
            chartConfiguration.getChartSettings().getDrawingsToAdjust().contains(drawing.getType());

        if (globalDrawings.getDrawingsList().contains(drawing)) {
            globalDrawings.removeDrawings(Collections.singletonList(drawing));
            if (inAdjustList) {
                mainGraphUpdateAutoscale();
            }
        } else {
            // A drawing found neither globally nor in any subgraph is left alone.
            final SwingSubgraphController<?> controller = getSubgraphController(drawing);
            if (controller != null) {
                controller.removeDrawing(drawing);
                if (inAdjustList) {
                    controller.updateAutoscale();
                }
            }
        }
    }

    /**
     * Checks both model types again, then makes the target parallel using the controller's axis
     * converters and models, and tells the controller its drawings changed.
     */
    private static void actionMakeParallel(final ActivatableDrawing<?> target,
                                           final ActivatableDrawing<?> source,
                                           final SwingSubgraphController<?> controller) {
        final AxisConvertersAndModels drawingInfo = controller.getConvertersAndModels();
        if (source.getModel() instanceof ParallelSource && target.getModel() instanceof ParallelTarget) {
            ((ParallelTarget) target.getModel()).makeParallel((ParallelSource) source.getModel(), drawingInfo);
            controller.onDrawingsUpdated();
        }
    }

    private void actionRemoveAllIndicators() {
        if (!confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS,
            SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS_QUESTION)) {
            return;
        }
        indicatorsController.deleteAllIndicators();
    }

    /**
     * Acts only while a candle stream is live: empties the data with no instrument, shows the
     * empty state, and closes indicators before the candle stream.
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

    private void closeCandleSubscription() {
        // shutdownNow drops the pending no-data check, so a check from an earlier subscription
        // cannot show no-data text for a later one.
        if (noDataExecutor != null && !noDataExecutor.isShutdown()) {
            noDataExecutor.shutdownNow();
        }
        if (candleSubscription == null || candleSubscription.isDisposed()) {
            return;
        }
        if (instrumentIndicators.getValue() != null && instrumentIndicators.getValue().isPresent()) {
            instrumentIndicators.getValue().get().destroy();
        }
        candleSubscription.dispose();
        // Clearing the remembered symbol and start time makes the next updateSubscription rebuild
        // instead of skipping.
        candleSubscription = null;
        currentSymbol = null;
        currentFromTime = null;
    }

    /**
     * Publishing null makes indicator streams drop their plot values.
     */
    private void closeInstrumentIndicators() {
        setInstrumentIndicators(null);
    }

    /**
     * The new engine uses the same candle symbol and start time as the candle stream just opened,
     * along with the instrument's trading schedule.
     */
    private void createInstrumentIndicators(
        @NotNull ChartInstrument instrument,
        @NotNull CandleSymbol candleSymbol,
        @NotNull Instant fromTime,
        PriceIncrements priceIncrements
    ) {
        setInstrumentIndicators(indicators.createInstrumentIndicators(
            candleSymbol,
            fromTime,
            instrument.getTradingSchedule(),
            priceIncrements,
            chartModel,
            chartInstrumentService,
            chartConfiguration
        ));
    }

    private void setInstrumentIndicators(@Nullable InstrumentIndicators instrumentIndicators) {
        // CANDLE is used when there is no subgraph, the first subgraph has no indicators, or its
        // first indicator is not a SymbolModel.
        OhlcRepresentation ohlcRepresentation = OhlcRepresentation.CANDLE;
        SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();
        if (subgraphModels.length != 0) {
            if (subgraphModels[0].getIndicatorModels().length != 0) {
                @SuppressWarnings("unchecked")
                IndicatorModel<SwingDrawings, ActivatableDrawing<?>> indicatorModel =
                    subgraphModels[0].getIndicatorModels()[0];
                if (indicatorModel instanceof SymbolModel) {
                    SymbolModel<?> symbolModel = (SymbolModel<?>) indicatorModel;
                    ohlcRepresentation = symbolModel.getSettings().getRepresentation();
                }
            }
        }

        InstrumentIndicators previous = null;
        if (ohlcRepresentation.hasAggregationPeriod() || instrumentIndicators == null) {
            previous =
                Objects.requireNonNull(this.instrumentIndicators.getValue()).orElse(null);
        }
        // Publishing the new value first means every indicator subscription built with switchMap
        // moves to the new source before the old one is destroyed. The previous value is captured
        // when the OHLC representation has an aggregation period or the value is being cleared, so
        // in those cases it is destroyed here; otherwise only the old subscriptions are dropped.
        this.instrumentIndicators.onNext(Optional.ofNullable(instrumentIndicators));

        // destroy previous instrument indicators after the new ones are published
        if (previous != null) {
            previous.destroy();
        }
    }

    /**
     * Rebuilds the candle stream unless nothing that shapes it changed; non-intraday time frames
     * always use session ANY, whatever session was chosen.
     */
    private void updateSubscription(ChartInstrument instrument, CandlePrice priceType, TimeFrame timeFrame,
                                    CandleSession candleSession, Boolean earning, Boolean dividend,
                                    Double priceRangeAmount, Integer tickAmount) {
        String symbol = instrument.getSymbol();
        CandlePeriod candlePeriod = timeFrame.getAggregation();
        if (!timeFrame.isIntraday()) {
            candleSession = ANY;
        }
        log.debug("Subscription updated. Symbol: {}, PriceType: {}, TimeFrame: {}, CandleSession: {}, Earning: {}, "
                + "Dividend: {} ",
            symbol, priceType, timeFrame, candleSession, earning, dividend);

        boolean forex = instrument.getType() == ChartInstrumentType.FOREX;
        CandleSymbol candleSymbol = buildCandleSymbol(priceType, candleSession, symbol, candlePeriod, forex,
            priceRangeAmount, tickAmount);
        chartConfiguration.setSymbolForex(forex);
        Instant fromTime = buildFromTime(timeFrame, forex);
        HistoricCorporateEventModel historicCorporateEventModel =
            chartConfiguration.getChartSettings().getHistoricCorporateEventModel();

        // Skips the rebuild only when a stream is live, the candle symbol and start time are
        // unchanged, neither earnings nor dividends are shown, and no change was forced through
        // the settings flag.
        if (candleSubscription != null && currentSymbol != null && currentSymbol.equals(candleSymbol) &&
            currentFromTime != null && currentFromTime.equals(fromTime) &&
            !historicCorporateEventModel.getEarningsEvent().isShowEvent() &&
            !historicCorporateEventModel.getDividendsEvent().isShowEvent() &&
            !chartConfiguration.getChartSettings().isChangeSubscription()) {
            return;
        }

        // Clears the data, sets the new instrument and shows the waiting text before the first
        // candles arrive.
        resetModel(instrument);
        view.getSubgraphsPanel().showInCenter(ChartPanelState.WAITING_FOR_DATA);
        view.getSubgraphsPanel().setWaitingDataText();
        PriceIncrements priceIncrements = instrument.getPriceIncrements();
        getModel().updateChartConfiguration(priceType, timeFrame, priceIncrements, priceRangeAmount, tickAmount);
        log.info("Changing subscription to {} from {}", candleSymbol, fromTime);

        // Closes the previous stream, its no-data check and its indicator engine before the new
        // stream starts.
        closeCandleSubscription();

        // Set from the Swing thread and read on the scheduler thread, hence atomic; the first
        // non-null batch marks data as received.
        AtomicBoolean isCandlesReceived = new AtomicBoolean(false);
        //noinspection unchecked
        candleSubscription = candleLoader.getLiveStream(feed, candleSymbol, fromTime)
            .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
            .doOnNext(candles -> {
                if (candles != null) {
                    isCandlesReceived.set(true);
                }
            })
            .subscribe(candles -> {
                logReceivedCandles(candles);
                @SuppressWarnings("unchecked") final List<Candle> list = (List) candles;
                viewportController.resizeCandles();
                viewportController.addCandles(list, candleSymbol);

                if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG) {
                    HistoricCorporateEventsUtil.updateHistoricCorporateEventsData(
                        chartModel.getChartData(), timeFrame, dividend, earning, symbol);
                }
            });

        // One-shot check: after the delay, if no batch has arrived, the no-data text is set on the
        // event thread; the executor then shuts itself down.
        noDataExecutor = Executors.newSingleThreadScheduledExecutor();
        noDataExecutor.schedule(() -> {
            if (!isCandlesReceived.get()) {
                SwingUtilities.invokeLater(() -> view.getSubgraphsPanel().setNoDataText());
            }
            noDataExecutor.shutdown();
        }, WAITING_FOR_DATA_DELAY, TimeUnit.SECONDS);

        // The engine is created after the stream opens and then published, which moves every
        // indicator stream onto it.
        createInstrumentIndicators(instrument, candleSymbol, fromTime, priceIncrements);

        // Remembered so a later call with the same symbol and start time can skip the rebuild.
        currentSymbol = candleSymbol;
        currentFromTime = fromTime;

        // Clears the forced-change flag so the next call does not rebuild for the same reason
        // again.
        chartConfiguration.getChartSettings().setChangeSubscription(false);
    }

    private static Instant buildFromTime(TimeFrame timeFrame, boolean forex) {
        return timeFrame.getFromTime(forex, HostSpecificationReference.getSystemTimeProvider());
    }

    /**
     * Passing null leaves the data without an instrument, which also makes indicatorDataReceived
     * ignore incoming snapshots.
     */
    private void resetModel(ChartInstrument instrument) {
        ChartData<?> data = getModel().getData();
        data.clear();
        clearPlotValuesForIVRIndicator(data);
        data.setInstrument(instrument);
        view.disableScrollbar();
    }

    /**
     * Drops plot values of every indicator whose id, lower-cased, contains "ivr", across all
     * subgraphs of the configuration.
     */
    private void clearPlotValuesForIVRIndicator(final ChartData<?> data) {
        for (SubgraphModel subGraph: indicatorsController.getConfiguration().getSubgraphModels()) {
            for (ChartlessIndicatorSubscription indicatorSubscription : subGraph.collectIndicatorSubscriptions()) {
                if (indicatorSubscription.getIndicator().getId().toLowerCase().contains("ivr")) {
                    data.removePlotValues(indicatorSubscription);
                }
            }
        }
    }

    /**
     * Sets each tunable model's subscription to its current value, so whatever the setter triggers
     * runs again with the same subscription.
     */
    private void resubscribeIndicators() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            for (IndicatorModel indicatorModel : subgraphModel.getIndicatorModels()) {
                if (indicatorModel instanceof TunableIndicatorModel) {
                    TunableIndicatorModel studyModel = (TunableIndicatorModel) indicatorModel;
                    studyModel.setIndicatorSubscription(studyModel.<ChartlessIndicatorSubscription>getIndicatorSubscription());
                }
            }
        }
    }

    /**
     * Returns the controller whose subgraph shows this model, compared with equals, or null.
     */
    private SwingSubgraphController<?> findSubgraphController(final SubgraphModel model) {
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            if (model.equals(controller.getView().getModel())) {
                return controller;
            }
        }
        return null;
    }

    private void indicatorDataReceived(ChartlessIndicatorSubscription subscription,
                                       IndicatorDataSnapshot snapshot) {
        ChartData<Component> modelData = getModel().getData();
        // Snapshots that arrive while the data has no instrument, for example after a cleared
        // subscription, are dropped.
        if (modelData.getInstrument() != null) {
            modelData.addPlotValues(subscription, snapshot);
        }
    }

    /**
     * Sends REPAINT to each subgraph model; the subgraph listeners do the actual painting.
     */
    private void repaint() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            subgraphModel.notifyListeners(SubgraphEvent.REPAINT);
        }
    }

    /**
     * The price falls back from the stream value to the configuration's price, then to
     * CandlePrice.DEFAULT; a null instrument clears the subscription and stores the settings with
     * empty price increments.
     */
    private void setCandleParams(
        ChartInstrument instrument, TimeFrame timeFrame, CandlePrice price, CandlePrice configurationPrice,
        CandleSession candleSession, Boolean earning, Boolean dividend, Double priceRangeAmount,
        Integer tickAmount
    ) {
        if (price == null) {
            price = configurationPrice == null ? CandlePrice.DEFAULT : configurationPrice;
        }
        if (instrument == null) {
            clearSubscription();
            getModel().updateChartConfiguration(price, timeFrame, PriceIncrements.EMPTY, priceRangeAmount,
                tickAmount);
        } else {
            // An unsupported price is replaced by any price the instrument supports, which
            // requires its price-type set to be non-empty.
            if (!instrument.getPriceTypes().contains(price)) {
                // adjust newer price type to the one supported by instrument
                price = instrument.getPriceTypes().stream().findAny().get();
            }

            updateSubscription(instrument, price, timeFrame, candleSession, earning, dividend, priceRangeAmount,
                tickAmount);
        }
    }

    /**
     * The controls are created first and passed into the panel; the field is set last, after the
     * view exists.
     */
    private <T extends ChartControlsContainer> void initControls(
        GuiChartSpecification<T> specification,
        ChartModel<ChartData<Component>, Component> model
    ) {
        // spawn components
        T controls = specification.createControls(model.getConfiguration(), chartModel, model.getData(),
            shortcutsManager);
        view = new ChartPanel<>(
            specification,
            model,
            controls,
            shortcutsManager,
            this);
        view.setBackground(Color.YELLOW);

        this.controls = controls;
    }

    /**
     * Removes all drawings without confirmation: global drawings first with a main-scale refit,
     * then for each subgraph the active drawing is cleared before its drawings are removed and its
     * scale refit.
     */
    private void removeAllDrawings() {
        globalDrawings.removeDrawings(globalDrawings.getDrawingsList());
        mainGraphUpdateAutoscale();

        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            controller.getView().getIndicatorsComponent().setActiveDrawingData(null);
            controller.removeDrawings();
            controller.updateAutoscale();
        }
    }

    /**
     * True as soon as one global or subgraph drawing is found.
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
     * The dialog offers Yes and No; JOptionPane's YES_OPTION and OK_OPTION are both 0, so only Yes
     * returns true, and No or closing the dialog returns false.
     */
    private boolean confirmRemoveAction(final Enum<?> title, final Enum<?> question) {
        UIUtils.updateOptionPaneInsets(view);
        return JOptionPane.showConfirmDialog(
            view,
            TooltipUtils.prepareToolTip(L10N.getMessage(question)),
            L10N.getMessage(title),
            JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION;
    }

    /**
     * Registers four toggles that flip chart-settings flags and three active-drawing actions gated
     * by isOperationsOnActiveDrawingEnabled; every chart-settings change then notifies action
     * listeners so shown states follow the settings.
     */
    private void registerAPIActions() {
        ChartSettings chartSettings = getModel().getConfiguration().getChartSettings();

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

        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_DUPLICATE_ACTIVE_DRAWING,
            L10N.getMessage(ChartContextMenuMessageBundle.DUPLICATE_DRAWING),
            this::isOperationsOnActiveDrawingEnabled,
            this::duplicateDrawing
        ));

        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_REMOVE_ACTIVE_DRAWING,
            L10N.getMessage(ChartContextMenuMessageBundle.REMOVE_DRAWING),
            this::isOperationsOnActiveDrawingEnabled,
            this::actionRemoveActiveDrawing
        ));

        actionsManager.add(new UIAction(
            ActionsGroup.GENERAL_ACTION,
            CMD_EDIT_ACTIVE_DRAWING,
            L10N.getMessage(ChartContextMenuMessageBundle.EDIT_DRAWING),
            this::isOperationsOnActiveDrawingEnabled,
            this::actionEditActiveDrawing
        ));

        chartSettings.addModelListener(event -> actionsManager.notifyListeners());
    }

    /**
     * Builds the Hide submenu of boolean items: the drawings item goes through the registered
     * toggle action, the other three set their flag from the value the item passes in.
     */
    private ContextMenuAction createShowMenu() {
        final ChartSettings chartSettings = getModel().getConfiguration().getChartSettings();
        final ContextMenuAction showMenu = new ContextMenuAction(ChartContextMenuMessageBundle.HIDE);
        showMenu.addAction(new ContextMenuAction(
            ChartContextMenuMessageBundle.DRAWINGS,
            ContextMenuActionType.BOOLEAN,
            o -> actionsManager.perform(CMD_TOGGLE_DRAWINGS_VISIBILITY),
            chartSettings::getHideAllDrawings
        ));

        showMenu.addAction(new ContextMenuAction(
            ChartContextMenuMessageBundle.INDICATORS,
            ContextMenuActionType.BOOLEAN,
            o -> chartSettings.setHideAllStudies((Boolean) o),
            chartSettings::getHideAllStudies
        ));

        showMenu.addAction(new ContextMenuAction(
            ChartContextMenuMessageBundle.INDICATORS_DESCRIPTION,
            ContextMenuActionType.BOOLEAN,
            o -> chartSettings.setHideIndicatorsDescription((Boolean) o),
            chartSettings::getHideIndicatorsDescription
        ));

        showMenu.addAction(new ContextMenuAction(
            ChartContextMenuMessageBundle.ORDERS,
            ContextMenuActionType.BOOLEAN,
            o -> chartSettings.setHideAllOrders((Boolean) o),
            chartSettings::getHideAllOrders
        ));

        return showMenu;
    }

    /**
     * Rebuilds the submenu on each opening: Remove All, a separator, then one item per global
     * drawing and per subgraph drawing; with no drawings it is disabled instead.
     */
    private void updateRemoveDrawingsMenu(final ContextMenuAction menu) {
        if (menu != null) {
            menu.resetActions();
            if (isDrawingsExist()) {
                menu.addAction(
                    new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_ALL, o -> actionRemoveAllDrawings()));
                menu.addAction(ContextMenuAction.createSeparatorMenuItem());

                for (ActivatableDrawing<?> drawing : globalDrawings.getDrawingsList()) {
                    // Global drawings are described with the first subgraph controller's price
                    // formatter, so at least one subgraph controller must exist here.
                    menu.addAction(createRemoveDrawingMenuAction(drawing,
                        ((SwingSubgraphController) subgraphs.getControllers().get(0)).getPriceFormatter()));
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
     * The item removes its drawing directly, without a confirmation dialog.
     */
    private ContextMenuAction createRemoveDrawingMenuAction(final ActivatableDrawing<?> drawing,
                                                            final PriceFormatter priceFormatter) {
        return new ContextMenuAction(
            drawing.getDescription(true, priceFormatter, dateTimePattern),
            ContextMenuActionType.PLAIN,
            o -> actionRemoveActiveDrawing(drawing),
            null
        );
    }

    /**
     * Returns null when the target is in no subgraph controller, and the caller then skips the
     * item.
     */
    private ContextMenuAction createMakeParallelMenuAction(final ActivatableDrawing<?> target,
                                                           final ActivatableDrawing<?> source) {
        final SwingSubgraphController<?> controller = getSubgraphController(target);
        if (controller != null) {
            return new ContextMenuAction(
                    source.getDescription(true, controller.getPriceFormatter(), dateTimePattern),
                    ContextMenuActionType.PLAIN,
                    o -> actionMakeParallel(target, source, controller),
                    null
            );
        }
        return null;
    }

    /**
     * Lists each tunable indicator under a name with package, full name and input names and
     * values, cut to MAX_CHARACTERS_IN_MENU; with no indicators the submenu is disabled.
     */
    private void updateRemoveIndicatorsMenu(final ContextMenuAction menu) {
        if (menu != null) {
            menu.resetActions();
            Set<TunableIndicatorModel> indicators = indicatorsController.collectTunableIndicatorModels();
            if (!indicators.isEmpty()) {
                menu.addAction(
                    new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_ALL, o -> actionRemoveAllIndicators()));
                menu.addAction(ContextMenuAction.createSeparatorMenuItem());
                for (TunableIndicatorModel indicator : indicators) {
                    String name = indicator.getIndicatorSubscription().getLinkedIndicatorStringBuilder()
                        .setWithPackage(true)
                        .setFullIndicatorName(true)
                        .setWithInputNames(true)
                        .setWithInputValues(true).build();
                    menu.addAction(new ContextMenuAction(
                        abbreviate(name, MAX_CHARACTERS_IN_MENU),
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
     * Each state key gets a getter, a setter and a change stream made from configuration or data
     * events of one type, mapped to the current value and stripped of repeats; a
     * SUBSCRIPTION_CHANGED event where only the time frame changed emits on the time-frame stream
     * while the price-type stream filters its repeat out.
     */
    private void initModelInternalProperties(ChartStateModelImpl stateModel, ChartModel<ChartData<Component>,
        Component> chartModel) {
        // Without a default value the subject has no event until the first listener call; after
        // that a late subscriber gets the latest event.
        rx.subjects.BehaviorSubject<ConfigurationEvent> configEventSubject = rx.subjects.BehaviorSubject.create();
        chartModel.getConfiguration().addModelListener(configEventSubject::onNext);

        rx.subjects.BehaviorSubject<ChartRuntimeEvent> dataEventSubject = rx.subjects.BehaviorSubject.create();
        chartModel.getData().addModelListener(dataEventSubject::onNext);

        Observable<CandlePrice> distinctUntilChangedPriceType = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getPriceType())
            .distinctUntilChanged();
        stateModel.addInternalProperty(PRICE_TYPE_KEY,
            () -> chartModel.getConfiguration().getPriceType(),
            candlePrice -> chartModel.getConfiguration().setPriceType(candlePrice),
            distinctUntilChangedPriceType);

        Observable<CandleSession> distinctUntilChangedSessionType = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getCandleSessionType())
            .distinctUntilChanged();
        stateModel.addInternalProperty(CANDLE_SESSION_TYPE_KEY,
            () -> chartModel.getConfiguration().getCandleSessionType(),
            candleSession -> chartModel.getConfiguration().setCandleSessionType(candleSession),
            distinctUntilChangedSessionType);

        Observable<Boolean> distinctUntilChangedEarning = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getEarningsEvent().isShowEvent())
            .distinctUntilChanged();
        stateModel.addInternalProperty(EARNING_TYPE_KEY,
            () -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getEarningsEvent().isShowEvent(),
            earning -> chartModel.getConfiguration().setShowEarningWithSubscription(earning),
            distinctUntilChangedEarning);

        Observable<Boolean> distinctUntilChangedDividend = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getDividendsEvent().isShowEvent())
            .distinctUntilChanged();
        stateModel.addInternalProperty(DIVIDEND_TYPE_KEY,
            () -> chartModel.getConfiguration().getChartSettings().getHistoricCorporateEventModel()
                .getDividendsEvent().isShowEvent(),
            dividend -> chartModel.getConfiguration().setShowDividendWithSubscription(dividend),
            distinctUntilChangedDividend);

        Observable<TimeFrame> distinctUntilChangedTimeFrame = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getTimeFrame())
            .distinctUntilChanged();
        stateModel.addInternalProperty(TIME_FRAME_KEY,
            () -> chartModel.getConfiguration().getTimeFrame(),
            timeFrame -> chartModel.getConfiguration().setTimeFrame(timeFrame),
            distinctUntilChangedTimeFrame);

        Observable<DrawingMode> distinctUntilChangedDrawingMode = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.DRAWING_MODE)
            .map(event -> chartModel.getConfiguration().getDrawingMode())
            .distinctUntilChanged();
        stateModel.addInternalProperty(DRAWING_MODE_KEY,
            () -> chartModel.getConfiguration().getDrawingMode(),
            drawingMode -> chartModel.getConfiguration().setDrawingMode(drawingMode),
            distinctUntilChangedDrawingMode);

        Observable<CrosshairMode> distinctUntilChangedCrosshairMode = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE)
            .map(event -> chartModel.getConfiguration().getCrosshairMode())
            .distinctUntilChanged();
        stateModel.addInternalProperty(CROSSHAIR_MODE_KEY,
            () -> chartModel.getConfiguration().getCrosshairMode(),
            crosshairMode -> chartModel.getConfiguration().setCrosshairMode(crosshairMode),
            distinctUntilChangedCrosshairMode);

        Observable<Double> distinctUntilChangedPriceRangeAmount = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getPriceRangeAmount())
            .distinctUntilChanged();
        stateModel.addInternalProperty(PRICE_RANGE_AMOUNT_KEY,
            () -> chartModel.getConfiguration().getPriceRangeAmount(),
            priceRangeAmount -> chartModel.getConfiguration().setPriceRangeAmount(priceRangeAmount),
            distinctUntilChangedPriceRangeAmount);

        Observable<Integer> distinctUntilChangedTickAmount = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
            .map(event -> chartModel.getConfiguration().getTickAmount())
            .distinctUntilChanged();
        stateModel.addInternalProperty(TICK_AMOUNT_KEY,
            () -> chartModel.getConfiguration().getTickAmount(),
            tickAmount -> chartModel.getConfiguration().setTickAmount(tickAmount),
            distinctUntilChangedTickAmount);

        Observable<LinkMode> distinctUntilChangedLink = configEventSubject
            .filter(event -> event.getType() == ConfigurationEvent.Type.LINK_MODE)
            .map(event -> chartModel.getConfiguration().getLinkMode())
            .distinctUntilChanged();
        stateModel.addInternalProperty(LINK_KEY,
            () -> chartModel.getConfiguration().getLinkMode(),
            linkMode -> chartModel.getConfiguration().setLinkMode(linkMode),
            distinctUntilChangedLink);

        // Zoom comes from the viewport controller rather than the configuration, and only viewport
        // zoom events update it.
        Observable<Float> distinctUntilChangedViewportZoomChange = dataEventSubject
            .filter(event -> event.getType() == ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE)
            .map(event -> viewportController.getZoom())
            .distinctUntilChanged();
        stateModel.addInternalProperty(ZOOM_FACTOR_KEY,
            viewportController::getZoom,
            viewportController::zoom,
            distinctUntilChangedViewportZoomChange);

        // The symbol exists only in this subject; nothing in the configuration stores it.
        rx.subjects.BehaviorSubject<String> symbolSubject = rx.subjects.BehaviorSubject.create();
        stateModel.addInternalProperty(SYMBOL_KEY, symbolSubject::getValue, symbolSubject::onNext,
            symbolSubject.asObservable());

        // The instrument is stored in the chart data, and its stream reacts only to INSTRUMENT
        // runtime events.
        stateModel.addInternalProperty(INSTRUMENT_KEY,
            () -> chartModel.getData().getInstrument(),
            instrument -> chartModel.getData().setInstrument(instrument),
            dataEventSubject.
                filter(event -> event.getType() == ChartRuntimeEvent.Type.INSTRUMENT)
                .map(event -> chartModel.getData().getInstrument())
                .distinctUntilChanged()
        );

        // Reads the representation of the configuration's SymbolModel on each call.
        Supplier<OhlcRepresentation> typeSupplier =
            () -> ((SymbolModel) chartModel.getConfiguration().findIndicatorModel(SymbolModel.class)).getSettings().
                getRepresentation();
        stateModel.addInternalProperty(CHART_TYPE_KEY,
            typeSupplier,
            chartType -> {
                // Picks the first symbol model already showing the requested representation as the
                // layout's symbol model, then updates the chart-type control.
                for (SymbolModel<?> symbolModel : chartModel.getConfiguration().getSymbolModels()) {
                    if (symbolModel.getSettings().getRepresentation() == chartType) {
                        subgraphsLayoutController.setSymbolModel(symbolModel);
                        break;
                    }
                }
                controls.updateChartType(chartType);
            },
            configEventSubject.
                filter(event -> event.getType() == ConfigurationEvent.Type.SUBGRAPHS_LAYOUT ||
                    event.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED).
                map(event -> typeSupplier.get()).
                distinctUntilChanged()
        );

        // Seeds the chart type from the default model's representation when the configuration has
        // one.
        Optional.of(chartModel).
            map(ChartModel::getConfiguration).
            map(ChartConfiguration::getDefaultModel).
            map(symbolModel -> symbolModel.getSettings().getRepresentation()).
            ifPresent(chartType -> stateModel.setProperty(CHART_TYPE_KEY, chartType));
    }

    /**
     * Logs only at trace level: the count for more than one candle, the candle itself for exactly
     * one, nothing for an empty batch.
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
     * Range-bar, renko and tick representations of the first subgraph's symbol model give non-time
     * periods that ignore time frame, price type and session; a tick amount of 100 gives a
     * 100-tick period.
     */
    @NotNull
    private CandleSymbol buildCandleSymbol(CandlePrice priceType, CandleSession candleSession, String symbol,
                                           CandlePeriod candlePeriod, boolean isForex,
                                           Double priceRangeAmount, Integer tickAmount) {
        SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();
        if (subgraphModels.length != 0) {
            if (subgraphModels[0].getIndicatorModels().length != 0) {
                @SuppressWarnings("unchecked")
                IndicatorModel<SwingDrawings, ActivatableDrawing<?>> indicatorModel =
                    subgraphModels[0].getIndicatorModels()[0];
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
        }
        CandleSymbol candleSymbol;
        // Forex symbols omit the session attribute, while others carry the chosen session.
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
    public UIAction getAction(String command) {
        return actionsManager.get(command);
    }

    @Override
    public boolean executeAction(String command) {
        return actionsManager.perform(command);
    }

    @Override
    public boolean checkKeyAndExecuteAction(final KeyEvent e) {
        return shortcutsManager.checkAndExecute(e);
    }

    @Override
    public String getShortcutByAction(String command) {
        return ShortcutsManager.getByActionCommand(command);
    }

    @Override
    public UIAction getActionByShortcut(String shortcut) {
        return shortcutsManager.getByShortcut(shortcut);
    }

    @Override
    public String keyEventToShortcut(final KeyEvent e) {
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

    /**
     * Each visual group has one active panel: a different panel deactivates the previous one,
     * becomes active, takes focus on the event thread, and every chart in the same group, this one
     * included, notifies its activation listeners.
     */
    @Override
    public void activate() {
        if (visualGroupIndex == null) {
            return;
        }
        log.trace("Chart activation");
        ChartPanel<?> previousActivePanel = ACTIVE_PANELS.get(visualGroupIndex);
        if (!Objects.equals(previousActivePanel, view)) {
            if (previousActivePanel != null) {
                chartSpecification.deactivateChart(previousActivePanel, visualGroupIndex);
            }
            chartSpecification.activateChart(view, visualGroupIndex);
            ACTIVE_PANELS.put(visualGroupIndex, view);
            SwingUtilities.invokeLater(() -> {
                view.requestFocus();
                view.requestFocusInWindow();
            });
            for (Map.Entry<Chart, Collection<ChartActivationListener>> entry : ACTIVATION_LISTENERS.entrySet()) {
                if (visualGroupIndex.equals(entry.getKey().getVisualGroupIndex())) {
                    entry.getValue().forEach(l -> l.chartActivated(this));
                }
            }
        }
    }

    @Override
    public void addActivationListener(ChartActivationListener listener) {
        // Listeners are stored per chart and are removed with the chart's entry in close.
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

    /**
     * Refits the main price axis only when a converter model exists and it is not in manual scale.
     */
    private void mainGraphUpdateAutoscale() {
        final PriceAxisConverterModel mainConverterModel =
                mainSubgraphController.getChartSettings().getPriceAxisConverterModel();
        if (mainConverterModel != null && !mainConverterModel.isManualScale()) {
            mainSubgraphController.priceAxisAutoScaleChange();
        }
    }

    public void checkDragAndDropEnd(final MouseEvent e) {
        // Lets drawing editing finish a drag whose mouse release it did not receive; does nothing
        // without an editing listener.
        final DrawingEditingData<?> data = drawingEditingMouseListener != null ?
                drawingEditingMouseListener.getData() : null;
        if (data != null) {
            data.processLostMouseReleased(e);
        }
    }

    public void addDrawingListener(final DrawingListener listener) {
        // Adds the listener to the global drawings and to each subgraph controller present now.
        globalDrawings.addDrawingListener(listener);
        subgraphs.getControllers().forEach(controller -> controller.addDrawingListener(listener));
    }

    public void removeDrawingListener(final DrawingListener listener) {
        globalDrawings.removeDrawingListener(listener);
        subgraphs.getControllers().forEach(controller -> controller.removeDrawingListener(listener));
    }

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

    public MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>>
    getMainSubgraphController() {
        return mainSubgraphController;
    }

    public boolean isHasActiveDrawing() {
        return hasActiveDrawing;
    }

    public void setHasActiveDrawing(final boolean hasActiveDrawing) {
        this.hasActiveDrawing = hasActiveDrawing;
    }

    public void setDrawingEditingMouseListener(
            final DrawingEditingMouseListener drawingEditingMouseListener) {
        this.drawingEditingMouseListener = drawingEditingMouseListener;
    }

    /**
     * Package-private; the new loader is used from the next subscription change on.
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

    public void setVisualGroupIndex(Integer visualGroupIndex) {
        this.visualGroupIndex = visualGroupIndex;
    }

    /**
     * Creates the indicators panel and its popup on first use and reuses them later; the first
     * opening positions the popup near the mouse, and later openings keep the size from the
     * previous opening.
     */
    private class ChartActionEventObserver implements Observer<ChartActionEvent> {

        public IndicatorsPanelController controller;
        private ChartPopup popup;

        @Override
        public void onNext(final ChartActionEvent event) {
            JComponent view = controls.getIndicatorsControl();
            Dimension size = null;
            if (popup == null) {
                controller = IndicatorsPanelController.create(view, indicatorsController, indicators,
                    chartSpecification, ICON);
                popup = controller.getPopup();
            } else {
                size = popup.getSize();
            }
            // The panel is reloaded on each action, even when the control is not showing and the
            // popup stays hidden.
            controller.reload();
            if (view.isShowing()) {
                if (size == null) {
                    popup.pack();
                    size = popup.getSize();
                    Point point = view.getMousePosition();
                    if (point == null) {
                        // Without a mouse position over the control, the popup is placed at its
                        // bottom-left corner.
                        point = new Point(0, view.getHeight());
                    }
                    Point p = PopupUtils.getFixedLocation(view, point, size);
                    // Shifts by the style offsets, then adjusts and fits the bounds to the screen;
                    // the fitted size becomes the popup size.
                    Rectangle bounds = UIUtils.adjustBounds(new Rectangle(
                        p.x + STYLES.INDICATORS_POPUP_OFFSET_X_VALUE,
                        p.y + STYLES.INDICATORS_POPUP_OFFSET_Y_VALUE,
                        size.width, size.height));
                    bounds = UIUtils.fitScreen(bounds);
                    popup.setLocation(bounds.x, bounds.y);
                    size = bounds.getSize();
                }
                popup.setMinimumSize(selectMinSize(size, popup.getMinimumSize()));
                popup.setSize(size);
                popup.setVisible(true);
            }
        }

        /**
         * Takes the smaller width and the smaller height: 400x300 and 350x320 give 350x300; if
         * either is null the other is returned.
         */
        private Dimension selectMinSize(final Dimension size1, final Dimension size2) {
            if (size1 == null || size2 == null) {
                return size1 == null ? size2 : size1;
            }
            return new Dimension(Math.min(size1.width, size2.width),
                Math.min(size1.height, size2.height));
        }

        @Override
        public void onError(final Throwable e) {
            log.error("Failed to open indicators", e);
        }

        @Override
        public void onCompleted() {
        }
    }
    /**
     * Bridges a tunable model's REMOVE and CONFIGURE events to the chart, deferring both to the
     * Swing event thread.
     */
    private class ControlsModelListener implements ModelListener<IndicatorEvent> {
        private final TunableIndicatorModel studyModel;

        public ControlsModelListener(TunableIndicatorModel studyModel) {
            this.studyModel = studyModel;
        }

        @Override
        public void onModelChange(final IndicatorEvent event) {
            if (event == IndicatorEvent.REMOVE) {
                invokeLater(() -> indicatorsController.removeIndicator(studyModel));
            } else if (event == IndicatorEvent.CONFIGURE) {
                // Opens the indicators popup through the state model, then selects this study once
                // the panel controller exists.
                invokeLater(() -> {
                    chartModel.raiseAction(ChartControlsEvent.SHOW_INDICATORS_POPUP);
                    if (indicatorsPanelObserver.controller != null) {
                        indicatorsPanelObserver.controller.selectModel(studyModel);
                    }
                });
            }
        }
    }
}
