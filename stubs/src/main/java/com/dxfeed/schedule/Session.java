/*
 * Stand-in for the market data API's schedule session (outside code that can't be had here):
 * the span [startTime, endTime) in epoch milliseconds with its type.
 */
package com.dxfeed.schedule;

import java.util.NoSuchElementException;

public final class Session {
    private static final long SEARCH_LIMIT = 366L * 86_400_000L;

    private final Schedule schedule;
    private final SessionType type;
    private final long startTime;
    private final long endTime;

    Session(Schedule schedule, SessionType type, long startTime, long endTime) {
        this.schedule = schedule;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public SessionType getType() {
        return type;
    }

    public boolean isTrading() {
        return type.isTrading();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The first later session that the filter accepts, within a year; null if none. */
    public Session findNextSession(SessionFilter filter) {
        for (Session s = schedule.getSessionByTime(endTime); s.startTime < endTime + SEARCH_LIMIT; s = schedule.getSessionByTime(s.endTime)) {
            if (filter.accept(s))
                return s;
        }
        return null;
    }

    public Session getNextSession(SessionFilter filter) {
        Session next = findNextSession(filter);
        if (next == null)
            throw new NoSuchElementException("No next session for " + filter);
        return next;
    }

    public Session getPrevSession(SessionFilter filter) {
        for (Session s = schedule.getSessionByTime(startTime - 1); s.endTime > startTime - SEARCH_LIMIT; s = schedule.getSessionByTime(s.startTime - 1)) {
            if (filter.accept(s))
                return s;
        }
        throw new NoSuchElementException("No previous session for " + filter);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Session s && s.type == type && s.startTime == startTime && s.endTime == endTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startTime) * 31 + Long.hashCode(endTime);
    }

    @Override
    public String toString() {
        return "Session{" + type + ", " + startTime + "-" + endTime + "}";
    }
}
