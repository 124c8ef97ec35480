/*
 * Describes hour marks at four-hour or one-hour steps. Times share a mark when they fall in the
 * same bucket of hours on the same day, and each label shows the bucket's starting hour in the
 * time format. Label widths are measured over one day of hours.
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

    private final int multiplier;

    HourMarkType(int multiplier) {
        this.multiplier = multiplier;
    }


    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // This is the start of the next day, so equal buckets on different days never match. With
        // multiplier 4, 09:00 and 11:30 both give 2 and match, while 12:00 gives 3.
        ZonedDateTime test = currentDT.withMinute(0).withHour(0).plusDays(1);
        if (nextDT.isBefore(test))
            return nextDT.getHour() / multiplier == currentDT.getHour() / multiplier;
        return false;
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        CALENDAR.setTimeInMillis(time);
        CALENDAR.set(Calendar.MINUTE, 0);
        int hours = CALENDAR.get(Calendar.HOUR_OF_DAY);
        // Rounds down to the bucket start: for 14:37 with multiplier 4, the minutes become 0 and
        // -14 % 4 is -2, giving 12:00.
        CALENDAR.add(Calendar.HOUR_OF_DAY, (-hours) % multiplier);
        return formats.getTimeFormat().format(CALENDAR.getTime()).toUpperCase();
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
    public double calculateMaximumWidth(
        StringDimensions stringDimensions,
        boolean lessThanWeek,
        Formats formats
    ) {
        CALENDAR.setTimeInMillis(0);
        double result = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 24; i++) {
            long time = CALENDAR.getTimeInMillis();
            String str = formatTime(time, lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(str));
            // formatTime moves the shared CALENDAR, so it is set back to the sampled time before
            // stepping one hour.
            CALENDAR.setTimeInMillis(time);
            CALENDAR.add(Calendar.HOUR_OF_DAY, 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return multiplier + " HOURS";
    }
}
