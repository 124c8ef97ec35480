/*
 * Year marks: two times differ when their calendar years differ. Each label is the year number,
 * and the width reserved for it is that of four digits.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

enum YearMarkType implements TimeMarkType {
    REGULAR(false),
    FOR_DAY_AND_WEEK(true);

    /**
     * FOR_DAY_AND_WEEK uses UTC and REGULAR uses the default zone. The producer compares years in
     * this same zone, so a label matches the year change that produced it.
     */
    private final Calendar calendar = Calendar.getInstance();

    YearMarkType(boolean utcTimezone) {
        if (utcTimezone) {
            calendar.setTimeZone(Formats.UTC_TZ);
        }
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        return nextDT.getYear() == currentDT.getYear();

    }

    @Override
    public String formatTime(long timestamp, boolean lessThanWeek, Formats formats) {
        // Writes into this constant's shared calendar before reading the year, so the year is
        // taken in that calendar's zone.
        calendar.setTimeInMillis(timestamp);
        return String.valueOf(calendar.get(Calendar.YEAR)).toUpperCase();
    }

    @Override
    public long getMillis() {
        return CandleType.YEAR.getPeriodIntervalMillis();
    }

    @Override
    public TimeMarkFont getFont() {
        return TimeMarkFont.YEAR;
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return IndicatorPlotLineStyle.LONGDASHED;
    }

    @Override
    public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
        // A fixed four-digit string is measured, so the reserved width does not depend on the
        // actual year.
        return stringDimensions.getWidth("9999");
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }


}
