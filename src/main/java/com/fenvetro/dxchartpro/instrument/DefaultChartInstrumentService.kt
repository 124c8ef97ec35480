package com.fenvetro.dxchartpro.instrument

import com.fenvetro.dxchartpro.ChartInstrument

import io.reactivex.rxjava3.core.Single

import java.util.Optional

/**
 * Default implementation of [ChartInstrumentService]
 *
 * Combines instrument profile data from [InstrumentProfileProvider] with
 * trading schedules from [ScheduleProvider] to create [ChartInstrument] instances.
 *
 * @param instrumentProfileProvider Provider for instrument profile data
 * @param scheduleProvider Provider for trading schedule information
 * @param chartInstrumentFactory Factory for creating chart instruments from profiles
 */
class DefaultChartInstrumentService(
    private val instrumentProfileProvider: InstrumentProfileProvider,
    private val scheduleProvider: ScheduleProvider = DefaultScheduleProvider(),
    private val chartInstrumentFactory: ChartInstrumentFactory,
) : ChartInstrumentService {

    /**
     * Retrieves a [ChartInstrument] for the specified symbol
     *
     *
     * The method:
     * 1. Fetches the instrument profile from the provider
     * 2. Retrieves the appropriate trading schedule for the instrument
     * 3. Creates a [ChartInstrument] using the factory
     *
     * The operation is executed lazily when the Single is subscribed.
     *
     * @param symbol Trading symbol of the instrument to fetch
     * @return Single emitting the chart instrument, or Optional.empty() if not found
     */
    override fun getInstrument(symbol: String): Single<Optional<ChartInstrument>> {
        // Deferred so that no provider call runs until subscription; each subscriber triggers a
        // fresh profile lookup.
        return Single.defer {
            // Errors from the provider, schedule lookup or factory reach the subscriber as an
            // error signal, not as an empty result.
            instrumentProfileProvider
                .getInstrumentProfile(symbol)
                .map { maybeInstrument ->
                    maybeInstrument.map { instrument ->
                        val schedule = scheduleProvider.getSchedule(instrument)
                        // Runs only when a profile was found; an empty Optional passes through
                        // without asking for a schedule or building an instrument.
                        chartInstrumentFactory.createInstrument(instrument, schedule)
                    }
                }
        }
    }
}
