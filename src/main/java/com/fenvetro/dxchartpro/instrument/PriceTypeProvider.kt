package com.fenvetro.dxchartpro.instrument

import com.dxfeed.event.candle.CandlePrice
import com.dxfeed.ipf.InstrumentProfile

/**
 * This interface allows to override [ChartInstrument] price types list.
 */
interface PriceTypeProvider {
    /**
     * Decides which candle prices the created ChartInstrument offers.
     */
    fun getPriceTypes(instrumentProfile: InstrumentProfile): Set<CandlePrice>
}
