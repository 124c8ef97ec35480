package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile

import io.reactivex.rxjava3.core.Single

import java.util.Optional

/**
 * Interface to provide financial instrument information
 */
interface InstrumentProfileProvider {
    /**
     * Retrieves instrument profile information for the specified symbol
     *
     * @param symbol The trading symbol to look up
     * @return Single emitting Optional containing the instrument profile if found, or empty Optional if not found
     */
    fun getInstrumentProfile(symbol: String): Single<Optional<InstrumentProfile>>
}
