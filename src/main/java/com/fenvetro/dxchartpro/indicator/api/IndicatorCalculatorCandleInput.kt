/*
 * Supplies candles to indicator calculation, looked up by CandleListKey: single default-period
 * candles by index, or whole custom-period lists.
 */
package com.fenvetro.dxchartpro.indicator.api

import com.dxfeed.event.candle.Candle

interface IndicatorCalculatorCandleInput {
    val candleDefaultPeriodCount: Int

    fun getDefaultPeriodCandle(key: CandleListKey, index: Int): Candle?

    fun getCustomPeriodCandles(key: CandleListKey): List<Candle>

    val primaryCandleListKey: CandleListKey
}
