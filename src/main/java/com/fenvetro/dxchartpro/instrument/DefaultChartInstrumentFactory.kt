/*
 * Turns an instrument profile and an optional schedule into a chart instrument. The symbol and
 * price increments come from the profile, and the price types come from the injected provider.
 */
package com.fenvetro.dxchartpro.instrument

import com.fenvetro.dxchartpro.ChartInstrument
import com.fenvetro.dxchartpro.model.ChartInstrumentType
import com.dxfeed.glossary.PriceIncrements
import com.dxfeed.ipf.InstrumentProfile
import com.dxfeed.schedule.Schedule

class DefaultChartInstrumentFactory(
    private val priceTypeProvider: PriceTypeProvider
) : ChartInstrumentFactory {

    override fun createInstrument(instrumentProfile: InstrumentProfile, schedule: Schedule?): ChartInstrument {
        val symbol = instrumentProfile.symbol
        val type =
            if (instrumentProfile.type == "FOREX") ChartInstrumentType.FOREX else ChartInstrumentType.STOCK
        // The profile's increments text is parsed into a PriceIncrements value.
        val priceIncrements = PriceIncrements.valueOf(instrumentProfile.priceIncrements)
        // The schedule is passed through unchanged and may be null.
        return ChartInstrument(
            symbol,
            type,
            priceIncrements,
            schedule,
            priceTypeProvider.getPriceTypes(instrumentProfile)
        )
    }
}
