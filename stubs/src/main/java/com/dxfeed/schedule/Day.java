/*
 * Stand-in for the market data API's schedule day (outside code that can't be had here): a
 * calendar day in the schedule's time zone, numbered by days since 1970-01-01, covered by its
 * sessions without gaps.
 */
package com.dxfeed.schedule;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public final class Day {
    private final LocalDate date;
    private final List<Session> sessions = new ArrayList<>();

    Day(Schedule schedule, LocalDate date, int openMinute, int closeMinute) {
        this.date = date;
        long start = schedule.toTime(date, 0);
        long end = schedule.toTime(date, 24 * 60);
        if (!isTrading()) {
            sessions.add(new Session(schedule, SessionType.NO_TRADING, start, end));
            return;
        }
        long open = schedule.toTime(date, openMinute);
        long close = schedule.toTime(date, closeMinute);
        if (start < open)
            sessions.add(new Session(schedule, SessionType.NO_TRADING, start, open));
        sessions.add(new Session(schedule, SessionType.REGULAR, open, close));
        if (close < end)
            sessions.add(new Session(schedule, SessionType.NO_TRADING, close, end));
    }

    public int getDayId() {
        return (int) date.toEpochDay();
    }

    /** Weekdays trade; weekends are closed. */
    public boolean isTrading() {
        return date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    /**
     * Package-private here; the dxFeed Day exposes its sessions publicly.
     */
    List<Session> getSessions() {
        return sessions;
    }
}
