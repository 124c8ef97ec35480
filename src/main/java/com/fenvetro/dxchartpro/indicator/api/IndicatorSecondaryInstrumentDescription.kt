/*
 * Optionally names another instrument and candle period, each null when omitted.
 */
package com.fenvetro.dxchartpro.indicator.api

import com.dxfeed.event.candle.CandlePeriod

data class IndicatorSecondaryInstrumentDescription (
        val symbol: String? = null,
        val candlePeriod: CandlePeriod? = null
)
