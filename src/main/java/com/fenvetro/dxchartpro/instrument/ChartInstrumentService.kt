package com.fenvetro.dxchartpro.instrument

import com.fenvetro.dxchartpro.ChartInstrument

import io.reactivex.rxjava3.core.Single

import java.util.Optional

/**
 * Interface for retrieving [ChartInstrument] instances
 *
 *
 * Provides functionality to fetch chart instruments by symbol.
 */
interface ChartInstrumentService {
    /**
     * Retrieves a [ChartInstrument] for the specified symbol
     *
     * @param symbol Trading symbol of the instrument to fetch
     * @return Single emitting the chart instrument, or Optional.empty() if not found
     */
    fun getInstrument(symbol: String): Single<Optional<ChartInstrument>>
}
