/*
 * Adjusts the start time by delegating to IndicatorSubscriptionFromTimeUtils, with the default
 * aggregation type and the schedule given at construction.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.dxstudies.IndicatorSubscriptionFromTimeUtils
import com.fenvetro.dxst.api.AggregationTypeEnum
import com.dxfeed.event.candle.CandleSymbol
import com.dxfeed.schedule.Schedule

import java.time.Instant

/**
 * The schedule may be null; it is passed through to every call unchanged.
 */
class IndicatorFromTimeCalculatorImpl(private val schedule: Schedule?) : IndicatorFromTimeCalculator {
    override fun adjustFromTime(fromTime: Instant, candleSymbol: CandleSymbol, prefetchSize: Int): Instant =
        IndicatorSubscriptionFromTimeUtils.getFromTime(fromTime, candleSymbol, AggregationTypeEnum.DEFAULT, prefetchSize, schedule)
}
