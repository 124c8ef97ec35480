package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.dxfeed.event.candle.Candle

/**
 * Provides access to candles
 *
 * [candleListKey] - defines how data is sampled
 *
 * [currentIndex] represents the currently calculated candle, -1 if there is none
 */
internal abstract class BaseCandleListImpl(val candleListKey: CandleListKey) : CandleList {
    /**
     * Stays -1 until a candle is being calculated.
     */
    override var currentIndex: Int = -1
    override fun toString(): String {
        return candleListKey.toString()
    }

    /**
     * Null when no candle is current or the index has run past size.
     */
    val currentCandle
        get() =
            if (currentIndex != -1 && currentIndex < size) getCandle(currentIndex) else null


    /**
     * Null at the last candle; at index -1 it yields candle 0 if any exist.
     */
    val nextCandle
        get() =
            if (currentIndex + 1 != -1 && (currentIndex + 1) < size) getCandle(currentIndex + 1) else null

}
