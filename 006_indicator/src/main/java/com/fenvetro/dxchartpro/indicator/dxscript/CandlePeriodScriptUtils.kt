package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime
import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandleType

/**
 * A period is passed to scripts as its length in milliseconds.
 */
fun CandlePeriod.toScriptValue() = this.periodIntervalMillis.toDouble()

fun Double.toCandlePeriod(): CandlePeriod? {
    // This sentinel means the chart's own period, reported as null.
    if (this == DxScriptRuntime.PriceInputScriptDataParameterValues.CHART_PERIOD) return null
    val periodInMillis = this.toLong()
    // Picks the largest unit not above the period, so an hour and a half becomes HOUR.
    val candleType = when {
        periodInMillis < CandleType.HOUR.periodIntervalMillis -> CandleType.MINUTE
        periodInMillis < CandleType.DAY.periodIntervalMillis -> CandleType.HOUR
        periodInMillis < CandleType.WEEK.periodIntervalMillis -> CandleType.DAY
        periodInMillis < CandleType.MONTH.periodIntervalMillis -> CandleType.WEEK
        periodInMillis < CandleType.YEAR.periodIntervalMillis -> CandleType.MONTH
        else -> CandleType.YEAR
    }

    // Integer division drops any remainder: 90 minutes gives 1 HOUR, not 1.5.
    val value = (periodInMillis / candleType.periodIntervalMillis)
    return CandlePeriod.valueOf(value, candleType)
}
