/*
 * Runs indicator calculations over DXFeed candles for one primary chart symbol and for any extra
 * symbol/period pairs that calculators ask for, and publishes the results to Rx subscribers.
 * Construction subscribes one merged job with three parts: factory-map updates, a subject of
 * candle subscription requests, and a throttled notification stream. Each request is switched onto
 * a live candle stream whenever its from time changes. observe() creates or reuses a
 * ParametrizedIndicatorState, takes references on the secondary subscription states it needs, and
 * triggers a full reset once enough history exists; cancelling releases those references again.
 * The factory map, the secondary caches and the visual attributes are engine-wide state that every
 * indicator shares.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.core.indicators.StudyModel
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel
import com.fenvetro.dxchartpro.dxfeed.CandleLoader
import com.fenvetro.dxchartpro.dxfeed.CandleSymbolBuilder
import com.fenvetro.dxchartpro.event.IndicatorEvent
import com.fenvetro.dxchartpro.indicator.api.Alert
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent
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
import com.dxfeed.event.candle.CandleSession
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.event.candle.CandleType
import com.dxfeed.glossary.PriceIncrements
import com.dxfeed.schedule.Schedule

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.function.Predicate

import javax.annotation.PreDestroy

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import org.slf4j.MarkerFactory

/**
 * The engine subscribes on DXFeed for all required instruments candles,
 * aggregates and converts them into indicator events.
 *
 * The engine handles regular changes, secondary instruments changes,
 * period changes and scrollable model.
 * At the end it emits the ready indicator data to subscribers.
 */
