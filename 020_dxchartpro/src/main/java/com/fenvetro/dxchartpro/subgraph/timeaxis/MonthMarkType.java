/*
 * Describes month marks in two forms that differ only in their label. REGULAR shows the short
 * month name, and FOR_DAY_AND_WEEK shows the yearless day-and-month date from Formats. Both match
 * times within the same month of the same year, and both measure the widest label over twelve
 * months.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

public enum MonthMarkType implements TimeMarkType {
    /**
     * Gives the short month name in the locale of the given Formats, upper-cased.
     */
    REGULAR {
        @Override
        public String formatTime(long time, boolean lessThanWeek, Formats formats) {
            CALENDAR.setTimeInMillis(time);
            return CALENDAR.getDisplayName(Calendar.MONTH, Calendar.SHORT, formats.getLocale()).toUpperCase();
        }
    },
    /**
     * Uses the yearless date pattern, which Formats sets to UTC.
     */
    FOR_DAY_AND_WEEK {
        @Override
        public String formatTime(long time, boolean lessThanWeek, Formats formats) {
            CALENDAR.setTimeInMillis(time);
            return formats.getDateFormat().format(CALENDAR.getTime()).toUpperCase();
        }
    },

    ;

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        return nextDT.getMonthValue() == currentDT.getMonthValue() && nextDT.getYear() == currentDT.getYear();
    }

    @Override
    public long getMillis() {
        return CandleType.MONTH.getPeriodIntervalMillis();
    }

    @Override
    public TimeMarkFont getFont() {
        return TimeMarkFont.MONTH;
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return IndicatorPlotLineStyle.DOTDASHED;
    }

    @Override
    public String toString() {
        return "MONTH " + name();
    }

    @Override
    public double calculateMaximumWidth(
        StringDimensions stringDimensions, boolean lessThanWeek,
        Formats formats
    ) {
        // Starts at the epoch and steps one month at a time. formatTime only sets CALENDAR to the
        // same instant, so adding from there stays correct.
        CALENDAR.setTimeInMillis(0);
        double result = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 12; i++) {
            String str = formatTime(CALENDAR.getTimeInMillis(), lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(str));
            CALENDAR.add(Calendar.MONTH, 1);
        }
        return result;
    }
}
