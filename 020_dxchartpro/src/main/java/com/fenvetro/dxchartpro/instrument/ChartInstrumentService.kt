/*
 * Declares an asynchronous lookup of a chart instrument by symbol, returning an Optional.
 */
package com.fenvetro.dxchartpro.instrument

import com.fenvetro.dxchartpro.ChartInstrument
import io.reactivex.Single
import java.util.Optional

interface ChartInstrumentService {
    fun getInstrument(symbol: String): Single<Optional<ChartInstrument>>
}
