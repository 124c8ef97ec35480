package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile

import io.reactivex.rxjava3.core.Single

import java.util.Optional

/**
 * Static implementation of [InstrumentProfileProvider]
 *
 *
 * Provides a set of predefined key-value pairs of instrument profiles.
 * Profiles are indexed by their symbol for efficient lookup.
 *
 * @param instrumentProfiles Collection of instrument profiles to provide
 */
class StaticInstrumentProfileProvider(instrumentProfiles: Collection<InstrumentProfile>) :
    InstrumentProfileProvider {
    /**
     * Built once from the constructor collection; later changes to that collection are not seen
     * here.
     */
    private val instrumentProfileMap: Map<String, InstrumentProfile>

    /**
     * Creates a new [StaticInstrumentProfileProvider] with the given collection of instruments
     *
     * Collection of instrument profiles that will be indexed by their symbol for future lookups
     */
    init {
        // When several profiles share a symbol, associateBy keeps the last one in iteration order,
        // so earlier duplicates are silently dropped.
        this.instrumentProfileMap = instrumentProfiles
            .associateBy { it.symbol }
    }

    /**
     * Retrieves instrument profile information for the specified symbol
     *
     * The operation is performed immediately as all data is preloaded
     * during provider initialization.
     *
     * @param symbol The trading symbol to look up
     * @return Single emitting Optional containing the instrument profile if found, or empty Optional if not found
     */
    override fun getInstrumentProfile(symbol: String): Single<Optional<InstrumentProfile>> {
        // Unknown symbols give an empty Optional rather than an error, because the map returns
        // null for missing keys.
        return Single.just(Optional.ofNullable(instrumentProfileMap[symbol]))
    }
}
