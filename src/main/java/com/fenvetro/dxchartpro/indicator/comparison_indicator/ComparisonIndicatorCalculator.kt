/*
 * Copies one chosen price field of each candle, unchanged, into the single comparison plot. The
 * public compute walks the newest candles and passes each to the private overload, which picks the
 * field and writes it at the candle's own index.
 */
package com.fenvetro.dxchartpro.indicator.comparison_indicator

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType
import com.fenvetro.dxchartpro.indicator.api.SimpleIndicatorCalculator
import com.fenvetro.dxchartpro.indicator.comparison_indicator.ComparisonIndicatorCalculatorFactory.Companion.PLOT_DESCRIPTOR
import com.dxfeed.event.candle.Candle
import kotlin.math.max

/**
 * Returns a price of a symbol to be displayed in subcharts
 */
class ComparisonIndicatorCalculator(private val priceInputType: IndicatorPriceInputType) : SimpleIndicatorCalculator {
    /**
     * No earlier candles are needed, since each value depends only on its own candle.
     */
    override fun getAdditionalHistoryCandleCount(): Int = 0

    override fun compute(candles: List<Candle>, newCandleCount: Int, output: IndicatorCalculatorOutput) {
        // At least one candle is rewritten even when newCandleCount is 0; e.g. size 10 and count 0
        // rewrite only index 9, and count 3 rewrites 7 to 9.
        val candlesToBeUpdated = max(newCandleCount, 1)
        for (i in candles.size - candlesToBeUpdated until candles.size) {
            compute(candles[i], i, output)
        }
    }

    private fun compute(candle: Candle, index: Int, output: IndicatorCalculatorOutput) {
        val value = when (priceInputType) {
            IndicatorPriceInputType.HIGH -> candle.high
            IndicatorPriceInputType.LOW -> candle.low
            IndicatorPriceInputType.OPEN -> candle.open
            IndicatorPriceInputType.CLOSE -> candle.close
            IndicatorPriceInputType.VOLUME -> candle.volumeAsDouble
            IndicatorPriceInputType.VWAP -> candle.vwap
        }
        output.setPlot(PLOT_DESCRIPTOR.id, index, value, null, false, 0.0)
    }
}
