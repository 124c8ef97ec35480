/*
 * Candle list for the chart's main period: candles are read by index from the input's
 * default-period candles for its key, and its size is the default-period candle count, so such
 * lists share the primary list's indexes.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.dxfeed.event.candle.Candle

internal class PrimaryAggregationCandleListImpl(
    candleListKey: CandleListKey,
    private val candleInput: IndicatorCalculatorCandleInput,
) : BaseCandleListImpl(candleListKey) {

    override fun getCandle(index: Int): Candle? =
        candleInput.getDefaultPeriodCandle(candleListKey, index)

    override val size: Int
        get() = candleInput.candleDefaultPeriodCount
}
