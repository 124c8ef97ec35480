/*
 * Gives read access to a candle series by index, plus the index of the candle being calculated.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.dxfeed.event.candle.Candle

interface CandleList {
    val size: Int

    val currentIndex: Int
    fun getCandle(index: Int): Candle?
}
