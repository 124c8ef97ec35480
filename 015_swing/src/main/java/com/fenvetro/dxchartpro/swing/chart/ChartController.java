/*
 * Builds and runs a Swing chart. The constructor creates the chart model, wraps it in a state
 * model that exposes configuration and data values as observable keys, and builds the panel, the
 * controls and one subgraph controller per subgraph model. It then subscribes to those keys.
 * Changes to instrument, time frame, price type, session, corporate-event flags and chart type are
 * combined and passed through setCandleParams to updateSubscription. updateSubscription resets the
 * chart data, opens a live candle stream and creates new per-instrument indicators. Indicator plot
 * data comes through a BehaviorSubject holding the current InstrumentIndicators, so each
 * reference-counted indicator subscription switches to the new source when the instrument changes.
 * Listeners on configuration, settings and chart data rebuild subgraphs, cursors, drawings and
 * scrollbar state, and close() releases the stored subscriptions and models.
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
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.register.DrawingManager;
import com.fenvetro.dxchartpro.drawing.register.Register;
import com.fenvetro.dxchartpro.dxfeed.CandleLoader;
import com.fenvetro.dxchartpro.dxfeed.events.HistoricCorporateEventConstants;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.InstrumentIndicators;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartContextMenuMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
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
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActionType;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorsPanelController;
import com.fenvetro.dxchartpro.swing.chart.mouse.DrawingEditingMouseListener;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingData;
import com.fenvetro.dxchartpro.swing.drawing.Cursors;
import com.fenvetro.dxchartpro.swing.drawing.DrawingModelFactory;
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
import com.fenvetro.dxchartpro.swing.ui.ChartZoomControl;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;
import com.fenvetro.dxchartpro.swing.ui.popup.PopupUtils;
import com.fenvetro.dxchartpro.utils.GuiSchedulers;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;
import com.dxfeed.api.DXFeed;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.google.common.base.Strings;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.CANDLE_SESSION_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.CHART_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.CROSSHAIR_MODE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.DIVIDEND_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.DRAWING_MODE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.EARNING_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.INSTRUMENT_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.PRICE_TYPE_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.SYMBOL_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.TIME_FRAME_KEY;
import static com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys.ZOOM_FACTOR_KEY;

/**
 * Controller of a chart: builds the chart panel and its subgraph controllers, keeps the chart state model
 * in sync with the configuration and the chart data, and manages the candle and indicator subscriptions.
 *
 * @see ChartModel
 * @see SwingTimeAxis
 * @see Chart
 */
public class ChartController implements Chart, SwingDrawingsController {

    private static final Logger log = LoggerFactory.getLogger(ChartController.class);
    /**
     * Shared by all instances; only the indicators popup offsets are read from it here.
     */
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Public, static and non-final; the image is loaded from TuningButton's class resources and
     * handed to the indicators popup controller.
     */
    public static Icon ICON = new ImageIcon(TuningButton.class.getResource("icon_settings.png"));

    /**
     * Filled by addRegisters, then each entry registers its drawing types into drawingfactory
     * during construction. Subclasses can add registers by overriding addRegisters.
     */
    private final List<Register<ActivatableDrawing<?>>> registers = new ArrayList<Register<ActivatableDrawing<?>>>();
    /**
     * Reference count per indicator subscription. A key is present only while its count is at
     * least 1, and it is kept in step with indicatorSubscriptionMap, which holds the live pipeline
     * for the same key.
     */
    private final Map<ChartlessIndicatorSubscription, Integer> indicatorSubscriptionsCount = new HashMap<>();

    /**
     * Receives one default drawing model per drawing mode in registerDefaultDrawingModels and is
     * exposed through getDefaultStates.
     */
    private final DefaultStates defaultStates = new DefaultStates();
    /**
     * Starts as an empty Optional. It holds the indicators of the current instrument and goes back
     * to empty when the instrument is cleared or the chart closes. Indicator pipelines switchMap
     * over it, and ChartAlertController is given the same subject.
     */
    private final BehaviorSubject<Optional<InstrumentIndicators>> instrumentIndicators = BehaviorSubject.createDefault(Optional.empty());
    /**
     * The single drawing manager that all registers fill. It is shared with the painters factory
     * and with every subgraph controller built here.
     */
    protected final DrawingManager<ActivatableDrawing<?>> drawingfactory = new SwingDrawingManager();

    private final DrawingModelFactory drawingModelFactory;
    private final Indicators indicators;
    private final SubgraphsLayoutController subgraphsLayoutController;
    private final IndicatorsController indicatorsController;
    /**
     * Drawings that belong to the chart as a whole rather than to one subgraph. Its REPAINT events
     * trigger a repaint of all subgraph models.
     */
    private final SwingDrawings globalDrawings;
    /**
     * Assigned at the very end of the constructor. It is read at key-press time by
     * pasteDrawingKeyListener and by putToBuffer.
     */
    private final ChartDrawingBuffer chartDrawingBuffer;

    private final ChartContextMenuFactory chartContextMenuFactory;
    /**
     * Created by the same specification call as chartContextMenuFactory but kept as a separate
     * instance: one holds actions for the chart background, the other actions for a drawing.
     * Either may be null, which the register methods check.
     */
    private final ChartContextMenuFactory drawingContextMenuFactory;
    private final ChartAlertController chartAlertController;
    private final ChartInstrumentService chartInstrumentService;

    protected final ViewportController viewportController;
    /**
     * Maps each SubgraphModel of the configuration to its controller through the owner built in
     * buildSubgraphs. recreateControllers brings the list in line with the current models.
     */
    protected final ControllersList<SubgraphModel, SwingSubgraphController<?>> subgraphs;
    protected final IndicatorsComponentInputListener inputListener;
    protected final GuiChartSpecification<? extends ChartControlsContainer> chartSpecification;
    protected final ChartConfiguration chartConfiguration;

    /**
     * A state-model wrapper around the chart model, distinct from the ChartModel returned by
     * getModel(). Properties such as symbol, instrument and zoom are read and written through keys
     * on it.
     */
    protected final ChartStateModel chartModel;
    /**
     * Assigned in initControls. getModel() delegates to it, so nothing may call getModel() before
     * initControls has run.
     */
    private ChartPanel<? extends ChartControlsContainer> view;
    private ChartControlsContainer controls;
    private MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> mainSubgraphController;

    /**
     * Each of these subscriptions is released in close() through the null-safe unsubscribe helper.
     */
    private Subscription chartControlsSubscription;
    private Subscription chartParamsSubscription;
    private Subscription zoomSubscription;
    private Subscription crosshairModeSubscription;
    private Subscription drawingModesubscription;
    private Subscription removeAllIndicatorsSubscription;
    private Subscription removeAllDrawingsSubscription;

    private DXFeed feed;
    /**
     * currentSymbol and currentFromTime describe the live candle stream. updateSubscription
     * compares against them to skip a resubscription, and closeCandleSubscription clears them.
     */
    private CandleSymbol currentSymbol;
    private Instant currentFromTime;
    private Disposable candleSubscription;

    protected WaterMarkPaintStrategy waterMarkPaintStrategy;

    /**
     * Only stored and exposed through the accessor pair; nothing in this class reads it.
     */
    private boolean hasActiveDrawing;
    private DrawingEditingMouseListener drawingEditingMouseListener;

    /**
     * Non-final so that setCandleLoader can replace it. Only streams opened afterwards use the new
     * loader.
     */
    private CandleLoader<CandleSymbol, Candle> candleLoader;

    /**
     * Live Rx pipeline per indicator subscription, created by addIndicatorSubscription and
     * disposed when the reference count drops to zero.
     */
    private Map<ChartlessIndicatorSubscription, Disposable> indicatorSubscriptionMap = new HashMap<>();

