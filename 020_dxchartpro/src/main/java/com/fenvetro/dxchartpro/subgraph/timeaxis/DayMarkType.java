/*
 * Describes the one-day mark on the time axis. Two times share a mark when they fall on the same
 * calendar day, and labels come from Formats.formatDay in upper case. The widest possible label is
 * found by measuring a year of days, and all callers share the single INSTANCE.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

public enum DayMarkType implements TimeMarkType {
    INSTANCE;

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // Both year and day-of-year are compared, so the same date in a different year counts as a
        // new day.
        return nextDT.getYear() == currentDT.getYear() && nextDT.getDayOfYear() == currentDT.getDayOfYear();
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        String result = formats.formatDay(time, lessThanWeek);
        // A null label from formatDay passes through rather than reaching toUpperCase.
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
        CALENDAR.setTimeInMillis(0);
        CALENDAR.set(Calendar.YEAR, 2000);
        double result = Double.NEGATIVE_INFINITY;
        // Walks 365 consecutive days on the inherited CALENDAR, so each weekday name or
        // day-and-month label is measured once or more.
        for (int i = 0; i < 365; i++) {
            String str = formatTime(CALENDAR.getTimeInMillis(), lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(str));
            CALENDAR.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return "DAY";
    }
}
