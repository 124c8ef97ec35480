/*
 * Stand-in for the market data API's trading schedule (outside code that can't be had here).
 * Computed from an instrument profile's trading hours written as "ZONE;HHMM-HHMM", e.g.
 * "America/New_York;0930-1600": the time zone, then the regular session (end up to 2400) on every
 * weekday; the rest of each day is NO_TRADING, and weekends are closed all day. No holidays.
 */
package com.dxfeed.schedule;

import com.dxfeed.ipf.InstrumentProfile;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

public final class Schedule {
    private final ZoneId zone;
    private final int openMinute;
    private final int closeMinute;

    private Schedule(ZoneId zone, int openMinute, int closeMinute) {
        this.zone = zone;
        this.openMinute = openMinute;
        this.closeMinute = closeMinute;
    }

    /**
     * Only the ZONE;HHMM-HHMM form is accepted here; the dxFeed API parses its full trading-hours
     * syntax.
     */
    public static Schedule getInstance(InstrumentProfile profile) {
        String hours = profile.getTradingHours();
        String[] parts = hours.split(";");
        String[] times = parts[parts.length - 1].split("-");
        if (parts.length != 2 || times.length != 2)
            throw new IllegalArgumentException("Invalid trading hours: " + hours);
        int open = minuteOfDay(times[0], hours);
        int close = minuteOfDay(times[1], hours);
        if (open >= close)
            throw new IllegalArgumentException("Invalid trading hours: " + hours);
        return new Schedule(ZoneId.of(parts[0].trim()), open, close);
    }

    private static int minuteOfDay(String hhmm, String hours) {
        int value = Integer.parseInt(hhmm.trim());
        if (value % 100 >= 60 || value > 2400 || value < 0)
            throw new IllegalArgumentException("Invalid trading hours: " + hours);
        return value / 100 * 60 + value % 100;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(zone);
    }

    public Day getDayById(int dayId) {
        return new Day(this, LocalDate.ofEpochDay(dayId), openMinute, closeMinute);
    }

    public Day getDayByTime(long time) {
        return getDayById((int) Instant.ofEpochMilli(time).atZone(zone).toLocalDate().toEpochDay());
    }

    /** The day given as a number such as 20240131. */
    public Day getDayByYearMonthDay(int yearMonthDay) {
        return getDayById((int) LocalDate.of(yearMonthDay / 10000, yearMonthDay / 100 % 100, yearMonthDay % 100).toEpochDay());
    }

    public Session getSessionByTime(long time) {
        for (Session session : getDayByTime(time).getSessions()) {
            if (time < session.getEndTime())
                return session;
        }
        throw new IllegalStateException("No session at " + time);
    }

    long toTime(LocalDate date, int minuteOfDay) {
        return date.atStartOfDay().plusMinutes(minuteOfDay).atZone(zone).toInstant().toEpochMilli();
    }
}
