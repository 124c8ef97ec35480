/*
 * Builds chart instruments by chaining three collaborators. The profile provider resolves the
 * symbol, the schedule provider derives a schedule from the found profile, and the factory
 * combines both. An absent profile passes through as an empty Optional, and neither the schedule
 * provider nor the factory is called.
 */
package com.fenvetro.dxchartpro.instrument

import com.fenvetro.dxchartpro.ChartInstrument
import io.reactivex.Single
import java.util.Optional

class DefaultChartInstrumentService(
    private val instrumentProfileProvider: InstrumentProfileProvider,
    private val scheduleProvider: ScheduleProvider = DefaultScheduleProvider(),
    private val chartInstrumentFactory: ChartInstrumentFactory
) : ChartInstrumentService {

    override fun getInstrument(symbol: String): Single<Optional<ChartInstrument>> {
        // Deferring makes the profile lookup run anew on each subscription instead of when
        // getInstrument is called.
        return Single.defer {
            instrumentProfileProvider.getInstrumentProfile(symbol)
                .map { instrumentProfileO ->
                    instrumentProfileO.map { instrumentProfile ->
                        val schedule = scheduleProvider.getSchedule(instrumentProfile)
                        chartInstrumentFactory.createInstrument(instrumentProfile, schedule)
                    }
                }
        }
    }
}
