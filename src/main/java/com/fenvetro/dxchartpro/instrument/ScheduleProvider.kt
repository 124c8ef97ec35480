/*
 * Declares how a schedule is derived from a profile, where null means none.
 */
package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile
import com.dxfeed.schedule.Schedule

interface ScheduleProvider {
    fun getSchedule(instrumentProfile: InstrumentProfile): Schedule?
}
