/*
 * Computes chart indicators from live candle streams for one primary candle symbol and for any
 * extra symbols that indicator calculators ask for. Each candle subscription state keeps a growing
 * candle history whose start time can only move earlier, and every change to that history is
 * passed to the per-indicator states. Each indicator state runs a small mode machine (initial,
 * normal, grow) to choose between a full recompute and an incremental one, then captures a
 * snapshot and pushes it to its subscribers. Subscribers come in through observe, which creates
 * indicator state on first use and reference-counts the shared secondary subscriptions so that
 * their live streams stop once nothing uses them. Candle updates, notifications and subscription
 * set-up and tear-down are moved onto the given scheduler.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.ChartInstrument
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel
import com.fenvetro.dxchartpro.core.indicators.StudyModel
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel
import com.fenvetro.dxchartpro.dxfeed.CandleLoader
import com.fenvetro.dxchartpro.dxfeed.CandleSymbolBuilder
import com.fenvetro.dxchartpro.event.IndicatorEvent
import com.fenvetro.dxchartpro.indicator.api.Alert
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorEngineNotification
import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.instrument.ChartInstrumentService
import com.fenvetro.dxchartpro.model.ChartConfiguration
import com.fenvetro.dxchartpro.model.ChartInstrumentType
import com.fenvetro.dxchartpro.statemodel.ChartStateModel
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys
import com.dxfeed.api.DXFeed
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandlePrice
import com.dxfeed.event.candle.CandleSession
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.event.candle.CandleType
import com.dxfeed.glossary.PriceIncrements
import com.dxfeed.schedule.Schedule

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

import java.time.Instant
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.function.Predicate

import javax.annotation.PreDestroy

import kotlin.math.max
import kotlin.math.min

import org.slf4j.LoggerFactory
import org.slf4j.Marker

/**
 * Construction starts work at once: the init block subscribes to the calculator factory map, to
 * candle subscription requests and to notifications, and requests the primary symbol's stream, so
 * destroy is needed to stop it. chartModel and chartConfiguration are used only when they are a
 * ChartStateModel or a ChartConfiguration respectively; any other value leaves Heikin-Ashi off,
 * candleType null and snapshot refresh disabled.
 */
