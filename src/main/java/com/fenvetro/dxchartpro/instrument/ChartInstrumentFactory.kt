package com.fenvetro.dxchartpro.instrument

import com.fenvetro.dxchartpro.ChartInstrument
import com.dxfeed.ipf.InstrumentProfile
import com.dxfeed.schedule.Schedule

/**
 * This interface allows to override [ChartInstrument] creation logic like which fields will be filled, how, etc.
 */
interface ChartInstrumentFactory {

    /**
     * Called by [ChartInstrumentService] to create new [ChartInstrument].
     *
     * @param instrumentProfile instrument profile.
     * @param schedule instrument schedule. `null` indicates that schedule not present.
     * @return new [ChartInstrument] instance
     */
    fun createInstrument(
            instrumentProfile: InstrumentProfile,
            schedule: Schedule?
    ): ChartInstrument
}
