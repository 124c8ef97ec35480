package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.DomainSeriesDelegate
import com.fenvetro.dxsp.ji.FunContext

class ChartScriptCustomData(private val extractor: CandleFieldExtractor) : DomainSeriesDelegate {
    /**
     * Starts empty and is replaced once candles are attached.
     */
    var candles: CandleList = EMPTY_CANDLE_LIST
    /**
     * Values are read straight from candles, so nothing is kept to resize.
     */
    override fun ensureSize(size: Int) {}
    override fun getValueAsDouble(ctx: FunContext, offset: Int): Double {
        val index = candles.currentIndex
        if (index == -1) return Double.NaN
        // offset counts back in time: offset 2 at index 10 reads candle 8.
        val desiredIndex = index - offset
        return if (0 <= desiredIndex && desiredIndex < candles.size) {
            candles.getCandle(desiredIndex)?.let {
                extractor.extract(it)
            } ?: Double.NaN
        } else {
            // Out-of-range or missing candles give NaN rather than throwing.
            Double.NaN
        }
    }

}
