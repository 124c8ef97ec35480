/*
 * Describes minute marks at 30, 15, 10, 5 or 1 minute steps. Times match when they fall in the
 * same bucket of minutes within the same hour, and each label shows its bucket's start in the time
 * format. The widest label is found by sampling a run of consecutive minutes.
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

    private final int multiplier;

    MinuteMarkType(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // This is the top of the next hour. With multiplier 15, 10:07 and 10:14 both give 0 and
        // match, while 10:15 gives 1.
        ZonedDateTime test = currentDT.withMinute(0).plusHours(1);
        if (nextDT.isBefore(test))
            return nextDT.getMinute() / multiplier == currentDT.getMinute() / multiplier;
        return false;
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        CALENDAR.setTimeInMillis(time);
        int minutes = CALENDAR.get(Calendar.MINUTE);
        // Rounds down to the bucket start: for 10:37 with multiplier 15, -37 % 15 is -7, so the
        // label reads 10:30.
        CALENDAR.add(Calendar.MINUTE, (-minutes) % multiplier);
        return formats.getTimeFormat().format(CALENDAR.getTime()).toUpperCase();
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
    public double calculateMaximumWidth(
        StringDimensions stringDimensions, boolean lessThanWeek,
        Formats formats
    ) {
        CALENDAR.setTimeInMillis(0);
        CALENDAR.set(Calendar.YEAR, 2000);
        double result = Double.NEGATIVE_INFINITY;
        // 3600 one-minute steps cover sixty hours from the start of year 2000. CALENDAR is reset
        // before each step because formatTime moves it.
        for (int i = 0; i < 3600; i++) {
            long time = CALENDAR.getTimeInMillis();
            String str = formatTime(time, lessThanWeek, formats);
            result = Math.max(result, stringDimensions.getWidth(str));
            CALENDAR.setTimeInMillis(time);
            CALENDAR.add(Calendar.MINUTE, 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return multiplier + " MINUTES";
    }
}
