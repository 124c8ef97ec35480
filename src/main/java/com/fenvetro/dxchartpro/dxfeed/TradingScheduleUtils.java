/*
 * Decides whether a time range overlaps trading under an optional schedule.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.schedule.Schedule;
import com.dxfeed.schedule.Session;
import com.dxfeed.schedule.SessionFilter;
import com.dxfeed.schedule.SessionType;

import org.jetbrains.annotations.Nullable;

public class TradingScheduleUtils {

    /**
     * Hidden utility class constructor to prevent instantiation
     */
    private TradingScheduleUtils() {
        throw new AssertionError("This class cannot be instantiated");
    }

    /**
     * Takes the session at from and returns true when it matches the selection: type REGULAR when
     * REGULAR is selected, any trading session otherwise. If it does not match, the next matching
     * session must start at or before to. Example: from falls in a closed session and the next
     * trading session starts at 1500; with to = 1600 the result is true, with to = 1400 it is
     * false.
     */
    public static boolean isTrading(long from, long to,
                                    @Nullable Schedule schedule,
                                    CandleSession selectedSessionType) {
        // Without a schedule, every range counts as trading.
        if (schedule == null) return true;

        Session session = schedule.getSessionByTime(from);

        if (selectedSessionType == CandleSession.REGULAR) {
            if (session.getType() == SessionType.REGULAR) {
                return true;
            } else {
                session = session.findNextSession(SessionFilter.REGULAR);
            }
        } else {
            if (session.isTrading()) return true;
            session = session.findNextSession(SessionFilter.TRADING);
        }

        // session is null when no later matching session was found, which gives false.
        return session != null && session.getStartTime() <= to;
    }
}
