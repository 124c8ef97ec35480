package com.fenvetro.dxchartpro

import com.fenvetro.dxchartpro.model.ChartInstrumentType
import com.dxfeed.event.candle.CandlePrice
import com.dxfeed.glossary.PriceIncrements
import com.dxfeed.schedule.Schedule

/**
 * Instrument related chart data
 */
public data class ChartInstrument(
    val symbol: String,
    val type: ChartInstrumentType,
    val priceIncrements: PriceIncrements,
    /**
     * Trading schedule, optional
     */
    val tradingSchedule: Schedule? = null,
    /**
     * Available price types for chart
     */
    val priceTypes: Set<CandlePrice>,
)
