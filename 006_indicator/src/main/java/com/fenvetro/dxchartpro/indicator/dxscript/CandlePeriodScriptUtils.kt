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
    // Picks the largest unit that divides the period evenly, so an hour and a half becomes 90 MINUTE.
    val candleType = listOf(
        CandleType.YEAR, CandleType.MONTH, CandleType.WEEK, CandleType.DAY,
        CandleType.HOUR, CandleType.MINUTE, CandleType.SECOND
    ).firstOrNull {
        periodInMillis >= it.periodIntervalMillis && periodInMillis % it.periodIntervalMillis == 0L
    } ?: CandleType.SECOND

    // A period below one second keeps its fraction of a SECOND.
    val value = periodInMillis.toDouble() / candleType.periodIntervalMillis
    return CandlePeriod.valueOf(value, candleType)
}
