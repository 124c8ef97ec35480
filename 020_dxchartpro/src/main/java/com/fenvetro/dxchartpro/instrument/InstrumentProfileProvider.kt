/*
 * Declares an asynchronous lookup of a dxFeed instrument profile by symbol, possibly empty.
 */
package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile
import io.reactivex.Single
import java.util.Optional

interface InstrumentProfileProvider {
    fun getInstrumentProfile(symbol: String): Single<Optional<InstrumentProfile>>
}
