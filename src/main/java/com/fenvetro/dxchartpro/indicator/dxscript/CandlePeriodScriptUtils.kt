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
    // Picks the largest candle type whose interval fits, so the checks must stay in ascending
    // order.
    val type = when {
        periodLong < CandleType.MINUTE.periodIntervalMillis -> CandleType.SECOND
        periodLong < CandleType.HOUR.periodIntervalMillis -> CandleType.MINUTE
        periodLong < CandleType.DAY.periodIntervalMillis -> CandleType.HOUR
        periodLong < CandleType.WEEK.periodIntervalMillis -> CandleType.DAY
        periodLong < CandleType.MONTH.periodIntervalMillis -> CandleType.WEEK
        periodLong < CandleType.YEAR.periodIntervalMillis -> CandleType.MONTH
        else -> CandleType.YEAR
    }
    // Integer division drops any remainder: a value of 90 minutes gives type HOUR and value 1.
    val candlePeriodValue = periodLong / type.periodIntervalMillis
    return CandlePeriod.valueOf(candlePeriodValue.toDouble(), type)
}