    /**
     * The construction order matters. The state model must exist before any observeState call. The
     * view must exist before getModel(). The watermark strategy must exist before subgraph
     * controllers are built, and the input listener before recreateControllers attaches it to
     * components.
     */
    public ChartController(ChartFactory factory, ChartConfiguration chartConfiguration) {
        this.chartConfiguration = chartConfiguration;
        this.subgraphsLayoutController = new SubgraphsLayoutController(chartConfiguration);
        this.indicatorsController = new IndicatorsController(chartConfiguration);
        this.feed = factory.getFeed();
        this.candleLoader = factory.getCandleLoader();
        this.chartInstrumentService = factory.getChartInstrumentService();
        this.chartSpecification = factory.getChartSpecification();

        // Created through an overridable factory method. This local shadows the chartModel field,
        // which becomes the state-model wrapper two lines later.
        ChartModel<ChartData<Component>, Component> chartModel = getChartModelFactory()
                .createChartModel(chartSpecification, chartConfiguration);
        // Built before the state model because the zoom property registered in
        // initModelInternalProperties reads and writes this controller.
        this.viewportController = new ViewportController(chartModel.getData());
        ChartStateModelImpl chartModelImpl = new ChartStateModelImpl(chartModel);
        this.chartModel = chartModelImpl;
        // Registers every state key used below. Observing a key before this call would find no
        // property.
        initModelInternalProperties(chartModelImpl, chartModel);
        // Shares the instrumentIndicators subject, so alerts follow the same instrument switches
        // as plots.
        chartAlertController = new ChartAlertController(instrumentIndicators);
        chartContextMenuFactory = chartSpecification.createChartContextMenuFactory();
        drawingContextMenuFactory = chartSpecification.createChartContextMenuFactory();
        drawingModelFactory = new DrawingModelFactory(chartConfiguration.getChartSettings(), chartSpecification);
        indicators = factory.getIndicators();
        ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory())
                .setChartEventObservable(this.chartModel);

        // Registers are added and applied before the default drawing models are created from the
        // drawing factory's settings.
        addRegisters(registers);
        registerDrawings(registers);
        registerDefaultDrawingModels();
        // Creates view and controls. getModel() on the next lines depends on view being set.
        initControls(chartSpecification, chartModel);

        this.waterMarkPaintStrategy = createWaterMarkPainterStrategy(chartSpecification, this.chartModel);
        ChartData<?> chartData = getModel().getData();
        SwingPaintersFactory<?> swingPaintersFactory = new SwingPaintersFactory<>(drawingfactory, this,
                chartSpecification);

        globalDrawings = new SwingDrawings(swingPaintersFactory.getIndicatorsFactory().getDrawingsFactory(),
                                           chartData);
        // A REPAINT from the global drawings is turned into a repaint of every subgraph model
        // through onRecreateDrawings.
        globalDrawings.setOwnerAndListener(this, event -> {
            if ((DrawingEvent) event == DrawingEvent.REPAINT) {
                onRecreateDrawings();
            }
        });
        SubgraphsPanel subgraphsPanel = view.getSubgraphsPanel();
        SwingTimeAxis timeAxis = subgraphsPanel.getTimeAxis();
        Cursors cursors = HostSpecificationReference.getSpecification().getCursors();
        // The createController callback in buildSubgraphs attaches inputListener to each
        // indicators component. Controllers are therefore recreated only after inputListener is
        // assigned below.
        subgraphs = buildSubgraphs(chartConfiguration, timeAxis, swingPaintersFactory, cursors, chartData);
        List<SwingSubgraphController<?>> subgraphControllers = subgraphs.getControllers();

        inputListener = createInputListener(timeAxis, subgraphControllers);
        // Selects the mouse listener that fits the current drawing mode before any subgraph is
        // shown.
        inputListener.setCorrectMouseListener();
        subgraphs.recreateControllers();
        subgraphsPanel.createSubgraphsAndAxes(subgraphControllers);

        chartControlsSubscription = buildChartControlsSubscription();
        attachModelListenersToData(chartData, subgraphsPanel, subgraphControllers);

        // Instruments are compared by symbol string, with null mapped to "". A new instrument
        // object for the same symbol does not restart the candle stream, and null and an empty
        // symbol count as the same value.
        Observable<ChartInstrument> instrument = this.chartModel.observeState(INSTRUMENT_KEY)
                .distinctUntilChanged(i -> Optional.ofNullable(i).map(ChartInstrument::getSymbol).orElse(""));
        Observable<TimeFrame> timeFrame = this.chartModel.observeState(TIME_FRAME_KEY);
        Observable<CandlePrice> candlePrice = this.chartModel.observeState(PRICE_TYPE_KEY);
        Observable<CandleSession> candleSession = this.chartModel.observeState(CANDLE_SESSION_TYPE_KEY);
        Observable<Boolean> showEarning = this.chartModel.observeState(EARNING_TYPE_KEY);
        Observable<Boolean> showDividend = this.chartModel.observeState(DIVIDEND_TYPE_KEY);
        Observable<OhlcRepresentation> chartType = this.chartModel.observeState(CHART_TYPE_KEY);

        // combineLatest emits nothing until all seven keys have emitted once, then emits on any
        // change. The time frame is read from the property instead of params[1], the
        // configuration's price type is passed as the fallback, and the chart type (params[6])
        // only serves as a trigger.
        chartParamsSubscription = Observable.combineLatest(Arrays.asList(instrument, timeFrame,
                                                                         candlePrice, candleSession,
                                                                         showEarning, showDividend, chartType),
                                                           p -> p).subscribe((params) -> {

                    setCandleParams((ChartInstrument) params[0], chartModelImpl.getProperty(TIME_FRAME_KEY),
                                    (CandlePrice) params[2], chartConfiguration.getPriceType(),
                                    (CandleSession) params[3], (Boolean) params[4], (Boolean) params[5]);
                });
        // Installs the configuration and chart-settings listeners that keep subgraphs, cursors,
        // drawings and the right margin in sync.
        setConfiguration(chartConfiguration, chartData, subgraphsPanel, cursors, subgraphControllers);

        // Uses exact equality on the modifier mask, so Shift together with any other modifier
        // falls through to zooming.
        Predicate<MouseWheelEvent> shiftPressedPredicate = mouseWheelEvent -> mouseWheelEvent.getModifiersEx() == MouseWheelEvent.SHIFT_DOWN_MASK;
        configureScrollBar(shiftPressedPredicate);

        Observable zoomObservable = this.chartModel.observeState(CoreChartStateKeys.ZOOM_FACTOR_KEY);
        // Zoom changes from the state model are pushed into the viewport. The reverse direction is
        // the VIEWPORT_ZOOM_CHANGE property registered in initModelInternalProperties.
        zoomSubscription = zoomObservable.subscribe(z -> viewportController.zoom((Integer)z));

        Observable crosshairObservable = this.chartModel.observeState(CoreChartStateKeys.CROSSHAIR_MODE_KEY);
        // Writes crosshair and drawing mode from the state model back into the configuration,
        // which in turn raises the configuration events handled in setConfiguration.
        crosshairModeSubscription = crosshairObservable.subscribe(mode -> chartConfiguration.setCrosshairMode((CrosshairMode)mode));

        Observable drawingMode = this.chartModel.observeState(CoreChartStateKeys.DRAWING_MODE_KEY);
        drawingModesubscription = drawingMode.subscribe(mode -> chartConfiguration.setDrawingMode((DrawingMode)mode));

