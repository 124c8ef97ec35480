/*
 * Week marks: two times fall in different weeks when their week-of-week-based-year number or their
 * calendar year differs. Labels reuse the upper-cased day format, and the reserved width is copied
 * from the matching DayMarkType constant.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;
import java.util.Calendar;
import java.util.Locale;

public enum WeekMarkType implements TimeMarkType {

    REGULAR(false) {
        @Override
        public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
            return DayMarkType.REGULAR.calculateMaximumWidth(stringDimensions, lessThanWeek, formats);
        }
    },

    FOR_DAY_AND_WEEK(true) {
        @Override
        public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
            return DayMarkType.FOR_DAY_AND_WEEK.calculateMaximumWidth(stringDimensions, lessThanWeek, formats);
        }
    };

    /**
     * Each constant has its own Calendar. FOR_DAY_AND_WEEK switches it to Formats.UTC_TZ, while
     * REGULAR keeps the default zone; TimeAxisMarksProducer compares bar times in this calendar's
     * zone.
     */
    private final Calendar calendar = Calendar.getInstance();

    WeekMarkType(boolean utcTimezone) {
        if (utcTimezone) {
            calendar.setTimeZone(Formats.UTC_TZ);
        }
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // Built from the current default locale on each call, so the first day of the week and the
        // rule for week one follow that locale. The year check means that a late-December day and
        // an early-January day with the same week number still count as different.
        WeekFields weekFields = WeekFields.of(Locale.getDefault());
        return  nextDT.get(weekFields.weekOfWeekBasedYear()) == currentDT.get(weekFields.weekOfWeekBasedYear()) &&
            nextDT.getYear() == currentDT.getYear();

    }

    @Override
    public String formatTime(long timestamp, boolean lessThanWeek, Formats formats) {
        return formats.formatDay(timestamp, lessThanWeek).toUpperCase();
    }

    @Override
    public long getMillis() {
        // Period length comes from the dxFeed CandleType for a week.
        return CandleType.WEEK.getPeriodIntervalMillis();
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
    public String toString() {
        return "WEEK";
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }
}
