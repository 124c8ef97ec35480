/*
 * Checks TradingScheduleUtils.isTrading against a stock schedule that trades 09:30 to 16:00 in New
 * York, for intervals given as a local start time and a length in minutes.
 */
package com.fenvetro.dxchartpro.dxfeed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.ipf.InstrumentProfile;
import com.dxfeed.schedule.Schedule;
import java.time.ZonedDateTime;
import org.junit.jupiter.api.Test;

class TradingScheduleUtilsTest {
    private final Schedule schedule = Schedule.getInstance(new InstrumentProfile("AAPL", "STOCK", "0.01", "America/New_York;0930-1600"));

    private boolean isTrading(String from, long minutes, CandleSession session) {
        // The -05:00 offset is New York's winter offset, which matches these January dates.
        long time = ZonedDateTime.parse(from + "-05:00[America/New_York]").toInstant().toEpochMilli();
        return TradingScheduleUtils.isTrading(time, time + minutes * 60_000, schedule, session);
    }

    @Test
    void answersInsideAndOutsideSessions() {
        assertTrue(isTrading("2024-01-10T10:00", 5, CandleSession.ANY));
        assertFalse(isTrading("2024-01-13T10:00", 5, CandleSession.ANY)); // Saturday
        // 09:00 to 09:05 ends before the 09:30 open.
        assertFalse(isTrading("2024-01-10T09:00", 5, CandleSession.REGULAR));
        assertTrue(isTrading("2024-01-10T09:00", 30, CandleSession.REGULAR)); // the session starts at the interval's end
    }
}
