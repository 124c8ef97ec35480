/*
 * Identifies a candle series by base symbol and period; data-class equality lets it serve as a
 * lookup key.
 */
package com.fenvetro.dxchartpro.indicator.api

import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandleSymbol

data class CandleListKey(val symbol: String, val period: CandlePeriod) {
    companion object {
        fun fromCandleSymbol(candleSymbol: CandleSymbol) : CandleListKey {
            // Other candle-symbol attributes are dropped, so symbols differing only in them share
            // a key.
            return CandleListKey(candleSymbol.baseSymbol, candleSymbol.period)
        }
    }
}
