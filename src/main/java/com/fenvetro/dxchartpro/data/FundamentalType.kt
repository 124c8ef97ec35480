package com.fenvetro.dxchartpro.data

import com.dxfeed.event.candle.Candle

/**
 * Available output value, inherited from the dxFeed Candle
 *
 * @property value return value of corresponded property from Candle
 */
enum class FundamentalType(val value: (Candle) -> Double) {
    HIGH({ it.high }),
    LOW({ it.low }),
    CLOSE({ it.close }),
    OPEN({ it.open }),
    /**
     * Averages are computed from the Candle fields, e.g. high 10 and low 6 give HL2 8.
     */
    HL2({ (it.high + it.low) / 2 }),
    HLC3({ (it.high + it.low + it.close) / 3 }),
    OHLC4({ (it.open + it.high + it.low + it.close) / 4 }),
    VWAP({ it.vwap }),
    /**
     * Volume is read as Double so every type shares one return type.
     */
    VOLUME({ it.volumeAsDouble }),
    IMP_VOLATILITY({ it.impVolatility }),
    OPEN_INTEREST({ it.openInterestAsDouble });

    fun getValue(candle: Candle): Double = value(candle)
}
