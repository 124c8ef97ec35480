package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime
import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandleType

/**
 * Encodes a period as its interval length in milliseconds, the form script parameters use;
 * Double.toCandlePeriod reads it back.
 */
internal fun CandlePeriod.toScriptValue(): Double = periodIntervalMillis.toDouble()

/**
 * Returns candle period based on this value in milliseconds.
 * Returns null if the value equals [DxScriptRuntime.PriceInputScriptDataParameterValues.CHART_PERIOD].
 */
internal fun Double.toCandlePeriod(): CandlePeriod? {
    if (this == DxScriptRuntime.PriceInputScriptDataParameterValues.CHART_PERIOD) return null
    val periodLong = toLong()
    // Picks the largest candle type that divides the period evenly, so a value of 90 minutes
    // gives type MINUTE and value 90; a period below one second keeps its fraction of a SECOND.
    val type = listOf(
        CandleType.YEAR, CandleType.MONTH, CandleType.WEEK, CandleType.DAY,
        CandleType.HOUR, CandleType.MINUTE, CandleType.SECOND
    ).firstOrNull {
        periodLong >= it.periodIntervalMillis && periodLong % it.periodIntervalMillis == 0L
    } ?: CandleType.SECOND
    val candlePeriodValue = periodLong.toDouble() / type.periodIntervalMillis
    return CandlePeriod.valueOf(candlePeriodValue, type)
}
