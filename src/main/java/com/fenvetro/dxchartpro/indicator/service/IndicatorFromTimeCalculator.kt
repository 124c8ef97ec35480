/*
 * Declares how a subscription start time is moved for a candle symbol and prefetch size.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.CandleSymbol

import java.time.Instant

interface IndicatorFromTimeCalculator {
    fun adjustFromTime(fromTime: Instant, candleSymbol: CandleSymbol, prefetchSize: Int): Instant
}
