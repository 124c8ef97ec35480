/*
 * Time-axis mark types for 4-hour and 1-hour steps. isSame groups instants by whole-hour buckets
 * within the same day, and getMillis gives the step length. formatTime zeroes the minute field on
 * the shared calendar and formats the time with Formats. calculateMaximumWidth reuses that same
 * calendar to measure 24 hourly labels. Every call therefore moves the calendar that getCalendar
 * returns.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

enum HourMarkType implements TimeMarkType {

    _4(4),
    _1(1);

    private final Calendar calendar = Calendar.getInstance();
    private final int multiplier;

    HourMarkType(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // Next day at hour and minute 0; seconds and nanos of currentDT are kept.
        ZonedDateTime test = currentDT.withMinute(0).withHour(0).plusDays(1);

        if (nextDT.isBefore(test)) {
            // Example with multiplier 4: 13:00 and 15:59 both give 3 and match, while 16:00 gives
            // 4 and starts a new mark.
            return nextDT.getHour() / multiplier == currentDT.getHour() / multiplier;
        }

        return false;
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        calendar.setTimeInMillis(time);
        // Only the minute is zeroed; the hour is not rounded down to the multiplier.
        calendar.set(Calendar.MINUTE, 0);
        return formats.getTimeFormat().format(calendar.getTime()).toUpperCase();
    }

    @Override
    public long getMillis() {
        return multiplier * CandleType.HOUR.getPeriodIntervalMillis();
    }

    @Override
    public TimeMarkFont getFont() {
        return TimeMarkFont.HOUR;
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return IndicatorPlotLineStyle.DOTTED;
    }

    @Override
    public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
        // Steps through the 24 hours after epoch 0 in the calendar's zone and keeps the widest
        // label.
        calendar.setTimeInMillis(0);
        double result = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 24; i++) {
            String formatted = formatTime(calendar.getTimeInMillis(), lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(formatted));
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return multiplier + " HOURS";
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }
}
