package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorSecondaryInstrumentDescription

internal class SecondaryCandleListKeyMapper(private val engine: IndicatorEngine) {

    // Missing symbol or period of the secondary instrument falls back to the primary candle symbol
    operator fun invoke(description: IndicatorSecondaryInstrumentDescription): CandleListKey {
        // A null symbol or period is read from the engine's current primary candle symbol at call
        // time, so mapping the same description can change when that symbol changes.
        val symbol = description.symbol ?: engine.primaryCandleSymbol.baseSymbol
        val period = description.candlePeriod ?: engine.primaryCandleSymbol.period
        return CandleListKey(symbol, period)
    }
}
