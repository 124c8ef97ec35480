/*
 * Serves instrument profiles from a fixed collection that is indexed once by symbol, so each
 * lookup answers immediately.
 */
package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile
import io.reactivex.Single
import java.util.Optional

class StaticInstrumentProfileProvider(
    instrumentProfiles: Collection<InstrumentProfile>
) : InstrumentProfileProvider {

    private val instrumentProfileMap: Map<String, InstrumentProfile>

    init {
        // When several profiles share a symbol, associateBy keeps the last one.
        instrumentProfileMap = instrumentProfiles.associateBy { it.symbol }
    }

    override fun getInstrumentProfile(symbol: String): Single<Optional<InstrumentProfile>> {
        // An unknown symbol yields an empty Optional.
        return Single.just(Optional.ofNullable(instrumentProfileMap[symbol]))
    }
}
