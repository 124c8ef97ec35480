/*
 * Returns a dxFeed schedule for a profile only when its trading-hours string is non-empty, and
 * null otherwise.
 */
package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile
import com.dxfeed.schedule.Schedule

class DefaultScheduleProvider : ScheduleProvider {
    override fun getSchedule(instrumentProfile: InstrumentProfile): Schedule? {
        val tradingHours = instrumentProfile.tradingHours
        return if (tradingHours.isNotEmpty()) Schedule.getInstance(instrumentProfile) else null
    }
}