public class IndicatorEngine constructor(
    private val scheduler: Scheduler,
    private val dxFeed: DXFeed,
    private val candleLoader: CandleLoader<CandleSymbol, Candle>,
    indicatorCalculatorFactoryMapObservable: Observable<Map<IndicatorId, IndicatorCalculatorFactory>>,
    private val indicatorFromTimeCalculator: IndicatorFromTimeCalculator? = null,
    private val marker: Marker? = null,
    public val primaryCandleSymbol: CandleSymbol,
    private val chartFromTime: Instant = Instant.now(), // from when user sees chart
    private val priceIncrements: PriceIncrements,
    private val schedule: Schedule? = null,
    private val chartModel: Any?, // used to detect the HeikinAshi chart type
    private val chartConfiguration: Any?,
    private val chartInstrumentService: ChartInstrumentService? = null
) {
    private val log = LoggerFactory.getLogger(javaClass)
    /**
     * Incremented by BaseMode on every candle change it handles, and read when a new
     * DxScriptEnvironment is built, so a calculator created later starts from the current version
     * number.
     */
    private val primaryDataVersion = AtomicLong(0)
    /**
     * The one disposable for the merged subscription made in init; destroy disposes it, which ends
     * every live candle stream at once.
     */
    private var jobs: Disposable? = null
    /**
     * Replaced as a whole on every emission of the factory observable.
     * createParametrizedIndicatorState looks ids up here, so an observe issued before the first
     * map arrives fails with IllegalArgumentException delivered as onError.
     */
    private var indicatorCalculatorFactoryMap: Map<IndicatorId, IndicatorCalculatorFactory> = emptyMap()

    /**
     * Created eagerly and never removed; every indicator state shares this one primary
     * subscription.
     */
    private val primaryCandleSubscriptionState = PrimaryCandleSubscriptionState(primaryCandleSymbol)
    /**
     * Shared secondary states whose period equals the primary period, keyed by CandleListKey, so
     * indicators asking for the same symbol reuse one stream; an entry is removed when its last
     * referencing indicator unsubscribes.
     */
    private val secondaryCandleSubscriptionStatePrimaryPeriodCache: MutableMap<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod> = LinkedHashMap()
    /**
     * Same sharing scheme as the cache above, for secondary symbols with any other period.
     */
    private val secondaryCandleSubscriptionStateSecondaryPeriodCache: MutableMap<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod> = LinkedHashMap()

    /**
     * Each request pushed here opens a live stream for its state in the merged subscription, which
     * lasts until the request's takeUntil completes.
     */
    private val candleSubscriptionSubject: PublishSubject<CandleSubscriptionRequest>
    /**
     * One state per indicator key, created by the first observe and removed when that key's last
     * emitter cancels; destroy completes only once this map is empty.
     */
    private val indicatorStateMap: MutableMap<ParametrizedIndicatorKey, ParametrizedIndicatorState> = HashMap()
    /**
     * Filled lazily by observeErrors. ParametrizedIndicatorState.candleChanged publishes only to a
     * subject that already exists, so errors raised before any observeErrors call for the key are
     * not delivered anywhere.
     */
    private val indicatorErrorEmitterMap: MutableMap<ParametrizedIndicatorKey, PublishSubject<Throwable>> = HashMap()
    /**
     * Makes the body of destroy run only once and makes later observe subscriptions complete
     * without creating state.
     */
    private val destroyCalled: AtomicBoolean = AtomicBoolean()
    /**
     * Completes once destroy has run and indicatorStateMap is empty; destroy returns this same
     * instance on every call.
     */
    private val destroyed = CompletableSubject.create()
    /**
     * Throttled notification pipeline defined in init and subscribed only as part of the merged
     * jobs.
     */
    private val notificationsObservable: Observable<IndicatorEngineNotification>
    /**
     * Latest attributes from any notification, written on the scheduler; copied into each new
     * DxScriptEnvironment and compared against the environment's map in resetIndicatorOnScroll.
     */
    private var visualAttributes: Map<String, String>? = null

    /**
     * Shared by every IndicatorAlertTracker made in getAlertsObservable, so alert state survives
     * from one event and tracker to the next.
     */
    private val alertsOnCandle: MutableMap<Int, Boolean>
    /**
     * Representation read once from the SymbolModel and passed into every captureSnapshot call;
     * null when chartConfiguration is not a ChartConfiguration.
     */
    private val candleType: OhlcRepresentation?
    var resetEvent: IndicatorDataEventImpl? = null
    /**
     * Fixed at construction; when true, getCandles hands calculators the haCandles list instead of
     * the raw candles.
     */
    private val isHeikinAshiEnabled: Boolean

    /**
     * Public entry for notifications; bursts are throttled to one item per 100 ms window before
     * they reach the handling code.
     */
    public val notificationsSubject: PublishSubject<IndicatorEngineNotification> = PublishSubject.create()

    init {
        // Both values depend only on constructor properties and are computed before any
        // subscription can deliver candles that read them.
        this.candleType = getCandleType()
        this.isHeikinAshiEnabled = getHeikinAshiEnabled()

        // Must exist before the merge below subscribes to it and before the primary request is
        // pushed into it.
        this.candleSubscriptionSubject = PublishSubject.create()
        // throttleLatest passes the first item of a burst and then the latest one per 100 ms, and
        // observeOn moves handling onto the scheduler, so visualAttributes and indicator resets
        // are changed on the same thread as candle updates.
        notificationsObservable = notificationsSubject
            .throttleLatest(100, TimeUnit.MILLISECONDS)
            .observeOn(scheduler)
            .doOnNext { notification ->
                visualAttributes = notification.attributes
                // Only scroll or zoom notifications trigger a recompute; every other type only
                // records its attributes.
                if (notification.type == IndicatorEngineNotification.NotificationType.SCROLL_OR_ZOOM) {
                    resetIndicatorOnScroll(notification.subscriptionKey)
                }
            }
            .doOnError { ex -> log.info("Failed to process notification", ex) }

        // flatMap keeps every requested candle subscription running side by side, while switchMap
        // per state drops the old live stream and opens a new one each time fromTime moves, so
        // expandHistory reloads from the earlier start. fromTimeObservable has no initial value,
        // so nothing is loaded for a state until its first expandHistory. An error in one stream
        // is logged and replaced by an empty stream, so the merged subscription keeps running and
        // that state waits for a new fromTime. The primary request below uses Completable.never,
        // so its stream lasts until jobs is disposed.
        jobs = Observable.merge(
            indicatorCalculatorFactoryMapObservable.observeOn(scheduler).doOnNext { indicatorCalculatorFactoryMap = it },
            candleSubscriptionSubject
                .flatMap { candleSubscriptionRequest ->
                    val candleSubscriptionState = candleSubscriptionRequest.candleSubscriptionState

                    // Keep getting data when history fromTime changes
                    // And unsubscribe from live stream when 'takeUntil' see some event
                    candleSubscriptionState.fromTimeObservable
                        .switchMap { fromTime ->
                            candleLoader.getLiveStream(dxFeed, candleSubscriptionState.candleSymbol, fromTime)
                                .observeOn(scheduler)
                                .doOnNext { updates -> candleSubscriptionState.candleChanged(updates) }
                                .doOnError { ex -> log.info("Failed to update indicator", ex) }
                                .onErrorResumeNext(Observable.empty())
                        }
                        .takeUntil(candleSubscriptionRequest.takeUntil.toObservable<Any>())
                },
            notificationsObservable // The observable which executes notification logic
        ).subscribe()

        // We get data for primary symbol right away, since it has to be here
        candleSubscriptionSubject.onNext(CandleSubscriptionRequest(primaryCandleSubscriptionState, Completable.never()))

        // Only getAlertsObservable reads this map, and that cannot run before construction
        // finishes.
        alertsOnCandle = HashMap()
    }

    /**
     * The first call disposes all streams, cancels every calculator and clears its user caches,
     * captures final snapshots without a RECALCULATE event, and then checks completion on the
     * scheduler. The returned Completable completes only after every observer has unsubscribed,
     * because cancellation is what empties indicatorStateMap.
     */
    @PreDestroy
    public fun destroy(): Completable {
        // compareAndSet makes concurrent or repeated calls perform the shutdown once; later
        // callers only get the same Completable.
        if (destroyCalled.compareAndSet(false, true)) {
            jobs?.dispose()
            jobs = null
            indicatorStateMap.forEach { (_, state) ->
                state.indicatorCalculator.cancelComputation()
                state.indicatorCalculator.cleanupUserCaches()
            }
            // Save snapshot before destroying computation
            updateDataSnapshots(false)
            // Scheduled rather than run inline so the emptiness check sees the map on the same
            // thread where emitter cancellations remove entries.
            scheduler.scheduleDirect { tryCompleteDestroy() }
        }
        return destroyed
    }

    /**
     * Reached from destroy and from the last emitter's cancellation after destroy; a second
     * onComplete on a CompletableSubject that has already completed has no effect.
     */
    private fun tryCompleteDestroy() {
        if (indicatorStateMap.isEmpty()) {
            destroyed.onComplete()
        }
    }

    /**
     * Pushes the history start earlier by enough candles to cover the indicator's prefetch. For
     * example, with a prefetch of 20 and a symbol whose period is longer than the primary's, 21
     * candles are requested. A prefetch of 0 on a longer period still becomes 1. When no
     * IndicatorFromTimeCalculator is configured, or the adjusted prefetch is 0 or less,
     * chartFromTime is used unchanged.
     */
    private fun adjustFromTime(chartFromTime: Instant, candleSymbol: CandleSymbol, prefetch: Int): Instant {
        // If candleSymbol has a longer period than the primary one
        // then request one additional candle. So it is possible to avoid missing candles due to aggregation.
        val updatedPrefetch =
            if (candleSymbol.period.periodIntervalMillis > primaryCandleSymbol.period.periodIntervalMillis) {
                prefetch + 1
            } else {
                prefetch
            }
        return if (updatedPrefetch <= 0) {
            chartFromTime
        } else {
            indicatorFromTimeCalculator?.adjustFromTime(chartFromTime, candleSymbol, updatedPrefetch) ?: chartFromTime
        }
    }

    /**
     * Reads the chart type only once, at construction, so later chart type changes do not switch
     * between raw and Heikin-Ashi candles.
     */
    private fun getHeikinAshiEnabled(): Boolean {
        if (chartModel is ChartStateModel) {
            val type = chartModel.getProperty(CoreChartStateKeys.CHART_TYPE_KEY) as OhlcRepresentation?
            return type != null && (OhlcRepresentation.HEIKIN_ASHI == type)
        }
        return false
    }

    /**
     * Converts the subscription to its indicator key, so equal subscriptions share one indicator
     * state and calculator.
     */
    public fun observe(subscriptionKey: ChartlessIndicatorSubscription): Observable<IndicatorDataEvent> {
        val key = ParametrizedIndicatorKey.create(subscriptionKey)
        return observe(key)
    }

    /**
     * The subject is a PublishSubject, so callers see only errors raised after they subscribe.
     */
    public fun observeErrors(subscriptionKey: ChartlessIndicatorSubscription): Observable<Throwable> {
        val key = ParametrizedIndicatorKey.create(subscriptionKey)
        return indicatorErrorEmitterMap.getOrPut(key) { PublishSubject.create() }
    }

    /**
     * Nothing happens until subscription; the set-up then runs on the scheduler, and so does the
     * cancellation because of unsubscribeOn. The first subscriber for a key creates its state, and
     * every subscriber registers its emitter and adds references to the secondary streams. A reset
     * is attempted only when no snapshot exists yet.
     */
    public fun observe(parametrizedIndicatorKey: ParametrizedIndicatorKey): Observable<IndicatorDataEvent> {
        return Observable
            .create<IndicatorDataEvent> { observableEmitter ->
                if (destroyCalled.get()) {
                    log.warn(marker, "Destroyed engine recieved subscription request: {}", parametrizedIndicatorKey)
                    observableEmitter.onComplete()
                    return@create
                }

                // An exception thrown by createParametrizedIndicatorState, such as an unknown
                // indicator id, is raised inside the create block and reaches the subscriber as
                // onError.
                var indicatorState = indicatorStateMap[parametrizedIndicatorKey]
                if (indicatorState == null) {
                    indicatorState = createParametrizedIndicatorState(parametrizedIndicatorKey)
                    indicatorStateMap[parametrizedIndicatorKey] = indicatorState
                }
                // The emitter is registered before the reset below, so a snapshot produced by that
                // reset is pushed to this subscriber as well.
                indicatorState.observableEmitters.add(observableEmitter)
                // addReference reports whether this is the first reference to a state; only then
                // is a stream request pushed, with the state's getUnused as its takeUntil, so
                // streams start on first use.
                addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod.values)
                addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod.values)
                // Runs on the scheduler when a subscriber disposes. References held by this key
                // are released, and a state that becomes unused is evicted from its cache, so the
                // next indicator to ask for that symbol creates a fresh state and a fresh stream.
                // The calculator's user caches are cleared even when other subscribers remain.
                observableEmitter.setCancellable {
                    this.removeReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod, secondaryCandleSubscriptionStatePrimaryPeriodCache)
                    this.removeReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod, secondaryCandleSubscriptionStateSecondaryPeriodCache)
                    // Clear the calculator's user caches on every unsubscription
                    indicatorState.indicatorCalculator.cleanupUserCaches()

                    indicatorState.observableEmitters.remove(observableEmitter)
                    // When the last emitter leaves, the whole indicator state, including its
                    // calculator and output, is dropped; after destroy this may be the step that
                    // completes destroyed.
                    if (indicatorState.observableEmitters.isEmpty()) {
                        this.indicatorStateMap.remove(parametrizedIndicatorKey)
                        if (destroyCalled.get()) {
                            tryCompleteDestroy()
                        }
                    }
                }

                // Update state
                if (indicatorState.observableEmitters.size == 1 && !indicatorState.isInitialized) {
                    // Reset at once when every state already has a start time and enough candles
                    // before its first visible candle. Otherwise the fold runs, because ||
                    // short-circuits. For example, with an expectedPrefetch of 50 and a first
                    // visible index of 30, the first check fails and each history is expanded; the
                    // computation then starts later, when the reloaded candles reach InitialMode.
                    val reset = indicatorState.allCandleSubscriptionStates.all { state ->
                        state.fromTime != null && state.isPrefetchAvailable(indicatorState.expectedPrefetch)
                    } || indicatorState.allCandleSubscriptionStates.fold(true) { result, state ->
                        // Expand history of every candle subscription state if needed
                        val fromTime = adjustFromTime(chartFromTime, state.candleSymbol, indicatorState.expectedPrefetch)
                        // Runs before the && on the accumulated result, so every state's history
                        // is expanded even after an earlier state has already made the result
                        // false.
                        val expanded = state.expandHistory(fromTime)
                        // Calculate indicator if all histories has required history size
                        result && !expanded && state.canComputeIndicators && state.snapshotRecieved
                    }
                    // Sends a RESET through the state's mode machine; in InitialMode this computes
                    // and publishes a snapshot only if every state passes its own readiness check.
                    if (reset) {
                        indicatorState.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())
                    }
                }

                // Any existing snapshot, old or just computed, is sent to this subscriber so it
                // starts with full data without waiting for the next candle change.
                indicatorState.dataSnapshot?.run {
                    this@IndicatorEngine.resetEvent = IndicatorDataEventImpl(this)
                    observableEmitter.onNext(this@IndicatorEngine.resetEvent!!)
                }
            }
            .subscribeOn(scheduler)
            .unsubscribeOn(scheduler)
    }

    /**
     * Does nothing when no state exists for the key.
     */
    public fun cancelComputation(parametrizedIndicatorKey: ParametrizedIndicatorKey) {
        val state = indicatorStateMap[parametrizedIndicatorKey]
        state?.indicatorCalculator?.cancelComputation()
    }

    /**
     * A null enabledAlerts passes every alert description, while an empty collection passes none.
     * Each event gets a new IndicatorAlertTracker, and state is carried between them through the
     * shared alertsOnCandle map. The call subscribes through observe, so it keeps the indicator
     * alive like any other subscriber.
     */
    public fun getAlertsObservable(
        subscriptionParameters: ChartlessIndicatorSubscription,
        enabledAlerts: Collection<String>?
    ): Observable<Collection<Alert>> {
        val filter: Predicate<AlertDescription> = if (enabledAlerts != null) {
            Predicate { alertDescription: AlertDescription -> enabledAlerts.contains(alertDescription.id) }
        } else {
            Predicate { true }
        }
        return observe(subscriptionParameters)
            .map { event ->
                IndicatorAlertTracker(
                    primaryCandleSymbol,
                    ParametrizedIndicatorKey.create(subscriptionParameters),
                    subscriptionParameters.indicator,
                    filter,
                    alertsOnCandle
                ).handle(event)
            }
    }

    /**
     * All candle reads for calculators go through here, so one flag switches every series, primary
     * and secondary, between raw and Heikin-Ashi candles.
     */
    private fun getCandles(state: CandleSubscriptionState): List<Candle> {
        return if (isHeikinAshiEnabled) {
            state.haCandles
        } else {
            state.candles
        }
    }

    /**
     * Builds the environment from the current primary candles, data version and visual attributes,
     * creates the calculator, and then gives each secondary instrument it declares a state taken
     * from the shared cache or newly created. The states are not subscribed here; observe adds
     * references afterwards, and that starts any new stream.
     */
    private fun createParametrizedIndicatorState(parametrizedIndicatorKey: ParametrizedIndicatorKey): ParametrizedIndicatorState {
        val indicatorId = parametrizedIndicatorKey.indicatorId
        val indicatorCalculatorFactory = indicatorCalculatorFactoryMap[indicatorId]
            ?: throw IllegalArgumentException("Unknown indicator $indicatorId")
        val dxScriptEnvironment = DxScriptEnvironment(
            parametrizedIndicatorKey.subscriptionUUID,
            dataVersion = primaryDataVersion.get(),
            primaryCandleSymbol = primaryCandleSymbol,
            candles = primaryCandleSubscriptionState.candles,
            schedule = schedule,
            priceIncrements = priceIncrements,
            newVisualAttributes = this.visualAttributes?.toMutableMap() ?: mutableMapOf()
        )
        // The calculator is created before the secondary states, because the instruments it needs
        // are read from the calculator itself.
        val indicatorCalculator = indicatorCalculatorFactory.createCalculator(parametrizedIndicatorKey.inputValues, dxScriptEnvironment)

        // distinct makes an instrument listed more than once map to one state and one getter.
        val secondaryInstruments = indicatorCalculator.secondaryInstruments
            .asSequence()
            .map(SecondaryInstrumentKeyMapper(this))
            .distinct()
            .toList()
        // Instruments with exactly the primary period go to the first list, which is aligned
        // candle by candle against the primary series; every other period is read as its own list.
        val (secondaryInstrumentsDefaultPeriod, secondaryInstrumentsCustomPeriod) = secondaryInstruments
            .partition { secondaryInstrumentKey -> secondaryInstrumentKey.period == primaryCandleSymbol.period }

        val secondaryCandleSubscriptionStatesPrimaryPeriod: MutableMap<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod> = LinkedHashMap()
        // A cache hit reuses the state and stream already shared with other indicators; a miss
        // creates the state and registers it in the cache at once.
        secondaryInstrumentsDefaultPeriod.forEach { instrumentKey ->
            val secondaryCandleSubscriptionStatePrimaryPeriod = secondaryCandleSubscriptionStatePrimaryPeriodCache[instrumentKey] ?:
                // Create subscription state for first time
                createSecondaryCandleSymbol(instrumentKey.symbol, null).let { secondaryCandleSymbol ->
                    SecondaryCandleSubscriptionStatePrimaryPeriod(secondaryCandleSymbol).also { state ->
                        // Register to cache
                        secondaryCandleSubscriptionStatePrimaryPeriodCache[instrumentKey] = state
                    }
                }
            // Register to state
            dxScriptEnvironment.secondaryCandlesGetters[instrumentKey] = SecondaryCandleSubscriptionStatesPrimaryPeriodGetter(secondaryCandleSubscriptionStatePrimaryPeriod)
            // Kept per indicator as well, so unsubscribing removes references only from the states
            // this indicator actually uses.
            secondaryCandleSubscriptionStatesPrimaryPeriod[instrumentKey] = secondaryCandleSubscriptionStatePrimaryPeriod
        }

        val secondaryCandleSubscriptionStatesSecondaryPeriod: MutableMap<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod> = LinkedHashMap()
        // Same flow as above for custom-period instruments, with the requested period passed on to
        // the candle symbol.
        secondaryInstrumentsCustomPeriod.forEach { instrumentKey ->
            val secondaryCandleSubscriptionStateSecondaryPeriod = secondaryCandleSubscriptionStateSecondaryPeriodCache[instrumentKey] ?:
                // Create subscription state for first time
                createSecondaryCandleSymbol(instrumentKey.symbol, instrumentKey.period).let { secondaryCandleSymbol ->
                    SecondaryCandleSubscriptionStateSecondaryPeriod(secondaryCandleSymbol).also { state ->
                        // Register to cache
                        secondaryCandleSubscriptionStateSecondaryPeriodCache[instrumentKey] = state
                    }
                }
            // Register to state
            dxScriptEnvironment.secondaryCandlesGetters[instrumentKey] = SecondaryCandleSubscriptionStatesSecondaryPeriodGetter(secondaryCandleSubscriptionStateSecondaryPeriod)
            secondaryCandleSubscriptionStatesSecondaryPeriod[instrumentKey] = secondaryCandleSubscriptionStateSecondaryPeriod
        }

        val descriptor = indicatorCalculatorFactory.getDescriptor()

        // The state is returned without any candle data computed; the first computation happens on
        // a later RESET or candle change.
        return ParametrizedIndicatorState(
            key = parametrizedIndicatorKey,
            descriptor = descriptor,
            indicatorCalculator = indicatorCalculator,
            primaryCandleSubscriptionState = primaryCandleSubscriptionState,
            secondaryCandleSubscriptionStatesPrimaryPeriod = secondaryCandleSubscriptionStatesPrimaryPeriod,
            secondaryCandleSubscriptionStatesSecondaryPeriod = secondaryCandleSubscriptionStatesSecondaryPeriod,
            dxScriptEnvironment = dxScriptEnvironment
        )
    }

    /**
     * A null period means the primary period. Day, week, month and year periods use
     * CandleSession.ANY; shorter ones copy the primary session. For example, a 5-minute primary
     * with a 1-day secondary gives a daily symbol with session ANY. Without an instrument service,
     * or when the lookup throws, the symbol is built from the primary symbol with only the base
     * symbol, period and session replaced.
     */
    private fun createSecondaryCandleSymbol(
        secondarySymbol: String,
        period: CandlePeriod?
    ): CandleSymbol {
        val symbolPeriod = period ?: primaryCandleSymbol.period
        val session: CandleSession = when (symbolPeriod.type) {
            CandleType.DAY -> CandleSession.ANY
            CandleType.WEEK -> CandleSession.ANY
            CandleType.MONTH -> CandleSession.ANY
            CandleType.YEAR -> CandleSession.ANY
            else -> primaryCandleSymbol.session
        }

        try {
            chartInstrumentService?.let {
                // blockingGet waits for the lookup on the calling thread, which is the scheduler
                // when this runs from observe; an empty Optional throws and goes to the fallback
                // below.
                val instrument: ChartInstrument = it.getInstrument(secondarySymbol).blockingGet().get()
                val isForex = (instrument.type == ChartInstrumentType.FOREX)
                // Prefer the primary price type if the instrument supports it
                val price: CandlePrice = (instrument.priceTypes.firstOrNull { priceType -> priceType == primaryCandleSymbol.price }
                    ?: instrument.priceTypes.stream().findAny().get())

                // Forex symbols are built without a session attribute
                return if (isForex) {
                    // Forex symbols are created without a session attribute, whatever the period.
                    CandleSymbol.valueOf(secondarySymbol, symbolPeriod, price)
                } else {
                    CandleSymbol.valueOf(secondarySymbol, symbolPeriod, price, session)
                }
            }
        } catch (ex: Exception) {
            log.error("Failed to get second instrument for '$secondarySymbol', using default settings")
        }

        return CandleSymbolBuilder(primaryCandleSymbol).baseSymbol(secondarySymbol).period(symbolPeriod).session(session).build()
    }

    /**
     * Returns null unless chartConfiguration is a ChartConfiguration; the result is stored once in
     * candleType.
     */
    private fun getCandleType(): OhlcRepresentation? {
        var candleType: OhlcRepresentation? = null
        if (chartConfiguration is ChartConfiguration) {
            val symbolModel = chartConfiguration.findIndicatorModel<IndicatorModel>(SymbolModel::class.java) as SymbolModel
            candleType = symbolModel.getSettings().getRepresentation()
        }
        return candleType
    }

    /**
     * Exact period equality decides whether a state is aligned with the primary series or handled
     * as a custom period.
     */
    private fun hasDefaultPeriod(candleSymbol: CandleSymbol) = candleSymbol.period == primaryCandleSymbol.period

    /**
     * Recomputes only calculators in SCROLL_RECALCULATE mode, only once the primary state can
     * compute, and only when their environment attributes differ from the latest ones received.
     * The new attributes are merged into the environment before the reset, so the calculator reads
     * them during the recompute, and the RESET then runs the mode machine, which captures and
     * publishes a new snapshot.
     */
    private fun resetIndicatorOnScroll(subscriptionKey: ChartlessIndicatorSubscription) {
        if (primaryCandleSubscriptionState.canComputeIndicators) {
            val key = ParametrizedIndicatorKey.create(subscriptionKey)
            val indicatorState = indicatorStateMap[key]
            val updateMode = indicatorState?.indicatorCalculator?.updateMode

            // Recalculate scroll-dependent indicators when visual attributes have changed
            if (updateMode === IndicatorUpdateMode.SCROLL_RECALCULATE &&
                indicatorState!!.dxScriptEnvironment.visualAttributes != visualAttributes
            ) {
                log.trace("Doing reset {}", key.indicatorId)
                if (visualAttributes != null) {
                    indicatorState.dxScriptEnvironment.visualAttributes.putAll(visualAttributes!!)
                }
                indicatorState.reset(primaryCandleSubscriptionState)
                indicatorState.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())
            }
        }
    }

    /**
     * Calculate data snapshots and update them in visualizable indicator models
     */
    private fun updateDataSnapshots(doRecalculate: Boolean) {
        // Works only for a ChartConfiguration once the primary visible info exists. Every
        // non-volume study model is refreshed, and a failure in one model is logged without
        // stopping the others. Called with false from destroy and with true after the history is
        // trimmed.
        if (chartConfiguration is ChartConfiguration && primaryCandleSubscriptionState.visibleCandlesInfo != null) {
            chartConfiguration.subgraphModels
                .forEach { subgraphModel ->
                    subgraphModel.indicatorModels
                        .forEach { indicatorModel: IndicatorModel ->
                            if (indicatorModel !is VolumeModel &&
                                indicatorModel is StudyModel
                            ) {
                                try {
                                    updateIndicatorDataSnapshot(indicatorModel, doRecalculate)
                                } catch (ex: Exception) {
                                    log.warn(marker, "Error taking indicator snapshot ${ex.message}")
                                }
                            }
                        }
                }
        }
    }

    /**
     * Forces a RESET through the indicator's state, then captures a snapshot straight into the
     * state without emitting it to observers; the model is told to RECALCULATE when asked, and
     * always to REPAINT.
     */
    private fun updateIndicatorDataSnapshot(indicatorModel: StudyModel, doRecalculate: Boolean) {
        val indicatorSubscription: ChartlessIndicatorSubscription = indicatorModel.indicatorSubscription
        val key = ParametrizedIndicatorKey.create(indicatorSubscription)
        val state = indicatorStateMap[key]

        if (state != null) {
            state.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())
        }

        val visibleCandlesInfo = primaryCandleSubscriptionState.visibleCandlesInfo
        checkNotNull(visibleCandlesInfo)
        val dataSnapshot = state!!.output.captureSnapshot(
            primaryCandleSymbol,
            chartFromTime,
            visibleCandlesInfo,
            candleType,
            key.subscriptionUUID
        )

        state._dataSnapshot = dataSnapshot
        if (doRecalculate) {
            indicatorModel.fireModelChanged(IndicatorEvent.RECALCULATE)
        }
        indicatorModel.fireModelChanged(IndicatorEvent.REPAINT)
    }

    /**
     * A state whose first reference is added gets a stream request that ends when its use
     * controller signals it is unused, so each shared stream is opened once, however many
     * indicators use it.
     */
    private fun <T> addReferences(parametrizedIndicatorKey: ParametrizedIndicatorKey, subscriptionStates: Collection<T>) where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        subscriptionStates.forEach { subscriptionState ->
            val isFirst = subscriptionState.addReference(parametrizedIndicatorKey)
            if (isFirst) {
                candleSubscriptionSubject.onNext(CandleSubscriptionRequest(subscriptionState, subscriptionState.getUnused()))
            }
        }
    }

    /**
     * Only states that report they have become unused are evicted from the cache; states still
     * referenced by other indicators stay shared.
     */
    private fun <T> removeReferences(
        parametrizedIndicatorKey: ParametrizedIndicatorKey,
        usedMap: Map<CandleListKey, T>,
        cache: MutableMap<CandleListKey, T>
    ) where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        usedMap.forEach { (instrumentKey, subscriptionState) ->
            val unused = subscriptionState.removeReference(parametrizedIndicatorKey)
            if (unused) {
                cache.remove(instrumentKey)
            }
        }
    }

    /**
     * Holds the candle list and Heikin-Ashi list for one symbol, together with the requested
     * history start. The live stream pushes updates into candleChanged, which merges them, trims
     * the history, updates the visible index and fans each step out to the indicator states. Being
     * an inner class, it reaches the engine's maps, logger and chart start time directly.
     */
    private abstract inner class CandleSubscriptionState(val candleSymbol: CandleSymbol) {
        /**
         * Has no initial value, so no stream opens for this state until the first expandHistory.
         */
        private val fromTimeSubject = BehaviorSubject.create<Instant>()
        private var _candles: List<Candle>? = null
        private var _haCandles: List<Candle>? = null
        private var _snapshotRecieved = false
        private var lastUpdateFromTime: Instant? = null
        val candleListKey = CandleListKey.fromCandleSymbol(candleSymbol)
        val candles: List<Candle>
            get() = _candles ?: emptyList()
        val haCandles: List<Candle>
            get() = _haCandles ?: emptyList()
        val snapshotRecieved
            get() = _snapshotRecieved
        /**
         * distinctUntilChanged means pushing the same instant again does not restart the stream.
         */
        val fromTimeObservable = fromTimeSubject.distinctUntilChanged()
        /**
         * Null until the first expandHistory, which isPrefetchAvailable callers check before
         * trusting the index.
         */
        val fromTime: Instant?
            get() = if (fromTimeSubject.hasValue()) fromTimeSubject.value else null

        override fun toString(): String {
            return "${this::class.java.simpleName}(candleSymbol=$candleSymbol, fromTime=$fromTime)"
        }

        /**
         * The start only ever moves earlier. With a current start of 10:00, a request for 09:30
         * emits the new time, restarting the stream, clears snapshotRecieved until candles arrive
         * and returns true; a request for 10:15 changes nothing and returns false.
         */
        fun expandHistory(fromTime: Instant): Boolean {
            val oldFromTime = this.fromTime
            return if (oldFromTime == null || fromTime.isBefore(oldFromTime)) {
                this._snapshotRecieved = false
                // When fromTime is changed, subscription is recreated.
                fromTimeSubject.onNext(fromTime)
                true
            } else {
                false
            }
        }

        /** @param updates candle updates received from the live stream. */
        fun candleChanged(updates: List<Candle>) {
            // At trace level the full update list is logged, otherwise only its size.
            val msg = "candleChanged: {}"
            if (log.isTraceEnabled) {
                log.trace(marker, msg, updates)
            } else {
                log.debug(marker, msg, updates.size)
            }
            // Trimming happens on the stored lists before merging, so the updater works on lists
            // of bounded size.
            resizeCandleHistory()

            // update() yields one CandleListUpdate per merge step and null when nothing is left;
            // the loop below stores and dispatches each step.
            val updater = CandleListUpdater(_candles, updates, _haCandles)
            var updateResult: CandleListUpdate? = updater.update()

            // If there is no snapshot yet but an unchanged candle list of the same size is received
            // after the history start was moved back, force a rebuild with a head update
            if (updateResult == null && !_snapshotRecieved && updates.isNotEmpty() && _candles != null && _candles!!.size == updates.size && lastUpdateFromTime != null && lastUpdateFromTime!!.isAfter(this.fromTime)) {
                log.debug("Received an update with the same candles list. Forcing snapshot rebuild. (Size: {}, old fromTime {{}}, new fromTime {})", candles.size, lastUpdateFromTime, this.fromTime)
                // Example: the start moved from 10:00 back to 09:00, but the reloaded list has the
                // same 500 candles and the updater reports no change. A head update is forced so
                // that snapshotRecieved becomes true and waiting indicators can start.
                updateResult = CandleListUpdate.headUpdate()
            }

            // Each step stores the lists, marks the snapshot as received and runs this state's own
            // callback before any indicator state sees the change. Indicators are notified only
            // when this state can compute, and all indicator states are notified, not only those
            // that use this symbol.
            while (updateResult != null) {
                val candles = updater.list
                val haCandles = updater.haList
                this._candles = candles
                this._haCandles = haCandles
                this._snapshotRecieved = true
                log.debug(marker, "Candle list updateResult: updateResult={}, currentUpdateHead={}", updateResult, updater.currentUpdateHead)
                // Runs before the indicator states so they read an up-to-date first visible index
                // and, for the primary state, current visible info.
                candleChanged(candles, updateResult) // callback

                if (canComputeIndicators) {
                    indicatorStateMap.values.forEach { parametrizedIndicatorState ->
                        parametrizedIndicatorState.candleChanged(this, updateResult)
                    }
                }

                updateResult = updater.update()
            }
            // Recorded after processing, so the next call can tell that the start moved back
            // without bringing new candles.
            lastUpdateFromTime = this.fromTime
        }

        /**
         * Once the history exceeds 16020 candles it is cut to the newest 8010, and every study
         * snapshot is rebuilt with RECALCULATE because all candle indices have shifted.
         */
        private fun resizeCandleHistory() {
            if (_candles == null) {
                return
            }

            if (_candles!!.size > 16020) {
                reduceCandles()
                log.info("Candle History resized to: {}", _candles!!.size)
                updateDataSnapshots(true)
            }
        }

        /**
         * For example, with 16021 candles, indices 8011 to 16020 are kept. The Heikin-Ashi list is
         * cut to the same count from its own end.
         */
        private fun reduceCandles() {
            val newCandleAmount = 8010
            val currentCandleAmount = _candles!!.size
            val currentHACandleAmount = _haCandles!!.size

            this._candles = _candles!!.subList(currentCandleAmount - newCandleAmount, currentCandleAmount)
            this._haCandles = _haCandles!!.subList(currentHACandleAmount - newCandleAmount, currentHACandleAmount)
        }

        /**
         * True as soon as any list has been stored, even an empty one; the primary state also
         * needs visible info.
         */
        open val canComputeIndicators: Boolean
            get() = _candles != null

        /**
         * Index of first visible candle in ascending order.
         * It is -1 while not calculated or when no candle starts at or after the chart from time.
         * */
        protected var _firstVisibleCandleIndex = -1
        /**
         * An index of -1 (not calculated or not found) is reported as 0, so an unknown start
         * counts as the head of the list: isPrefetchAvailable(0) is then true and
         * isPrefetchAvailable(5) is false.
         */
        val firstVisibleCandleIndex: Int
            get() {
                return if (_firstVisibleCandleIndex != -1) {
                    _firstVisibleCandleIndex
                } else {
                    return 0
                }
            }

        /**
         * @return true if [_firstVisibleCandleIndex]  was calculated at least once.
         */
        private val isFirstVisibleCandleIndexIsCalculated: Boolean
            get() = _firstVisibleCandleIndex != -1

        /**
         * Subclasses call this first and then read firstVisibleCandleIndex, which is kept current
         * here.
         */
        open fun candleChanged(candles: List<Candle>, updateResult: CandleListUpdate) {
            if (needRecalculateChartStartIndex(updateResult.updateType)) {
                updateFirstVisibleCandleIndex(candles)
            }
        }

        /**
         * For example, with candles at 09:00, 09:05 and 09:10 and a chart start of 09:03, the
         * index becomes 1; with a start of 09:20 it is -1 and is reported as 0. The raw value,
         * including -1, is passed to every calculator for this symbol.
         */
        open fun updateFirstVisibleCandleIndex(candles: List<Candle>) {
            _firstVisibleCandleIndex = findFirstVisibleCandleIndex(candles, chartFromTime)
            log.debug(marker, "First visible candle index is changed: {}, searched from time {}", _firstVisibleCandleIndex, chartFromTime)

            indicatorStateMap.forEach { (_, state) ->
                state.indicatorCalculator.setFirstVisibleCandleIndex(
                    candleSymbol,
                    _firstVisibleCandleIndex
                )
            }
        }

        /**
         * Growing backward prepends candles and shifts every index, and a reset replaces the list,
         * so both recompute the index. Forward growth and head updates only add or change candles
         * at the end, so they compute it only if it has never been found.
         */
        private fun needRecalculateChartStartIndex(updateType: CandleListUpdateType): Boolean {
            return when (updateType) {
                CandleListUpdateType.GROW_BACKWARD -> {
                    true
                }
                CandleListUpdateType.RESET -> {
                    true
                }
                CandleListUpdateType.GROW_FORWARD, CandleListUpdateType.HEAD_UPDATE -> {
                    // start is calculated only once here
                    !isFirstVisibleCandleIndexIsCalculated
                }
            }
        }

        /**
         * Searches for first visible candle.
         * @return the index of found element, or -1 if the element is not found.
         */
        private fun findFirstVisibleCandleIndex(candles: List<Candle>, chartFromTime: Instant): Int {
            // Linear scan for the first candle whose time is at or after the chart start, in epoch
            // milliseconds.
            val time: Long = chartFromTime.toEpochMilli()

            val index = candles.indexOfFirst { it.time >= time }
            return index
        }

        /**
         * For example, a first visible index of 120 with a prefetch of 100 is true, and an index
         * of 80 is false, meaning the history must be extended.
         */
        fun isPrefetchAvailable(prefetch: Int): Boolean {
            return firstVisibleCandleIndex - prefetch >= 0
        }

        /**
         * Clamped at zero: an index of 80 with a prefetch of 100 starts at 0.
         */
        fun getIndicatorCandleStartIndex(prefetch: Int): Int {
            return max(firstVisibleCandleIndex - prefetch, 0)
        }
    }

    /**
     * [CandleSubscriptionState] for candle series with the reference period as a reference.
     * Includes the primary symbol, as well as all series from secondary symbols with the same period.
     * @see PrimaryCandleSubscriptionState
     * @see SecondaryCandleSubscriptionStatePrimaryPeriod
     */
    private open inner class PrimaryAggregationCandleSubscriptionState(candleSymbol: CandleSymbol) :
        CandleSubscriptionState(candleSymbol) {

        /**
         * For example, 300 candles with a first visible index of 120 give 180; an unknown index
         * gives the whole list.
         */
        val visibleCandleCount: Int
            get() = (candles.size - firstVisibleCandleIndex)
    }

    /**
     * [CandleSubscriptionState] for primary subscription with default period.
     * @see SecondaryCandleSubscriptionStatePrimaryPeriod
     */
    private inner class PrimaryCandleSubscriptionState(candleSymbol: CandleSymbol) :
        PrimaryAggregationCandleSubscriptionState(candleSymbol) {
        /** Info about visible candles. */
        var _visibleCandlesInfo: CandleListInfo? = null
        /**
         * Null until the first candle change on the primary state, which keeps
         * canComputeIndicators false until then.
         */
        val visibleCandlesInfo: CandleListInfo?
            get() = _visibleCandlesInfo
        /**
         * Indicators also wait for visible info, because every snapshot capture requires it.
         */
        override val canComputeIndicators: Boolean
            get() = super.canComputeIndicators && visibleCandlesInfo != null

        /**
         * The superclass runs first so the first visible index is current before the visible
         * sub-list is taken.
         */
        override fun candleChanged(candles: List<Candle>, updateResult: CandleListUpdate) {
            super.candleChanged(candles, updateResult)

            val updateType = updateResult.updateType
            // Recalculate visible candle info on grow or reset,
            // and on head update only if it doesn't exist yet.
            if (needToRecalculateVisibleCandlesInfo(updateType)) {
                val visibleCandles = candles.subList(firstVisibleCandleIndex, candles.size)
                // The visible candles are copied into a new ArrayList, so later changes to the
                // stored list do not reach the info.
                this._visibleCandlesInfo = CandleListInfo.fromCandles(ArrayList<Candle>(visibleCandles))
                log.debug(marker, "Visible candle info is updated")
            }
        }

        /**
         * A head update rebuilds the info only when none exists yet; all other update types always
         * rebuild it.
         */
        private fun needToRecalculateVisibleCandlesInfo(updateType: CandleListUpdateType): Boolean {
            return when (updateType) {
                CandleListUpdateType.GROW_FORWARD, CandleListUpdateType.GROW_BACKWARD, CandleListUpdateType.RESET -> true
                CandleListUpdateType.HEAD_UPDATE -> _visibleCandlesInfo == null
            }
        }
    }

    /**
     * [CandleSubscriptionState] for subscription, which time period is equal to the period of the main instrument.
     */
    private inner class SecondaryCandleSubscriptionStatePrimaryPeriod(candleSymbol: CandleSymbol, private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()) :
        PrimaryAggregationCandleSubscriptionState(candleSymbol), SubscriptionStateInUse {

        /**
         * Reference counting is delegated to the use controller, and each state gets its own
         * controller by default, so references are counted per state.
         */
        override fun getUnused(): Completable = useController.getUnused()

        override fun addReference(indicatorKey: ParametrizedIndicatorKey): Boolean = useController.addReference(indicatorKey)

        override fun removeReference(indicatorKey: ParametrizedIndicatorKey): Boolean = useController.removeReference(indicatorKey)
    }

    /**
     * [CandleSubscriptionState] for subscriptions with period different from the period of the main instrument.
     */
    private inner class SecondaryCandleSubscriptionStateSecondaryPeriod(candleSymbol: CandleSymbol, private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()) :
        CandleSubscriptionState(candleSymbol), SubscriptionStateInUse {

        /**
         * Same delegation as in the primary-period variant.
         */
        override fun getUnused(): Completable = useController.getUnused()

        override fun addReference(indicatorKey: ParametrizedIndicatorKey): Boolean = useController.addReference(indicatorKey)

        override fun removeReference(indicatorKey: ParametrizedIndicatorKey): Boolean = useController.removeReference(indicatorKey)
    }

    /**
     * takeUntil ends this state's live stream; the primary request uses Completable.never.
     */
    private class CandleSubscriptionRequest(val candleSubscriptionState: CandleSubscriptionState, val takeUntil: Completable)

    /**
     * Per indicator key, it ties a calculator to its candle input, output buffer and current mode.
     * Every candle change goes through the mode, which reports whether output changed; if so, a
     * snapshot is captured and pushed to all emitters.
     */
    private inner class ParametrizedIndicatorState(
        val key: ParametrizedIndicatorKey,
        descriptor: IndicatorDescription,
        val indicatorCalculator: IndicatorCalculator,
        private val primaryCandleSubscriptionState: PrimaryCandleSubscriptionState,
        val secondaryCandleSubscriptionStatesPrimaryPeriod: Map<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod>,
        val secondaryCandleSubscriptionStatesSecondaryPeriod: Map<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod>,
        val dxScriptEnvironment: DxScriptEnvironment
    ) {
        /**
         * Primary first, then the secondary states; used by the readiness check in InitialMode and
         * by the visible count in growForward.
         */
        val allCandleSubscriptionStates: Collection<CandleSubscriptionState> =
            listOf(primaryCandleSubscriptionState) +
                    secondaryCandleSubscriptionStatesPrimaryPeriod.values +
                    secondaryCandleSubscriptionStatesSecondaryPeriod.values
        /**
         * A negative additional history count is treated as 0.
         */
        val expectedPrefetch = max(indicatorCalculator.additionalHistoryCandleCount, 0)

        /**
         * Also written directly by updateIndicatorDataSnapshot, which bypasses the emitters.
         */
        var _dataSnapshot: IndicatorDataSnapshot? = null
        val dataSnapshot: IndicatorDataSnapshot?
            get() {
                return this._dataSnapshot
            }

        val observableEmitters: MutableCollection<ObservableEmitter<IndicatorDataEvent>> = ArrayList()
        /**
         * Sized by the calculator's expansionSize; resized on every computation to the prefetch
         * plus the visible count.
         */
        val output = IndicatorCalculatorOutputImpl(descriptor, indicatorCalculator.expansionSize)
        /**
         * Every state starts in InitialMode and computes nothing until all its candle states are
         * ready.
         */
        private var currentMode: Mode = InitialMode()
        /**
         * Declared after expectedPrefetch because its initializers read it; Kotlin runs property
         * initializers in order, so declaring it earlier would read 0.
         */
        private val candleInput = IndicatorCalculatorCandleInputImpl()

        /**
         * A state counts as initialized once any snapshot exists, including one written by
         * updateIndicatorDataSnapshot.
         */
        val isInitialized
            get() = dataSnapshot != null

        /**
         * The next mode is stored before the snapshot is captured, so a failure during capture
         * still keeps the new mode. Any Throwable, including the IllegalStateException from
         * missing visible info, goes to the key's error subject instead of the caller.
         */
        fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate) {
            try {
                val (updated, nextMode) = currentMode.candleChanged(candleSubscriptionState, updateResult)
                currentMode = nextMode
                if (updated) {
                    val visibleCandlesInfo = checkNotNull(primaryCandleSubscriptionState.visibleCandlesInfo)
                    val dataSnapshot = output.captureSnapshot(
                        primaryCandleSymbol,
                        chartFromTime,
                        visibleCandlesInfo,
                        candleType,
                        key.subscriptionUUID
                    )
                    this._dataSnapshot = dataSnapshot
                    this@IndicatorEngine.resetEvent = IndicatorDataEventImpl(dataSnapshot)
                    observableEmitters.forEach {
                        it.onNext(this@IndicatorEngine.resetEvent!!)
                    }
                }
            } catch (ex: Throwable) {
                indicatorErrorEmitterMap[key]?.onNext(ex)
            }
        }

        /**
         * A null new-candle count marks a full recompute in doUpdate.
         */
        fun reset(candleSubscriptionState: CandleSubscriptionState): Int {
            return doUpdate(candleSubscriptionState, null)
        }

        /**
         * Incremental updates require an existing snapshot; a call before one exists throws, and
         * candleChanged routes that error to the error subject.
         */
        private fun update(candleSubscriptionState: CandleSubscriptionState, newCandleCount: Int?): Int {
            if (!isInitialized) {
                throw IllegalStateException("Not initialized")
            }
            return doUpdate(candleSubscriptionState, newCandleCount)
        }

        /**
         * Example: the primary has 300 candles, a first visible index of 120 and an
         * expectedPrefetch of 100, giving a prefetch of 100 and 180 visible, so a reset computes
         * 280 candles. With an expectedPrefetch of 150, the prefetch is capped at 120 and 300 are
         * computed. Incremental calls pass their own count instead, such as 0 for head updates.
         * Returns the primary visible count.
         */
        private fun doUpdate(candleSubscriptionState: CandleSubscriptionState, newCandleCount: Int?): Int {
            val isReset = newCandleCount == null
            if (isReset) {
                // Only a full reset re-finds the first visible index of the given state, searching
                // the primary candles.
                candleSubscriptionState.updateFirstVisibleCandleIndex(primaryCandleSubscriptionState.candles)
            }

            // Visible candle count for main instrument
            val visibleCandleCount = primaryCandleSubscriptionState.visibleCandleCount
            // Actual prefetch size for main instrument

            val prefetchSize = min(expectedPrefetch, primaryCandleSubscriptionState.firstVisibleCandleIndex)

            // Secondary aligned lists are marked dirty before anything reads candles in this
            // update.
            candleInput.candlesChanged(candleSubscriptionState.candleListKey)

            if (newCandleCount == null) {
                log.debug(marker, "Reset indicator[{}]: prefetchSize={}, visibleCandleCount={}", key, prefetchSize, visibleCandleCount)
            } else {
                log.debug(marker, "Update indicator[{}]: prefetchSize={}, visibleCandleCount={}, newCandleCount={}", key, prefetchSize, visibleCandleCount, newCandleCount)
            }

            // The environment gets the default-period primary candles starting at the prefetch
            // offset before the calculator runs.
            dxScriptEnvironment.candles = candleInput.getDefaultPeriodCandles(candleInput.primaryCandleListKey)

            // The calculator, output and user caches are cleared before the output is resized and
            // computed, so a reset never mixes old values with new ones.
            if (isReset) {
                indicatorCalculator.reset(candleInput)
                output.reset()
                indicatorCalculator.cleanupUserCaches()
            }
            output.resize(prefetchSize, visibleCandleCount)
            // A full reset computes every prefetch and visible candle.
            indicatorCalculator.compute(candleInput, newCandleCount ?: (prefetchSize + visibleCandleCount), output)
            return visibleCandleCount
        }

        abstract inner class Mode {
            abstract fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode>
        }

        /**
         * Waits until every candle state has candles and either enough history before its first
         * visible candle or a finished reload (snapshotRecieved, which covers a server with no
         * older data). It then does a full reset and moves to NormalMode with the visible count
         * computed.
         */
        inner class InitialMode : Mode() {
            override fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                val canReset = allCandleSubscriptionStates.all { state ->
                    state.canComputeIndicators &&
                            (state.isPrefetchAvailable(expectedPrefetch) || state.snapshotRecieved)
                }
                return if (canReset) {
                    val visibleCandleCount = reset(candleSubscriptionState)
                    true to NormalMode(visibleCandleCount)
                } else {
                    false to this
                }
            }
        }

        /**
         * Every handled change bumps the data version. A RESET is handed to a fresh InitialMode,
         * which returns itself when not ready, so the indicator falls back to waiting.
         */
        abstract inner class BaseMode : Mode() {
            override fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                primaryDataVersion.incrementAndGet()
                return when (updateResult.updateType) {
                    CandleListUpdateType.RESET -> InitialMode().candleChanged(candleSubscriptionState, updateResult)
                    CandleListUpdateType.HEAD_UPDATE -> headUpdate(candleSubscriptionState, updateResult) to this
                    CandleListUpdateType.GROW_BACKWARD -> growBackward(candleSubscriptionState, updateResult)
                    CandleListUpdateType.GROW_FORWARD -> growForward(candleSubscriptionState, updateResult)
                }
            }

            abstract fun headUpdate(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Boolean

            abstract fun growForward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode>

            abstract fun growBackward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode>
        }

        /** Main update mode, where existing indicator values are incrementally updated. */
        inner class NormalMode(private val visibleCandleCount: Int) : BaseMode() {
            /**
             * Head updates add no candles, so 0 new candles are computed, and the change is always
             * reported.
             */
            override fun headUpdate(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Boolean {
                update(candleSubscriptionState, 0)
                return true
            }

            /**
             * Any growth switches to GrowMode, which starts from the current visible count and
             * handles this same event.
             */
            override fun growForward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                return GrowMode(visibleCandleCount).candleChanged(candleSubscriptionState, updateResult)
            }

            override fun growBackward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                return GrowMode(visibleCandleCount).candleChanged(candleSubscriptionState, updateResult)
            }
        }

        /**
         * Tracks how many visible candles have been computed, so forward growth computes only the
         * difference.
         */
        inner class GrowMode(initialVisibleCandleCount: Int) : BaseMode() {
            private var currentVisibleCandleCount = initialVisibleCandleCount

            /**
             * Growth behind the primary or on a custom period is ignored here; a default-period
             * secondary growing backward gets a full recompute and keeps the mode.
             */
            override fun growBackward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                return if (!hasDefaultPeriod(candleSubscriptionState.candleSymbol) || candleSubscriptionState is PrimaryCandleSubscriptionState) {
                    false to this
                } else {
                    update(candleSubscriptionState, null)
                    true to this
                }
            }

            /**
             * Custom-period states are ignored. Example: 180 visible candles computed and a
             * primary that now shows 182 give 2 new candles to compute. When the result matches
             * the primary's visible count, the mode returns to NormalMode; otherwise it stays in
             * GrowMode with the new count.
             */
            override fun growForward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                return if (!hasDefaultPeriod(candleSubscriptionState.candleSymbol)) {
                    false to this
                } else {
                    // New available candle for visualization (minimum of all states).
                    val availableVisibleCandleCount = allCandleSubscriptionStates
                        .map { state ->
                            if (state is PrimaryCandleSubscriptionState) {
                                state.visibleCandleCount
                            } else {
                                // Only the primary state limits the visible candle count
                                Int.MAX_VALUE
                            }
                        }
                        .min()!!
                    if (availableVisibleCandleCount > currentVisibleCandleCount) {
                        val newCandleCount = availableVisibleCandleCount - currentVisibleCandleCount
                        val visibleCandleCount = update(candleSubscriptionState, newCandleCount)

                        val primaryVisibleCandleCount = primaryCandleSubscriptionState.visibleCandleCount
                        if (visibleCandleCount == primaryVisibleCandleCount) {
                            true to NormalMode(visibleCandleCount)
                        } else {
                            currentVisibleCandleCount = visibleCandleCount
                            true to this
                        }
                    } else {
                        // No new visible candles: a secondary state still gets a full recompute so
                        // its aligned values appear, while the primary needs nothing.
                        if (candleSubscriptionState !is PrimaryCandleSubscriptionState) {
                            update(candleSubscriptionState, null)
                        }
                        false to this
                    }
                }
            }

            /**
             * For primary-period states, output is recomputed only when their visible count does
             * not exceed what has been computed, so candles not yet computed are left to
             * growForward; custom-period states are always recomputed.
             */
            override fun headUpdate(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Boolean {
                return if (candleSubscriptionState is PrimaryAggregationCandleSubscriptionState) {
                    if (candleSubscriptionState.visibleCandleCount <= currentVisibleCandleCount) {
                        update(candleSubscriptionState, 0)
                        true
                    } else {
                        false
                    }
                } else {
                    update(candleSubscriptionState, 0)
                    true
                }
            }
        }

        /**
         * The candle view handed to the calculator. Default-period series are read from the
         * prefetch offset of the primary list, primary-period secondaries are time-aligned to the
         * primary candles, and custom-period series are returned whole.
         */
        inner class IndicatorCalculatorCandleInputImpl : IndicatorCalculatorCandleInput {
            override val primaryCandleListKey = primaryCandleSubscriptionState.candleListKey
            /**
             * Primary-period secondaries plus the primary key.
             */
            val defaultPeriodCandleListKeys = secondaryCandleSubscriptionStatesPrimaryPeriod.keys + primaryCandleListKey
            val customPeriodCandleListKeys: Set<CandleListKey>
                get() = secondaryCandleSubscriptionStatesSecondaryPeriod.keys

            /**
             *  Used by [primaryCandleChanged] to decide whether secondary inputs must be recomputed.
             **/
            private var lastVisibleCandleCount = getVisibleCandleCount()
            /**
             * Starts from the primary state's values at the time the state is created;
             * primaryCandleChanged compares against both.
             */
            private var lastActualPrefetch = getActualPrefetch()
            private fun getVisibleCandleCount() = primaryCandleSubscriptionState.visibleCandleCount
            private fun getActualPrefetch() = min(expectedPrefetch, primaryCandleSubscriptionState.firstVisibleCandleIndex)

            /**
             * Only primary-period secondaries need alignment; custom-period series are read
             * directly from their states.
             */
            private val secondaryCandlesMap: Map<CandleListKey, SecondarySymbolCandleInput> = secondaryCandleSubscriptionStatesPrimaryPeriod.mapValues { (_, state) ->
                SecondarySymbolCandleInput(state)
            }

            /**
             * For example, a first visible index of 120 with a prefetch of 100 gives 20, so
             * calculator index 0 reads source candle 20.
             */
            private fun getCandleInputsOffset(): Int {
                // Get candles with prefetch
                return primaryCandleSubscriptionState.firstVisibleCandleIndex - getActualPrefetch()
            }

            /**
             *  Prefetch candles plus visible candles.
             * **/
            override fun getCandleDefaultPeriodCount() = getActualPrefetch() + getVisibleCandleCount()

            /**
             * Compares CandleListKey periods; the engine's own method does the same for
             * CandleSymbol.
             */
            private fun hasDefaultPeriod(key: CandleListKey) = key.period == primaryCandleListKey.period

            /**
             * Primary candles are returned directly (Heikin-Ashi when enabled); a secondary's
             * aligned list is rebuilt only when dirty. A key missing from the map throws
             * IllegalArgumentException.
             */
            private fun getAlignedCandles(instrumentKey: CandleListKey): List<Candle> {
                return if (instrumentKey == primaryCandleListKey) {
                    selectCandles()
                } else {
                    val candlesHolder = requireNotNull(secondaryCandlesMap[instrumentKey])
                    candlesHolder.ensureComputed()
                    candlesHolder.getCandlesAligned()
                }
            }

            private fun selectCandles(): List<Candle> {
                return getCandles(primaryCandleSubscriptionState)
            }

            /**
             * The index is relative to the prefetch start; positions outside the list return null,
             * and aligned secondaries also hold null where they have no candle at that primary
             * time.
             */
            override fun getDefaultPeriodCandle(key: CandleListKey, index: Int): Candle? {
                check(hasDefaultPeriod(key)) { "Given instrument key $key has custom period" }

                val alignedCandles = getAlignedCandles(key)

                val sourceIndex: Int = index + getCandleInputsOffset()
                return if (sourceIndex in alignedCandles.indices) alignedCandles[sourceIndex] else null
            }

            /**
             * @param key must have the default period, otherwise an error is thrown
             *
             * @return list of candles for given [key] starting from the prefetch offset
             * */
            public fun getDefaultPeriodCandles(key: CandleListKey): List<Candle> {
                // For example, an offset of 20 on 300 aligned candles returns the last 280; an
                // offset at or past the end returns an empty list.
                check(hasDefaultPeriod(key)) { "Given instrument key $key has custom period" }

                val alignedCandles = getAlignedCandles(key)
                return if (getCandleInputsOffset() < alignedCandles.size) {
                    alignedCandles.subList(getCandleInputsOffset(), alignedCandles.size)
                } else {
                    emptyList()
                }
            }

            /** Called from [doUpdate]. Marks affected secondary inputs dirty. **/
            public fun candlesChanged(instrumentKey: CandleListKey) {
                // A primary change may shift every aligned list; a primary-period secondary
                // dirties only its own; custom-period keys need nothing because they are read
                // live.
                if (instrumentKey == primaryCandleListKey) {
                    primaryCandleChanged()
                } else if (hasDefaultPeriod(instrumentKey) && secondaryCandlesMap.containsKey(instrumentKey)) {
                    requireNotNull(secondaryCandlesMap[instrumentKey]).markDirty()
                }
            }

            /**
             * Aligned lists are rebuilt only when the visible count or the prefetch changed. For
             * example, an appended primary candle raising the visible count from 180 to 181
             * dirties every secondary, while a head update that leaves both counts the same keeps
             * them.
             */
            private fun primaryCandleChanged() {
                val newVisibleCandleCount = getVisibleCandleCount()
                val newActualPrefetch = getActualPrefetch()
                if (lastVisibleCandleCount != newVisibleCandleCount || lastActualPrefetch != newActualPrefetch) {
                    lastVisibleCandleCount = newVisibleCandleCount
                    lastActualPrefetch = newActualPrefetch
                    secondaryCandlesMap.values.forEach { it.markDirty() }
                }
            }

            /**
             * The key must have a non-default period, else check throws; the whole list of that
             * state is returned without alignment.
             */
            override fun getCustomPeriodCandles(key: CandleListKey): List<Candle> {
                check(!hasDefaultPeriod(key)) { "Given instrument key $key hasn't got custom period" }

                return getCandles(secondaryCandleSubscriptionStatesSecondaryPeriod[key]!!)
            }

            /**
             * Holds one secondary series aligned to the primary candles: same length, with null
             * wherever the secondary has no candle at that time. It starts dirty, so the first
             * read builds it.
             */
            private inner class SecondarySymbolCandleInput(private val state: CandleSubscriptionState) {
                private val _candlesAligned: ArrayList<Candle?> = ArrayList()
                private var isDirty = true

                fun markDirty() {
                    isDirty = true
                }

                // Holds null where the secondary symbol has no candle for the primary candle time
                @Suppress("UNCHECKED_CAST")
                fun getCandlesAligned(): List<Candle> {
                    // The unchecked cast exposes the list, nulls included, as List<Candle>;
                    // getDefaultPeriodCandle hands those nulls on as missing candles.
                    return _candlesAligned as List<Candle>
                }

                /**
                 * The list is rebuilt at most once per dirty mark, however many reads follow.
                 */
                fun ensureComputed() {
                    if (isDirty) {
                        recompute()
                        isDirty = false
                    }
                }

                /**
                 * A single merge walk over both lists in time order, linear in their combined
                 * length, producing one entry per primary candle.
                 */
                fun recompute() {
                    val primaryCandles = getCandles(primaryCandleSubscriptionState)
                    val secondaryCandles = getCandles(state)
                    _candlesAligned.clear()
                    _candlesAligned.ensureCapacity(primaryCandles.size)

                    // No secondary candles means every primary position is null.
                    if (secondaryCandles.isEmpty()) {
                        appendNulls(primaryCandles)
                        return
                    }

                    // primary symbol: 1 2 3 4 5 6 7 8 9
                    // secondary: 1 3 6 9
                    // expected snapshot: 1 null 3 null null 6 null null 9
                    var primaryIndex = 0
                    var secondaryIndex = 0
                    while (primaryIndex < primaryCandles.size) {
                        val requiredCandleTime = primaryCandles[primaryIndex].time

                        // Skips secondary candles older than the current primary time; once they
                        // run out, all remaining positions are filled with nulls.
                        while (secondaryCandles[secondaryIndex].time < requiredCandleTime) {
                            secondaryIndex++

                            if (secondaryIndex == secondaryCandles.size) {
                                // Just add nulls
                                appendNulls(primaryCandles)
                                return
                            }
                        }

                        // On an exact time match the candle is taken and the secondary index
                        // advances; after the last secondary candle is used, the rest is padded
                        // with nulls.
                        if (secondaryCandles[secondaryIndex].time == requiredCandleTime) {
                            _candlesAligned.add(secondaryCandles[secondaryIndex])
                            secondaryIndex++

                            if (secondaryIndex == secondaryCandles.size) {
                                // Just add nulls
                                appendNulls(primaryCandles)
                                return
                            }
                        } else {
                            // A secondary candle later than the primary time is not consumed, so
                            // it is compared again with the next primary candle.
                            _candlesAligned.add(null)
                        }

                        primaryIndex++
                    }
                }

                /**
                 * Pads to the primary length, so the aligned list always matches the primary list
                 * entry for entry.
                 */
                private fun appendNulls(primaryCandles: List<Candle>) {
                    while (_candlesAligned.size < primaryCandles.size) {
                        _candlesAligned.add(null)
                    }
                }
            }
        }
    }
}
