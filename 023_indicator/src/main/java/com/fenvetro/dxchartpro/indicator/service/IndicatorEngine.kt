/*
 * Computes indicator values for one primary candle symbol outside a chart: it turns live candle
 * streams into calculator input and pushes data snapshots to subscribers. Candle subscription
 * states (the primary one, secondaries with the primary period, and secondaries with their own
 * period) get updates from the candle loader through one shared PublishSubject. Each update is
 * passed to every live indicator state. Each indicator state is a small state machine
 * (InitialMode, NormalMode, GrowForwardMode) that picks a full reset, an incremental compute or
 * waiting, then captures a snapshot and emits it. Secondary states are shared between indicators
 * through reference-counted caches, and destroy completes once the last indicator is unsubscribed.
 * The mutable maps are touched on `scheduler`, because observe subscribes and unsubscribes there
 * and candle streams observe on it.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.core.indicators.StudyModel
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
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Scheduler

import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.function.Predicate

import javax.annotation.PreDestroy

import kotlin.collections.ArrayList

import org.slf4j.LoggerFactory
import org.slf4j.Marker

/**
 * Holds all candle and indicator state for one primary symbol. The optional collaborators
 * (fromTime calculator, schedule, instrument service) fall back to defaults when null. chartModel
 * and chartConfiguration are only acted on when they are a ChartStateModel or a
 * ChartConfiguration.
 */
