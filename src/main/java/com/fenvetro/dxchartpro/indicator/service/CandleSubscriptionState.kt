package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker

/**
 * It is used to track updates for candles information for some [candle symbol][candleSymbol] (or its [key][CandleListKey]).
 * Changes of [fromTime] can be observed using the [fromTimeObservable]
 */
internal abstract class CandleSubscriptionState(
    /**
     * The candle symbol whose candles are tracked by this [CandleSubscriptionState].
     */
    val candleSymbol: CandleSymbol,
    /**
     * The marker is used in logging for better readability; use null if not needed
     */
    private val marker: Marker?
) {
    /**
     * The key of candleSymbol whose candles are tracked by this [CandleSubscriptionState].
     */
    val candleListKey = CandleListKey.fromCandleSymbol(candleSymbol)

    private val fromTimeSubject = BehaviorSubject.create<Instant>()
    /**
     * An observable emitted if the [fromTime] changes
     */
    val fromTimeObservable = fromTimeSubject.distinctUntilChanged()

    private var _candles: List<Candle>? = null

    /**
     * Candles of the [candleSymbol]
     */
    val candles: List<Candle> get() = _candles ?: emptyList()
    private var _haCandles: List<Candle>? = null
    /**
     * HA Candles of the [candleSymbol]
     */
    val haCandles: List<Candle> get() = _haCandles ?: emptyList()

    /**
     * Snapshot of candles received
     */
    var snapshotRecieved: Boolean = false
        private set

    /**
     * The value of [fromTime] at the end of the last processed candle update
     */
    var lastUpdateFromTime: Instant? = null

    /**
     * [fromTime] we currently use.
     * It changes as a result of [expandHistory] and [stopNotifications] calls
     */
    val fromTime: Instant? get() = if (fromTimeSubject.hasValue()) fromTimeSubject.value else null

    protected val log: Logger = LoggerFactory.getLogger(javaClass)

    override fun toString() = javaClass.simpleName + "(candleSymbol=$candleSymbol, fromTime=$fromTime)"

    /**
     * Delivers an information about stream update.
     * If [fromTime] is the same or later than an existing one, no change in history occurs
     * (unless notifications were stopped)
     *
     * @param fromTime time from which the history should be provided
     * @return true if the history actually changed
     */
    fun expandHistory(fromTime: Instant): Boolean {
        val oldFromTime = this.fromTime
        // Instant.MIN is the value set by stopNotifications, so after a stop any fromTime re-opens
        // the history even if it is later than the stopped one. A null old value means no fromTime
        // has been requested yet.
        if (oldFromTime == null || fromTime.isBefore(oldFromTime) || fromTimeSubject.value == Instant.MIN) {
            // A new fromTime means the next update is expected to be a fresh snapshot, so the flag
            // is cleared before subscribers of fromTimeObservable react to the new value.
            snapshotRecieved = false
            fromTimeSubject.onNext(fromTime)
            return true
        }
        return false
    }

    /**
     * Updates information for subscription.
     */
    fun processDxFeedCandleChangedEvent(
        sessionId: String, updates: List<Candle>, chartFromTime: Instant, indicators: Collection<ParametrizedIndicatorState>,
        updateDataSnapshots: () -> Unit, primaryCandleSymbol: CandleSymbol, candleType: OhlcRepresentation?, indicatorErrorEmitterMap: ConcurrentHashMap<ParametrizedIndicatorKey, PublishSubject<Throwable>>
    ) {

        if (log.isTraceEnabled) {
            log.trace(marker, "candleChanged: $sessionId {}", updates)
        } else {
            log.debug(marker, "candleChanged: {}", updates.count())
        }

        // The history is trimmed before CandleListUpdater copies the lists, so the update is
        // applied to the reduced history.
        resizeCandleHistory(updateDataSnapshots, chartFromTime, indicators)

        val updater =
            CandleListUpdater(_candles, updates, _haCandles)
        var updateResult = updater.update()

        /**
         * This is a workaround which is needed since candle update algorithm is not covering all update cases
         * We have candlesList already matching the updated list
         * but we have received a snapshot from dxfeed
         * We assume that the candles were updated and return the data, otherwise no opportunity to deal with invalid candles data
         *
         * Received an update with the same candles list. Force snapshot rebuild.
         */
        if (updateResult == null && !snapshotRecieved && updates.isNotEmpty() && _candles != null && _candles!!.size == updates.size && lastUpdateFromTime != null && lastUpdateFromTime!!.isAfter(fromTime)) {
            log.debug(marker, "Received an update with the same candles list. Forcing snapshot rebuild. (Size: {}, old fromTime {{}}, new fromTime {})", candles.size, lastUpdateFromTime, fromTime)
            // A head update makes every indicator recompute on the current list even though the
            // updater found no change.
            updateResult = CandleListUpdate.headUpdate()
        }

        // The updater may return several results for one batch of events. Each one is published
        // and fed to the indicators before the next is taken, and the loop ends when update()
        // returns null.
        while (updateResult != null) {
            val newCandles = updater.list
            val newHaCandles = updater.haList

            _candles = newCandles
            _haCandles = newHaCandles
            snapshotRecieved = true
            log.debug("Candle list updateResult: updateResult={}, currentUpdateHead={}", updateResult, updater.currentUpdateHead)
            candleChanged(newCandles, updateResult, chartFromTime, indicators)

            if (canComputeIndicators && indicators.isNotEmpty()) {
                // each indicator is processed on the computation scheduler; blockingSubscribe waits until all of them are done
                Observable.fromIterable(indicators).flatMap { indicatorState ->
                    Completable.fromRunnable {
                        // This call blocks the caller until every indicator has finished with this
                        // result. The next update step never overlaps indicator work on the
                        // previous one.
                        indicatorState.candleChanged(this, updateResult!!, primaryCandleSymbol, chartFromTime, candleType, indicatorErrorEmitterMap)
                    }.subscribeOn(Schedulers.computation()).toObservable()
                }.blockingSubscribe()
            }

            updateResult = updater.update()
        }
        // This is recorded after all steps, so the next call can compare the fromTime of this
        // update against a later expandHistory.
        lastUpdateFromTime = fromTime
    }

    private fun resizeCandleHistory(
        updateDataSnapshots: () -> Unit, chartFromTime: Instant, indicators: Collection<ParametrizedIndicatorState>
    ) {
        if (_candles != null) {
            val currentCandlesSize = _candles!!.size
            // Trimming back to 8010 once the list passes 16020 leaves room for about as many new
            // candles again before the next trim.
            val maxCandlesInHistory = 16020
            if (currentCandlesSize > maxCandlesInHistory) {
                reduceCandles()
                // The kept candles have new indices, so the first visible one is found again.
                candleChanged(_candles!!, CandleListUpdate.reset(), chartFromTime, indicators)
                log.info("Candle History resized to: {}", _candles!!.size)
                //if we reduce list of candles, then snapshots are not relevant anymore, we should regenerate them from reduced history
                updateDataSnapshots()
            }
        }
    }

    private fun reduceCandles() {
        val numberOfCandlesToLeave = 8010
        val previousCandlesSize = _candles!!.size
        val previousHaCandlesSize = _haCandles!!.size

        // Keeps only the newest 8010 candles, the tail of the list. The HA list is cut by the same
        // count, so both lists must hold at least 8010 entries, which is guaranteed because this
        // is only reached when candles exceed 16020.
        _candles = _candles!!.subList(previousCandlesSize - numberOfCandlesToLeave, previousCandlesSize)
        _haCandles = _haCandles!!.subList(previousHaCandlesSize - numberOfCandlesToLeave, previousHaCandlesSize)
    }

    open val canComputeIndicators: Boolean get() = this._candles != null

    /**
     * Called on every candle list update; recalculates the first visible candle index when needed
     */
    open fun candleChanged(
        candles: List<Candle>,
        updateResult: CandleListUpdate,
        chartFromTime: Instant,
        indicators: Iterable<ParametrizedIndicatorState>
    ) {
        if (needRecalculateChartStartIndex(updateResult.updateType)) {
            updateFirstVisibleCandleIndex(candles, chartFromTime, indicators)
        }
    }

    private var _firstVisibleCandleIndex = -1
    /**
     * The value -1 means not yet calculated and is read as 0. findFirstVisibleCandleIndex also
     * returns -1 when no candle is at or after chartFromTime, and that case too gives 0.
     */
    val firstVisibleCandleIndex get() = if (_firstVisibleCandleIndex != -1) _firstVisibleCandleIndex else 0
    private fun isFirstVisibleCandleIndexIsCalculated() = _firstVisibleCandleIndex != -1

    /**
     * Calculate the first candle which is shown on the chart and pass it to the indicators
     */
    fun updateFirstVisibleCandleIndex(
        candles: List<Candle>, chartFromTime: Instant, indicators: Iterable<ParametrizedIndicatorState>
    ) {
        _firstVisibleCandleIndex = findFirstVisibleCandleIndex(candles, chartFromTime)
        log.debug(marker, "First visible candle index is changed: {}, searched from time {}", _firstVisibleCandleIndex, chartFromTime)
        indicators.forEach { indicatorState ->
            indicatorState.indicatorCalculator.setFirstVisibleCandleIndex(candleSymbol, _firstVisibleCandleIndex)
        }
    }

    /**
     * Growth at the end or a head change keeps existing indices valid, so the index is only
     * computed once. A reset or prepended history shifts indices, so it is always recomputed.
     */
    private fun needRecalculateChartStartIndex(updateType: CandleListUpdateType): Boolean =
        when (updateType) {
            CandleListUpdateType.GROW_FORWARD,
            CandleListUpdateType.HEAD_UPDATE -> !isFirstVisibleCandleIndexIsCalculated()

            CandleListUpdateType.RESET,
            CandleListUpdateType.GROW_BACKWARD -> true
        }

    private fun findFirstVisibleCandleIndex(candles: List<Candle>, chartFromTime: Instant): Int  {
        val fromEpochMilli = chartFromTime.toEpochMilli()
        // This is a linear scan that assumes candles are in ascending time order. For example,
        // with times 100, 200, 300 and a from-time of 150, the result is 1.
        return candles.indexOfFirst { it.time >= fromEpochMilli }
    }

    fun isPrefetchAvailable(prefetch: Int): Boolean {
        // For example, with a first visible index of 10 and a prefetch of 15, this gives false,
        // and getIndicatorCandleStartIndex then clamps the start to 0.
        return firstVisibleCandleIndex - prefetch >= 0
    }

    fun getIndicatorCandleStartIndex(prefetch: Int): Int {
        return max(firstVisibleCandleIndex - prefetch, 0)
    }

    fun stopNotifications() {
        // This is a sentinel that lets the next expandHistory succeed whatever its time is.
        fromTimeSubject.onNext(Instant.MIN)
    }
}
