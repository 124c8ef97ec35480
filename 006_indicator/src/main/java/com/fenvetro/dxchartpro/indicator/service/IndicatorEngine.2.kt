/*
 * Runs indicator calculations for one chart candle symbol. Callers subscribe by indicator key, and
 * the engine keeps one calculation state per key. Live candle streams for the chart symbol and for
 * any secondary symbols feed those states. A stream is opened by pushing a request into a subject;
 * its switchMap reopens the stream whenever that state's fromTime moves earlier, and each
 * delivered batch is split into list updates that reach every indicator state. Each indicator
 * state moves between an initial, normal and grow-forward mode to choose between a full reset, a
 * last-candle recompute or a partial forward computation, then publishes a snapshot to its
 * emitters. Secondary states are cached and shared across indicators through references, and
 * subscription, candle and disposal callbacks are routed through the given scheduler.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.dxfeed.CandleLoader
import com.fenvetro.dxchartpro.dxfeed.CandleSymbolBuilder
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
import com.fenvetro.dxchartpro.model.ChartInstrumentType
import com.fenvetro.dxchartpro.statemodel.ChartStateModel
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys
import com.dxfeed.api.DXFeed
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandleSymbol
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
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Predicate

import javax.annotation.PreDestroy

import kotlin.math.max
import kotlin.math.min

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker

/**
 * Single IndicatorEngine instance gathers calculators to work under the same chart [primaryCandleSymbol]
 */