class IndicatorEngine(
    private val scheduler: Scheduler,
    private val dxFeed: DXFeed,
    private val candleLoader: CandleLoader<CandleSymbol, Candle>,
    indicatorCalculatorFactoryMapObservable: Observable<Map<IndicatorId, IndicatorCalculatorFactory>>,
    private val indicatorFromTimeCalculator: IndicatorFromTimeCalculator? = null,
    private val marker: Marker? = null,
    private val primaryCandleSymbol: CandleSymbol,
    private val chartFromTime: Instant = Instant.now(),
    private val priceIncrements: PriceIncrements,
    private val schedule: Schedule? = null,
    private val chartModel: Any?,
    private val chartConfiguration: Any?,
    private val chartInstrumentService: ChartInstrumentService? = null
) {

    private val log = LoggerFactory.getLogger(javaClass)
    /**
     * Incremented by BaseMode on every candle change it handles. Its value at creation time is
     * passed to each new DxScriptEnvironment.
     */
    private val primaryDataVersion = AtomicLong(0)
    /**
     * Single disposable for the merged factory-map and candle-stream pipeline built in init;
     * destroy disposes it and sets it to null.
     */
    private var jobs: Disposable? = null
    /**
     * Replaced wholesale on each emission of the factory-map observable.
     * createParametrizedIndicatorState throws for any id absent from the latest map, so a
     * subscription that arrives before the first emission gets an error.
     */
    private var indicatorCalculatorFactoryMap = mapOf<IndicatorId, IndicatorCalculatorFactory>()

    /**
     * Created eagerly and requested in init with a lifetime that never ends, so primary candles
     * stream for as long as the pipeline is not disposed.
     */
    private val primaryCandleSubscriptionState = PrimaryCandleSubscriptionState(primaryCandleSymbol)

    /**
     * Secondary states whose period equals the primary period, keyed by CandleListKey and shared
     * between indicators. An entry is evicted once its reference count reports it unused.
     */
    private val secondaryCandleSubscriptionStatePrimaryPeriodCache =
        mutableMapOf<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod>()
    /**
     * Secondary states with their own period, shared and evicted the same way as the same-period
     * cache.
     */
    private val secondaryCandleSubscriptionStateSecondaryPeriodCache =
        mutableMapOf<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod>()

    /**
     * Each request pushed here starts one live candle stream in init; that stream lasts until the
     * request's takeUntil completes.
     */
    private val candleSubscriptionSubject = PublishSubject.create<CandleSubscriptionRequest>()
    /**
     * One state per distinct key. An entry exists while at least one emitter is subscribed, and an
     * empty map is the condition for completing destroy.
     */
    private val indicatorStateMap = mutableMapOf<ParametrizedIndicatorKey, ParametrizedIndicatorState>()
    /**
     * Makes destroy's teardown run only on the first call, and makes observe complete new
     * subscribers at once after destroy.
     */
    private val destroyCalled = AtomicBoolean()
    /**
     * Completed by tryCompleteDestroy and returned to every destroy caller.
     */
    private val destroyed = CompletableSubject.create()
    /**
     * Shared by every IndicatorAlertTracker that getAlertsObservable builds, across all events and
     * subscriptions of this engine.
     */
    private val alertsOnCandle: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Holds the latest event built either in observe or by the candleChanged of any indicator
     * state, so it is shared across all indicators.
     */
    var resetEvent: IndicatorDataEventImpl? = null

    /**
     * Merges two jobs into one subscription: tracking factory-map updates on the scheduler, and
     * turning each candle subscription request into a live candle stream.
     */
    init {
        jobs = Observable.merge(
            indicatorCalculatorFactoryMapObservable
                .observeOn(scheduler)
                .doOnNext { indicatorCalculatorFactoryMap = it },
            candleSubscriptionSubject.flatMap { candleRequest ->
                val candleSubscriptionState = candleRequest.candleSubscriptionState
                // switchMap restarts the live stream whenever expandHistory pushes an earlier
                // start time (repeats are dropped by distinctUntilChanged) and cancels the
                // previous stream. Errors are logged and end only that inner stream, so the merged
                // job and the other streams keep running.
                candleSubscriptionState.fromTimeObservable
                    .switchMap { beginTime ->
                        candleLoader.getLiveStream(dxFeed, candleSubscriptionState.candleSymbol, beginTime)
                            .observeOn(scheduler)
                            .doOnNext { candleSubscriptionState.candleChanged(it) }
                            .doOnError { ex -> log.info("Failed to update indicator ", ex) }
                            .onErrorResumeNext(Observable.empty())
                    }
                    .takeUntil(candleRequest.takeUntil.toObservable())
            }
        ).subscribe()

        // Primary candles are requested right away. Completable.never means this stream stops only
        // when jobs is disposed.
        candleSubscriptionSubject.onNext(CandleSubscriptionRequest(primaryCandleSubscriptionState, Completable.never()))
    }

    /**
     * Only the first call does anything: it disposes all candle streams and schedules a completion
     * check; later calls just return the same Completable. If subscribers remain, completion waits
     * until the last of them cancels.
     */
    @PreDestroy
    fun destroy(): Completable {
        if (destroyCalled.compareAndSet(false, true)) {
            jobs?.dispose()
            jobs = null
            // Runs on the scheduler so the emptiness check reads indicatorStateMap on the same
            // thread that changes it.
            scheduler.scheduleDirect { tryCompleteDestroy() }
        }
        return destroyed
    }

    /**
     * Completes destroyed only when no indicator state is left. It is called after destroy, and
     * again from each subscriber cancellation that happens after destroy.
     */
    private fun tryCompleteDestroy() {
        if (indicatorStateMap.isEmpty()) {
            destroyed.onComplete()
        }
    }

    /**
     * Moves the start time back far enough to hold prefetch extra candles before the chart start.
     * A coarser-period symbol gets one extra candle: with a 1-minute primary, a 1-hour secondary
     * and prefetch 20, 21 hourly candles are asked for. When the adjusted count is zero or less,
     * or no calculator was given, chartFromTime is returned unchanged.
     */
    private fun adjustFromTime(chartFromTime: Instant, candleSymbol: CandleSymbol, prefetch: Int): Instant {
        val prefetchLocal = if (candleSymbol.period.periodIntervalMillis > primaryCandleSymbol.period.periodIntervalMillis) {
            prefetch + 1
        } else {
            prefetch
        }

        return if (prefetchLocal <= 0) {
            chartFromTime
        } else {
            indicatorFromTimeCalculator?.adjustFromTime(chartFromTime, candleSymbol, prefetchLocal) ?: chartFromTime
        }
    }

    /**
     * Converts the public subscription into the engine key, so subscriptions that map to equal
     * keys share one indicator state.
     */
    fun observe(subscriptionKey: ChartlessIndicatorSubscription): Observable<IndicatorDataEvent> {
        val closeSubscriptionKey = ParametrizedIndicatorKey.create(subscriptionKey)
        return observe(closeSubscriptionKey)
    }

    /**
     * Each subscriber registers its emitter on the shared indicator state for the key, and the
     * state is created on first use. Subscription and cancellation both run on the scheduler. The
     * first emitter of a state that is not yet initialized starts history loading or an immediate
     * reset. Every subscriber gets the current snapshot at once if one exists.
     */
    fun observe(
        parametrizedIndicatorKey: ParametrizedIndicatorKey
    ): Observable<IndicatorDataEvent> {
        return Observable.create<IndicatorDataEvent> { observableEmitter ->
            if (destroyCalled.get()) {
                log.warn(marker, "Destroyed engine recieved subscription request: {}", parametrizedIndicatorKey)
                observableEmitter.onComplete()
                return@create
            }

            // Creation can throw IllegalArgumentException for an unknown indicator id;
            // Observable.create delivers that to this subscriber as an error.
            val indicatorState = indicatorStateMap.getOrPut(parametrizedIndicatorKey) {
                createParametrizedIndicatorState(parametrizedIndicatorKey)
            }
            indicatorState.observableEmitters.add(observableEmitter)
            // Registers this key as a user of each secondary state. When addReference says candles
            // are needed, a stream is started that lasts until the state's getUnused Completable
            // completes.
            addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod.values)
            addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod.values)
            // On cancel, the key's references are dropped and secondary states with no users leave
            // the caches. The emitter is then removed, and the indicator state itself is discarded
            // together with its last emitter.
            observableEmitter.setCancellable {
                removeReferences(
                    parametrizedIndicatorKey,
                    indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod,
                    secondaryCandleSubscriptionStatePrimaryPeriodCache
                )
                removeReferences(
                    parametrizedIndicatorKey,
                    indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod,
                    secondaryCandleSubscriptionStateSecondaryPeriodCache
                )
                indicatorState.observableEmitters.remove(observableEmitter)
                if (indicatorState.observableEmitters.isEmpty()) {
                    indicatorStateMap.remove(parametrizedIndicatorKey)
                    if (destroyCalled.get()) {
                        tryCompleteDestroy()
                    }
                }
            }

            // Only the first subscriber of a state that is not yet initialized decides how to
            // start it; later subscribers rely on the snapshot sent below.
            if (indicatorState.observableEmitters.size == 1 && !indicatorState.isInitialized) {
                // Fast path: if every candle state already has a start time and enough candles
                // before its first visible one, the calculator can be reset now.
                val isAllHistoryAvailable = indicatorState.allCandleSubscriptionStates.all {
                    it.fromTime != null && it.isPrefetchAvailable(indicatorState.expectedPrefetch)
                }

                if (isAllHistoryAvailable) {
                    indicatorState.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())
                } else {

                    // history is expanded for every state, even after one of them is found not ready
                    var isAllResetReady = true
                    // A state is ready only if its start time did not move back, it can compute,
                    // and it has received a snapshot. Otherwise the reset happens later, when
                    // candle updates reach InitialMode.
                    indicatorState.allCandleSubscriptionStates.forEach {
                        isAllResetReady = run {
                            val indicatorFromTime =
                                adjustFromTime(chartFromTime, it.candleSymbol, indicatorState.expectedPrefetch)
                            val historyChanged = it.expandHistory(indicatorFromTime)
                            !historyChanged && it.canComputeIndicators && it.snapshotRecieved
                        } && isAllResetReady
                    }

                    if (isAllResetReady) {
                        indicatorState.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())
                    }
                }

            }

            // Sent only to this emitter, so a late subscriber starts from the current data instead
            // of waiting for the next candle.
            val dataSnapshot = indicatorState.dataSnapshot
            if (dataSnapshot != null) {
                val resetEvent = IndicatorDataEventImpl(
                    dataSnapshot
                )
                this.resetEvent = resetEvent
                observableEmitter.onNext(resetEvent)
            }
        }
            .subscribeOn(scheduler)
            .unsubscribeOn(scheduler)
    }

    /**
     * A null enabledAlerts accepts every alert description; otherwise only descriptions whose id
     * is in the collection pass. Each data event is handled by a newly built IndicatorAlertTracker
     * that gets the same key, filter and shared alertsOnCandle map.
     */
    fun getAlertsObservable(
        subscriptionParameters: ChartlessIndicatorSubscription,
        enabledAlerts: Collection<String>?
    ): Observable<Collection<Alert>> {
        val filter = if (enabledAlerts != null) {
            Predicate<AlertDescription> { alertDescription -> enabledAlerts.contains(alertDescription.id) }
        } else {
            Predicate<AlertDescription> { true }
        }

        return observe(subscriptionParameters).map {
            IndicatorAlertTracker(
                primaryCandleSymbol,
                ParametrizedIndicatorKey.create(subscriptionParameters),
                subscriptionParameters.indicator,
                filter,
                alertsOnCandle
            ).handle(it)
        }
    }

    /**
     * Builds the calculator with a script environment bound to the primary candles. It then turns
     * the calculator's secondary instruments into shared subscription states, split by whether
     * their period matches the primary one.
     */
    private fun createParametrizedIndicatorState(parametrizedIndicatorKey: ParametrizedIndicatorKey): ParametrizedIndicatorState {
        val indicatorId = parametrizedIndicatorKey.indicatorId
        val indicatorCalculatorFactory = indicatorCalculatorFactoryMap[indicatorId]
            ?: throw IllegalArgumentException("Unknown indicator $indicatorId")

        // The counter's current value is what the new environment receives.
        val dataVersion = primaryDataVersion.get()
        val candles = primaryCandleSubscriptionState.candles
        val dxScriptEnvironment = DxScriptEnvironment(
            parametrizedIndicatorKey.getsubscriptionUUID(),
            dataVersion,
            primaryCandleSymbol,
            candles,
            schedule,
            priceIncrements.priceIncrement
        )
        val indicatorCalculator = indicatorCalculatorFactory.createCalculator(
            parametrizedIndicatorKey.inputValues,
            dxScriptEnvironment
        )

        // Duplicate instrument keys are removed before partitioning, so each secondary key gets
        // one state. Keys whose period equals the primary period go to the first list and all
        // others to the second.
        val (secondaryInstrumentsPrimaryPeriod, secondaryInstrumentsSecondaryPeriodKeys) = indicatorCalculator
            .secondaryInstruments.asSequence()
            .map { secondaryInstrumentKey(it) }
            .distinct()
            .toList().partition {
                it.period == primaryCandleSymbol.period
            }

        // Reuses the cached state when another indicator already uses the same key. The getter it
        // registers reads the state's candles each time it is called, so the script sees later
        // updates.
        val secondaryCandleSubscriptionStatesPrimaryPeriod = secondaryInstrumentsPrimaryPeriod
            .associateWith { secondaryInstrumentKey ->
                secondaryCandleSubscriptionStatePrimaryPeriodCache.getOrPut(secondaryInstrumentKey) {
                    val symbol = createSecondaryCandleSymbol(secondaryInstrumentKey.symbol)
                    SecondaryCandleSubscriptionStatePrimaryPeriod(symbol)
                }.also { state ->
                    dxScriptEnvironment.secondaryCandlesGetters[secondaryInstrumentKey] =
                        { state.candles }
                }
            }
        // Same as for the primary period, except that the symbol keeps the key's own period and
        // the state goes to the custom-period cache.
        val secondaryCandleSubscriptionStatesSecondaryPeriod = secondaryInstrumentsSecondaryPeriodKeys
            .associateWith { secondaryInstrumentKey ->
                secondaryCandleSubscriptionStateSecondaryPeriodCache.getOrPut(secondaryInstrumentKey) {
                    val symbol =
                        createSecondaryCandleSymbol(secondaryInstrumentKey.symbol, secondaryInstrumentKey.period)
                    SecondaryCandleSubscriptionStateSecondaryPeriod(symbol)
                }.also { state ->
                    dxScriptEnvironment.secondaryCandlesGetters[secondaryInstrumentKey] =
                        { state.candles }
                }
            }
        val descriptor = indicatorCalculatorFactory.descriptor

        return ParametrizedIndicatorState(
            parametrizedIndicatorKey,
            descriptor,
            indicatorCalculator,
            primaryCandleSubscriptionState,
            secondaryCandleSubscriptionStatesPrimaryPeriod,
            secondaryCandleSubscriptionStatesSecondaryPeriod,
            dxScriptEnvironment
        )
    }

    /**
     * Derives the secondary symbol from the primary one. The period defaults to the primary
     * period. Day, week, month and year periods use CandleSession.ANY, and shorter ones copy the
     * primary session. With an instrument service, the price comes from the primary if the
     * instrument supports it, otherwise from any supported one, and forex symbols get no session.
     * Any exception falls back to the builder path below.
     */
    private fun createSecondaryCandleSymbol(secondarySymbol: String, period: CandlePeriod? = null): CandleSymbol {
        val symbolPeriod = period ?: primaryCandleSymbol.period
        val session: CandleSession = when (symbolPeriod.type) {
            CandleType.DAY,
            CandleType.WEEK,
            CandleType.MONTH,
            CandleType.YEAR -> CandleSession.ANY
            else -> primaryCandleSymbol.session
        }

        try {
            if (chartInstrumentService != null) {
                // blockingGet blocks the calling thread (the scheduler) until the lookup finishes.
                // The following get throws when the result is empty, and the catch below turns
                // that into the fallback.
                val secondInstrument = chartInstrumentService.getInstrument(secondarySymbol)
                    .blockingGet()
                    .get()

                val isForex = secondInstrument.type == ChartInstrumentType.FOREX
                var candlePrice: CandlePrice = primaryCandleSymbol.price

                if (!secondInstrument.priceTypes.contains(candlePrice)) {
                    // findAny().get() throws when the instrument lists no price types; the catch
                    // turns that into the fallback symbol.
                    candlePrice = secondInstrument.priceTypes.stream().findAny().get()
                }

                return if (isForex) {
                    CandleSymbol.valueOf(
                        secondarySymbol,
                        symbolPeriod,
                        candlePrice
                    )
                } else {
                    CandleSymbol.valueOf(
                        secondarySymbol,
                        symbolPeriod,
                        candlePrice,
                        session
                    )
                }
            }
        } catch (ex: Exception) {
            log.error("Failed to get second instrument for '" + secondarySymbol + "', using default settings")
        }

        // Fallback: the primary symbol rebuilt with the secondary base symbol, the chosen period
        // and the chosen session.
        return CandleSymbolBuilder(primaryCandleSymbol)
            .baseSymbol(secondarySymbol)
            .period(symbolPeriod)
            .session(session)
            .build()
    }

    /**
     * Lets GrowForwardMode ignore forward growth of lists whose period differs from the primary.
     */
    private fun hasDefaultPeriod(candleSymbol: CandleSymbol): Boolean {
        return candleSymbol.period == primaryCandleSymbol.period
    }

    /**
     * Each state's stream request uses the Completable from getUnused as its takeUntil, so the
     * stream stops once that Completable completes.
     */
    private fun <T> addReferences(
        parametrizedIndicatorKey: ParametrizedIndicatorKey,
        subscriptionStates: Collection<T>
    ) where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        subscriptionStates.forEach {
            val needRequestCandle: Boolean = it.addReference(parametrizedIndicatorKey)
            if (needRequestCandle) {
                candleSubscriptionSubject.onNext(
                    CandleSubscriptionRequest(it, it.getUnused())
                )
            }
        }
    }

    /**
     * Drops one key from each state it used. A state that reports itself unused is evicted from
     * its cache, so a later subscriber builds a fresh one. Ending the candle stream is left to the
     * state's getUnused Completable.
     */
    private fun <T> removeReferences(
        parametrizedIndicatorKey: ParametrizedIndicatorKey,
        usedMap: Map<CandleListKey, T>,
        cache: MutableMap<CandleListKey, T>
    ) where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        usedMap.forEach { (instrumentKey, subscriptionState) ->
            val unused: Boolean = subscriptionState.removeReference(parametrizedIndicatorKey)
            if (unused) {
                cache.remove(instrumentKey)
            }
        }
    }

    /**
     * Pairs a state with the Completable that ends its live stream in init.
     */
    private class CandleSubscriptionRequest(val candleSubscriptionState: CandleSubscriptionState, val takeUntil: Completable)

    /**
     * Runtime for one key: holds the calculator, its output buffer, the subscribed emitters and a
     * mode object. On every candle change the mode picks a full reset, an incremental update or
     * waiting.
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
         * Primary first, then same-period secondaries, then custom-period ones. The readiness
         * checks in observe and InitialMode require all of them.
         */
        val allCandleSubscriptionStates: Collection<CandleSubscriptionState> = listOf(primaryCandleSubscriptionState) +
            secondaryCandleSubscriptionStatesPrimaryPeriod.values +
            secondaryCandleSubscriptionStatesSecondaryPeriod.values
        /**
         * A negative additionalHistoryCandleCount is treated as zero.
         */
        val expectedPrefetch = indicatorCalculator.additionalHistoryCandleCount.coerceAtLeast(0)
        val observableEmitters = mutableListOf<ObservableEmitter<IndicatorDataEvent>>()
        /**
         * Starts in InitialMode, so nothing is computed until every candle state is ready.
         */
        private var currentMode: Mode = InitialMode()
        private val candleInput = IndicatorCalculatorCandleInputImpl()
        val output = IndicatorCalculatorOutputImpl(
            descriptor,
            indicatorCalculator.expansionSize
        )
        /**
         * Written by candleChanged and also directly by updateIndicatorDataSnapshot.
         */
        var _dataSnapshot: IndicatorDataSnapshot? = null
        val dataSnapshot: IndicatorDataSnapshot? get() = _dataSnapshot
        /**
         * Becomes true as soon as any snapshot has been captured.
         */
        val isInitialized: Boolean get() = dataSnapshot != null

        /**
         * Passes the change to the current mode and keeps the mode it returns. Only when that mode
         * reports a computation does it capture a new snapshot, building on the previous one, and
         * send it to every emitter of this indicator.
         */
        fun candleChanged(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate
        ) {
            val (updated, updatedMode) = currentMode.candleChanged(
                candleSubscriptionState,
                updateResult
            )
            currentMode = updatedMode
            if (updated) {
                _dataSnapshot = output.captureSnapshot(
                    primaryCandleSymbol,
                    chartFromTime,
                    // primaryCandleSubscriptionState has non-null visibleCandlesInfo
                    // if it is in not null updatedMode
                    checkNotNull(primaryCandleSubscriptionState.visibleCandlesInfo),
                    _dataSnapshot
                )
                // Overwrites the engine-wide resetEvent, which all indicator states share.
                resetEvent = IndicatorDataEventImpl(dataSnapshot!!)

                observableEmitters.forEach { it.onNext(resetEvent!!) }
            }
        }

        /**
         * A null newCandleCount tells doUpdate to recompute fully.
         */
        private fun reset(candleSubscriptionState: CandleSubscriptionState): Int {
            return doUpdate(candleSubscriptionState, null, false)
        }

        /**
         * Incremental compute. It needs a captured snapshot and throws IllegalStateException
         * before the first one.
         */
        private fun update(
            candleSubscriptionState: CandleSubscriptionState,
            newCandleCount: Int,
            wasAddedCustomAggregatedCandle: Boolean
        ): Int {
            if (!isInitialized) {
                throw IllegalStateException("Not initialized")
            }
            return doUpdate(
                candleSubscriptionState,
                newCandleCount,
                wasAddedCustomAggregatedCandle
            )
        }

        /**
         * Computes over a window of prefetch candles before the first visible one plus all visible
         * ones. Prefetch is capped by the first visible index: expectedPrefetch 50 with first
         * visible index 30 gives prefetchSize 30. On reset the calculator and output are cleared
         * and totalCandleCount is 30 + 100 = 130 for 100 visible; on update newCandleCount is
         * passed instead (0 for a head update). Returns the visible count used.
         */
        private fun doUpdate(
            candleSubscriptionState: CandleSubscriptionState,
            newCandleCount: Int?,
            wasAddedCustomAggregatedCandle: Boolean
        ): Int {
            val isReset = newCandleCount == null
            val visibleCandleCount = primaryCandleSubscriptionState.visibleCandleCount
            val prefetchSize = expectedPrefetch
                .coerceAtMost(primaryCandleSubscriptionState.firstVisibleCandleIndex)

            // Invalidates the changed list in the input first, so aligned secondary candles are
            // rebuilt before the calculator reads them.
            candleInput.candlesChanged(candleSubscriptionState.candleListKey)

            if (newCandleCount == null) {
                log.debug(
                    marker,
                    "Reset indicator[{}]: prefetchSize={}, visibleCandleCount={}",
                    key,
                    prefetchSize,
                    visibleCandleCount
                )
            } else {
                log.debug(
                    marker,
                    "Update indicator[{}]: prefetchSize={}, visibleCandleCount={}, newCandleCount={}, wasAddedCustomAggregatedCandle={}",
                    key,
                    prefetchSize,
                    visibleCandleCount,
                    newCandleCount,
                    wasAddedCustomAggregatedCandle
                )
            }

            // Points the script environment at the primary (or Heikin-Ashi) candles from the input
            // offset on, so script index 0 matches calculator index 0.
            dxScriptEnvironment.candles = candleInput.getDefaultPeriodCandles(candleInput.primaryCandleListKey)

            if (isReset) {
                indicatorCalculator.reset(candleInput)
                output.reset()
            }

            // Called with the current counts on every reset and update, so the output follows
            // shifts in prefetch or visible size.
            output.resize(prefetchSize, visibleCandleCount)
            val totalCandleCount = newCandleCount ?: (prefetchSize + visibleCandleCount)
            indicatorCalculator
                .compute(candleInput, totalCandleCount, output)
            return visibleCandleCount
        }

        /**
         * Each mode returns whether a computation ran and the mode to use next.
         */
        abstract inner class Mode {
            abstract fun candleChanged(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Pair<Boolean, Mode>
        }

        /**
         * Waits until every candle state can compute and has either enough history for the
         * prefetch or a received snapshot. It then runs a full reset and moves to NormalMode with
         * the visible count just used. Otherwise nothing is computed and the mode stays.
         */
        inner class InitialMode : Mode() {
            override fun candleChanged(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Pair<Boolean, Mode> {
                return if (allCandleSubscriptionStates
                        .all {
                            it.canComputeIndicators && (
                                it.isPrefetchAvailable(
                                    expectedPrefetch
                                ) || it.snapshotRecieved
                                )
                        }
                ) {
                    val visibleCandleCount = reset(candleSubscriptionState)
                    true to NormalMode(visibleCandleCount)
                } else {
                    false to this
                }
            }
        }

        /**
         * Shared dispatch for initialized modes. A RESET goes back through a fresh InitialMode,
         * which stays initial if the states are not ready. Head updates recompute in place,
         * forward growth is left to the subclass, and backward growth is logged and ignored.
         */
        abstract inner class BaseMode : Mode() {
            override fun candleChanged(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Pair<Boolean, Mode> {
                // Incremented once per indicator state per change, so with three initialized
                // indicators one candle update adds three.
                primaryDataVersion.incrementAndGet()

                return when (updateResult.updateType) {
                    CandleListUpdateType.RESET -> {
                        InitialMode().candleChanged(candleSubscriptionState, updateResult)
                    }
                    CandleListUpdateType.HEAD_UPDATE -> {
                        headUpdate(candleSubscriptionState, updateResult) to this
                    }
                    CandleListUpdateType.GROW_FORWARD -> {
                        growForward(candleSubscriptionState, updateResult)
                    }
                    CandleListUpdateType.GROW_BACKWARD -> {
                        log.trace(
                            "GROW_BACKWARD NOT IMPLEMENTED @ last candle:",
                            candleSubscriptionState.candles.get(
                                candleSubscriptionState.candles.size - 1
                            )
                        )
                        false to this
                    }
                }
            }

            abstract fun headUpdate(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Boolean

            abstract fun growForward(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Pair<Boolean, Mode>
        }

        /**
         * Steady state: a head update recomputes with zero new candles. Forward growth is handed
         * to a new GrowForwardMode seeded with the last visible count, and that mode's result
         * decides what comes next.
         */
        inner class NormalMode(private val visibleCandleCount: Int) : BaseMode() {
            override fun headUpdate(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Boolean {
                update(
                    candleSubscriptionState,
                    0,
                    false
                )
                return true
            }

            override fun growForward(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Pair<Boolean, Mode> {
                return GrowForwardMode(visibleCandleCount).candleChanged(
                    candleSubscriptionState,
                    updateResult
                )
            }
        }

        /**
         * Handles candles appended at the end. The available count is the primary state's
         * visibleCandleCount, and secondaries give Int.MAX_VALUE so they never limit it. With a
         * current count of 100 and a primary count of 103, newCandleCount is 3. If the applied
         * count then equals the primary count, the mode returns to NormalMode; otherwise it stays
         * and remembers the applied count.
         */
        inner class GrowForwardMode(initialVisibleCandleCount: Int) : BaseMode() {
            private var currentVisibleCandleCount = initialVisibleCandleCount

            override fun growForward(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Pair<Boolean, Mode> {
                // Growth of a list whose period differs from the primary computes nothing and
                // keeps this mode.
                if (!hasDefaultPeriod(candleSubscriptionState.candleSymbol)) {
                    return false to this
                }

                val availableVisibleCandleCount = allCandleSubscriptionStates.minOf {
                    if (it is PrimaryCandleSubscriptionState) {
                        it.visibleCandleCount
                    } else {
                        Int.MAX_VALUE
                    }
                }

                return if (availableVisibleCandleCount > currentVisibleCandleCount) {
                    val newCandleCount = availableVisibleCandleCount - currentVisibleCandleCount
                    val appliedVisibleCandleCount = update(
                        candleSubscriptionState,
                        newCandleCount,
                        false
                    )
                    val primaryVisibleCandleCount = primaryCandleSubscriptionState.visibleCandleCount
                    if (appliedVisibleCandleCount == primaryVisibleCandleCount) {
                        true to NormalMode(appliedVisibleCandleCount)
                    } else {
                        currentVisibleCandleCount = appliedVisibleCandleCount
                        true to this
                    }
                } else {
                    false to this
                }
            }

            /**
             * Primary and same-period secondary states recompute only if they have not grown past
             * the count already applied, and a same-period list that is ahead waits. Custom-period
             * states always recompute.
             */
            override fun headUpdate(
                candleSubscriptionState: CandleSubscriptionState,
                updateResult: CandleListUpdate
            ): Boolean {
                return if (candleSubscriptionState is PrimaryAggregationCandleSubscriptionState) {
                    if (candleSubscriptionState.visibleCandleCount <= currentVisibleCandleCount) {
                        update(candleSubscriptionState, 0, false)
                        true
                    } else {
                        // wait when you growForward all secondary candles
                        false
                    }
                } else {
                    update(candleSubscriptionState, 0, false)
                    true
                }
            }
        }

        /**
         * The calculator's view of candles. Index 0 is the first prefetch candle, which is primary
         * index firstVisibleCandleIndex minus the actual prefetch. Same-period secondary lists are
         * served through time-aligned copies that are rebuilt lazily; custom-period lists are
         * served as they are.
         */
        inner class IndicatorCalculatorCandleInputImpl : IndicatorCalculatorCandleInput {
            private val primaryCandleListKey = primaryCandleSubscriptionState.candleListKey
            /**
             * The primary key plus every same-period secondary key.
             */
            private val defaultPeriodCandleListKeys =
                secondaryCandleSubscriptionStatesPrimaryPeriod.keys + setOf(primaryCandleListKey)
            /**
             * The last counts seen by primaryCandleChanged; a change in either marks every aligned
             * list dirty. They are initialised through the getters declared below, which read the
             * primary state directly, so declaration order does not matter.
             */
            private var lastVisibleCandleCount = visibleCandleCount
            private var lastActualPrefetch = actualPrefetch
            /**
             * Only same-period secondaries get aligned wrappers; custom-period lists are read
             * directly.
             */
            private val secondaryCandleSubscriptionStatesMap =
                secondaryCandleSubscriptionStatesPrimaryPeriod
                    .mapValues {
                        SecondarySymbolCandleInput(it.value)
                    }

            override fun getPrimaryCandleListKey(): CandleListKey = primaryCandleListKey

            fun getDefaultPeriodCandleListKeys(): Set<CandleListKey> = defaultPeriodCandleListKeys

            fun getCustomPeriodCandleListKeys(): Set<CandleListKey> {
                return secondaryCandleSubscriptionStatesSecondaryPeriod.keys
            }

            private val visibleCandleCount: Int get() = primaryCandleSubscriptionState.visibleCandleCount
            private val actualPrefetch: Int
                get() = expectedPrefetch.coerceAtMost(
                    primaryCandleSubscriptionState.firstVisibleCandleIndex
                )

            /**
             * Primary index of calculator index 0. A first visible index of 30 with actual
             * prefetch 20 gives offset 10, so calculator index 5 reads primary index 15.
             */
            private val candleInputsOffset: Int
                get() =
                    primaryCandleSubscriptionState.firstVisibleCandleIndex - actualPrefetch

            /**
             * Prefetch plus visible, matching the reset window in doUpdate.
             */
            override fun getCandleDefaultPeriodCount(): Int {
                return actualPrefetch + visibleCandleCount
            }

            private fun hasDefaultPeriod(key: CandleListKey) = key.period == primaryCandleListKey.period

            /**
             * Primary candles come from selectCandles. Secondary ones are aligned to primary
             * times, so the same index means the same time in both. requireNotNull throws for a
             * same-period key the calculator did not declare.
             */
            private fun getAlignedCandles(instrumentKey: CandleListKey): List<Candle?> {
                return if (instrumentKey == primaryCandleListKey) {
                    selectCandles(chartModel)
                } else {
                    requireNotNull(secondaryCandleSubscriptionStatesMap[instrumentKey]).let {
                        it.ensureComputed()
                        it.candlesAligned
                    }
                }
            }

            /**
             * Uses the primary Heikin-Ashi list only when chartModel is a ChartStateModel whose
             * chart type property is HEIKIN_ASHI. Every other case, including a null model, gives
             * the plain candles.
             */
            private fun selectCandles(chartModel: Any?): List<Candle> {
                if (chartModel != null && chartModel is ChartStateModel) {
                    val chartType = chartModel.getProperty(CoreChartStateKeys.CHART_TYPE_KEY) as OhlcRepresentation?

                    if (chartType != null &&
                        OhlcRepresentation.HEIKIN_ASHI == chartType
                    ) {
                        return primaryCandleSubscriptionState.haCandles
                    }
                }
                return primaryCandleSubscriptionState.candles
            }

            /**
             * Indices that fall outside the list after adding the offset return null instead of
             * throwing; custom-period keys throw IllegalStateException.
             */
            override fun getDefaultPeriodCandle(key: CandleListKey, index: Int): Candle? {
                if (!hasDefaultPeriod(key)) {
                    throw IllegalStateException("Given instrument key $key has custom period")
                }

                val alignedCandles = getAlignedCandles(key)
                val sourceIndex = index + candleInputsOffset

                return if (sourceIndex >= 0 && sourceIndex < alignedCandles.size) {
                    alignedCandles[sourceIndex]
                } else null
            }

            /**
             * Returns everything from the offset to the end; an offset at or past the end gives an
             * empty list.
             */
            fun getDefaultPeriodCandles(key: CandleListKey): List<Candle?> {
                if (!hasDefaultPeriod(key)) {
                    throw IllegalStateException("Given instrument key $key has custom period")
                }

                val alignedCandles = getAlignedCandles(key)

                return if (candleInputsOffset < alignedCandles.size) {
                    alignedCandles.subList(candleInputsOffset, alignedCandles.size)
                } else emptyList()
            }

            /**
             * A primary change may shift the window and so invalidates every aligned list. A
             * same-period secondary change invalidates only its own list. Custom-period changes
             * need nothing, since those lists are read directly.
             */
            fun candlesChanged(instrumentKey: CandleListKey) {
                if (instrumentKey == primaryCandleListKey) {
                    primaryCandleChanged()
                } else if (hasDefaultPeriod(instrumentKey) && secondaryCandleSubscriptionStatesMap.containsKey(
                        instrumentKey
                    )
                ) {
                    requireNotNull(secondaryCandleSubscriptionStatesMap[instrumentKey]).markDirty()
                }
            }

            /**
             * Compares against the counts from the previous call; if both are equal, the aligned
             * lists stay as they are.
             */
            private fun primaryCandleChanged() {
                val newVisibleCandleCount = visibleCandleCount
                val newActualPrefetch = actualPrefetch
                if (lastVisibleCandleCount != newVisibleCandleCount ||
                    lastActualPrefetch != newActualPrefetch
                ) {
                    lastVisibleCandleCount = newVisibleCandleCount
                    lastActualPrefetch = newActualPrefetch
                    secondaryCandleSubscriptionStatesMap.values.forEach {
                        it.markDirty()
                    }
                }
            }

            /**
             * Custom-period candles are returned unaligned, in the secondary list's own indexing.
             * requireNotNull throws for a key the calculator did not declare.
             */
            override fun getCustomPeriodCandles(key: CandleListKey): List<Candle?> {
                if (hasDefaultPeriod(key)) {
                    throw IllegalStateException("Given instrument key $key hasn't got custom period")
                }
                return requireNotNull(secondaryCandleSubscriptionStatesSecondaryPeriod[key]).candles
            }

            /**
             * Cached alignment of one same-period secondary list onto primary times. It starts
             * dirty and recomputes on the first read after each markDirty, at most once between
             * them.
             */
            private inner class SecondarySymbolCandleInput(
                private val state: CandleSubscriptionState
            ) {
                private val _candlesAligned = ArrayList<Candle?>()
                val candlesAligned: List<Candle?> get() = _candlesAligned
                private var isDirty = true
                fun markDirty() {
                    isDirty = true
                }

                fun ensureComputed() {
                    if (isDirty) {
                        recompute()
                        isDirty = false
                    }
                }

                /**
                 * Primary times 1,2,3,4 with secondary times 2,4 give null, c2, null, c4.
                 * Secondary 1,5 gives c1, null, null, null. Secondary candles older than every
                 * primary candle are skipped by the while loop.
                 */
                fun recompute() {
                    val primaryCandles = primaryCandleSubscriptionState.candles
                    val secondaryCandles = state.candles
                    var secondaryCandlesIndex = 0
                    _candlesAligned.clear()
                    _candlesAligned.ensureCapacity(primaryCandles.size)
                    if (secondaryCandles.isEmpty()) {
                        appendNulls(primaryCandles)
                        return
                    }
                    primaryCandles.indices.forEach { primaryCandleIndex ->
                        val requiredCandleTime = primaryCandles[primaryCandleIndex].time
                        // Advances through the secondary list in lockstep with the primary list;
                        // both are assumed sorted by time. Each primary slot gets either the
                        // secondary candle with the same time or null, so the result always has
                        // the primary list's size. An empty secondary list gives only nulls.
                        while (secondaryCandles[secondaryCandlesIndex].time < requiredCandleTime) {
                            if (++secondaryCandlesIndex == secondaryCandles.size) {
                                appendNulls(primaryCandles)
                                return
                            }
                        }

                        if (secondaryCandles[secondaryCandlesIndex].time == requiredCandleTime) {
                            _candlesAligned.add(secondaryCandles[secondaryCandlesIndex])
                            if (++secondaryCandlesIndex >= secondaryCandles.size) {
                                appendNulls(primaryCandles)
                                return
                            }
                        } else {
                            _candlesAligned.add(null)
                        }
                    }
                }

                /**
                 * Pads with nulls until the aligned list has the primary list's length.
                 */
                private fun appendNulls(primaryCandles: List<Candle>) {
                    while (_candlesAligned.size < primaryCandles.size) {
                        _candlesAligned.add(null)
                    }
                }
            }
        }
    }

    /**
     * One live candle list for one symbol. It holds the plain and Heikin-Ashi lists, the requested
     * start time that drives the stream in init, and the first visible index relative to
     * chartFromTime. Each update goes through CandleListUpdater and is then fanned out to every
     * indicator state once the list can compute.
     */
    private abstract inner class CandleSubscriptionState(val candleSymbol: CandleSymbol) {
        /**
         * Holds the requested start time; emitting an earlier time makes the switchMap in init
         * restart the stream from it.
         */
        private val fromTimeSubject: BehaviorSubject<Instant> = BehaviorSubject.create()
        private var _candles: List<Candle>? = null
        private var _haCandles: List<Candle>? = null
        /**
         * Cleared when history is expanded and set when an update is applied, so it tells whether
         * data has arrived since the last change of start time.
         */
        private var _snapshotRecieved = false

        val candleListKey = CandleListKey.fromCandleSymbol(candleSymbol)
        val candles: List<Candle> get() = _candles ?: emptyList()
        val haCandles: List<Candle> get() = _haCandles ?: emptyList()
        val snapshotRecieved: Boolean get() = _snapshotRecieved

        val fromTimeObservable = fromTimeSubject.distinctUntilChanged()
        val fromTime: Instant? get() = if (fromTimeSubject.hasValue()) fromTimeSubject.value else null

        override fun toString(): String {
            return "${this::class.java.simpleName}(candleSymbol=$candleSymbol, fromTime=$fromTime)"
        }

        /**
         * Only moves the start time earlier. The first call, or an earlier time, clears the
         * snapshot flag, restarts the stream and returns true. An equal or later time changes
         * nothing and returns false.
         */
        fun expandHistory(fromTime: Instant): Boolean {
            return if (this.fromTime == null || fromTime.isBefore(this.fromTime)) {
                _snapshotRecieved = false
                fromTimeSubject.onNext(fromTime)
                true
            } else {
                false
            }
        }

        /**
         * Trims history first, then drains the updater until update returns null. Each result is
         * stored, given to the subclass hook and then passed to every indicator state, in that
         * order. This keeps the first visible index and visible info current before indicators
         * compute.
         */
        fun candleChanged(updates: List<Candle>) {
            val message = "candleChanged: {}"
            if (log.isTraceEnabled) {
                log.trace(marker, message, updates)
            } else {
                log.debug(marker, message, updates.size)
            }

            resizeCandleHistory()

            val updater = CandleListUpdater(_candles, updates, _haCandles)
            var updateResult = updater.update()

            while (updateResult != null) {
                val candles = updater.list
                val haCandles = updater.haList

                _candles = candles
                _haCandles = haCandles
                _snapshotRecieved = true

                log.debug(
                    marker,
                    "Candle list updateResult: updateResult={}, currentUpdateHead={}",
                    updateResult,
                    updater.currentUpdateHead
                )

                candleChanged(candles, updateResult)

                // Until the first list arrives, and for the primary until visible info exists,
                // indicators are not notified.
                if (canComputeIndicators) {
                    for (indicatorState in indicatorStateMap.values) {
                        indicatorState.candleChanged(
                            this,
                            updateResult
                        )
                    }
                }
                updateResult = updater.update()
            }
        }

        /**
         * Only when the plain list exceeds 16020 candles (twice 8010) is it cut to the newest
         * 8010; for example, 16021 candles lose the oldest 8011. After a cut, each non-volume
         * study model in the chart configuration is recomputed and repainted.
         */
        private fun resizeCandleHistory() {
            val maxAmountOfCandles = 8010
            val candles = _candles

            if (candles != null) {
                if (candles.size > maxAmountOfCandles * 2) {
                    reduceCandles()
                    log.info("Candle History resized to: {}", _candles?.size)

                    if (chartConfiguration != null && chartConfiguration is ChartConfiguration) {
                        val subgraphModels = chartConfiguration.subgraphModels
                        subgraphModels.forEach { subgraphModel ->
                            val indicatorModels = subgraphModel.indicatorModels
                            indicatorModels.forEach { indicatorModel ->
                                if (indicatorModel !is VolumeModel && indicatorModel is StudyModel) {
                                    updateIndicatorDataSnapshot(indicatorModel)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Shifts the first visible index by the number of dropped candles, never below zero. With
         * 16021 candles, 8011 are dropped: index 9000 becomes 989 and index 5000 becomes 0.
         * Calculators are told the new index, and an uncalculated index (-1) stays -1.
         */
        private fun reduceCandles() {
            val newCandleAmount = 8010
            val currentCandleAmount = _candles?.size!!
            val currentHACandleAmount = _haCandles?.size!!

            // Keeps the newest 8010 candles. Assumes the Heikin-Ashi list is at
            // least 8010 long whenever the plain list is.
            _candles = _candles?.subList(currentCandleAmount - newCandleAmount, currentCandleAmount)
            _haCandles = _haCandles?.subList(currentHACandleAmount - newCandleAmount, currentHACandleAmount)
            if (_firstVisibleCandleIndex != -1) {
                _firstVisibleCandleIndex =
                    (_firstVisibleCandleIndex - (currentCandleAmount - newCandleAmount)).coerceAtLeast(0)
                indicatorStateMap.values.forEach {
                    it.indicatorCalculator
                        .setFirstVisibleCandleIndex(candleSymbol, _firstVisibleCandleIndex)
                }
            }
        }

        /**
         * Forces a reset for the indicator behind the study model if it is subscribed, captures a
         * snapshot on top of that and stores it directly. It then asks the model to recalculate
         * and repaint. The model events fire even when no indicator state matches.
         */
        private fun updateIndicatorDataSnapshot(indicatorModel: StudyModel) {
            val key = ParametrizedIndicatorKey.create(indicatorModel.indicatorSubscription)
            val indicatorState = indicatorStateMap[key]
            indicatorState?.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())

            val dataSnapshot = indicatorState?.output?.captureSnapshot(
                primaryCandleSymbol,
                chartFromTime,
                // primaryCandleSubscriptionState has non-null visibleCandlesInfo
                // if it is in not null updatedMode
                checkNotNull(primaryCandleSubscriptionState.visibleCandlesInfo),
                indicatorState._dataSnapshot
            )
            indicatorState?._dataSnapshot = dataSnapshot

            indicatorModel.fireModelChanged(IndicatorEvent.RECALCULATE)
            indicatorModel.fireModelChanged(IndicatorEvent.REPAINT)
        }

        /**
         * Recomputes the first visible index on RESET and GROW_BACKWARD, and on other updates only
         * while it is still unknown. Every indicator calculator is told the new index for this
         * symbol. If no candle reaches chartFromTime, indexOfFirst gives -1, so the index stays
         * uncalculated.
         */
        open fun candleChanged(candles: List<Candle>, updateResult: CandleListUpdate) {
            fun needRecalculateChartStartIndex(updateType: CandleListUpdateType) = when (updateType) {
                CandleListUpdateType.GROW_FORWARD,
                CandleListUpdateType.HEAD_UPDATE,
                -> !isFirstVisibleCandleIndexIsCalculated()
                CandleListUpdateType.RESET,
                CandleListUpdateType.GROW_BACKWARD,
                -> true
            }
            val updateType = updateResult.updateType
            if (needRecalculateChartStartIndex(updateType)) {
                _firstVisibleCandleIndex = findFirstVisibleCandleIndex(candles, chartFromTime)

                log.debug(marker, "First visible candle index is changed: {}, searched from time {}", _firstVisibleCandleIndex, chartFromTime)

                indicatorStateMap.values.forEach {
                    it.indicatorCalculator
                        .setFirstVisibleCandleIndex(candleSymbol, _firstVisibleCandleIndex)
                }
            }
        }

        /**
         * -1 means not yet calculated; reduceCandles also adjusts it.
         */
        protected var _firstVisibleCandleIndex = -1
        private fun isFirstVisibleCandleIndexIsCalculated(): Boolean {
            return _firstVisibleCandleIndex != -1
        }
        /**
         * Falls back to 0 while unknown, so every candle counts as visible.
         */
        val firstVisibleCandleIndex: Int get() = if (_firstVisibleCandleIndex != -1) _firstVisibleCandleIndex else 0

        private fun findFirstVisibleCandleIndex(candles: List<Candle>, chartFromTime: Instant): Int {
            val chartFromTimeEpochMilli = chartFromTime.toEpochMilli()
            return candles.indexOfFirst { it.time >= chartFromTimeEpochMilli }
        }

        /**
         * True once any update has been applied.
         */
        open val canComputeIndicators: Boolean get() = _candles != null

        /**
         * A first visible index of 30 allows a prefetch of up to 30; 31 is not available.
         */
        fun isPrefetchAvailable(prefetch: Int): Boolean {
            return firstVisibleCandleIndex - prefetch >= 0
        }

        /**
         * Clamped to zero: a first visible index of 30 with prefetch 50 gives 0.
         */
        fun getIndicatorCandleStartIndex(prefetch: Int): Int {
            return (firstVisibleCandleIndex - prefetch).coerceAtLeast(0)
        }
    }

    /**
     * Base for states whose lists are checked by visible count in GrowForwardMode and headUpdate.
     * With 130 candles and first visible 30 the count is 100; while the index is unknown it equals
     * the list size.
     */
    private open inner class PrimaryAggregationCandleSubscriptionState(
        candleSymbol: CandleSymbol
    ) : CandleSubscriptionState(candleSymbol) {

        val visibleCandleCount: Int get() = candles.size - firstVisibleCandleIndex
    }

    /**
     * Primary list that also keeps summary info on the visible candles. Snapshot capture needs
     * that info, so indicators do not run until it exists.
     */
    private inner class PrimaryCandleSubscriptionState(candleSymbol: CandleSymbol) :
        PrimaryAggregationCandleSubscriptionState(candleSymbol) {

        var _visibleCandlesInfo: CandleListInfo? = null
        val visibleCandlesInfo: CandleListInfo? get() = _visibleCandlesInfo

        override val canComputeIndicators: Boolean get() = super.canComputeIndicators && visibleCandlesInfo != null

        /**
         * The base hook runs first, so the info is built from the updated first visible index. The
         * info is rebuilt on RESET and GROW_FORWARD, and otherwise only while missing; it is built
         * from a copy of the visible sublist.
         */
        override fun candleChanged(candles: List<Candle>, updateResult: CandleListUpdate) {
            super.candleChanged(candles, updateResult)
            fun needToRecalculateVisibleCandlesInfo(updateType: CandleListUpdateType) = when (updateType) {
                CandleListUpdateType.GROW_FORWARD,
                CandleListUpdateType.RESET,
                -> true
                CandleListUpdateType.HEAD_UPDATE,
                CandleListUpdateType.GROW_BACKWARD,
                -> _visibleCandlesInfo == null
            }
            val updateType = updateResult.updateType
            if (needToRecalculateVisibleCandlesInfo(updateType)) {
                val visibleCandles = candles.subList(firstVisibleCandleIndex)
                _visibleCandlesInfo = CandleListInfo.fromCandles(ArrayList(visibleCandles))
                log.debug(marker, "Visible candle info is updated")
            }
        }
    }

    /**
     * Same-period secondary state. Reference counting is delegated to its own useController
     * instance, so each state counts only its own users.
     */
    private inner class SecondaryCandleSubscriptionStatePrimaryPeriod(
        candleSymbol: CandleSymbol,
        private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()
    ) : PrimaryAggregationCandleSubscriptionState(candleSymbol), SubscriptionStateInUse by useController

    /**
     * Custom-period secondary state; the calculator reads its candles unaligned through
     * getCustomPeriodCandles.
     */
    private inner class SecondaryCandleSubscriptionStateSecondaryPeriod(
        candleSymbol: CandleSymbol,
        private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()
    ) : CandleSubscriptionState(candleSymbol), SubscriptionStateInUse by useController
}
