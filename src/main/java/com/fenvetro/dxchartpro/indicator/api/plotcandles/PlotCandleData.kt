/*
 * Holds one candle's four prices with optional colors and an offset, and serves the prices through
 * the Ohlc getters or by a string key chosen at runtime.
 */
package com.fenvetro.dxchartpro.indicator.api.plotcandles

import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc
import com.fenvetro.dxchartpro.theme.color.ChartColor

data class PlotCandleData(
    private val open: Double, // O
    private val high: Double, // H
    private val low: Double, // L
    private val close: Double, // C
    val color: ChartColor?,
    val wickColor: ChartColor?,
    val borderColor: ChartColor?,
    val offset: Double): Ohlc {
    companion object {
        const val OPEN = "open"
        const val CLOSE = "close"
        const val HIGH = "high"
        const val LOW = "low"
    }

    override fun getOpen(): Double = open

    override fun getClose(): Double = close

    override fun getHigh(): Double = high

    override fun getLow(): Double = low

    /**
     * Keys match the constants above exactly and are case-sensitive, so "Open" or any other
     * unknown name yields NaN instead of throwing.
     */
    fun getValueByName(name: String): Double = when(name) {
        OPEN -> open
        CLOSE -> close
        HIGH -> high
        LOW -> low
        else -> Double.NaN
    }
}
