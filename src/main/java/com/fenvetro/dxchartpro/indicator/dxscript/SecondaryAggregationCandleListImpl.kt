/*
 * Candle list for a period other than the primary one: its size and each candle are read from the
 * input's custom-period candles for this key on every call, so it follows that list as the list
 * changes.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.dxfeed.event.candle.Candle

internal class SecondaryAggregationCandleListImpl(
    candleListKey: CandleListKey,
    private val candleInput: IndicatorCalculatorCandleInput,
) : BaseCandleListImpl(candleListKey) {

    override fun getCandle(index: Int): Candle =
        candleInput.getCustomPeriodCandles(candleListKey)[index]

    override val size: Int
        get() = candleInput.getCustomPeriodCandles(candleListKey).size
}
