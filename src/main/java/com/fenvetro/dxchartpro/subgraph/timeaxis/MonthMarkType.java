/*
 * Time-axis mark types for month boundaries. REGULAR labels a month by its short name in the
 * locale from Formats, using a default-zone calendar. FOR_DAY_AND_WEEK formats the full date with
 * the Formats date format on a UTC calendar. isSame puts instants under one mark when they share
 * month and year. calculateMaximumWidth measures 12 monthly labels from epoch 0 on the shared
 * calendar that getCalendar returns.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

public enum MonthMarkType implements TimeMarkType{
    REGULAR(false) {
        @Override
        public String formatTime(long time, boolean lessThanWeek, Formats formats) {
            calendar.setTimeInMillis(time);
            return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, formats.getLocale()).toUpperCase();
        }
    },
    FOR_DAY_AND_WEEK(true) {
        @Override
        public String formatTime(long time, boolean lessThanWeek, Formats formats) {
            calendar.setTimeInMillis(time);
            return formats.getDateFormat().format(calendar.getTime()).toUpperCase();
        }
    };

    /**
     * Protected rather than private so the constant bodies, which are subclasses, can use it as an
     * inherited field.
     */
    protected final Calendar calendar  = Calendar.getInstance();

    MonthMarkType(boolean utcTimezone) {
        if (utcTimezone) {
            calendar.setTimeZone(Formats.UTC_TZ);
        }
    }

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
    public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
        calendar.setTimeInMillis(0);
        double result = Double.NEGATIVE_INFINITY;
        // Each step adds one month to the same calendar that formatTime reads, giving 12
        // consecutive months.
        for (int i = 0; i < 12; i++) {
            String formatted = formatTime(calendar.getTimeInMillis(), lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(formatted));
            calendar.add(Calendar.MONTH, 1);
        }

        return result;
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }
}