class IndicatorEngine(private val scheduler: Scheduler,
                      private val dxFeed: DXFeed,
                      private val candleLoader: CandleLoader<CandleSymbol, Candle>,
                      indicatorCalculatorFactoryMapObservable: Observable<Map<IndicatorId, IndicatorCalculatorFactory>>,
                      private val indicatorFromTimeCalculator : IndicatorFromTimeCalculator? = null,
                      private val marker: Marker? = null,
                      private val primaryCandleSymbol: CandleSymbol,
                      private val chartFromTime: Instant = Instant.now(),
                      private val priceIncrements: PriceIncrements,
                      private val schedule: Schedule? = null,
                      private val chartModel : Any?,
                      private val chartInstrumentService: ChartInstrumentService? = null) {

    private val log: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * Holds the single merged subscription made in init. Disposing it in destroy stops both the
     * factory-map updates and every live candle stream at once.
     */
    private var jobs: Disposable? = null

    /**
     * Holds the latest factory map, which is written on the scheduler. It starts empty, so an
     * observe call handled before the first emission fails with an unknown-indicator error.
     */
    private var indicatorCalculatorFactoryMap = mapOf<IndicatorId, IndicatorCalculatorFactory>()

    /**
     * The chart's own candle state. It is shared by every indicator and is not tracked by
     * references, since init requests its stream with a Completable that never completes.
     */
    private val primaryCandleSubscriptionState = PrimaryCandleSubscriptionState(primaryCandleSymbol)

    // caches of secondary subscription states shared between indicators
    private val secondaryCandleSubscriptionStatePrimaryPeriodCache = mutableMapOf<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod>()
    /**
     * Works like the cache above, but for secondary symbols whose period differs from the chart
     * period. Their candles are read as they are rather than aligned to the chart's candles, so
     * they are kept in a separate map.
     */
    private val secondaryCandleSubscriptionStateSecondaryPeriodCache = mutableMapOf<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod>()

    // candle subscription requests; live candle streams are observed on the scheduler
    private val candleSubscriptionSubject = PublishSubject.create<CandleSubscriptionRequest>()

    /**
     * Holds one state per distinct indicator key. An entry lives while at least one emitter
     * observes it, and destroy can complete only once this map is empty.
     */
    private val indicatorStateMap = HashMap<ParametrizedIndicatorKey, ParametrizedIndicatorState>()

    /**
     * Makes destroy dispose and schedule its completion check just once. It also makes later
     * observe calls complete at once.
     */
    private val destroyCalled = AtomicBoolean()
    /**
     * Every destroy call returns this. It completes right after destroy if no indicator is
     * observed, or otherwise when the last observer's cancellation empties indicatorStateMap.
     */
    private val destroyed = CompletableSubject.create()

    /**
     * Shared by every IndicatorAlertTracker built in getAlertsObservable, so alert state keyed by
     * Int outlives the per-event tracker instances.
     */
    private val alertsOnCandle = HashMap<Int, Boolean?>()

    init {
        // Keeps indicatorCalculatorFactoryMap current. The write happens on the scheduler, the
        // same scheduler on which createParametrizedIndicatorState later reads the map.
        val indicatorCalculatorObservable = indicatorCalculatorFactoryMapObservable
            .observeOn(scheduler)
            .doOnNext { indicatorCalculatorFactoryMap = it }

        // Each request yields one inner stream per candle state. flatMap keeps the requests
        // independent of each other, while switchMap over fromTime drops the old live stream and
        // opens a new one each time expandHistory pushes an earlier time.
        val candleSubscriptionObservable = candleSubscriptionSubject
            .flatMap { candleSubscriptionRequest ->
                val candleSubscriptionState = candleSubscriptionRequest.candleSubscriptionState
                // Nothing is loaded until the state's BehaviorSubject receives its first fromTime.
                // Errors are logged and turned into an empty stream, so one failing symbol does
                // not end the merged subscription. takeUntil ends the stream when the request's
                // Completable completes.
                candleSubscriptionState.fromTimeObservable.switchMap { fromTime ->
                    candleLoader.getLiveStream(dxFeed, candleSubscriptionState.candleSymbol, fromTime).observeOn(scheduler)
                        .doOnNext { updates -> candleSubscriptionState.candleChanged(updates) }
                        .doOnError { ex -> log.info("Failed to update indicator", ex) }
                        .onErrorResumeNext(Observable.empty())
                }.takeUntil(candleSubscriptionRequest.takeUntil.toObservable())
            }
        // Both sources are merged into one subscription, so destroy can tear everything down with
        // a single dispose.
        jobs = Observable.merge(indicatorCalculatorObservable, candleSubscriptionObservable).subscribe()

        // The primary symbol is requested right away with a Completable that never completes, so
        // its stream lasts as long as jobs. Loading starts only after expandHistory supplies a
        // first fromTime.
        candleSubscriptionSubject.onNext(CandleSubscriptionRequest(primaryCandleSubscriptionState,
                Completable.never()))
    }

    @PreDestroy
    fun destroy(): Completable {
        // compareAndSet lets repeated calls return the same Completable without disposing or
        // scheduling a second time.
        if (destroyCalled.compareAndSet(false, true)) {
            jobs?.dispose()
            jobs = null
            // The completion check runs on the scheduler, the same scheduler that runs the
            // subscription and cancellation callbacks that change indicatorStateMap.
            scheduler.scheduleDirect { tryCompleteDestroy() }
        }
        return destroyed
    }

    /**
     * Completes destroyed only when no indicator state is left. Otherwise the cancellation of the
     * last observer calls this again.
     */
    private fun tryCompleteDestroy() {
        if (indicatorStateMap.isEmpty()) {
            destroyed.onComplete()
        }
    }

    /**
     * Uses one additional prefetch candle for periods bigger than the chart period (candleSymbol > primaryCandleSymbol)
     */
    private fun adjustFromTime(chartFromTime : Instant, candleSymbol : CandleSymbol, prefetch : Int) : Instant {

        // For example, with prefetch 3, a one-hour secondary on a one-minute chart asks for 4
        // candles. Symbols with an equal or shorter period keep 3.
        val adjustedPrefetch = if(candleSymbol.period.periodIntervalMillis > primaryCandleSymbol.period.periodIntervalMillis)
            prefetch + 1
        else
            prefetch

        // With nothing to prefetch, or with no calculator supplied, the chart's own fromTime is
        // used unchanged.
        if (adjustedPrefetch <= 0)
            return chartFromTime
        return indicatorFromTimeCalculator?.adjustFromTime(chartFromTime, candleSymbol, adjustedPrefetch)?:chartFromTime
    }

    /**
     * Converts the chartless subscription into an indicator key, so both overloads share one state
     * per key.
     */
    fun observe(subscriptionKey: ChartlessIndicatorSubscription): Observable<IndicatorDataEvent> = observe(
            ParametrizedIndicatorKey.create(subscriptionKey))

    /**
     * Returns a cold Observable that runs on the scheduler. Each subscription registers an emitter
     * on the key's shared state and starts the secondary streams this call newly puts in use. It
     * may also trigger history loading or a reset, and it replays the current snapshot if one
     * exists.
     */
    fun observe(parametrizedIndicatorKey: ParametrizedIndicatorKey): Observable<IndicatorDataEvent> {
        return Observable.create<IndicatorDataEvent> { observer_ ->
            if (destroyCalled.get()) {
                // After destroy no new state is created, and the subscriber just completes.
                log.warn(marker, "Destroyed engine recieved subscription request: {}", parametrizedIndicatorKey)
                observer_.onComplete()
                return@create
            }
            // All subscribers of the same key share one calculation state. An unknown indicator id
            // throws here, and Observable.create passes that exception to the subscriber as
            // onError.
            val indicatorState = indicatorStateMap.getOrPut(parametrizedIndicatorKey) {
                createParametrizedIndicatorState(parametrizedIndicatorKey)
            }
            indicatorState.observableEmitters.add(observer_)
            // References are added for every subscriber, and the matching removals run when it is
            // cancelled. A state that addReference reports as newly used is sent to
            // candleSubscriptionSubject, which starts its stream.
            addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesPrimaryPeriod.values)
            addReferences(parametrizedIndicatorKey, indicatorState.secondaryCandleSubscriptionStatesSecondaryPeriod.values)

            // Cancellation runs on the scheduler through unsubscribeOn. It drops this subscriber's
            // references; the last subscriber to leave also removes the whole indicator state and
            // retries a pending destroy.
            observer_.setCancellable {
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
                indicatorState.observableEmitters.remove(observer_)
                if (indicatorState.observableEmitters.isEmpty()) {
                    indicatorStateMap.remove(parametrizedIndicatorKey)
                    if (destroyCalled.get()) {
                        tryCompleteDestroy()
                    }
                }
            }

            // Only the first subscriber of a state that has not been computed decides whether
            // history must be loaded. Later subscribers rely on the snapshot replay below.
            if (indicatorState.observableEmitters.size == 1 && !indicatorState.isInitialized) {
                // check if all required prefetch is already available by fromTime
                val isAllHistoryAvailable = indicatorState.allCandleSubscriptionStates.all {
                    (it.fromTime != null && it.isPrefetchAvailable(indicatorState.expectedPrefetch))
                }
                // checking if we can simply reset data calculation
                val canReset = if (isAllHistoryAvailable) {
                    true
                } else {
                    // expandHistory is called for every state, even after canReset has turned
                    // false, because the call comes before the && chain. A state whose fromTime
                    // moves earlier loses its snapshot flag, which blocks the reset until new data
                    // arrives.
                    var canReset = true
                    for (candleSubscriptionState in indicatorState.allCandleSubscriptionStates) {
                        // For example, expectedPrefetch 20 on a secondary state with a longer
                        // period asks the calculator for a fromTime 21 candles before
                        // chartFromTime.
                        val indicatorFromTime = adjustFromTime(chartFromTime, candleSubscriptionState.candleSymbol,
                                indicatorState.expectedPrefetch)
                        // expandHistory will return true if the history for the requested time interval
                        // for the requested instrument has changed
                        val expandedHistory = candleSubscriptionState.expandHistory(indicatorFromTime)
                        canReset = canReset && !expandedHistory && candleSubscriptionState.canComputeIndicators &&
                                candleSubscriptionState.snapshotRecieved
                    }
                    canReset
                }
                // This reset only triggers the InitialMode check. If some state still lacks data,
                // the mode stays initial and a later candle update retries the reset.
                if (canReset) {
                    indicatorState.candleChanged(primaryCandleSubscriptionState, CandleListUpdate.reset())
                }
            }
            
            // A subscriber that joins an already computed state gets the latest snapshot at once,
            // instead of waiting for the next candle change.
            indicatorState.dataSnapshot?.let {
                observer_.onNext(IndicatorDataEventImpl(it))
            }
        }.subscribeOn(scheduler).unsubscribeOn(scheduler)
    }

    /**
     * Turns each event from observe into a collection of alerts. A null enabledAlerts lets every
     * alert description through; otherwise only descriptions whose id is listed pass.
     */
    fun getAlertsObservable(subscriptionParameters: ChartlessIndicatorSubscription, enabledAlerts: Collection<String>?): Observable<Collection<Alert>> {
        val alertFilter: Predicate<AlertDescription> = if (enabledAlerts != null)
            Predicate<AlertDescription> { alertDescription -> enabledAlerts.contains(alertDescription.id) }
        else
            Predicate { true }
        return observe(subscriptionParameters)
                .map {
                    // A new tracker is built for each event, so anything kept between events lives
                    // only in the shared alertsOnCandle map.
                    IndicatorAlertTracker(primaryCandleSymbol, ParametrizedIndicatorKey.create(subscriptionParameters), subscriptionParameters.indicator,
                            alertFilter, alertsOnCandle).handle(it)
                }
    }

    /**
     * Builds the calculator for a key and finds the candle states it needs. Cached secondary
     * states are reused, so indicators that need the same secondary symbol and period share one
     * stream.
     */
    private fun createParametrizedIndicatorState(parametrizedIndicatorKey: ParametrizedIndicatorKey): ParametrizedIndicatorState {
        val indicatorId = parametrizedIndicatorKey.indicatorId
        val indicatorCalculatorFactory = indicatorCalculatorFactoryMap[indicatorId]
                ?: throw IllegalArgumentException("Unknown indicator $indicatorId")

        val instruments = primaryCandleSubscriptionState.candles
        val priceIncrement = priceIncrements.priceIncrement
        // The script environment starts with the primary state's current candles. On each
        // computation, doUpdate replaces them with the offset chart-period candles.
        val dxScriptEnvironment = DxScriptEnvironment(primaryCandleSymbol, instruments, schedule, priceIncrement)
        val indicatorCalculator = indicatorCalculatorFactory.createCalculator(parametrizedIndicatorKey.inputValues, dxScriptEnvironment)

        // A secondary key with no defined period falls back to the chart period. After distinct,
        // the keys are split into chart-period keys (first) and keys of other periods (second). An
        // undefined period and an explicit chart period therefore pass the same arguments to
        // CandleListKey.create.
        val secondaryIndicatorCandleInstruments = indicatorCalculator.secondaryInstruments
                .asSequence().map { secondaryInstrumentKey ->
                    val secondarySymbol = secondaryInstrumentKey.symbol
                    val period = if (secondaryInstrumentKey.period.isDefined) {
                        secondaryInstrumentKey.period
                    } else {
                        primaryCandleSymbol.period
                    }
                    CandleListKey.create(secondarySymbol, period)
                }
                .distinct()
                .partition { it.period == primaryCandleSymbol.period }

        // Passing a null period makes createSecondaryCandleSymbol use the chart period, so the
        // cached state's symbol matches the key's period.
        val secondaryCandleSubscriptionStatesPrimaryPeriod = secondaryIndicatorCandleInstruments.first.associateWith { instrumentKey ->
            secondaryCandleSubscriptionStatePrimaryPeriodCache.getOrPut(instrumentKey) {
                // for secondary symbols with primary period a different instance of CandleSubscriptionState is created
                val secondaryCandleSymbol = createSecondaryCandleSymbol(instrumentKey.symbol, null)
                SecondaryCandleSubscriptionStatePrimaryPeriod(secondaryCandleSymbol)
            }
        }
        // Keys with their own period keep it, and their states live in a separate cache, so a
        // chart-period state and an other-period state never share an instance, even for the same
        // symbol.
        val secondaryCandleSubscriptionStatesSecondaryPeriod = secondaryIndicatorCandleInstruments.second.associateWith { instrumentKey ->
            secondaryCandleSubscriptionStateSecondaryPeriodCache.getOrPut(instrumentKey) {
                SecondaryCandleSubscriptionStateSecondaryPeriod(
                        createSecondaryCandleSymbol(instrumentKey.symbol, instrumentKey.period)
                )
            }
        }

        return ParametrizedIndicatorState(
                parametrizedIndicatorKey,
                indicatorCalculatorFactory.descriptor,
                indicatorCalculator,
                primaryCandleSubscriptionState,
                secondaryCandleSubscriptionStatesPrimaryPeriod,
                secondaryCandleSubscriptionStatesSecondaryPeriod,
                dxScriptEnvironment
        )
    }

    /**
     * Uses the chart's price type when the instrument supports it, and otherwise any price type
     * the instrument lists. Non-forex symbols also take the chart's session, while forex symbols
     * are built without one.
     */
    private fun createSecondaryCandleSymbol(secondarySymbol : String, period: CandlePeriod?): CandleSymbol {

        val symbolPeriod = period ?: primaryCandleSymbol.period

        // Trying to get info about second instrument and use its price
        // If exception happened, then build the symbol from the primary candle symbol
        try {

            // The lookup blocks the calling thread until the instrument arrives. With no
            // instrument service, or when anything in the lookup throws (such as an empty Optional
            // or an empty price set), the code falls through to a copy of the primary symbol with
            // only the base symbol and period replaced.
            chartInstrumentService?.let { chartInstrumentService ->

                val instrument = chartInstrumentService.getInstrument(secondarySymbol).blockingGet().get()

                val isForex =  instrument.type == ChartInstrumentType.FOREX

                val price = if(instrument.priceTypes.contains(primaryCandleSymbol.price))
                    primaryCandleSymbol.price
                else
                    instrument.priceTypes.stream().findAny().get()

                return if (isForex) CandleSymbol.valueOf(secondarySymbol, symbolPeriod, price)
                else CandleSymbol.valueOf(secondarySymbol, symbolPeriod, price, primaryCandleSymbol.session)
            }
        } catch (ex : Exception) {
            log.error("Failed to get second instrument for '$secondarySymbol', using default settings")
        }
        return CandleSymbolBuilder(primaryCandleSymbol).baseSymbol(secondarySymbol).period(symbolPeriod).build()
    }

    /**
     * Compares periods only, so any symbol with the chart period counts as default-period.
     */
    private fun hasDefaultPeriod(candleSymbol: CandleSymbol) = candleSymbol.period == primaryCandleSymbol.period

    /**
     * add reference to the collection of [CandleSubscriptionState] related to indicator
     * if new reference leads to using indicator then start history load and live update
     */
    private fun <T> addReferences(parametrizedIndicatorKey: ParametrizedIndicatorKey, subscriptionStates: Collection<T>)
            where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        // When addReference returns true, a stream starts whose takeUntil is the state's unused
        // Completable, so that stream ends when unused completes.
        for (subscriptionState in subscriptionStates) {
            if (subscriptionState.addReference(parametrizedIndicatorKey)) {
                candleSubscriptionSubject.onNext(CandleSubscriptionRequest(subscriptionState, subscriptionState.unused))
            }
        }
    }

    /**
     * remove reference from key to the collection of [CandleSubscriptionState] related to indicator
     * if no more reference to subscription then remove subscription from cache
     */
    private fun <T> removeReferences(parametrizedIndicatorKey: ParametrizedIndicatorKey, usedMap: Map<CandleListKey, T>,
                                     cache: MutableMap<CandleListKey, T>)
            where T : CandleSubscriptionState, T : SubscriptionStateInUse {
        // Only this indicator's own maps are walked, so a cache entry is removed only when
        // removeReference returns true for that state.
        usedMap.forEach { (instrumentKey, subscriptionState) ->
            if (subscriptionState.removeReference(parametrizedIndicatorKey)) {
                cache.remove(instrumentKey)
            }
        }
    }


    /**
     * Per-key calculation state. It owns the calculator, its output buffer, the candle input
     * adapter and the current Mode, which decides how each candle change is applied.
     */
    private inner class ParametrizedIndicatorState(
            val key: ParametrizedIndicatorKey,
            descriptor: IndicatorDescription,
            private val indicatorCalculator: IndicatorCalculator,
            private val primaryCandleSubscriptionState: PrimaryCandleSubscriptionState,
            val secondaryCandleSubscriptionStatesPrimaryPeriod: Map<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod>,
            val secondaryCandleSubscriptionStatesSecondaryPeriod: Map<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod>,
            val dxScriptEnvironment: DxScriptEnvironment
    ) {
        /**
         * Lists the primary state first, then the chart-period secondaries, then the other-period
         * secondaries. Both readiness checks (in observe and in InitialMode) require every one of
         * them.
         */
        val allCandleSubscriptionStates: Collection<CandleSubscriptionState> =
                listOf<CandleSubscriptionState>(primaryCandleSubscriptionState)
                    .plus(secondaryCandleSubscriptionStatesPrimaryPeriod.values)
                    .plus(secondaryCandleSubscriptionStatesSecondaryPeriod.values)

        /**
         * A negative count from the calculator is clamped to 0, so the prefetch arithmetic never
         * reaches past the first visible candle.
         */
        val expectedPrefetch
                : Int = indicatorCalculator.additionalHistoryCandleCount.coerceAtLeast(0)

        private var _dataSnapshot: IndicatorDataSnapshot? = null

        val dataSnapshot: IndicatorDataSnapshot?
            get() = _dataSnapshot

        /**
         * Becomes true with the first snapshot and stays true afterwards, because _dataSnapshot is
         * never cleared, even by a later reset.
         */
        val isInitialized: Boolean
            get() = dataSnapshot != null

        /**
         * Every snapshot is pushed to all of these subscribers, and the state is dropped once the
         * list becomes empty.
         */
        val observableEmitters: MutableCollection<ObservableEmitter<IndicatorDataEvent>> = arrayListOf()

        private val output: IndicatorCalculatorOutputImpl
        
        private val candleInput: IndicatorCalculatorCandleInputImpl

        private var currentMode: Mode

        init {
            output = IndicatorCalculatorOutputImpl(descriptor, indicatorCalculator.expansionSize)
            // Every state starts in InitialMode, which waits until all its candle states are ready
            // for a full reset.
            currentMode = InitialMode()
            candleInput = IndicatorCalculatorCandleInputImpl()
        }

        /**
         * The current mode decides whether the output changed and which mode comes next. Only a
         * change leads to a new snapshot for all subscribers. checkNotNull relies on the primary's
         * visible candle info, which the primary's canComputeIndicators requires before any reset
         * can happen.
         */
        fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate) {
            val (updated, nextMode) = currentMode.candleChanged(candleSubscriptionState, updateResult)
            currentMode = nextMode
            if (updated) {
                val dataSnapshot = output.captureSnapshot(primaryCandleSymbol, chartFromTime,
                        checkNotNull(primaryCandleSubscriptionState.visibleCandlesInfo))
                _dataSnapshot = dataSnapshot
                val resetEvent = IndicatorDataEventImpl(dataSnapshot)
                for (observableEmitter in observableEmitters) {
                    observableEmitter.onNext(resetEvent)
                }
            }
        }

        /**
         * A mode maps a candle change to a pair: whether the output was recomputed, and the mode
         * to use next.
         */
        abstract inner class Mode {

            abstract fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate) : Pair<Boolean, Mode>

        }

        inner class InitialMode : Mode() {

            override fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> {
                // A reset needs every state to have candles (and, for the primary, visible info),
                // plus either the expected prefetch before its first visible candle or a received
                // snapshot. On success the full computation returns the visible count that
                // NormalMode starts from.
                val canReset = allCandleSubscriptionStates.all {
                    return@all it.canComputeIndicators && (it.isPrefetchAvailable(expectedPrefetch) || it.snapshotRecieved)
                }
                if (canReset) {
                    val visibleCandleCount = reset(candleSubscriptionState)
                    return true to NormalMode(visibleCandleCount)
                }
                return false to this
            }

        }

        abstract inner class BaseMode : Mode() {

            /**
             * RESET reruns the readiness check from a fresh InitialMode, and GROW_BACKWARD leaves
             * the output as it is. HEAD_UPDATE and GROW_FORWARD are handled by the concrete mode.
             */
            override fun candleChanged(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode> = when(updateResult.updateType) {
                CandleListUpdateType.RESET -> InitialMode().candleChanged(candleSubscriptionState, updateResult)
                CandleListUpdateType.HEAD_UPDATE -> headUpdate(candleSubscriptionState, updateResult) to this
                CandleListUpdateType.GROW_FORWARD -> growForward(candleSubscriptionState, updateResult)
                CandleListUpdateType.GROW_BACKWARD -> false to this
            }

            abstract fun headUpdate(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Boolean

            abstract fun growForward(candleSubscriptionState: CandleSubscriptionState, updateResult: CandleListUpdate): Pair<Boolean, Mode>

        }

        /**
         * Steady state: a head update is recomputed in place, while new candles hand over to
         * GrowForwardMode, seeded with the count computed so far.
         */
        inner class NormalMode(private val visibleCandleCount: Int) : BaseMode() {
            
            /**
             * Passes 0 as newCandleCount, which doUpdate hands to compute as the target index. It
             * always reports a change.
             */
            override fun headUpdate(candleSubscriptionState: CandleSubscriptionState,
                                    updateResult: CandleListUpdate): Boolean {
                // calculates only the last candle update
                update(candleSubscriptionState, 0, false)
                return true
            }

            override fun growForward(candleSubscriptionState: CandleSubscriptionState,
                                     updateResult: CandleListUpdate) =
                    GrowForwardMode(visibleCandleCount).candleChanged(candleSubscriptionState, updateResult)
            
        }

        /**
         * Advances the computed range only as far as every chart-period state has candles, so a
         * secondary that lags behind the primary holds the output back until it catches up.
         */
        inner class GrowForwardMode(initialVisibleCandleCount: Int) : BaseMode() {

            private var currentVisibleCandleCount: Int = initialVisibleCandleCount

            /**
             * Updates from other-period states never advance the range here; they return without
             * recomputing.
             */
            override fun growForward(candleSubscriptionState: CandleSubscriptionState,
                                     updateResult: CandleListUpdate): Pair<Boolean, Mode> {

                // recalculate only on updates of states with the same period as chart period
                if (!hasDefaultPeriod(candleSubscriptionState.candleSymbol))
                    return false to this

                // find minimal visible candle count among required instruments
                val availableVisibleCandleCount = allCandleSubscriptionStates.minOf{
                    // Other-period states count as Int.MAX_VALUE, so only the primary and the
                    // chart-period secondaries limit the minimum.
                    if (it is PrimaryAggregationCandleSubscriptionState)
                        it.visibleCandleCount
                    else
                        Int.MAX_VALUE

                }

                // For example, with 100 candles computed, a primary showing 102 and a chart-period
                // secondary showing 101 give a minimum of 101. One new candle is computed now, and
                // the second waits for the secondary.
                if (availableVisibleCandleCount > currentVisibleCandleCount) {
                    val newCandleCount = availableVisibleCandleCount - currentVisibleCandleCount
                    val appliedVisibleCandleCount = update(candleSubscriptionState, newCandleCount, false)

                    val primaryCandleSubscriptionStateVisibleCandleCount =
                            primaryCandleSubscriptionState.visibleCandleCount
                    // doUpdate returns the primary's visible count. When that count matches the
                    // primary's current count, the mode returns to NormalMode; otherwise the
                    // applied count becomes the new baseline.
                    if (appliedVisibleCandleCount == primaryCandleSubscriptionStateVisibleCandleCount) {
                        // as soon as new visible candle count == maximum possible switch engine to NORMAL mode
                        return true to NormalMode(appliedVisibleCandleCount)
                    } else {
                        currentVisibleCandleCount = appliedVisibleCandleCount
                        return true to this
                    }
                } else {
                    return false to this
                }
            }

            // head updates of aggregation states are applied only within the already computed visible candle count
            override fun headUpdate(candleSubscriptionState: CandleSubscriptionState,
                                    updateResult: CandleListUpdate): Boolean {
                // A head update from a chart-period state that lies beyond the computed range is
                // ignored until growForward covers it. Updates from other-period states always
                // recompute.
                if (candleSubscriptionState is PrimaryAggregationCandleSubscriptionState) {
                    if (candleSubscriptionState.visibleCandleCount <= currentVisibleCandleCount) {
                        update(candleSubscriptionState, 0, false)
                        return true
                    }
                    return false
                }

                update(candleSubscriptionState, 0, false)
                return true
            }

        }

        /**
         * Full computation from scratch: a null newCandleCount makes doUpdate reset the calculator
         * and output and target every prefetch and visible candle.
         */
        private fun reset(candleSubscriptionState: CandleSubscriptionState): Int {
            return doUpdate(candleSubscriptionState, null, false)
        }

        /**
         * Incremental path. It needs a snapshot from an earlier reset and throws
         * IllegalStateException without one.
         */
        private fun update(candleSubscriptionState: CandleSubscriptionState, newCandleCount: Int,
                           wasAddedCustomAggregatedCandle: Boolean): Int {
            if (!isInitialized) {
                throw IllegalStateException("Not initialized")
            }
            return doUpdate(candleSubscriptionState, newCandleCount, wasAddedCustomAggregatedCandle)
        }

        /**
         * Shared by reset and update. It syncs the candle input, reloads the script candles,
         * resizes the output to prefetch plus visible candles and runs compute, then returns the
         * primary visible count it used.
         */
        private fun doUpdate(candleSubscriptionState: CandleSubscriptionState, newCandleCount: Int?,
                             wasAddedCustomAggregatedCandle: Boolean): Int {

            val isReset = newCandleCount == null

            val visibleCandleCount = primaryCandleSubscriptionState.visibleCandleCount
            // Prefetch is limited to the candles that exist before the first visible one. For
            // example, an expected prefetch of 20 with a first visible index of 5 gives 5.
            val prefetchSize = min(expectedPrefetch,
                    primaryCandleSubscriptionState.firstVisibleCandleIndex)

            // Invalidates the affected aligned secondary candles before anything in this pass
            // reads them.
            candleInput.candlesChanged(candleSubscriptionState.candleListKey)
            if (newCandleCount == null) {
                log.debug(marker, "Reset indicator[{}]: prefetchSize={}, visibleCandleCount={}",
                        key, prefetchSize, visibleCandleCount)
            } else {
                log.debug(marker, "Update indicator[{}]: prefetchSize={}, visibleCandleCount={}, "
                        + "newCandleCount={}, wasAddedCustomAggregatedCandle={}", key, prefetchSize, visibleCandleCount,
                        newCandleCount, wasAddedCustomAggregatedCandle)
            }

            // The script environment sees chart-period candles from the input offset onward, so
            // its first candle is the same one the calculator reads at index 0.
            dxScriptEnvironment.setCandles(candleInput.getDefaultPeriodCandles(candleInput.primaryCandleListKey))

            if (isReset) {
                indicatorCalculator.reset(candleInput)
                output.reset()
            }

            output.resize(prefetchSize, visibleCandleCount)

            // A reset targets prefetch plus visible candles, for example 5 + 100 = 105. An update
            // passes its newCandleCount unchanged.
            val targetCandleIndex = newCandleCount ?: (prefetchSize + visibleCandleCount)
            indicatorCalculator.compute(candleInput, targetCandleIndex, output)

            return visibleCandleCount
        }

        /**
         * Adapts the candle states to the calculator. Chart-period lists are shifted so that index
         * 0 is the first prefetch candle, chart-period secondaries are aligned by time to the
         * primary, and other-period lists are returned without changes.
         */
        inner class IndicatorCalculatorCandleInputImpl : IndicatorCalculatorCandleInput {

            private val secondaryCandlesMap: Map<CandleListKey, SecondarySymbolCandleInput>

            override val primaryCandleListKey: CandleListKey

            val defaultPeriodCandleListKeys: Set<CandleListKey>

            /**
             * Bounds last seen by primaryCandleChanged. Aligned secondaries are recomputed only
             * when these bounds change.
             */
            private var lastVisibleCandleCount: Int

            private var lastActualPrefetch: Int

            init {
                primaryCandleListKey = primaryCandleSubscriptionState.candleListKey

                defaultPeriodCandleListKeys =
                        secondaryCandleSubscriptionStatesPrimaryPeriod.keys.plus(primaryCandleListKey)

                secondaryCandlesMap = secondaryCandleSubscriptionStatesPrimaryPeriod
                        .mapValues { (_, subscriptionState) -> SecondarySymbolCandleInput(subscriptionState) }
                // The bounds are captured at creation. Each secondary holder starts dirty anyway,
                // so its first read always computes the alignment.
                lastVisibleCandleCount = visibleCandleCount
                lastActualPrefetch = actualPrefetch
            }

            val customPeriodCandleListKeys: Set<CandleListKey>
                get() = secondaryCandleSubscriptionStatesSecondaryPeriod.keys

            private val visibleCandleCount: Int
                get() = primaryCandleSubscriptionState.visibleCandleCount

            /**
             * For example, a first visible index of 30 with an expected prefetch of 20 gives
             * actualPrefetch 20 and a candleInputsOffset of 10, so input index 0 reads list index
             * 10. With a first visible index of 5, the prefetch is 5 and the offset 0.
             */
            private val actualPrefetch: Int
                get() = min(expectedPrefetch, primaryCandleSubscriptionState.firstVisibleCandleIndex)

            /**
             * Start visible index in candle-list of primary period, which is corresponds to offset 0 in candles.
             */
            private val candleInputsOffset: Int
                get() = primaryCandleSubscriptionState.firstVisibleCandleIndex - actualPrefetch

            /**
             * Number of chart-period candles the calculator may address: prefetch plus visible,
             * for example 20 + 100 = 120.
             */
            override val candleDefaultPeriodCount: Int
                get() = actualPrefetch + visibleCandleCount

            private fun hasDefaultPeriod(key: CandleListKey) = key.period == primaryCandleListKey.period

            /**
             * Primary candles come straight from the state, as Heikin-Ashi candles when the chart
             * asks for them. Secondary candles are aligned lazily, and requireNotNull throws for a
             * key that is not a chart-period secondary of this indicator.
             */
            private fun getAlignedCandles(instrumentKey: CandleListKey): List<Candle?> {
                return if (instrumentKey == primaryCandleListKey) {
                    selectCandles(this@IndicatorEngine.chartModel)
                } else {
                    val candlesHolder = requireNotNull(secondaryCandlesMap[instrumentKey])
                    candlesHolder.ensureComputed()
                    candlesHolder.candlesAligned
                }
            }

            /**
             * Only a ChartStateModel whose chart type is HEIKIN_ASHI switches to the Heikin-Ashi
             * list. Any other model, null included, gets the plain candles.
             */
            private fun selectCandles(chartModel: Any?): List<Candle> {
                if (chartModel is ChartStateModel) {
                    val representation: OhlcRepresentation? = chartModel.getProperty(
                            CoreChartStateKeys.CHART_TYPE_KEY
                    )

                    if (OhlcRepresentation.HEIKIN_ASHI == representation) {
                        return primaryCandleSubscriptionState.haCandles
                    }
                }

                return primaryCandleSubscriptionState.candles
            }

            override fun getDefaultPeriodCandle(key: CandleListKey, index: Int): Candle? {
                if (!hasDefaultPeriod(key)) {
                    throw IllegalStateException("Given instrument key $key has custom period")
                }
                val alignedCandles = getAlignedCandles(key)
                // An index outside the list, on either side, reads as null instead of throwing.
                val sourceIndex = index + candleInputsOffset
                return if (sourceIndex in alignedCandles.indices) alignedCandles[sourceIndex] else null
            }

            fun getDefaultPeriodCandles(key: CandleListKey): List<Candle?> {
                if (!hasDefaultPeriod(key)) {
                    throw IllegalStateException("Given instrument key $key has custom period")
                }
                val alignedCandles = getAlignedCandles(key)
                // An offset at or beyond the list size yields an empty list.
                return if (candleInputsOffset < alignedCandles.size) {
                    alignedCandles.subList(candleInputsOffset, alignedCandles.size)
                } else emptyList()
            }

            /**
             * Update CandleInputs to sync candles with [getDefaultPeriodCandleListKeys] instruments.
             */
            fun candlesChanged(instrumentKey: CandleListKey) {
                // A primary change invalidates the aligned secondaries only when the visible
                // bounds have moved. A chart-period secondary invalidates only its own alignment.
                // Any other key is ignored, including other-period keys and keys this indicator
                // does not use.
                if (instrumentKey == primaryCandleListKey) {
                    primaryCandleChanged()
                } else if (hasDefaultPeriod(instrumentKey) && secondaryCandlesMap.containsKey(instrumentKey)) {
                    val candlesHolder = requireNotNull(secondaryCandlesMap[instrumentKey])
                    candlesHolder.markDirty()
                }
            }

            private fun primaryCandleChanged() {
                val newVisibleCandleCount = visibleCandleCount
                val newActualPrefetch = actualPrefetch

                // check that visible candles bounds were really changed
                if (lastVisibleCandleCount != newVisibleCandleCount || lastActualPrefetch != newActualPrefetch) {
                    lastVisibleCandleCount = newVisibleCandleCount
                    lastActualPrefetch = newActualPrefetch

                    // Mark dirty all candles to recompute them
                    for (candlesHolder in secondaryCandlesMap.values) {
                        candlesHolder.markDirty()
                    }
                }
            }

            /**
             * Other-period candles are returned exactly as the state holds them, with no alignment
             * or offset.
             */
            override fun getCustomPeriodCandles(key: CandleListKey): List<Candle> {
                check(!hasDefaultPeriod(key)) { "Given instrument key $key hasn't got custom period" }
                return requireNotNull(secondaryCandleSubscriptionStatesSecondaryPeriod[key]).candles
            }

            /**
             * Aligns candles of secondary period with the primary period so that if candle in input is missing the
             * null will be present on this place in [candlesAligned].
             * Note: this model will break if input data will not be sorted
             */
            private inner class SecondarySymbolCandleInput(private val state: CandleSubscriptionState){

                /**
                 * After each recompute this list has the same length as the primary list, holding
                 * at each position either the secondary candle with the same time or null.
                 */
                private val _candlesAligned = ArrayList<Candle?>()

                /**
                 * Starts dirty, so the first read computes the alignment.
                 */
                private var isDirty = true

                val candlesAligned: List<Candle?>
                    get() = _candlesAligned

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
                 * Walks both time-sorted lists once, moving a secondary index forward. For
                 * example, primary times 1, 2, 3, 4 and secondary times 2, 4 give null, c2, null,
                 * c4. Once the secondary list runs out, every remaining position is filled with
                 * null.
                 */
                fun recompute() {
                    val primaryCandles = primaryCandleSubscriptionState.candles
                    val secondaryCandles = state.candles

                    _candlesAligned.clear()
                    _candlesAligned.ensureCapacity(primaryCandles.size)

                    // With no secondary candles yet, every position is null.
                    if (secondaryCandles.isEmpty()) {
                        appendNulls(primaryCandles)
                        return
                    }

                    var secondaryIndex = 0

                    // Secondary candles older than the current primary time have no slot in the
                    // result and are skipped.
                    for (requiredCandleTime in primaryCandles.indices.map { primaryCandles[it].time }) {

                        // skip all previous secondary candles
                        while (secondaryCandles[secondaryIndex].time < requiredCandleTime) {
                            secondaryIndex++
                            if (secondaryIndex == secondaryCandles.size) {
                                appendNulls(primaryCandles)
                                return
                            }
                        }

                        if (secondaryCandles[secondaryIndex].time == requiredCandleTime) {
                            _candlesAligned.add(secondaryCandles[secondaryIndex++])
                            if (secondaryIndex == secondaryCandles.size) {
                                appendNulls(primaryCandles)
                                return
                            }
                        } else {
                            _candlesAligned.add(null)
                        }
                    }
                }

                /**
                 * Pads with null up to the primary size, covering the current position and all
                 * later ones.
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
     * Pairs a candle state with the Completable that ends its live stream.
     */
    private class CandleSubscriptionRequest(val candleSubscriptionState: CandleSubscriptionState,
                                            val takeUntil: Completable)

    /**
     * Holds one symbol's candle list, the fromTime requested for it and its first visible index,
     * and forwards each list update to the indicator states.
     */
    private abstract inner class CandleSubscriptionState(val candleSymbol: CandleSymbol) {

        /**
         * Has no initial value, so fromTime stays null and no stream is loaded until expandHistory
         * is first called.
         */
        private val fromTimeSubject: BehaviorSubject<Instant> = BehaviorSubject.create()

        // not null when at least one quantum of candles was received
        private var _candles: List<Candle>? = null

        private var _haCandles: List<Candle>? = null

        val candleListKey: CandleListKey = CandleListKey.fromCandleSymbol(candleSymbol)

        val fromTimeObservable: Observable<Instant> = fromTimeSubject.distinctUntilChanged()

        /**
         * -1 means the index has not been found yet, for example before any candles arrive or when
         * no candle reaches chartFromTime. Readers see 0 instead, through firstVisibleCandleIndex.
         */
        protected var _firstVisibleCandleIndex = -1

        /**
         * Cleared when fromTime moves earlier and set again by the next list update, so readiness
         * checks wait for data from the new range.
         */
        private var _snapshotRecieved = false

        val candles: List<Candle>
            get() = _candles ?: listOf()

        val haCandles: List<Candle>
            get() = _haCandles ?: listOf()

        val snapshotRecieved: Boolean
            get() = _snapshotRecieved

        val fromTime: Instant?
            get() {
                return if (fromTimeSubject.hasValue()) fromTimeSubject.value else null
            }

        override fun toString(): String {
            return "${javaClass.simpleName}(candleSymbol=$candleSymbol, fromTime=$fromTime)"
        }

        /**
         * Try to expand candles history to fulfill required [fromTime] value.
         * @return true if there is no current fromTime or [fromTime] is before it, otherwise false.
         */
        fun expandHistory(fromTime: Instant): Boolean {
            // fromTime only ever moves earlier. For example, with a current fromTime of 10:00, a
            // request for 09:00 returns true and reloads, while a request for 10:30 returns false.
            val f = this.fromTime
            if (f != null && !fromTime.isBefore(f)) {
                // history was not expanded
                return false
            }

            // the snapshot for the new fromTime has not been received yet
            _snapshotRecieved = false

            // The flag is cleared before this push, and the push makes the switchMap in init open
            // a new stream whose data sets the flag again.
            fromTimeSubject.onNext(fromTime)
            return true
        }

        /**
         * One batch may yield several list updates, and each is applied in turn. An update stores
         * the new lists, marks the snapshot received and updates the visible index. Once the state
         * can compute, the update also goes to every indicator state in the engine, not only to
         * those that use this symbol.
         */
        fun candleChanged(updates: List<Candle>) {

            val msg = "candleChanged: {}"

            // At trace level the whole batch is logged; at debug level only its size.
            if (log.isTraceEnabled) {
                log.trace(marker, msg, updates)
            } else {
                log.debug(marker, msg, updates.size)
            }

            // The updater starts from the current plain and Heikin-Ashi lists, and its update()
            // returns null when no update is left.
            val candleListUpdater = CandleListUpdater(this._candles, updates, this._haCandles)

            var updateResult = candleListUpdater.update()

            while (updateResult != null) {
                val candles = candleListUpdater.list
                val haCandles = candleListUpdater.haList

                this._candles = candles
                this._haCandles = haCandles
                this._snapshotRecieved = true
                log.debug(marker, "Candle list updateResult: updateResult={}, currentUpdateHead={}",
                        updateResult, candleListUpdater.currentUpdateHead)
                candleChanged(candles, updateResult)
                if (canComputeIndicators) {
                    for (indicatorState in indicatorStateMap.values) {
                        indicatorState.candleChanged(this, updateResult)
                    }
                }
                updateResult = candleListUpdater.update()
            }
        }

        /**
         * True once any list update has stored a list.
         */
        open val canComputeIndicators: Boolean
            get() = _candles != null

        val firstVisibleCandleIndex: Int
            get() = if (_firstVisibleCandleIndex != -1) _firstVisibleCandleIndex else 0

        /**
         * Checks whether [firstVisibleCandleIndex]was calculated
         */
        private val isFirstVisibleCandleIndexIsCalculated: Boolean
            get(){
                // If we calculate [firstVisibleCandleIndex] using secondary candle
                // the index value can be undefined
                return _firstVisibleCandleIndex != -1
            }

        /**
         * Forward growth and head updates keep an index that is already set. RESET and
         * GROW_BACKWARD always recompute it, because for those update types the candles before the
         * index may differ.
         */
        open fun candleChanged(candles: List<Candle>, updateResult: CandleListUpdate) {
            // update first visible candle depends on fromTime from chart model
            // start index can be undefined for indicator model
            when (updateResult.updateType) {
                CandleListUpdateType.GROW_FORWARD, CandleListUpdateType.HEAD_UPDATE -> {
                    if (!isFirstVisibleCandleIndexIsCalculated) {
                        _firstVisibleCandleIndex = findFirstVisibleCandleIndex(candles, chartFromTime)
                        log.debug(marker, "First visible candle index is changed: {}", _firstVisibleCandleIndex)
                    }
                }
                CandleListUpdateType.RESET, CandleListUpdateType.GROW_BACKWARD -> {
                    _firstVisibleCandleIndex = findFirstVisibleCandleIndex(candles, chartFromTime)
                    log.debug(marker, "First visible candle index is changed: {}", _firstVisibleCandleIndex)
                }
            }
        }

        /**
         * Returns index of first visible candle for candle list that corresponds to [chartFromTime]
         */
        private fun findFirstVisibleCandleIndex(candles: List<Candle>, chartFromTime: Instant): Int {
            // For example, candle times 9:00, 9:01 and 9:02 with a chartFromTime of 9:01 give 1.
            // If every candle is older, indexOfFirst returns -1 and the index stays undefined.
            val chartFromTimeEpochMilli = chartFromTime.toEpochMilli()
            return candles.indexOfFirst { it.time >= chartFromTimeEpochMilli }
        }

        /**
         * Returns if [prefetch] candle are available before first visible candle
         */
        fun isPrefetchAvailable(prefetch: Int): Boolean = firstVisibleCandleIndex - prefetch >= 0

        /**
         * Returns start index (inclusive) for candle list.
         */
        fun getIndicatorCandleStartIndex(prefetch: Int): Int {
            // Clamped at 0: a first visible index of 5 with a prefetch of 20 starts at 0.
            return max(firstVisibleCandleIndex - prefetch, 0)
        }
    }

    /**
     * Chart-period states. Their visible counts are what GrowForwardMode takes its minimum over.
     */
    private open inner class PrimaryAggregationCandleSubscriptionState(candleSymbol: CandleSymbol)
        : CandleSubscriptionState(candleSymbol) {
        
        /**
         * For example, 120 candles with a first visible index of 20 give 100 visible candles.
         */
        val visibleCandleCount: Int
            get() = candles.size - firstVisibleCandleIndex
    }

    private inner class PrimaryCandleSubscriptionState(candleSymbol: CandleSymbol)
        : PrimaryAggregationCandleSubscriptionState(candleSymbol) {

        var visibleCandlesInfo: CandleListInfo? = null
            private set

        /**
         * The primary can compute only after its visible candle info exists, and captureSnapshot
         * needs that info.
         */
        override val canComputeIndicators: Boolean
            get() = super.canComputeIndicators && visibleCandlesInfo != null

        /**
         * The visible info is rebuilt from a copy of the visible candles on GROW_FORWARD and
         * RESET. HEAD_UPDATE and GROW_BACKWARD only fill it in when it is still missing.
         */
        override fun candleChanged(candles: List<Candle>, updateResult: CandleListUpdate) {
            super.candleChanged(candles, updateResult)

            // calculate candle boundaries:
            when (updateResult.updateType) {
                CandleListUpdateType.GROW_FORWARD, CandleListUpdateType.RESET -> {
                    val visibleCandles = candles.subList(firstVisibleCandleIndex)
                    visibleCandlesInfo = CandleListInfo.fromCandles(ArrayList(visibleCandles))
                    log.debug(marker, "Visible candle info is updated")
                }
                CandleListUpdateType.HEAD_UPDATE, CandleListUpdateType.GROW_BACKWARD -> {
                    if (visibleCandlesInfo == null) {
                        val visibleCandles = candles.subList(firstVisibleCandleIndex)
                        visibleCandlesInfo = CandleListInfo.fromCandles(ArrayList(visibleCandles))
                        log.debug(marker, "Visible candle info is updated")
                    }
                }
            }
        }

    }

    /**
     * Subscription state (and underlying subscriptions and data cache) may be shared between several indicator
     * calculations. Use [SubscriptionStateInUse] to control usage the subscription state and manage subscription
     * and cached data lifecycle.
     */
    private inner class SecondaryCandleSubscriptionStatePrimaryPeriod(
        candleSymbol: CandleSymbol,
        private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()
    ): PrimaryAggregationCandleSubscriptionState(candleSymbol), SubscriptionStateInUse by useController

    /**
     * Subscription state (and underlying subscriptions and data cache) may be shared between several indicator
     * calculations. Use [SubscriptionStateInUse] to control usage the subscription state and manage subscription
     * and cached data lifecycle.
     */
    private inner class SecondaryCandleSubscriptionStateSecondaryPeriod(
        candleSymbol: CandleSymbol,
        private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()
    ): CandleSubscriptionState(candleSymbol), SubscriptionStateInUse by useController

}