        // Both remove-all actions ask the user for confirmation before changing anything.
        removeAllDrawingsSubscription = this.chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_DRAWINGS)
                .subscribe(event -> this.actionRemoveAllDrawings());

        removeAllIndicatorsSubscription = this.chartModel.observeActions(ChartControlsEvent.REMOVE_ALL_INDICATORS)
                .subscribe(event -> this.actionRemoveAllIndicators());

        // Starts resolving symbol strings set on SYMBOL_KEY into instruments, which then drive the
        // candle pipeline above.
        buildSymbolSubscription();
        // Created last because it receives this fully built controller.
        this.chartDrawingBuffer = new ChartDrawingBuffer(this);
        // Each register method returns early if the specification produced no menu factory.
        registerDefaultChartContextMenuActions();
        registerDefaultDrawingContextMenuActions();
    }

    /**
     * Overridable hook. The listener converts mouse positions through the time axis converter and
     * scrolls and zooms through viewportController.
     */
    @NotNull
    protected IndicatorsComponentInputListener createInputListener(SwingTimeAxis timeAxis, List<SwingSubgraphController<?>> subgraphControllers) {
        return new IndicatorsComponentInputListener(this, timeAxis.getConverter(),
                                                    viewportController, subgraphControllers);
    }

    /**
     * A non-main subgraph gets a plain controller with a null final argument. For the main
     * subgraph, the previous main controller's folded data-box state is copied onto the new one,
     * so a layout rebuild does not unfold a data box the user had folded. mainSubgraphController
     * always points to the latest main controller.
     */
    public SwingSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createSwingSubgraphController(SubgraphModel subgraphModel,
                                                                                                                               SwingTimeAxis swingTimeAxis,
                                                                                                                               SwingPaintersFactory<?> paintersFactory,
                                                                                                                               GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        if (!subgraphModel.isItMainSubgraph())
            return new SwingSubgraphController<>(this, subgraphModel, swingTimeAxis, paintersFactory,
                                                 chartSpecification, drawingfactory, chartConfiguration, null);

        boolean folded = false;
        if (mainSubgraphController != null) {
            folded = mainSubgraphController.isDataBoxViewFolded();
        }
        mainSubgraphController = createMainSubgraphController(subgraphModel, swingTimeAxis, paintersFactory,
                                                              chartSpecification);
        mainSubgraphController.setDataBoxViewFolded(folded);
        return mainSubgraphController;
    }

    /**
     * Override point for a custom main subgraph controller. It receives the watermark strategy,
     * which must already be set.
     */
    protected MainSubgraphController<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> createMainSubgraphController(SubgraphModel subgraphModel,
                                                                                                                                SwingTimeAxis swingTimeAxis,
                                                                                                                                SwingPaintersFactory<?> paintersFactory,
                                                                                                                                GuiChartSpecification<? extends ChartControlsContainer> chartSpecification) {
        return new MainSubgraphController<>(this, subgraphModel, swingTimeAxis, paintersFactory, chartSpecification,
                                            chartConfiguration, drawingfactory, waterMarkPaintStrategy);
    }

    /**
     * Override point. The default factory builds the model from the chart specification and
     * configuration.
     */
    protected ChartModelFactory getChartModelFactory() {
        return new DefaultChartModelFactory();
    }

    /**
     * Registers the extra drawing types into the shared drawingfactory, then returns an agent.
     * Each agent call resolves the chart data through getModel() at call time.
     */
    @Override
    public ExternalDrawingAgent createExternalDrawingAgent(List<Register<ActivatableDrawing<?>>> registers) {
        registerDrawings(registers);
        return new ExternalDrawingAgent() {
            @Override
            public void update(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> newModels,
                               Collection<Object> removedModelIds) {
                getModel().getData().updateExternalDrawings(drawingType, newModels, removedModelIds);
            }

            @Override
            public void reset(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> groups) {
                getModel().getData().resetExternalDrawings(drawingType, groups);
            }

            @Override
            public void remove(DrawingType drawingType) {
                getModel().getData().remove(drawingType);
            }

            @Override
            public void setListener(ExternalDrawingListener externalDrawingListener) {
                getModel().getData().addExternalDrawingListener(externalDrawingListener);
            }

            @Override
            public ChartSettings getChartSettings() {
                return getModel().getConfiguration().getChartSettings();
            }
        };
    }

    public ChartModel<ChartData<Component>, Component> getModel() {
        return view.getModel();
    }

    /**
     * The configuration itself serves as the drawing-model store.
     */
    @Override
    public DrawingModels getDrawingModels() {
        return getModel().getConfiguration();
    }

    /**
     * Pushes the same active drawing data to every subgraph's indicators component, whichever
     * subgraph controller is passed in.
     */
    @Override
    public void setActiveDrawing(ActiveDrawingData<?> activeDrawingData, SwingSubgraphController<?> swingSubgraphController) {
        subgraphs.getControllers().forEach(controller -> controller.getView()
                .getIndicatorsComponent().setActiveDrawingData(activeDrawingData));
    }

    /**
     * Returns null here. Subclasses can override it to supply a converter per subgraph.
     */
    @Override
    public PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> swingSubgraphController) {
        return null;
    }

    @Override
    public void onActiveDrawingEvent() {
        subgraphs.getControllers().forEach(controller -> controller.getView().getIndicatorsComponent().repaint());
    }

    @Override
    public ChartPanel<? extends ChartControlsContainer> getView() {
        return view;
    }

    /**
     * Wraps the chosen indicator, inputs and plots in a subscription and StudyModel, then adds it
     * through indicatorsController. The raw Map cast bridges the wildcard-typed input map to the
     * subscription's constructor.
     */
    @Override
    public void addIndicator(final IndicatorPackageDescription packageDescription,
                             final IndicatorDescription indicatorDescription,
                             final Map<IndicatorInputDescription<?>, ?> inputValues,
                             final Set<IndicatorPlotDescription> plots) {
        StudyModel studyModel = StudyModel.create(new ChartlessIndicatorSubscription(packageDescription,
                                                                                    indicatorDescription,
                                                                                    (Map) inputValues, plots));
        indicatorsController.addIndicator(studyModel);
    }

    /**
     * Instrument indicators are cleared first. That empties the subject, so every live indicator
     * pipeline switches to never() and removes its plot values. Then the candle stream and the
     * state subscriptions are released, and the indicators service, watermark, controls and both
     * models are destroyed.
     */
    @Override
    public void close() {
        log.info("Closing chart #{}", hashCode());
        closeInstrumentIndicators();
        closeCandleSubscription();
        unsubscribe(chartControlsSubscription);
        unsubscribe(chartParamsSubscription);
        unsubscribe(zoomSubscription);
        unsubscribe(crosshairModeSubscription);
        unsubscribe(drawingModesubscription);
        unsubscribe(removeAllIndicatorsSubscription);
        unsubscribe(removeAllDrawingsSubscription);
        ((ChartDrawingsSettingsFactory) chartSpecification.getDrawingsSettingsFactory()).unsubscribe();
        indicators.destroy();

        if (Objects.nonNull(waterMarkPaintStrategy))
            waterMarkPaintStrategy.close();

        controls.destroy();
        getModel().destroy();
        ((ChartStateModelImpl) chartModel).destroy();
    }

    /**
     * Null-safe and idempotent, so close() can run on fields that were never assigned.
     */
    protected static void unsubscribe(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
    }

    /**
     * Reference counted by subscription equality. The first call builds the pipeline and stores
     * count 1; each further call only increments, so for example two add calls need two remove
     * calls before data stops. The pipeline re-subscribes to the new instrument's data each time
     * instrumentIndicators emits.
     */
    public void addIndicatorSubscription(final ChartlessIndicatorSubscription subscription) {
        Integer subscribersCount = indicatorSubscriptionsCount.get(subscription);
        if (subscribersCount != null) {
            // No need to obtain indicator for which subscription was made again
            assert subscribersCount > 0;
            indicatorSubscriptionsCount.put(subscription, subscribersCount + 1);
            return;
        }

        indicatorSubscriptionMap.put(subscription, this.instrumentIndicators
                .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                .switchMap(indicators -> {
                    // This local shadows the field of the same name. It is the unwrapped value of
                    // the current emission.
                    InstrumentIndicators instrumentIndicators = indicators.orElse(null);
                    // No instrument: this subscription's plot values are removed without
                    // reordering, and never() keeps the pipeline idle until the next instrument
                    // arrives.
                    if (instrumentIndicators == null) {
                        ChartData<?> chartData = getModel().getData();
                        chartData.removePlotValues(subscription, false);
                        return io.reactivex.Observable.never();
                    }
                    // Each snapshot is applied on the Swing scheduler, so chart data is only
                    // touched on the event thread. Failures are logged together with the
                    // subscription.
                    return instrumentIndicators
                            .getIndicatorDataObservable(subscription)
                            .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                            .doOnNext(event -> indicatorDataReceived(subscription, event.getIndicatorDataSnapshot()))
                            .doOnError(error -> log.warn("Failed to subscribe to indicator: " + subscription, error));
                })
                .subscribe());

        // Stored after the pipeline is registered, so the map and the count gain the key together.
        indicatorSubscriptionsCount.put(subscription, 1);
    }

    /**
     * Unknown subscriptions are ignored. A count above 1 is only decremented. At 1 the pipeline is
     * disposed, the plot values are removed (reordering remaining indicators if asked) and the
     * viewport zoom is readjusted.
     */
    public void removeIndicatorSubscription(final ChartlessIndicatorSubscription subscription,
                                            final boolean reorderIndicators) {
        Integer subscribersCount = indicatorSubscriptionsCount.get(subscription);
        if (subscribersCount == null) {
            // Nothing to unsubscribe
            return;
        }
        if (subscribersCount != 1) {
            indicatorSubscriptionsCount.put(subscription, subscribersCount - 1);
            return;
        }

        indicatorSubscriptionsCount.remove(subscription);
        Disposable disposable = indicatorSubscriptionMap.remove(subscription);
        if (disposable != null) disposable.dispose();

        ChartData<?> chartData = getModel().getData();
        chartData.removePlotValues(subscription, reorderIndicators);
        viewportController.adjustZoom();
    }

    public void removeEmptySubgraphs() {
        ChartConfiguration chartConfiguration = getModel().getConfiguration();
        chartConfiguration.removeEmptySubgraphs();
    }

    /**
     * The model must belong to one of the current controllers, as findSubgraphController returns
     * null otherwise. When that subgraph shows more than one visible indicator, a new empty
     * SubgraphModel is appended, so three subgraphs become four. The configuration then raises its
     * layout change.
     */
    public void addEmptySubgraphIfNeeded(SubgraphModel newSubgraphModel) {
        SwingSubgraphController<?> controller = findSubgraphController(newSubgraphModel);
        if (controller.calcNumberOfVisibleIndicators() <= 1)
            return;
        ChartConfiguration config = view.getModel().getConfiguration();
        SubgraphModel[] subgraphModels = config.getSubgraphModels();
        int length = subgraphModels.length;
        SubgraphModel[] newSubgraphModels = new SubgraphModel[length + 1];
        System.arraycopy(subgraphModels, 0, newSubgraphModels, 0, length);
        newSubgraphModels[length] = new SubgraphModel();
        config.setSubgraphModels(newSubgraphModels);
    }

    /**
     * Hook for subclasses to contribute more drawing registers before they are applied.
     */
    protected void addRegisters(List<Register<ActivatableDrawing<?>>> regs) {
        regs.add(new SwingDrawingRegister());
    }

    /**
     * Subgraph drawings are rebuilt first, then the chart-wide ones.
     */
    protected void recreateDrawings(Iterable<SwingSubgraphController<?>> controllers) {
        controllers.forEach(SwingSubgraphController::recreateDrawings);
        globalDrawings.recreateDrawings();
    }

    private void registerDrawings(Iterable<Register<ActivatableDrawing<?>>> r) {
        r.forEach(item -> item.registerDrawings(drawingfactory));
    }

    /**
     * One default model per drawing mode, skipping NO, which stands for no drawing tool.
     */
    private void registerDefaultDrawingModels() {
        for (DrawingMode drawingMode : DrawingMode.values()) {
            if (DrawingMode.NO != drawingMode) {
                DrawingModel drawingModel = drawingModelFactory.createDefaultModel(drawingMode);
                getDefaultStates().registerDefaultState(drawingModel);
            }
        }
    }

    /**
     * Shift with the wheel scrolls by units times the unit increment: 3 units with an increment of
     * 5 moves the bar by 15. Plain wheel zooms. The adjustment listener forwards only
     * VALUE_CHANGED events whose value differs from the last one forwarded. oldValue starts at 0,
     * so a first change to 0 is not forwarded.
     */
    private void configureScrollBar(Predicate<MouseWheelEvent> shiftPressedPredicate) {
        JScrollBar scrollbar = controls.getScrollbar();
        view.addMouseWheelListener(e -> {
            if (shiftPressedPredicate.test(e)) {
                int scrollUnits = e.getUnitsToScroll();
                scrollbar.setValue(scrollbar.getValue() + scrollUnits * scrollbar.getUnitIncrement());
            } else {
                zoom(e);
            }
        });
        scrollbar.addAdjustmentListener(new AdjustmentListener() {
            private int oldValue;
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (e.getID() != AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED) {
                    return;
                }
                int v = e.getValue();
                if (v != oldValue) {
                    viewportController.scrollTo(v);
                    oldValue = v;
                }
            }
        });
    }

    /**
     * Symbols are compared after trimming, with blank mapped to null, so "X" followed by " X " is
     * suppressed. The lookup still receives the string as emitted. Only a raw null yields never().
     * switchMap cancels a pending lookup when a different symbol arrives.
     */
    private Subscription buildSymbolSubscription() {
        return chartModel.observeState(SYMBOL_KEY)
                .distinctUntilChanged(symbol -> Optional.ofNullable((String) symbol).map(String::trim).map(Strings::emptyToNull).orElse(null))
                .switchMap(symbol -> {
                    if(symbol == null) return Observable.never();
                    // This observable never emits. It only ties disposal of the instrument lookup
                    // to switchMap's unsubscription.
                    return Observable.create(emitter -> {
                        Disposable disposable = chartInstrumentService.getInstrument((String) symbol)
                                .observeOn(GuiSchedulers.SWING_RUN_NOW_OR_LATER_SCHEDULER)
                                .doOnSuccess(i -> {
                                    // An unknown symbol sets the instrument to null. The
                                    // chart-params pipeline then clears the candle subscription.
                                    chartModel.setProperty(INSTRUMENT_KEY, i.orElse(null));
                                })
                                .subscribe();

                        emitter.add(new Subscription() {
                            @Override
                            public void unsubscribe() {
                                disposable.dispose();
                            }

                            @Override
                            public boolean isUnsubscribed() {
                                return disposable.isDisposed();
                            }
                        });
                    });
                })
                .subscribe();
    }

    /**
     * Positive rotation zooms out. Zero and negative rotation both zoom in.
     */
    private void zoom(MouseWheelEvent event) {
        if (event.getWheelRotation() > 0) {
            viewportController.zoomOut();
        } else {
            viewportController.zoomIn();
        }
    }

    /**
     * Callbacks used by the controllers list to read the current subgraph models, build a
     * controller per model and release a removed one.
     */
    private ControllersList<SubgraphModel, SwingSubgraphController<?>> buildSubgraphs(
            ChartConfiguration chartConfiguration, SwingTimeAxis timeAxis,
            SwingPaintersFactory<?> paintersFactory, Cursors cursors,
            ChartData<?> currentChartData) {
        return new ControllersList<SubgraphModel, SwingSubgraphController<?>>(
                new ControllersListOwner<SubgraphModel, SwingSubgraphController<?>>() {
                    public SubgraphModel[] getModels() {
                        return chartConfiguration.getSubgraphModels();
                    }

                    public SwingSubgraphController<?> createController(SubgraphModel subgraphModel) {
                        SwingSubgraphController<?> controller = createSwingSubgraphController(subgraphModel, timeAxis, paintersFactory,
                                                                                              chartSpecification);
                        Subgraph subgraph = controller.getView();

                        // When a subgraph's first indicator is a SymbolModel, its price-axis
                        // converter model becomes the chart-wide one in the settings.
                        IndicatorModel[] indicatorModels = subgraph.getModel().getIndicatorModels();
                        if (indicatorModels.length > 0 && indicatorModels[0] instanceof SymbolModel) {
                            PriceAxisConverterModel axisConverterModel = subgraph
                                    .getPriceAxis()
                                    .getPriceAxisConverter()
                                    .getModel();
                            chartConfiguration
                                    .getChartSettings()
                                    .setPriceAxisConverterModel(axisConverterModel);
                        }

                        IndicatorsComponent indicatorsComponent = subgraph.getIndicatorsComponent();
                        // The same input listener handles mouse, motion, key and focus events for
                        // every subgraph.
                        indicatorsComponent.addMouseListener(inputListener);
                        indicatorsComponent.addMouseMotionListener(inputListener);
                        indicatorsComponent.addKeyListener(inputListener);
                        indicatorsComponent.addFocusListener(inputListener);
                        // New subgraphs start with the cursor for the current drawing mode. Later
                        // mode changes are applied in setConfiguration.
                        subgraph.setCursor(cursors.chooseCursor(chartConfiguration.getDrawingMode()));
                        return controller;
                    }

                    // Detaches from the chart data captured when this list was built.
                    public void onDelete(SubgraphModel subgraphModel, SwingSubgraphController<?> controller) {
                        controller.removeListenersFromChartData(currentChartData);
                    }
                });
    }

    /**
     * The popup and its controller are created on the first SHOW_INDICATORS_POPUP action and
     * reused, with the list reloaded each time. It is shown only while the control is on screen:
     * at the mouse position, or below the control if the mouse is outside. PopupUtils adjusts the
     * position, and style offsets are added.
     */
    private Subscription buildChartControlsSubscription() {
        return chartModel.observeActions(ChartControlsEvent.SHOW_INDICATORS_POPUP)
                .subscribe(new Observer<ChartActionEvent>() {
                    public IndicatorsPanelController controller;
                    private ChartPopup popup;
                    public void onNext(ChartActionEvent action) {
                        JComponent indicatorsControl = controls.getIndicatorsControl();
                        if (popup == null) {
                            controller = IndicatorsPanelController.create(indicatorsControl,
                                                                          indicatorsController, indicators,
                                                                          chartSpecification, ICON);
                            popup = controller.getPopup();
                        }
                        controller.reload();

                        if (indicatorsControl.isShowing()) {
                            Point point = indicatorsControl.getMousePosition();
                            if (point == null) {
                                point = new Point(0, indicatorsControl.getHeight());
                            }
                            point = PopupUtils.getFixedLocation(indicatorsControl, point,
                                                                new Dimension(popup.getWidth(), popup.getHeight()));
                            popup.setLocation(point.x + styles.INDICATORS_POPUP_OFFSET_X_VALUE,
                                              point.y + styles.INDICATORS_POPUP_OFFSET_Y_VALUE);
                            popup.pack();
                            popup.setVisible(true);
                        }
                    }

                    public void onError(Throwable e) {
                        log.error("Failed to open indicators", e);
                    }

                    public void onCompleted() {}
                });
    }

    private void attachModelListenersToData(final ChartData<?> newChartData,
                                            final SubgraphsPanel swingSubgraphsPanel,
                                            List<SwingSubgraphController<?>> subgraphControllers) {
        // Runs on every chart-data event. It shows the chart once any candle exists and keeps the
        // scrollbar enabled only while zoomed, then handles the event type.
        newChartData.addModelListener(new ModelListener<ChartRuntimeEvent>() {
            public void onModelChange(ChartRuntimeEvent evt) {
                if (newChartData.getTotalCandlesCount() > 0) {
                    swingSubgraphsPanel.showInCenter(ChartPanelState.CHART);
                }
                if (newChartData.isZoomed()) {
                    view.updateScrollbar();
                } else {
                    view.disableScrollbar();
                }
                switch ((ChartRuntimeEvent.Type) evt.getType()) {
                    // A new instrument re-applies indicator subscriptions and re-lays out the
                    // visible subgraphs.
                    case INSTRUMENT:
                        resubscribeIndicators();
                        onVolumeAppear(subgraphControllers, swingSubgraphsPanel);
                        break;
                    case HAS_VOLUME:
                        onVolumeAppear(subgraphControllers, swingSubgraphsPanel);
                        break;
                    case VIEWPORT_ZOOM_CHANGE:
                        // Keeps the zoom control in step with zoom changes that come from the
                        // viewport.
                        getZoomController().setZoom(evt.getZoomValue());
                        break;
                }
            }

            private void onVolumeAppear(Collection<SwingSubgraphController<?>> subgraphControllers,
                                        SubgraphsPanel swingSubgraphsPanel) {
                List<SwingSubgraphController<?>> subgraphsToDisplay = filterVisibleSubgraphs(subgraphControllers);
                swingSubgraphsPanel.setSubgraphs(subgraphsToDisplay);
                recreateDrawings(subgraphsToDisplay);
            }

            // Keeps only subgraphs with visible indicators, so empty subgraphs are dropped here,
            // unlike in the SUBGRAPHS_LAYOUT handling.
            private List<SwingSubgraphController<?>> filterVisibleSubgraphs(Collection<SwingSubgraphController<?>> subgraphControllers) {
                List<SwingSubgraphController<?>> controllers = new ArrayList<>(subgraphControllers.size());
                subgraphControllers.forEach(subgraphController -> {
                    if (subgraphController.hasVisibleIndicators()) {
                        controllers.add(subgraphController);
                    }
                });
                return controllers;
            }
        });
    }

    /**
     * In the constructor, newChartConfiguration and the chartConfiguration field are the same
     * object. The configuration listener uses the parameter, and the settings listeners use the
     * field.
     */
    private void setConfiguration(final ChartConfiguration newChartConfiguration,
                                  final ChartData<?> newChartData,
                                  final SubgraphsPanel swingSubgraphsPanel,
                                  final Cursors cursors,
                                  final Collection<SwingSubgraphController<?>> subgraphControllers) {
        newChartConfiguration.addModelListener(new ModelListener<ConfigurationEvent>() {
            public void onModelChange(ConfigurationEvent event) {
                switch ((ConfigurationEvent.Type) event.getType()) {
                    case SUBGRAPHS_LAYOUT:
                        // Controllers are recreated first, so the loop below sees the controllers
                        // of the new models.
                        subgraphs.recreateControllers();
                        Collection<SwingSubgraphController<?>> subgraphsToDisplay =
                                new ArrayList<>(subgraphControllers.size());
                        for (SwingSubgraphController<?> controller : subgraphControllers) {
                            registerDrawingsKeyboardActions(controller);
                            SubgraphModel subgraphModel = controller.getView().getModel();
                            // Empty subgraphs are kept so a freshly added one is displayed.
                            // Subgraphs whose indicators are all hidden are left out.
                            if (subgraphModel.getIndicatorModels().length == 0 || controller.hasVisibleIndicators())
                                subgraphsToDisplay.add(controller);
                        }
                        swingSubgraphsPanel.setSubgraphs(subgraphsToDisplay);
                        break;
                    case CROSSHAIR_MODE:
                        subgraphControllers.forEach(controller -> controller
                                .onCrosshairModeChange(newChartConfiguration.getCrosshairMode()));
                        break;
                    case DRAWING_MODE:
                        Cursor cursor = cursors.chooseCursor(newChartConfiguration.getDrawingMode());
                        // Drawing mode decides which mouse listener is active and which cursor
                        // every indicators component shows.
                        inputListener.setCorrectMouseListener();
                        subgraphControllers.forEach(controller -> controller
                                .getView().getIndicatorsComponent().setCursor(cursor));
                        break;
                    case SUBSCRIPTION_CHANGED:
                        // Re-applies study subscriptions and re-attaches the paste listener.
                        resubscribeIndicators();
                        subgraphControllers.forEach(controller -> registerDrawingsKeyboardActions(controller));
                }
            }

            // Removing before adding keeps exactly one paste listener per component however often
            // this runs. AWT ignores removal of a listener that is absent.
            private void registerDrawingsKeyboardActions(SwingSubgraphController<?> subgraphController) {
                Component indicatorsComponent = subgraphController.getView().getIndicatorsComponent();
                indicatorsComponent.removeKeyListener(pasteDrawingKeyListener);
                indicatorsComponent.addKeyListener(pasteDrawingKeyListener);
            }
        });

        // Applied once now and again on each chart-settings event.
        updateDefaultSettings(chartConfiguration.getChartSettings(), newChartData);
        chartConfiguration.getChartSettings().addModelListener(event ->
                                                                       updateDefaultSettings(chartConfiguration.getChartSettings(), newChartData));
        // Casts each settings event to SubgraphEvent. Hiding indicators also drops subgraphs left
        // empty, and showing them restores the hidden ones.
        chartConfiguration.getChartSettings().addModelListener(event -> {
            switch ((SubgraphEvent) event) {
                case HIDE_INDICATORS:
                    subgraphControllers.forEach(SwingSubgraphController::recreateIndicators);
                    indicatorsController.removeEmptySubgraphs();
                    break;
                case SHOW_INDICATORS:
                    subgraphControllers.forEach(SwingSubgraphController::recreateIndicators);
                    indicatorsController.restoreHiddenSubgraphs();
                    break;
                case SHOW_DRAWINGS:
                case HIDE_DRAWINGS:
                    onRecreateDrawings();
                    break;
                case REPAINT:
                    repaint();
                    break;
                case PRICE_AXIS_AUTOSCALE:
                    // Autoscale changes are only forwarded to the main subgraph's price axis.
                    mainSubgraphController.priceAxisAutoScaleChange();
                    break;
            }
        });
    }

    /**
     * The user expansion limit is the right-margin value when the margin is selected, otherwise 0.
     * For example, a selected margin of 10 gives 10. Zoom is readjusted for the new limit.
     */
    private void updateDefaultSettings(ChartSettings chartSettings, ChartData<?> newChartData) {
        newChartData.setUserExpansionLimit(
                chartSettings.getRightMarginSettings().isRightMarginSelected() ?
                        chartSettings.getRightMarginSettings().getRightMarginValue() : 0);
        viewportController.adjustZoom();
    }

    private static WaterMarkPaintStrategy createWaterMarkPainterStrategy(GuiChartSpecification<? extends ChartControlsContainer> chartSpecification, ChartStateModel chartModel) {
        return chartSpecification.createWaterMarkPaintStrategy(chartModel);
    }

    /**
     * Acts only when the user answers Yes in the confirmation dialog.
     */
    private void actionRemoveDrawing() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_DRAWING,
                                SettingsPanelMessageBundle.REMOVE_DRAWING_QUESTION)) {
            removeDrawing();
        }
    }
    private void actionRemoveAllDrawings() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS,
                                SettingsPanelMessageBundle.REMOVE_ALL_DRAWINGS_QUESTION)) {
            removeAllDrawings();
        }
    }

    private void actionRemoveAllIndicators() {
        if (confirmRemoveAction(SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS,
                                SettingsPanelMessageBundle.REMOVE_ALL_INDICATORS_QUESTION)) {
            indicatorsController.deleteAllIndicators();
        }
    }

    /**
     * Acts only while a candle stream is live. It resets the data with no instrument, shows the
     * empty state, then closes indicators and the stream. Without a stream, the data is left as it
     * is.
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
     * Clearing currentSymbol and currentFromTime ensures the next updateSubscription opens a new
     * stream instead of skipping.
     */
    private void closeCandleSubscription() {
        if (candleSubscription != null && !candleSubscription.isDisposed()) {
            candleSubscription.dispose();
            candleSubscription = null;
            currentSymbol = null;
            currentFromTime = null;
        }
    }

    /**
     * Emits an empty Optional, which moves every indicator pipeline to its no-instrument branch.
     */
    private void closeInstrumentIndicators() {
        setInstrumentIndicators(null);
    }

    private void createInstrumentIndicators(@NotNull ChartInstrument chartInstrument,
                                            @NotNull CandleSymbol candleSymbol,
                                            @NotNull Instant fromTime,
                                            PriceIncrements priceIncrements) {
        setInstrumentIndicators(indicators.createInstrumentIndicators(candleSymbol, fromTime,
                                                                      chartInstrument.getTradingSchedule(), priceIncrements,
                                                                      chartModel, chartInstrumentService));
    }

    /**
     * The new value is emitted before the old indicators are destroyed, so pipelines switch away
     * from the old source first.
     */
    private void setInstrumentIndicators(@Nullable InstrumentIndicators newInstrumentIndicators) {
        InstrumentIndicators oldInstrumentIndicators = instrumentIndicators.getValue().orElse(null);
        instrumentIndicators.onNext(Optional.ofNullable(newInstrumentIndicators));
        if (oldInstrumentIndicators != null)
            oldInstrumentIndicators.destroy();
    }

    /**
     * For a non-intraday frame the session is forced to ANY. A forex instrument gets a symbol
     * without a session. The stream is kept when symbol and start time match, no earnings or
     * dividends are shown and no change is flagged. Otherwise the data is reset, the old stream
     * closed and a new stream and indicators created.
     */
    private void updateSubscription(ChartInstrument chartInstrument, CandlePrice candlePrice, TimeFrame timeFrame,
                                    CandleSession candleSession, Boolean showEarning, Boolean showDividend) {
        String symbol = chartInstrument.getSymbol();
        CandlePeriod candlePeriod = timeFrame.getAggregation();
        if (!timeFrame.isIntraday()) {
            candleSession = CandleSession.ANY;
        }
        log.debug("Subscription updated. Symbol: {}, PriceType: {}, TimeFrame: {}, CandleSession: {}, Earning: {}, Dividend: {} ",
                  symbol, candlePrice, timeFrame, candleSession, showEarning, showDividend);
        boolean isForex = chartInstrument.getType() == ChartInstrumentType.FOREX;
        CandleSymbol candleSymbol = buildCandleSymbol(candlePrice, candleSession, symbol, candlePeriod, isForex);
        chartConfiguration.setSymbolForex(isForex);
        Instant fromTime = timeFrame.getFromTime(isForex,
                                                 HostSpecificationReference.getSpecification().getSystemTimeProvider());
        HistoricCorporateEventModel historicCorporateEventModel =
                chartConfiguration.getChartSettings().getHistoricCorporateEventModel();
        // Showing earnings or dividends forces a resubscription even for an identical symbol and
        // start time.
        if (candleSubscription != null && currentSymbol != null && currentSymbol.equals(candleSymbol)
                && currentFromTime != null && currentFromTime.equals(fromTime)
                && !historicCorporateEventModel.getEarningsEvent().isShowEvent()
                && !historicCorporateEventModel.getDividendsEvent().isShowEvent()
                && !chartConfiguration.getChartSettings().isChangeSubscription()) {
            return;
        }

        // Reset and the waiting state come before the new stream, so stale candles are not mixed
        // with new ones.
        resetModel(chartInstrument);
        view.getSubgraphsPanel().showInCenter(ChartPanelState.WAITING_FOR_DATA);
        PriceIncrements priceIncrements = chartInstrument.getPriceIncrements();
        getModel().updateChartConfiguration(candlePrice, timeFrame, priceIncrements);

        log.info("Changing subscription to {} from {}", candleSymbol, fromTime);
        closeCandleSubscription();
        // Batches arrive on the Swing scheduler and are appended through the viewport.
        // Corporate-event data is refreshed only when the feature flag is on.
        candleSubscription = candleLoader.getLiveStream(feed, candleSymbol, fromTime)
                .observeOn(GuiSchedulers.SWING_RUN_LATER_SCHEDULER)
                .subscribe(candles -> {
                    logReceivedCandles(candles);
                    viewportController.addCandles(candles, candleSymbol);
                    if (HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_FEATURE_ENABLE_FLAG)
                        HistoricCorporateEventsUtil.updateHistoricCorporateEventsData(chartConfiguration, timeFrame,
                                                                                      showDividend, showEarning, symbol);
                });
        createInstrumentIndicators(chartInstrument, candleSymbol, fromTime, priceIncrements);
        currentSymbol = candleSymbol;
        currentFromTime = fromTime;
        // Clearing the flag lets later identical parameters take the early return above.
        chartConfiguration.getChartSettings().setChangeSubscription(false);
    }

    /**
     * Only at trace level: more than one candle logs the count, exactly one logs the candle, and
     * an empty batch logs nothing.
     */
    private static void logReceivedCandles(final Collection<Candle> candles) {
        if (log.isTraceEnabled()) {
            int eventsCount = candles.size();
            if (eventsCount > 1) {
                log.trace("Received {} candles", eventsCount);
            } else if (!candles.isEmpty()) {
                log.trace("Received {}", candles.iterator().next());
            }
        }
    }

    /**
     * The forex branch leaves out the session attribute. Other instruments carry the given
     * session.
     */
    @NotNull
    private CandleSymbol buildCandleSymbol(CandlePrice candlePrice, CandleSession candleSession, String symbol, CandlePeriod candlePeriod, boolean isForex) {
        CandleSymbol candleSymbol;
        if (isForex) {
            candleSymbol = CandleSymbol.valueOf(symbol, candlePeriod, candlePrice);
        } else {
            candleSymbol = CandleSymbol.valueOf(symbol, candlePeriod, candlePrice, candleSession);
        }
        return candleSymbol;
    }

    /**
     * The instrument may be null, as from clearSubscription. The scrollbar stays disabled until a
     * zoomed data event re-enables it.
     */
    private void resetModel(ChartInstrument instrument) {
        ChartData<?> data = getModel().getData();
        data.clear();
        clearPlotValuesForIVRIndicator(data);
        data.setInstrument(instrument);
        view.disableScrollbar();
    }

    /**
     * Removes plot values for subscriptions whose indicator id contains "ivr" in any letter case,
     * across all subgraphs of the indicators controller's configuration.
     */
    private void clearPlotValuesForIVRIndicator(ChartData<?> data) {
        for (SubgraphModel subGraph : indicatorsController.getConfiguration().getSubgraphModels()) {
            for (ChartlessIndicatorSubscription indicatorSubscription : subGraph.collectIndicatorSubscriptions()) {
                if (indicatorSubscription.getIndicator().getId()
                        .toLowerCase().contains("ivr")) {
                    data.removePlotValues(indicatorSubscription, false);
                }
            }
        }
    }

    private ChartZoomControl getZoomController() {
        return controls.getZoomController();
    }

    /**
     * Assigns each StudyModel its own current subscription again. Other indicator models are left
     * untouched.
     */
    private void resubscribeIndicators() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            for (IndicatorModel indicatorModel : subgraphModel.getIndicatorModels()) {
                if (indicatorModel instanceof StudyModel) {
                    StudyModel studyModel = (StudyModel) indicatorModel;
                    studyModel.setIndicatorSubscription(studyModel.getIndicatorSubscription());
                }
            }
        }
    }

    /**
     * Matches by SubgraphModel equality and returns null when no controller holds the model.
     */
    private SwingSubgraphController<?> findSubgraphController(SubgraphModel subgraphModel) {
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            if (subgraphModel.equals(controller.getView().getModel())) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Snapshots that arrive while the chart has no instrument, for example after resetModel(null),
     * are dropped.
     */
    private void indicatorDataReceived(ChartlessIndicatorSubscription subscription, IndicatorDataSnapshot snapshot) {
        ChartData<Component> chartData = getModel().getData();
        if (chartData.getInstrument() != null) {
            chartData.addPlotValues(subscription, snapshot);
        }
    }

    /**
     * Modal dialog. Only Yes returns true; No or closing the dialog returns false.
     */
    private boolean confirmRemoveAction(Enum<?> title, Enum<?> message) {
        return JOptionPane.showConfirmDialog(view,
                                             L10N.getMessage(message),
                                             L10N.getMessage(title),
                                             JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Does nothing until a drawing-editing listener has been set through
     * setDrawingEditingMouseListener.
     */
    private void removeDrawing() {
        if (Objects.nonNull(drawingEditingMouseListener)) {
            drawingEditingMouseListener.getData().removeActiveDrawing();
        }
    }

    /**
     * Global drawings go first. Then each subgraph clears its active drawing before its own
     * drawings are removed.
     */
    private void removeAllDrawings() {
        globalDrawings.removeDrawings(globalDrawings.getDrawingsList());
        for (SwingSubgraphController<?> controller : subgraphs.getControllers()) {
            controller.getView().getIndicatorsComponent().setActiveDrawingData(null);
            controller.removeDrawings();
        }
    }

    /**
     * Adds a Hide submenu with four boolean toggles whose checked state comes from the settings
     * getters, plus two remove items that go through the confirmation dialog.
     */
    private void registerDefaultChartContextMenuActions() {
        if (chartContextMenuFactory == null) {
            return;
        }

        ChartSettings settings = getModel().getConfiguration().getChartSettings();
        ContextMenuAction contextMenuAction = new ContextMenuAction(ChartContextMenuMessageBundle.HIDE);
        chartContextMenuFactory.registerContextMenuAction(contextMenuAction);

        contextMenuAction.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.DRAWINGS,
                                                          ContextMenuActionType.BOOLEAN,
                                                          selected -> settings.setHideAllDrawings((Boolean) selected),
                                                          settings::getHideAllDrawings));

        contextMenuAction.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.INDICATORS,
                                                          ContextMenuActionType.BOOLEAN,
                                                          selected -> settings.setHideAllStudies((Boolean) selected),
                                                          settings::getHideAllStudies));

        contextMenuAction.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.INDICATORS_DESCRIPTION,
                                                          ContextMenuActionType.BOOLEAN,
                                                          selected -> settings.setHideIndicatorsDescription((Boolean) selected),
                                                          settings::getHideIndicatorsDescription));

        contextMenuAction.addAction(new ContextMenuAction(ChartContextMenuMessageBundle.ORDERS,
                                                          ContextMenuActionType.BOOLEAN,
                                                          selected -> settings.setHideAllOrders((Boolean) selected),
                                                          settings::getHideAllOrders));

        chartContextMenuFactory.registerContextMenuAction(
                new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_DRAWINGS,
                                      o -> actionRemoveAllDrawings()));

        chartContextMenuFactory.registerContextMenuAction(
                new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_INDICATORS,
                                      o -> actionRemoveAllIndicators()));
    }

    private void registerDefaultDrawingContextMenuActions() {
        if (drawingContextMenuFactory == null) {
            return;
        }
        drawingContextMenuFactory.registerContextMenuAction(
                new ContextMenuAction(ChartContextMenuMessageBundle.REMOVE_DRAWING,
                                      o -> actionRemoveDrawing()));
    }

    /**
     * Bridges configuration and data listeners into state-model properties. Each property gets a
     * getter, a setter and a change stream, filtered by event type, mapped to the current value
     * and de-duplicated. Both subjects replay the last event to new subscribers.
     */
    private void initModelInternalProperties(ChartStateModelImpl chartModelImpl,
                                             ChartModel<ChartData<Component>, Component> chartModel) {
        // An RxJava 1 subject, unlike the RxJava 2 BehaviorSubject field, because the state
        // model's observables are RxJava 1 types.
        rx.subjects.BehaviorSubject<ConfigurationEvent> configurationEventBehaviorSubject = rx.subjects.BehaviorSubject.create();
        chartModel.getConfiguration().addModelListener(configurationEventBehaviorSubject::onNext);


        rx.subjects.BehaviorSubject<ChartRuntimeEvent> runtimeEventBehaviorSubject = rx.subjects.BehaviorSubject.create();
        chartModel.getData().addModelListener(runtimeEventBehaviorSubject::onNext);

        // Price type, session, corporate-event flags and time frame change only through
        // SUBSCRIPTION_CHANGED events.
        Observable<CandlePrice> distinctCandlePrice = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(e -> chartModel.getConfiguration().getPriceType())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(PRICE_TYPE_KEY,
                                           () -> chartModel.getConfiguration().getPriceType(),
                                           candlePrice -> chartModel.getConfiguration().setPriceType(candlePrice),
                                           distinctCandlePrice);

        Observable<CandleSession> distinctCandleSession = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(e -> chartModel.getConfiguration().getCandleSessionType())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(CANDLE_SESSION_TYPE_KEY,
                                           () -> chartModel.getConfiguration().getCandleSessionType(),
                                           candleSession -> chartModel.getConfiguration().setCandleSessionType(candleSession),
                                           distinctCandleSession);

        Observable<Boolean> distinctEarning = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(e -> chartModel.getConfiguration().getChartSettings()
                        .getHistoricCorporateEventModel().getEarningsEvent().isShowEvent())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(EARNING_TYPE_KEY,
                                           () -> chartModel.getConfiguration().getChartSettings()
                                                   .getHistoricCorporateEventModel().getEarningsEvent().isShowEvent(),
                                           earning -> chartModel.getConfiguration().setShowEarningWithSubscription(earning),
                                           distinctEarning);

        Observable<Boolean> distinctDividend = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(e -> chartModel.getConfiguration().getChartSettings()
                        .getHistoricCorporateEventModel().getDividendsEvent().isShowEvent())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(DIVIDEND_TYPE_KEY,
                                           () -> chartModel.getConfiguration().getChartSettings()
                                                   .getHistoricCorporateEventModel().getDividendsEvent().isShowEvent(),
                                           dividend -> chartModel.getConfiguration().setShowDividendWithSubscription(dividend),
                                           distinctDividend);

        Observable<TimeFrame> distinctTimeFrame = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                .map(e -> chartModel.getConfiguration().getTimeFrame())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(TIME_FRAME_KEY,
                                           () -> chartModel.getConfiguration().getTimeFrame(),
                                           timeFrame -> chartModel.getConfiguration().setTimeFrame(timeFrame),
                                           distinctTimeFrame);

        Observable<DrawingMode> distinctDrawingMode = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.DRAWING_MODE)
                .map(e -> chartModel.getConfiguration().getDrawingMode())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(DRAWING_MODE_KEY,
                                           () -> chartModel.getConfiguration().getDrawingMode(),
                                           drawingMode -> chartModel.getConfiguration().setDrawingMode(drawingMode),
                                           distinctDrawingMode);

        Observable<CrosshairMode> distinctCrosshairMode = configurationEventBehaviorSubject
                .filter(e -> e.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE)
                .map(e -> chartModel.getConfiguration().getCrosshairMode())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(CROSSHAIR_MODE_KEY,
                                           () -> chartModel.getConfiguration().getCrosshairMode(),
                                           crosshairMode -> chartModel.getConfiguration().setCrosshairMode(crosshairMode),
                                           distinctCrosshairMode);

        // Zoom reads and writes go straight to the viewport controller.
        Observable<Integer> distinctViewportZoomChange = runtimeEventBehaviorSubject
                .filter(e -> e.getType() == ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE)
                .map(e -> viewportController.getZoom())
                .distinctUntilChanged();
        chartModelImpl.addInternalProperty(ZOOM_FACTOR_KEY,
                                           viewportController::getZoom,
                                           viewportController::zoom,
                                           distinctViewportZoomChange);

        // The symbol lives only in this subject, which starts with no value, so the getter returns
        // null until a symbol is set.
        rx.subjects.BehaviorSubject<String> symbolBehaviorSubject = rx.subjects.BehaviorSubject.create();
        chartModelImpl.addInternalProperty(SYMBOL_KEY,
                                           symbolBehaviorSubject::getValue,
                                           symbolBehaviorSubject::onNext,
                                           symbolBehaviorSubject.asObservable());

        // The instrument is stored in the chart data and observed through INSTRUMENT runtime
        // events.
        chartModelImpl.addInternalProperty(INSTRUMENT_KEY,
                                           () -> chartModel.getData().getInstrument(),
                                           instrument -> chartModel.getData().setInstrument(instrument),
                                           runtimeEventBehaviorSubject
                                                   .filter(e -> e.getType() == ChartRuntimeEvent.Type.INSTRUMENT)
                                                   .map(e -> chartModel.getData().getInstrument())
                                                   .distinctUntilChanged());

        // The getter reads the representation of the configuration's SymbolModel. The setter picks
        // the first symbol model with the requested representation and hands it to the layout
        // controller, and does nothing if none matches.
        Supplier<OhlcRepresentation> chartTypeSupplier = () -> ((SymbolModel<?>)chartModel.getConfiguration().findIndicatorModel(SymbolModel.class)).getSettings().getRepresentation();
        chartModelImpl.addInternalProperty(CHART_TYPE_KEY,
                                           chartTypeSupplier,
                                           (chartType) -> {
                                               for (SymbolModel<?> symbol: chartModel.getConfiguration().getSymbolModels()) {
                                                   if (symbol.getSettings().getRepresentation() == chartType) {
                                                       subgraphsLayoutController.setSymbolModel(symbol);
                                                       break;
                                                   }
                                               }
                                           },
                                           configurationEventBehaviorSubject.filter(e -> e.getType() == ConfigurationEvent.Type.SUBGRAPHS_LAYOUT
                                                                                               || e.getType() == ConfigurationEvent.Type.SUBSCRIPTION_CHANGED)
                                                   .map(e -> chartTypeSupplier.get()).distinctUntilChanged());

        // Seeds the chart type from the default model. Optional.map turns a null configuration or
        // model into empty, so the seeding is then skipped.
        Optional.of(chartModel)
                .map(ChartModel::getConfiguration)
                .map(ChartConfiguration::getDefaultModel)
                .map(symbolModel -> symbolModel.getSettings().getRepresentation())
                .ifPresent((chartType) -> chartModelImpl.setProperty(CHART_TYPE_KEY, chartType));
    }

    /**
     * Repaints by sending REPAINT to every subgraph model of the current configuration.
     */
    private void repaint() {
        for (SubgraphModel subgraphModel : getModel().getConfiguration().getSubgraphModels()) {
            subgraphModel.notifyListeners(SubgraphEvent.REPAINT);
        }
    }

    /**
     * A null price type falls back to the configuration's type, then to CandlePrice.DEFAULT. A
     * null instrument clears the stream and keeps the configuration with empty price increments. A
     * price type the instrument lacks is replaced by any supported one, which requires at least
     * one.
     */
    private void setCandleParams(ChartInstrument chartInstrument, TimeFrame timeFrame, CandlePrice candlePrice,
                                 CandlePrice defaultCandlePrice, CandleSession candleSession, Boolean showEarning,
                                 Boolean showDividend) {
        if (candlePrice == null) candlePrice = defaultCandlePrice == null ? CandlePrice.DEFAULT : defaultCandlePrice;

        if (chartInstrument == null) {
            clearSubscription();
            getModel().updateChartConfiguration(candlePrice, timeFrame, PriceIncrements.EMPTY);
            return;
        }

        if (!chartInstrument.getPriceTypes().contains(candlePrice)) candlePrice = chartInstrument.getPriceTypes().stream().findAny().get();
        updateSubscription(chartInstrument, candlePrice, timeFrame, candleSession, showEarning, showDividend);
    }

    /**
     * The controls are built against the configuration, the state model and the data, then wrapped
     * in the panel. Both view and controls are assigned here.
     */
    private <T extends ChartControlsContainer> void initControls(GuiChartSpecification<T> specification,
                                                                 ChartModel<ChartData<Component>, Component> chartModel) {
        T controls = specification.createControls(chartModel.getConfiguration(), this.chartModel,
                                                  chartModel.getData());
        view = new ChartPanel<>(specification, chartModel, controls);
        view.setBackground(Color.YELLOW);
        this.controls = controls;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when subgraphs
     * register it. The modifier mask must match exactly: Ctrl+V or Shift+Insert pastes from the
     * buffer.
     */
    private final KeyListener pasteDrawingKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            super.keyPressed(e);
            final int modifiersEx = e.getModifiersEx();
            final int keyCode = e.getKeyCode();
            // If Ctrl + V || Shift + Insert was pressed
            if (modifiersEx == KeyEvent.CTRL_DOWN_MASK && keyCode == KeyEvent.VK_V
                    || modifiersEx == KeyEvent.SHIFT_DOWN_MASK && keyCode == KeyEvent.VK_INSERT) {
                chartDrawingBuffer.pasteFromBuffer();
            }
        }
    };

    /**
     * Passivates by re-selecting the mouse listener for the current mode.
     */
    public void passivateActiveDrawing() {
        inputListener.setCorrectMouseListener();
    }

    public void activateDrawing(ActivatableDrawing<?> activateDrawing, SwingDrawingsController drawingsController,
                                SwingSubgraphController<?> subgraphController, boolean openTuningPanel) {
        inputListener.activateDrawing(activateDrawing, drawingsController, subgraphController, openTuningPanel);
    }

    public void putToBuffer(SwingSubgraphController<?> subgraphController, DrawingModel model) {
        chartDrawingBuffer.putToBuffer(subgraphController, model);
    }

    public Indicators getIndicators() {
        return indicators;
    }

    public SwingDrawings getGlobalDrawings() {
        return globalDrawings;
    }

    @NotNull
    @Override
    public io.reactivex.Observable<Collection<Alert>> getAlertsObservable() {
        return chartAlertController.getAlertsObservable();
    }

    /**
     * Delegates to the alert controller, which uses the current instrument indicators.
     */
    @NotNull
    public Completable registerIndicator(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        return chartAlertController.registerIndicator(subscriptionParameters);
    }

    public void drawingCreationFinished() {
        getModel().drawingCreationFinished();
    }

    /**
     * Drawing changes are shown by repainting all subgraph models.
     */
    public void onRecreateDrawings() {
        repaint();
    }

    /**
     * Same object as getGlobalDrawings.
     */
    @Override
    public SwingDrawings getDrawings() {
        return globalDrawings;
    }

    /**
     * Returns the state-model wrapper, not the ChartModel returned by getModel().
     */
    @Override
    public ChartStateModel getStateModel() {
        return chartModel;
    }

    public DrawingModelFactory getDrawingModelFactory() {
        return drawingModelFactory;
    }

    public DefaultStates getDefaultStates() {
        return defaultStates;
    }

    public SubgraphsLayoutController getSubgraphsLayoutController() {
        return subgraphsLayoutController;
    }

    public ChartContextMenuFactory getChartContextMenuFactory() {
        return chartContextMenuFactory;
    }

    public ChartContextMenuFactory getDrawingContextMenuFactory() {
        return drawingContextMenuFactory;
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

    public void setHasActiveDrawing(final boolean hasActiveDrawing) {
        this.hasActiveDrawing = hasActiveDrawing;
    }

    public void setDrawingEditingMouseListener(DrawingEditingMouseListener listener) {
        drawingEditingMouseListener = listener;
    }

    /**
     * Package-private. Only streams opened by later updateSubscription calls use the new loader.
     */
    void setCandleLoader(CandleLoader<CandleSymbol, Candle> candleLoader) {
        this.candleLoader = candleLoader;
    }
}
