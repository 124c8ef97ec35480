/*
 * Extends the primary aggregation state with summary info about the visible candles, which must
 * exist before indicators can be computed. The info is rebuilt after the base state has handled a
 * change. This happens whenever the list grows in either direction or resets, and on a head update
 * only if no info exists yet.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import org.slf4j.Marker
import java.time.Instant
import java.util.concurrent.atomic.AtomicReference

internal class PrimaryCandleSubscriptionState(
    candleSymbol: CandleSymbol,
    marker: Marker?
) : PrimaryAggregationCandleSubscriptionState(candleSymbol, marker) {

    /**
     * Held in an AtomicReference so that reads and writes of the whole reference are atomic across
     * threads.
     */
    private val _visibleCandlesInfo = AtomicReference<CandleListInfo?>(null)
    internal var visibleCandlesInfo: CandleListInfo?
        get() = _visibleCandlesInfo.get()
        set(value) = _visibleCandlesInfo.set(value)

    override val canComputeIndicators: Boolean get() = super.canComputeIndicators && visibleCandlesInfo != null

    // Хвост списка начиная с startIndex; при startIndex <= 0 - сам список
    private fun <T> List<T>.subList(startIndex: Int): List<T> =
        if (startIndex > 0) subList(startIndex, size) else this

    override fun candleChanged(
        candles: List<Candle>,
        updateResult: CandleListUpdate,
        chartFromTime: Instant,
        indicators: Iterable<ParametrizedIndicatorState>
    ) {
        super.candleChanged(candles, updateResult, chartFromTime, indicators)
        if (needToRecalculateVisibleCandlesInfo(updateResult.updateType)) {
            // The visible tail is copied into a new ArrayList before CandleListInfo is built from
            // it.
            visibleCandlesInfo = CandleListInfo.fromCandles(ArrayList(candles.subList(firstVisibleCandleIndex)))
            log.debug("Visible candle info is updated")
        }
    }

    private fun needToRecalculateVisibleCandlesInfo(updateType: CandleListUpdateType) = when (updateType) {
        CandleListUpdateType.GROW_FORWARD,
        CandleListUpdateType.GROW_BACKWARD,
        CandleListUpdateType.RESET -> true

        CandleListUpdateType.HEAD_UPDATE -> visibleCandlesInfo == null
    }
}