open class IndicatorEngine(
    internal val scheduler: Scheduler,
    internal val dxFeed: DXFeed,
    internal val candleLoader: CandleLoader<CandleSymbol, Candle>,
    indicatorCalculatorFactoryMapObservable: Observable<Map<IndicatorId, IndicatorCalculatorFactory>>,
    private val indicatorFromTimeCalculator: IndicatorFromTimeCalculator? = null,

    private val marker: Marker? = null,
    internal val primaryCandleSymbol: CandleSymbol,
    internal val chartFromTime: Instant = Instant.now(),
    private val priceIncrements: PriceIncrements,
    private val schedule: Schedule? = null,
    private val chartModel: Any?, // Used for heikinAshi
    private val chartConfiguration: Any?, // To extract settings to pass to the indicator
    private val chartInstrumentService: ChartInstrumentService? = null //  For proper symbol creation
) {

    internal val log: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * Shared counter handed to every ParametrizedIndicatorState and read as the
     * DxScriptEnvironment version when a state is created; the engine itself never increments it.
     */
    private val primaryDataVersion = AtomicLong(0) //chart version

    /**
     * Replaced as a whole by each emission of the factory-map observable, on the scheduler. Any
     * observe() that arrives before the first emission fails for every indicator id, because the
     * lookup in createParametrizedIndicatorState finds nothing.
     */
    private var indicatorCalculatorFactoryMap = emptyMap<IndicatorId, IndicatorCalculatorFactory>()

    /**
     * Primary candle subscription state
     */
    private val primaryCandleSubscriptionState = PrimaryCandleSubscriptionState(primaryCandleSymbol, marker)

    /**
     * Secondary states whose period equals the primary period, keyed by symbol and period, so
     * indicators that ask for the same pair share one stream. An entry is dropped in
     * removeReferences once its state reports it is no longer referenced.
     */
    private val secondaryCandleSubscriptionStatePrimaryPeriodCache =
        mutableMapOf<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod>()

    /**
     * Same sharing rule as the primary-period cache, for secondary pairs whose period differs from
     * the primary one.
     */
    private val secondaryCandleSubscriptionStateSecondaryPeriodCache =
        mutableMapOf<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod>()

    /**
     * The subject that collects subscription requests.
     */
    private val candleSubscriptionSubject = PublishSubject.create<CandleSubscriptionRequest>()

    /**
     * List of used indicators
     */
    internal val indicatorStateMap: MutableMap<ParametrizedIndicatorKey, ParametrizedIndicatorState> =
        ConcurrentHashMap<ParametrizedIndicatorKey, ParametrizedIndicatorState>()

    /**
     * Per-indicator error subjects, created lazily by observeErrors and passed into candle
     * processing and candleChanged so calculation failures reach that indicator's error stream.
     */
    internal val indicatorErrorEmitterMap = ConcurrentHashMap<ParametrizedIndicatorKey, PublishSubject<Throwable>>()

    /**
     * Holds the merged subscription from init; only destroy disposes it and sets it to null.
     */
    private var jobs: Disposable? = null

    /**
     * Makes destroy run its body at most once and makes observe complete new subscribers
     * immediately once it is set.
     */
    private val destroyCalled = AtomicBoolean(false)

    /**
     * The map to keep a flag if the indicator is firing alerts on candle boundaries
     * or on the tick basis
     */
    private val alertsOnCandle: MutableMap<Int, Boolean> = java.util.HashMap<Int, Boolean>()

    /**
     * Type of candles
     */
    internal val candleType: OhlcRepresentation? = getCandleType()

    /**
     * Heikin Ashi mode
     */
    private val isHeikinAshiEnabled: Boolean = getHeikinAshiEnabled()

    /**
     * Public entry for chart notifications; it is consumed only through notificationsObservable,
     * which runs as part of the merged job.
     */
    val notificationsSubject = PublishSubject.create<IndicatorEngineNotification>()

    /**
     * Visual settings holder, stored on emitted notification
     */
    private var visualAttributes: Map<String, String>? = null

    /**
     * throttleLatest lets at most one notification through per 100 ms across all subscription
     * keys: three scroll events 30 ms apart pass the first at once and the last at the end of the
     * window. Each passed notification overwrites visualAttributes on the scheduler before any
     * reset, so the reset compares against the newest attributes.
     */
    private val notificationsObservable = notificationsSubject
        .throttleLatest(100L, TimeUnit.MILLISECONDS)
        .observeOn(scheduler)
        .doOnNext { notification ->
            visualAttributes = notification.attributes

            // Only SCROLL_OR_ZOOM triggers work; every other notification type just refreshes
            // visualAttributes.
            when (notification.type) {
                IndicatorEngineNotification.NotificationType.SCROLL_OR_ZOOM -> {
                    resetIndicatorOnScroll(notification.subscriptionKey)
                }
            }
        }
        .doOnError { ex -> log.info("Failed to process notification", ex) }

    /**
     * The merged job must be subscribed before the primary request is pushed, because a
     * PublishSubject drops items that arrive while it has no subscriber, and the primary stream
     * would then never start.
     */
    init {
        // Outputs of the merge are discarded; all work happens in side effects. For each request,
        // switchMap disposes the previous live stream when a new from time arrives.
        // onErrorResumeNext turns a failing stream into an empty one, so one broken symbol does
        // not end the whole merge. takeUntil ends the request when its Completable completes.
        jobs = Observable.merge(
            indicatorCalculatorFactoryMapObservable.observeOn(scheduler)
                .doOnNext {
                    indicatorCalculatorFactoryMap = it
                },
            candleSubscriptionSubject
                .flatMap { candleSubscriptionRequest ->
                    candleSubscriptionRequest
                        .candleSubscriptionState
                        .fromTimeObservable
                        .switchMap { fromTime ->
                            createObservable(candleSubscriptionRequest.candleSubscriptionState, fromTime)
                                .onErrorResumeNext { Observable.empty<List<Candle>>() }
                        }
                        .takeUntil(candleSubscriptionRequest.takeUntil.toObservable())
                },
            notificationsObservable
        ).subscribe()

        // The primary request uses Completable.never, so the primary stream lasts until destroy
        // disposes the job.
        candleSubscriptionSubject.onNext(
            CandleSubscriptionRequest(
                primaryCandleSubscriptionState,
                Completable.never()
            )
        )
    }

    /**
     * Creates the candle stream for the subscription state, using the configured candle processing strategy.
     * Nothing is emitted while there are no indicators or the from time is [Instant.MIN].
     */
    internal open fun createObservable(
        candleSubscriptionState: CandleSubscriptionState,
        fromTime: Instant
    ): Observable<List<Candle>> {
        // The indicator map is checked only when a from time arrives. Observable.never then keeps
        // the switchMap slot open without a feed subscription, and a stream starts only when a
        // later from time value finds indicators present.
        if (indicatorStateMap.isNotEmpty() && fromTime != Instant.MIN) {
            // The strategy is read at every call, so a change affects only streams created
            // afterwards.
            return when (IndicatorEngineServiceDefaults.candleProcessingStrategy) {
                CandleProcessingStrategy.CANDLES_PROCESSED_AT_SAME_RATE_AS_ARRIVED ->
                    candlesEmmitedAtSameRateItArrivesObservable(candleSubscriptionState, fromTime)
                CandleProcessingStrategy.BUFFERS_CANDLES_WHILE_PREVIOUS_PROCESSED ->
                    bufferedCandlesEmittedObservable(candleSubscriptionState, fromTime)
            }
        }
        return Observable.never()
    }

    /**
     * Get list of indicators that rely on the candles.
     * @return List of indicators
     */
    private fun getDependentIndicators(
        candleListKey: CandleSubscriptionState
    ): Collection<ParametrizedIndicatorState> {
        // Matches on full CandleSymbol equality, so the same base symbol with a different period
        // or price type does not count as dependent.
        val dependentIndicators = mutableListOf<ParametrizedIndicatorState>()
        indicatorStateMap.forEach { (key, state) ->
            if (state.allCandleSubscriptionStates
                    .any { it.candleSymbol == candleListKey.candleSymbol }
            ) {
                dependentIndicators.add(state)
            } else {
                log.trace("Skipped calculation for {}, candle key {}", key, candleListKey.candleSymbol)
            }
        }

        return dependentIndicators
    }

    /**
     * Passes the candle updates to the subscription state and its dependent indicators
     */
    private fun processCandles(
        candles: List<Candle>,
        candleSubscriptionState: CandleSubscriptionState,
        sessionId: String
    ) =
        candleSubscriptionState.processDxFeedCandleChangedEvent(
            sessionId,
            candles,
            chartFromTime,
            getDependentIndicators(candleSubscriptionState),
            ::updateDataSnapshots,
            primaryCandleSymbol,
            candleType,
            indicatorErrorEmitterMap
        )

    /**
     * Each batch from the feed is processed on the scheduler in arrival order and then passed
     * downstream unchanged.
     */
    private fun candlesEmmitedAtSameRateItArrivesObservable(
        candleSubscriptionState: CandleSubscriptionState,
        fromTime: Instant
    ): Observable<List<Candle>> {
        // Set in doOnSubscribe, which runs before any onNext, so the non-null assertion in
        // doOnNext holds. Each resubscription gets a new id.
        var sessionId: String? = null
        return candleLoader.getLiveStream(dxFeed, candleSubscriptionState.candleSymbol, fromTime)
            .observeOn(scheduler)
            .doOnSubscribe {
                sessionId = "ID" + System.currentTimeMillis()
            }
            .doOnNext { candles ->
                processCandles(candles, candleSubscriptionState, sessionId!!)
            }
            .doOnError { ex -> log.info("Failed to update indicator", ex) }
    }

    /**
     * Setups the buffered stream: incoming candles are buffered by a processor
     * while the previous ones are processed
     */
    private fun bufferedCandlesEmittedObservable(
        candleSubscriptionState: CandleSubscriptionState,
        fromTime: Instant
    ): Observable<List<Candle>> {
        // The feed is observed on the io scheduler. Each raw batch is both emitted downstream and
        // handed to a CandlesProcessor created with the engine scheduler, whose callback runs the
        // collected lists through CandlesReducer.reduceCandles before processCandles.
        val bufferedStream = Observable.create<List<Candle>> { emitter ->

            val originalCandlesStream =
                candleLoader
                    .getLiveStream(dxFeed, candleSubscriptionState.candleSymbol, fromTime)
                    .observeOn(Schedulers.io())

            // One session id per subscription of this observable, so a new from time, which
            // resubscribes, starts a new session.
            val sessionId = "ID" + System.currentTimeMillis()
            // A marker named after the candle symbol, so processor and reducer logs can be told
            // apart per stream.
            val marker = MarkerFactory.getMarker(candleSubscriptionState.candleSymbol.toString())

            // Subscribe to original candle stream and buffer to the processor
            val processor = CandlesProcessor(marker, scheduler) { candles ->
                processCandles(
                    CandlesReducer.reduceCandles(
                        marker,
                        candles
                    ),
                    candleSubscriptionState,
                    sessionId
                )
            }

            // Raw batches go downstream at feed rate, while processing goes through the processor.
            // Errors and completion from the feed are forwarded to the emitter.
            val originalSubscription = originalCandlesStream.subscribe({ candles: List<Candle> ->
                emitter.onNext(candles)
                processor.onCandlesReceived(candles)
            }, { error: Throwable -> emitter.onError(error) }, { emitter.onComplete() })

            processor.startProcessing()

            // Runs when switchMap moves to a new from time or when takeUntil fires, and tears down
            // both the feed subscription and the processor.
            emitter.setCancellable {
                originalSubscription.dispose()
                processor.destroy()
            }
        }
        // Errors are logged here and then reach onErrorResumeNext in init, which replaces the
        // stream with an empty one.
        return bufferedStream.doOnError { ex -> log.info("Failed to update indicator", ex) }
    }

    @PreDestroy
    fun destroy() {
        // compareAndSet turns repeated calls into no-ops. Disposing the job stops all candle
        // streams and notification handling, and each known calculator is then cancelled and has
        // its user caches cleaned. Subscribed emitters are not completed here.
        if (destroyCalled.compareAndSet(false, true)) {
            jobs?.dispose()
            jobs = null
            indicatorStateMap.forEach { (_, indicatorState) ->
                indicatorState.indicatorCalculator.cancelComputation()
                indicatorState.indicatorCalculator.cleanupUserCaches()
            }
        }
    }

    /**
     * Longer secondary periods get one extra prefetch bar: with a 1m primary, a 1h secondary and
     * prefetch 20 the calculator gets 21, and prefetch 0 becomes 1. A result of zero or less, or a
     * missing calculator, leaves chartFromTime unchanged.
     */
    private fun adjustFromTime(chartFromTime: Instant, candleSymbol: CandleSymbol, prefetch: Int): Instant {
        val fixedPrefetch = if (candleSymbol.period.periodIntervalMillis > primaryCandleSymbol.period.periodIntervalMillis) {
            prefetch + 1
        } else {
            prefetch
        }

        return if (fixedPrefetch <= 0) {
            chartFromTime
        } else {
            indicatorFromTimeCalculator?.let { calculator ->
                calculator.adjustFromTime(chartFromTime, candleSymbol, fixedPrefetch)
            } ?: chartFromTime
        }
    }

    /**
     * Evaluated once, from a field initializer, so a later chart type change does not switch
     * candle sources. The chart type property must be null or an OhlcRepresentation, otherwise the
     * cast throws during construction.
     */
    private fun getHeikinAshiEnabled(): Boolean {
        //supports ChartStateModel only
        return if (chartModel is ChartStateModel) {
            val candleTypeObj = chartModel.getProperty(CoreChartStateKeys.CHART_TYPE_KEY)
            val candleType = candleTypeObj as OhlcRepresentation?
            candleType != null && candleType == OhlcRepresentation.HEIKIN_ASHI
        } else {
            false
        }
    }

    /**
     * Subscribes to an indicator calculation.
     */
    fun observe(subscriptionKey: ChartlessIndicatorSubscription): Observable<IndicatorDataEvent> {
        // Subscriptions that produce equal keys end up on the same state and calculator.
        val parametrizedIndicatorKey =
            ParametrizedIndicatorKey.create(subscriptionKey)
        return observe(parametrizedIndicatorKey)
    }

    /**
     * Obtain error stream
     */
    fun observeErrors(subscriptionKey: ChartlessIndicatorSubscription): Observable<Throwable> {
        val parametrizedIndicatorKey =
            ParametrizedIndicatorKey.create(subscriptionKey)
        // Returns the stored subject if one exists and otherwise creates and stores a new one.
        // Being a PublishSubject, it does not replay errors emitted before a subscriber arrives.
        val errorEmitter = indicatorErrorEmitterMap[parametrizedIndicatorKey]

        return if (errorEmitter == null) {
            val newErrorEmitter = PublishSubject.create<Throwable>()
            indicatorErrorEmitterMap[parametrizedIndicatorKey] = newErrorEmitter
            newErrorEmitter
        } else {
            errorEmitter
        }
    }

    /**
     * Observe the indicator events
     */
    fun observe(
        parametrizedIndicatorKey: ParametrizedIndicatorKey
    ): Observable<IndicatorDataEvent> =
        Observable
            .create { observableEmitter: ObservableEmitter<IndicatorDataEvent> ->
                if (destroyCalled.get()) {
                    // A late subscriber to a destroyed engine completes without any value.
                    log.warn(marker, "Destroyed engine recieved subscription request: {}", parametrizedIndicatorKey)
                    observableEmitter.onComplete()
                    return@create
                }
                // The first subscriber for a key creates the state, and later ones reuse it. If
                // creation throws, for example for an unknown indicator id, Observable.create
                // delivers that exception as onError.
                val indicatorState = indicatorStateMap.getOrPut(
                    parametrizedIndicatorKey
                ) {
                    createParametrizedIndicatorState(parametrizedIndicatorKey)
                }
                // The emitter is registered before the reset below, so its results can reach this
                // subscriber.
                indicatorState.observableEmitters.add(observableEmitter)

                // References are taken for every subscriber, not only the first. A state that
                // becomes active this way gets a new candle subscription request.
                addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod.values)
                addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod.values)

                // Runs on the scheduler because of unsubscribeOn. References are released and user
                // caches are cleaned on every cancellation, even while other emitters remain. The
                // state is removed only when its last emitter leaves.
                observableEmitter.setCancellable {
                    // Decrease references
                    removeReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod, secondaryCandleSubscriptionStatePrimaryPeriodCache)
                    removeReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod, secondaryCandleSubscriptionStateSecondaryPeriodCache)

                    indicatorState.indicatorCalculator.cleanupUserCaches()

                    indicatorState.observableEmitters.remove(observableEmitter)

                    // If last observable emitter removed we should check if we also need to remove subscribers
                    if (indicatorState.observableEmitters.isEmpty()) {
                        indicatorStateMap.remove(parametrizedIndicatorKey)

                        // Remove no longer needed secondary subscribers, primary keep forever
                        if (indicatorStateMap.isEmpty()) {
                            // Secondary streams are stopped only when no indicator is left at all;
                            // the primary state is never stopped, so the primary feed lasts for
                            // the engine's lifetime.
                            for (candleSubscriptionState in indicatorState.allCandleSubscriptionStates) {
                                // Keep primary
                                if (candleSubscriptionState != primaryCandleSubscriptionState) {
                                    candleSubscriptionState.stopNotifications()
                                }
                            }
                        }
                    }
                }

                // Now trigger full reset as we want to build the full snapshot
                // Do it only the first time when single observer added and the indicator is not initialized yet
                if (indicatorState.observableEmitters.size == 1 && !indicatorState.isInitialized) {
                    /**
                     * Have the history ready, after the snapshot is received
                     */
                    val isAllHistoryAvailable = indicatorState
                        .allCandleSubscriptionStates
                        .all { it.fromTime != null && it.isPrefetchAvailable(indicatorState.expectedPrefetch) }

                    // With complete history, a full reset from the primary state starts the
                    // calculation at once.
                    if (isAllHistoryAvailable) {
                        indicatorState.candleChanged(
                            primaryCandleSubscriptionState,
                            CandleListUpdate.reset(),
                            primaryCandleSymbol,
                            chartFromTime,
                            candleType,
                            indicatorErrorEmitterMap
                        )
                    } else {
                        // Discover and expand all missing history
                        // then check if it also has a snapshot
                        // If it is there start the computations
                        var initialize = true
                        // Every state gets its history expanded to its adjusted from time, even
                        // after one has failed the check. initialize stays true only while each
                        // state so far needed no extension, can compute and has its snapshot. For
                        // example, a ready primary followed by a secondary that had to extend
                        // gives false, so no computation starts here.
                        for (candleSubscriptionState in indicatorState.allCandleSubscriptionStates) {
                            val fromAdjustedTime =
                                adjustFromTime(chartFromTime, candleSubscriptionState.candleSymbol, indicatorState.expectedPrefetch)
                            val wasHistoryExtended = candleSubscriptionState.expandHistory(fromAdjustedTime)
                            initialize = if (initialize) {
                                !wasHistoryExtended &&
                                    candleSubscriptionState.canComputeIndicators && candleSubscriptionState.snapshotRecieved
                            } else {
                                false
                            }
                        }

                        // When this stays false, nothing is computed now; later candle updates
                        // through processCandles reach this state because getDependentIndicators
                        // finds it by symbol.
                        if (initialize) {
                            indicatorState.candleChanged(
                                primaryCandleSubscriptionState,
                                CandleListUpdate.reset(),
                                primaryCandleSymbol,
                                chartFromTime,
                                candleType,
                                indicatorErrorEmitterMap
                            )
                        }
                    }
                }

                // An existing snapshot is sent to this emitter at once, so a second subscriber
                // does not wait for the next update.
                indicatorState.dataSnapshot?.let {
                    observableEmitter.onNext(IndicatorDataEventImpl(it))
                }
            }
            .subscribeOn(scheduler)
            .unsubscribeOn(scheduler)

    /**
     * Cancel a potentially long running indicator computation. This does
     * nothing if the indicator is unknown.
     */
    fun cancelComputation(parametrizedIndicatorKey: ParametrizedIndicatorKey) {
        // A no-op when no state exists for the key.
        indicatorStateMap[parametrizedIndicatorKey]?.indicatorCalculator?.cancelComputation()
    }

    /**
     * Observes the alerts and returns them.
     * [enabledAlerts] null for "all alerts".
     */
    fun getAlertsObservable(
        subscriptionParameters: ChartlessIndicatorSubscription,
        enabledAlerts: Collection<String>?

    ): Observable<Collection<Alert>> {
        // A null collection enables every alert and an empty collection enables none. With ["a"],
        // only descriptions whose id is "a" pass.
        val isAlertEnabled: Predicate<AlertDescription> =
            enabledAlerts
                ?.let { enabledAlerts ->
                    Predicate { input -> enabledAlerts.contains(input.id) }
                }
                ?: Predicate { true }

        // Alert settings come from the chart configuration's model for this subscription; without
        // a ChartConfiguration an empty settings map is used.
        val indicatorModel: TunableIndicatorModel? = chartConfiguration?.let {
            if (chartConfiguration is ChartConfiguration) {
                chartConfiguration.findIndicatorModel(subscriptionParameters)
            } else {
                null
            }
        }

        // Each call builds its own tracker and, through observe, its own emitter, so tracker state
        // is not shared between calls.
        val indicatorAlertTracker = IndicatorAlertTracker(
            primaryCandleSymbol,
            ParametrizedIndicatorKey.create(subscriptionParameters),
            subscriptionParameters.indicator,
            isAlertEnabled,
            indicatorModel?.alertsSettings ?: HashMap()
        )

        return this.observe(subscriptionParameters)
            .map(indicatorAlertTracker::handle)
    }

    /**
     * Pairs a subscription state with the signal that ends its candle stream in init.
     */
    private class CandleSubscriptionRequest(
        val candleSubscriptionState: CandleSubscriptionState,
        val takeUntil: Completable
    )

    /**
     * Returns candles based on the context
     */
    private fun getCandles(candleSubscriptionState: CandleSubscriptionState): List<Candle> {
        /**
         * Which list is used depends on the Heikin Ashi flag fixed at construction.
         */
        return if (isHeikinAshiEnabled) candleSubscriptionState.haCandles else candleSubscriptionState.candles
    }

    /**
     * Check if the symbol provided has the same period as the chart default
     */
    private fun doesItHaveDefaultPeriod(candleSymbol: CandleSymbol) =
        candleSymbol.period == primaryCandleSymbol.period

    /**
     * Creates a new parametrized indicator state
     */
    private fun createParametrizedIndicatorState(
        parametrizedIndicatorKey: ParametrizedIndicatorKey
    ): ParametrizedIndicatorState {
        val indicatorId = parametrizedIndicatorKey.indicatorId

        // Throws IllegalArgumentException naming the id when the current factory map has no entry,
        // for example before the factory map has emitted.
        val indicatorCalculatorFactory = requireNotNull(indicatorCalculatorFactoryMap[indicatorId]) { "Unknown indicator $indicatorId" }

        // Without a ChartConfiguration the symbol is treated as non-forex.
        val isForex = if (chartConfiguration is ChartConfiguration) {
            chartConfiguration.isSymbolForex
        } else {
            false
        }

        // Takes the current version and the current primary candle list. visualAttributes is
        // copied with toMutableMap, so later notifications reach this environment only through
        // resetIndicatorOnScroll.
        val dxScriptEnvironment = DxScriptEnvironment(
            version = primaryDataVersion.get(),
            candleSymbol = primaryCandleSymbol,
            candles = primaryCandleSubscriptionState.candles,
            schedule = schedule,
            priceIncrements = priceIncrements,
            uuid = parametrizedIndicatorKey.subscriptionUUID,
            visualAttributes = visualAttributes?.toMutableMap() ?: mutableMapOf(),
            isForex = isForex
        )

        // The calculator's secondaryInstruments, read just below, decide which extra candle
        // streams this indicator needs.
        val indicatorCalculator = indicatorCalculatorFactory.createCalculator(
            parametrizedIndicatorKey.inputValues,
            dxScriptEnvironment
        )

        // Handle secondary instruments
        val onlySecondaryInstruments = indicatorCalculator.secondaryInstruments
            .asSequence()
            .filter { it.symbol != primaryCandleSymbol.baseSymbol || (it.candlePeriod != primaryCandleSymbol.period && it.candlePeriod != null) }
            .map {
                // A null symbol or period falls back to the primary one, and distinct removes
                // repeats. With primary AAPL 1m, (MSFT, null) becomes MSFT 1m, (AAPL, 1h) stays
                // AAPL 1h, and (AAPL, null) is filtered out before this mapping.
                val symbol = it.symbol ?: primaryCandleSymbol.baseSymbol
                val period = it.candlePeriod ?: primaryCandleSymbol.period
                CandleListKey(symbol, period)
            }.distinct()
            .toList()

        // Split by whether the period is the primary candle period
        val (secondaryInstrumentsPrimaryPeriod, secondaryInstrumentsSecondaryPeriod) =
            onlySecondaryInstruments.partition { it.period == primaryCandleSymbol.period }

        // Reuses the cached state or creates and caches one whose symbol gets the primary period.
        // Each getter reads state.candles when called, so the script always sees the state's
        // current list.
        val secondaryCandleSubscriptionStatesPrimaryPeriod =
            secondaryInstrumentsPrimaryPeriod.associateWith {
                (secondaryCandleSubscriptionStatePrimaryPeriodCache[it] ?: run {
                    val candleSymbol = createSecondaryCandleSymbol(it.symbol, null)
                    val candleSubscriptionState = SecondaryCandleSubscriptionStatePrimaryPeriod(candleSymbol, marker)
                    secondaryCandleSubscriptionStatePrimaryPeriodCache[it] = candleSubscriptionState
                    candleSubscriptionState
                }).also { state ->
                    dxScriptEnvironment.secondaryCandlesGetters[it] = { state.candles }
                }
            }

        // Same get-or-create as above, but the symbol is built with the requested period.
        val secondaryCandleSubscriptionStatesSecondaryPeriod =
            secondaryInstrumentsSecondaryPeriod.associateWith {
                (secondaryCandleSubscriptionStateSecondaryPeriodCache[it] ?: run {
                    val candleSymbol = createSecondaryCandleSymbol(it.symbol, it.period)
                    val candleSubscriptionState = SecondaryCandleSubscriptionStateSecondaryPeriod(candleSymbol, marker)
                    secondaryCandleSubscriptionStateSecondaryPeriodCache[it] = candleSubscriptionState
                    candleSubscriptionState
                }).also { state ->
                    dxScriptEnvironment.secondaryCandlesGetters[it] = { state.candles }
                }
            }

        // Add primary to the secondary map
        dxScriptEnvironment.secondaryCandlesGetters[CandleListKey(primaryCandleSymbol.baseSymbol, primaryCandleSymbol.period)] =
            { primaryCandleSubscriptionState.candles }

        // The primary getter set just above overwrites any entry with the primary symbol and
        // period, so that key always resolves to the primary state. The state gets the shared
        // primary state, both secondary maps, the shared version counter and the engine's
        // candle-source and period callbacks.
        return ParametrizedIndicatorState(
            parametrizedIndicatorKey,
            indicatorCalculatorFactory.getDescriptor(),
            indicatorCalculator,
            primaryCandleSubscriptionState,
            secondaryCandleSubscriptionStatesPrimaryPeriod,
            secondaryCandleSubscriptionStatesSecondaryPeriod,
            dxScriptEnvironment,
            marker,
            primaryDataVersion,
            ::getCandles,
            ::doesItHaveDefaultPeriod
        )
    }

    /**
     * Creates a secondary initial candle symbol
     */
    private fun createSecondaryCandleSymbol(
        secondarySymbol: String,
        period: CandlePeriod?
    ): CandleSymbol {
        // Daily and longer periods use CandleSession.ANY, and shorter ones inherit the primary
        // session: a 1d secondary gets ANY, while a 5m one gets the primary's session.
        val symbolPeriod = period ?: primaryCandleSymbol.period
        val session = when (symbolPeriod.type) {
            CandleType.DAY, CandleType.WEEK, CandleType.MONTH, CandleType.YEAR -> CandleSession.ANY
            else -> primaryCandleSymbol.session
        }
        // The instrument lookup blocks the calling thread. Any exception during lookup or
        // price-type selection is logged, and the builder default below is used instead.
        try {
            // Without an instrument service the lookup is skipped and the builder default is used.
            chartInstrumentService?.let {
                val chartInstrument = it.getInstrument(secondarySymbol).blockingGet().get()
                val isForex = chartInstrument.type == ChartInstrumentType.FOREX
                // The primary price type is kept if the instrument supports it; otherwise findAny
                // picks one supported type without a defined order.
                var priceType = primaryCandleSymbol.price
                if (!chartInstrument.priceTypes.contains(priceType)) {
                    // Pick any available price type if the primary one is not available
                    priceType = chartInstrument.priceTypes.stream()
                        .findAny()
                        .get()
                }
                // Forex symbols are built without a session attribute.
                return if (isForex) {
                    // no session attribute for Forex
                    CandleSymbol.valueOf(secondarySymbol, symbolPeriod, priceType)
                } else {
                    CandleSymbol.valueOf(secondarySymbol, symbolPeriod, priceType, session)
                }
            }
        } catch (ex: Exception) {
            // Only the symbol name is logged, not the exception.
            log.error("Failed to get second instrument for '$secondarySymbol', using default settings")
        }

        // Copies every attribute of the primary symbol and replaces only the base symbol, period
        // and session.
        return CandleSymbolBuilder(primaryCandleSymbol)
            .baseSymbol(secondarySymbol)
            .period(symbolPeriod)
            .session(session)
            .build()
    }

    /**
     * Computed once at construction from the SymbolModel settings; it is null when the
     * configuration is not a ChartConfiguration.
     */
    private fun getCandleType(): OhlcRepresentation? =
        if (chartConfiguration is ChartConfiguration) {
            chartConfiguration.findIndicatorModel(SymbolModel::class.java).settings.representation
        } else {
            null
        }

    /**
     * Resets the indicator when its visual attributes changed on scroll or zoom.
     */
    private fun resetIndicatorOnScroll(subscriptionKey: ChartlessIndicatorSubscription) {
        // Does nothing until the primary state can compute. Only SCROLL_RECALCULATE calculators
        // are reset, and only when their environment attributes differ from the latest
        // notification's.
        if (primaryCandleSubscriptionState.canComputeIndicators) {
            // Reset an indicator with given subscription parameters
            val indicatorKey =
                ParametrizedIndicatorKey.create(subscriptionKey)
            val indicatorState = indicatorStateMap[indicatorKey]

            // An unknown key gives a null state, which falls into the empty else branch.
            when (indicatorState?.indicatorCalculator?.updateMode) {
                IndicatorUpdateMode.SCROLL_RECALCULATE -> {
                    if (indicatorState
                        .dxScriptEnvironment.visualAttributes != visualAttributes
                    ) {
                        log.trace("Doing reset {}", indicatorKey.indicatorId)
                        // putAll merges rather than replaces: with {a=1} in the environment and
                        // {a=2} incoming, the map becomes {a=2}, and keys missing from the
                        // incoming map stay. The reset then clears state before a full recompute
                        // from the primary candles.
                        visualAttributes?.let {
                            indicatorState
                                .dxScriptEnvironment.visualAttributes
                                .putAll(it)
                        }

                        indicatorState.reset(
                            primaryCandleSubscriptionState,
                            chartFromTime
                        )
                        indicatorState.candleChanged(
                            primaryCandleSubscriptionState,
                            CandleListUpdate.reset(),
                            primaryCandleSymbol,
                            chartFromTime,
                            candleType,
                            indicatorErrorEmitterMap
                        )
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Iterate through all indicators and calculate the data snapshots
     */
    internal fun updateDataSnapshots() {
        // Runs only with a ChartConfiguration and once the primary state knows its visible
        // candles.
        if (chartConfiguration is ChartConfiguration &&
            primaryCandleSubscriptionState
                .visibleCandlesInfo != null
        ) {
            val subgraphModels = chartConfiguration.subgraphModels
            for (subgraphModel in subgraphModels) {
                for (indicatorModel in subgraphModel.indicatorModels) {
                    // Volume models are skipped, and of the rest only StudyModel instances get
                    // snapshots.
                    if (indicatorModel is VolumeModel) continue

                    when (indicatorModel) {
                        is StudyModel -> {
                            try {
                                // A failure for one study is logged and the loop goes on with the
                                // next model.
                                updateIndicatorDataSnapshot(indicatorModel)
                            } catch (ex: Exception) {
                                log.warn(
                                    marker, "Error taking indicator snapshot " + ex.message
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Update indicator data snapshot
     */
    private fun updateIndicatorDataSnapshot(indicatorModel: StudyModel) {
        val indicatorSubscription = indicatorModel.indicatorSubscription
        // Fetch subscription from the model itself
        val indicatorKey = ParametrizedIndicatorKey.create(
            indicatorSubscription
        )
        // An indicator shown in the chart but never observed has no state here; the non-null
        // assertion below then throws, and updateDataSnapshots logs it as a warning.
        val indicatorState = indicatorStateMap[indicatorKey]

        if (indicatorState != null) {
            // A full recompute runs before the snapshot is taken, so the snapshot reflects the
            // current candles.
            indicatorState.candleChanged(
                primaryCandleSubscriptionState,
                CandleListUpdate.reset(),
                primaryCandleSymbol,
                chartFromTime,
                candleType,
                indicatorErrorEmitterMap
            )
        }
        val visibleCandlesInfo = primaryCandleSubscriptionState.visibleCandlesInfo
            ?: error("Required value was null.")
        // The snapshot covers only the visible candle range of the primary state.
        indicatorState!!.dataSnapshot =
            indicatorState.output.captureSnapshot(
                primaryCandleSymbol,
                chartFromTime,
                visibleCandlesInfo,
                candleType,
                indicatorKey.subscriptionUUID
            )
        // RECALCULATE and then REPAINT are fired after the snapshot is stored, so listeners read
        // the new snapshot.
        indicatorModel.fireModelChanged(IndicatorEvent.RECALCULATE)
        indicatorModel.fireModelChanged(IndicatorEvent.REPAINT)
    }

    //   ------ References and lifecycle management ------

    private fun <T> addReferences(
        parametrizedIndicatorKey: ParametrizedIndicatorKey,
        subscriptionStates: Collection<T>
    ) where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        // The type bound requires both a candle state and reference counting, since the state is
        // both pushed as a subscription request and counted.
        for (subscriptionState in subscriptionStates) {
            val isActivated = subscriptionState.addReference(parametrizedIndicatorKey)

            // If we have just started to use it plan the update
            if (isActivated) {
                // The stream of a newly activated state lasts until its getUnused Completable
                // completes, through takeUntil in init.
                candleSubscriptionSubject.onNext(
                    CandleSubscriptionRequest(
                        subscriptionState,
                        subscriptionState.getUnused()
                    )
                )
            }
        }
    }

    private fun <T : SubscriptionStateInUse> removeReferences(
        parametrizedIndicatorKey: ParametrizedIndicatorKey,
        usedMap: Map<CandleListKey, T>,
        cache: MutableMap<CandleListKey, T>
    ) {
        for ((key, subscriptionState) in usedMap) {
            // A true result here drops the cache entry, so the next indicator that needs this pair
            // builds a fresh state instead of reusing this one.
            val isActivated = subscriptionState.removeReference(parametrizedIndicatorKey)
            if (isActivated) {
                cache.remove(key)
            }
        }
    }
}
