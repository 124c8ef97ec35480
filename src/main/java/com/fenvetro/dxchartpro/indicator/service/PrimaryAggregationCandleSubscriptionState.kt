/*
 * Adds to the base subscription state the count of candles from the first visible index to the end
 * of the list.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.CandleSymbol
import org.slf4j.Marker

internal open class PrimaryAggregationCandleSubscriptionState(
    candleSymbol: CandleSymbol,
    marker: Marker?
) : CandleSubscriptionState(candleSymbol, marker) {

    /** Количество видимых свечей */
    val visibleCandleCount: Int get() = candles.size - firstVisibleCandleIndex
}
