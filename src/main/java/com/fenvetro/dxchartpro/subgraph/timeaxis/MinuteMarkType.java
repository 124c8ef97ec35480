/*
 * Time-axis mark types for 30, 15, 10, 5 and 1 minute steps. isSame groups instants into minute
 * buckets within the same hour. formatTime rounds the minute down to a multiple of the step on the
 * shared calendar before formatting it with Formats. calculateMaximumWidth measures 3600
 * consecutive minutes starting in the year 2000, on that same calendar, and returns the widest
 * label.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

enum MinuteMarkType implements TimeMarkType {

    _30(30),
    _15(15),
    _10(10),
    _5(5),
    _1(1);

    private final Calendar calendar = Calendar.getInstance();
    private final int multiplier;

    MinuteMarkType(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // Start of the next hour; nextDT must fall before it.
        ZonedDateTime test = currentDT.withMinute(0).plusHours(1);
        if (nextDT.isBefore(test)) {
            // Example with multiplier 15: 10:17 and 10:29 both give 1, while 10:30 gives 2 and is
            // a new mark.
            return nextDT.getMinute() / multiplier == currentDT.getMinute() / multiplier;
        }

        return false;
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        calendar.setTimeInMillis(time);
        int minutes = calendar.get(Calendar.MINUTE);
        // Java's remainder keeps the sign of its first operand, so minute 47 with multiplier 15
        // adds -2, giving minute 45.
        calendar.add(Calendar.MINUTE, -minutes % multiplier);
        return formats.getTimeFormat().format(calendar.getTime()).toUpperCase();
    }

    @Override
    public long getMillis() {
        return multiplier * CandleType.MINUTE.getPeriodIntervalMillis();
    }

    @Override
    public TimeMarkFont getFont() {
        return TimeMarkFont.MINUTE;
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return IndicatorPlotLineStyle.DOTTED;
    }

    @Override
    public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.YEAR, 2000);
        double result = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 60 * 60; i++) {
            long time = calendar.getTimeInMillis();
            String formatted = formatTime(time, lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(formatted));
            // formatTime moved the calendar back to the bucket start, so it is restored here.
            // Otherwise, with multiplier 15, minute 1 would snap back to 0 and the loop would
            // never get past it.
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.MINUTE, 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return multiplier + " MINUTES";
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }
}
