/*
 * Time-axis mark type for day boundaries. Its two constants differ only in whether their calendar
 * uses UTC. isSame puts instants under one mark when they share year and day of year. formatTime
 * upper-cases the day text from Formats and passes null through. Each constant owns one Calendar
 * that calculateMaximumWidth moves and that getCalendar exposes, so callers share its changing
 * state.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

public enum DayMarkType implements TimeMarkType {
    REGULAR(false),
    FOR_DAY_AND_WEEK(true);

    private final Calendar calendar = Calendar.getInstance();

    DayMarkType(boolean utcTimezone) {
        if (utcTimezone) {
            calendar.setTimeZone(Formats.UTC_TZ);
        }
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // Compares local fields, so two values in different zones are judged each in its own zone.
        return nextDT.getYear() == currentDT.getYear() && nextDT.getDayOfYear() == currentDT.getDayOfYear();
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        String result = formats.formatDay(time, lessThanWeek);
        return result == null ? null : result.toUpperCase();
    }

    @Override
    public long getMillis() {
        return CandleType.DAY.getPeriodIntervalMillis();
    }

    @Override
    public TimeMarkFont getFont() {
        return TimeMarkFont.DAY;
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return IndicatorPlotLineStyle.SHORTDASHED;
    }

    @Override
    public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
        // Walks 365 consecutive days from a start in the year 2000 and keeps the widest formatted
        // label.
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.YEAR, 2000);
        double result = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 365; i++) {
            String formatted = formatTime(calendar.getTimeInMillis(), lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(formatted));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return "DAY";
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }
}
