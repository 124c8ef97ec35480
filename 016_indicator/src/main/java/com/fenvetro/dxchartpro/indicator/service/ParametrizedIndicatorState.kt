package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.subjects.PublishSubject
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import java.time.Instant
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

internal class ParametrizedIndicatorState(
    private val key: ParametrizedIndicatorKey,
    descriptor: IndicatorDescription,
    internal val indicatorCalculator: IndicatorCalculator,
    private val primaryCandleSubscriptionState: PrimaryCandleSubscriptionState,
    internal val secondaryCandleSubscriptionStatesPrimaryPeriod: Map<CandleListKey, SecondaryCandleSubscriptionStatePrimaryPeriod>,
    internal val secondaryCandleSubscriptionStatesSecondaryPeriod: Map<CandleListKey, SecondaryCandleSubscriptionStateSecondaryPeriod>,
    internal val dxScriptEnvironment: DxScriptEnvironment,
    private val marker: Marker? = null,
    private val primaryDataVersion: AtomicLong,
    private val getCandles: (CandleSubscriptionState) -> List<Candle>,
    private val hasDefaultPeriod: (CandleSymbol) -> Boolean,
) {
    private val log = LoggerFactory.getLogger(javaClass)

    /**
     * The primary state is always first, followed by the secondary states for the primary period,
     * then those for the secondary period.
     */
    val allCandleSubscriptionStates: Collection<CandleSubscriptionState> =
        listOf(primaryCandleSubscriptionState) +
                secondaryCandleSubscriptionStatesPrimaryPeriod.values +
                secondaryCandleSubscriptionStatesSecondaryPeriod.values

    /**
     * A negative history request from the calculator is treated as zero.
     */
    val expectedPrefetch = indicatorCalculator.additionalHistoryCandleCount.coerceAtLeast(0)

    private val _dataSnapshot = AtomicReference<IndicatorDataSnapshot?>(null)

    /**
     * The state counts as initialized once a snapshot has been captured, which first happens after
     * a successful reset.
     */
    val isInitialized: Boolean get() = dataSnapshot != null

    internal var dataSnapshot: IndicatorDataSnapshot?
        get() = _dataSnapshot.get()
        set(value) {
            _dataSnapshot.set(value)
        }

    val observableEmitters: MutableCollection<ObservableEmitter<IndicatorDataEvent>> =
        Collections.synchronizedList(mutableListOf())

    val output = IndicatorCalculatorOutputImpl(descriptor, indicatorCalculator.expansionSize)


    private val _currentMode = AtomicReference<Mode>(InitialMode())

    private var currentMode: Mode
        get() = _currentMode.get()
        set(value) {
            _currentMode.set(value)
        }

    private val candleInput = IndicatorCalculatorCandleInputImpl(
        primaryCandleSubscriptionState = primaryCandleSubscriptionState,

        secondaryCandleSubscriptionStatesPrimaryPeriod =
        secondaryCandleSubscriptionStatesPrimaryPeriod,
        secondaryCandleSubscriptionStatesSecondaryPeriod =
        secondaryCandleSubscriptionStatesSecondaryPeriod,

        expectedPrefetch = expectedPrefetch,
        getCandles = getCandles,
    )

    fun candleChanged(
        candleSubscriptionState: CandleSubscriptionState,
        updateResult: CandleListUpdate,
        primaryCandleSymbol: CandleSymbol,
        chartFromTime: Instant,
        candleType: OhlcRepresentation?,
        indicatorErrorEmitterMap: ConcurrentHashMap<ParametrizedIndicatorKey, PublishSubject<Throwable>>,
    ) {
        try {
            // The new mode is stored before publishing, so a failure while publishing still leaves
            // the mode change in place.
            val (updated, nextMode) = currentMode.candleChanged(
                candleSubscriptionState,
                updateResult,
                chartFromTime
            )
            currentMode = nextMode
            if (updated) {
                // A successful update requires the primary state to know its visible candles; null
                // throws and is reported as an indicator error.
                val visibleCandlesInfo = checkNotNull(primaryCandleSubscriptionState.visibleCandlesInfo)
                dataSnapshot = output.captureSnapshot(
                    primaryCandleSymbol, chartFromTime, visibleCandlesInfo, candleType,
                    key.subscriptionUUID)

                // The emitter list is synchronized, so it has to be locked by hand while iterating
                // to avoid concurrent modification.
                synchronized(observableEmitters) {
                    observableEmitters.forEach { syncObservableEmitter ->
                        syncObservableEmitter.onNext(IndicatorDataEventImpl(dataSnapshot!!))
                    }
                }
            }
        } catch (ex: Throwable) {
            indicatorErrorEmitterMap[key]?.onNext(ex)
        }
    }


    fun reset(
        candleSubscriptionState: CandleSubscriptionState,
        chartFromTime: Instant,
    ): Int = doUpdate(candleSubscriptionState, null, chartFromTime)

    inner abstract class Mode {
        abstract fun candleChanged(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode>
    }

    inner class InitialMode : Mode() {
        override fun candleChanged(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode> {

            // Если хоть один из источников не может посчитать индикатор,
            // остаемся в текущем состоянии, пока все не смогут
            val canReset = allCandleSubscriptionStates.all {
                // A source counts as ready once it can compute and either has the full prefetch
                // history or has already received its snapshot.
                it.canComputeIndicators && (it.isPrefetchAvailable(expectedPrefetch) || it.snapshotRecieved)
            }

            // Until every source is ready, events are dropped and the state stays in InitialMode,
            // so nothing is published.
            return if (canReset) {
                val visibleCandleCount = reset(candleSubscriptionState, chartFromTime)
                true to NormalMode(visibleCandleCount)
            } else false to this
        }
    }

    inner abstract class BaseMode : Mode() {
        override fun candleChanged(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode> {
            // Every event in a computing mode bumps the shared version, including those that end
            // up not updating the output.
            primaryDataVersion.incrementAndGet()

            return when (updateResult.updateType) {
                CandleListUpdateType.RESET -> {
                    // A list reset re-enters InitialMode, so if some source is no longer ready the
                    // state falls back and waits again.
                    InitialMode().candleChanged(candleSubscriptionState, updateResult, chartFromTime)
                }
                CandleListUpdateType.HEAD_UPDATE -> {
                    headUpdate(candleSubscriptionState, updateResult, chartFromTime) to this
                }
                CandleListUpdateType.GROW_BACKWARD -> {
                    growBackward(candleSubscriptionState, updateResult, chartFromTime)
                }
                CandleListUpdateType.GROW_FORWARD -> {
                    growForward(candleSubscriptionState, updateResult, chartFromTime)
                }
            }
        }

        /**
         * Вернет true, если расчет появился на графике
         */
        abstract fun headUpdate(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Boolean

        abstract fun growForward(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode>

        abstract fun growBackward(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode>
    }

    inner class NormalMode(private val visibleCandleCount: Int) : BaseMode() {

        override fun headUpdate(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Boolean {
            // In NormalMode every bar is computed, so a head update always recomputes the last bar
            // and publishes.
            update(candleSubscriptionState, 0, chartFromTime)
            return true
        }

        override fun growForward(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode> {
            // Переходим в режим роста
            return GrowMode(visibleCandleCount)
                .candleChanged(candleSubscriptionState, updateResult, chartFromTime)
        }

        override fun growBackward(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode> {
            // Переходим в режим роста
            return GrowMode(visibleCandleCount)
                .candleChanged(candleSubscriptionState, updateResult, chartFromTime)
        }

    }

    inner class GrowMode(initialVisibleCandleCount: Int) : BaseMode() {

        private var currentVisibleCandleCount = initialVisibleCandleCount

        override fun growBackward(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode> {
            // Sources without the default period are ignored here and publish nothing.
            if (!hasDefaultPeriod(candleSubscriptionState.candleSymbol)) {
                // При текущей реализации не поддерживается догрузка бэка у вторичных инструментов
                return false to this
            }
            // для бэка всегда ресет
            update(candleSubscriptionState, candleCount = null, chartFromTime)
            return true to this
        }

        override fun growForward(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Pair<Boolean, Mode> {
            if (!hasDefaultPeriod(candleSubscriptionState.candleSymbol)) {
                // При текущей реализации не поддерживается догрузка у вторичных инструментов
                return false to this
            }
            // Сколько видимых свечей доступно по всем источникам
            val availableVisibleCandleCount = allCandleSubscriptionStates.minOf {
                (it as? PrimaryCandleSubscriptionState)?.visibleCandleCount ?: Int.MAX_VALUE
            }

            // Only the gap between what was computed and what all sources can supply is computed,
            // e.g. 300 available with 250 done computes 50.
            return if (availableVisibleCandleCount > currentVisibleCandleCount) {
                // Формируем патч начиная с уже посчитанной границы и
                // сколько не хватает
                val newCandleCount = availableVisibleCandleCount - currentVisibleCandleCount
                val appliedVisibleCandleCount =
                    update(candleSubscriptionState, newCandleCount, chartFromTime)


                // When the computed count reaches the primary visible count there is nothing left
                // to grow into, so the state returns to NormalMode.
                if (appliedVisibleCandleCount == primaryCandleSubscriptionState.visibleCandleCount) {
                    // Больше некуда расти, все рассчитали
                    true to NormalMode(appliedVisibleCandleCount)
                } else {
                    // Остаемся в состоянии роста, но обновим визибл число свечек
                    currentVisibleCandleCount = appliedVisibleCandleCount
                    true to this
                }
            } else {
                // Вторичные инструменты обновляем с ресетом,
                // так как их видимое число всегда Int.MAX_VALUE
                if (candleSubscriptionState !is PrimaryCandleSubscriptionState) {
                    update(candleSubscriptionState, candleCount = null, chartFromTime)
                }

                false to this
            }
        }

        override fun headUpdate(
            candleSubscriptionState: CandleSubscriptionState,
            updateResult: CandleListUpdate,
            chartFromTime: Instant,
        ): Boolean {
            return if (candleSubscriptionState is PrimaryAggregationCandleSubscriptionState) {
                // в этом случае, надо понять, отрисовывается ли такая свеча или нет
                if (candleSubscriptionState.visibleCandleCount <= currentVisibleCandleCount) {
                    update(candleSubscriptionState, 0, chartFromTime)
                    true
                } else false
            } else {
                update(candleSubscriptionState, 0, chartFromTime)
                true
            }
        }
    }

    private fun update(
        candleSubscriptionState: CandleSubscriptionState,
        candleCount: Int?,
        chartFromTime: Instant,
    ): Int {
        // Incremental updates assume a snapshot already exists; only reset, reached through
        // InitialMode, may run before the first snapshot.
        if (!isInitialized) {
            throw IllegalStateException("Not initialized")
        }
        val visibleCandleCount = doUpdate(candleSubscriptionState, candleCount, chartFromTime)
        return visibleCandleCount
    }

    private fun doUpdate(
        candleSubscriptionState: CandleSubscriptionState,
        candleCount: Int?,
        chartFromTime: Instant,
    ): Int {
        val isReset = candleCount == null

        // Only a reset moves the first visible index, so prefetch and visible counts stay fixed
        // across incremental updates.
        if (isReset) {
            candleSubscriptionState.updateFirstVisibleCandleIndex(
                candles = primaryCandleSubscriptionState.candles,
                chartFromTime = chartFromTime,
                indicators = listOf(this)
            )
        }

        val visibleCandleCount = primaryCandleSubscriptionState.visibleCandleCount

        // Prefetch cannot reach past the first candle in the list, e.g. expected 100 with first
        // visible index 30 gives 30.
        val prefetchSize =
            expectedPrefetch.coerceAtMost(primaryCandleSubscriptionState.firstVisibleCandleIndex)

        candleInput.candlesChanged(candleSubscriptionState.candleListKey)
        if (candleCount == null) {
            log.debug(
                marker, "Reset indicator[{}]: prefetchSize={}, visibleCandleCount={}",
                key,
                prefetchSize,
                visibleCandleCount,
            )
        } else {
            log.debug(
                marker, "Update indicator[{}]: prefetchSize={}, visibleCandleCount={}, "
                        + "newCandleCount={}",
                key,
                prefetchSize,
                visibleCandleCount,
                candleCount,
            )
        }

        // The script environment always sees the primary list's default-period candles, whichever
        // source changed.
        dxScriptEnvironment.candles = candleInput.getDefaultPeriodCandles(
            candleInput.primaryCandleListKey).filterNotNull()


        // A reset clears calculator state, output and all user caches before a full compute; an
        // incremental update drops only short-lived caches so earlier results stay valid.
        if (isReset) {
            indicatorCalculator.reset(candleInput)
            output.reset()
            indicatorCalculator.cleanupUserCaches()
        } else {
            indicatorCalculator.cleanupShortLifeUserCaches()
        }

        // The output is resized before compute so it matches the current prefetch and visible
        // sizes before any write.
        output.resize(prefetchSize, visibleCandleCount)
        indicatorCalculator.compute(
            candleInput,
            candleCount ?: (prefetchSize + visibleCandleCount),
            output
        )

        return visibleCandleCount
    }
}
