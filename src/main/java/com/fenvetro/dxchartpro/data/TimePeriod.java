package com.fenvetro.dxchartpro.data;

import com.fenvetro.dxchartpro.SystemTimeProvider;

import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Period of history a chart loads: a count of calendar units back from now (shiftField), or, for
 * a to-date period such as "WTD", from the start of the current unit. The start is moved back to
 * the beginning of the resetField unit: of the day for HOUR_OF_DAY, of the week, month or year
 * for DAY_OF_WEEK, DAY_OF_MONTH or DAY_OF_YEAR.
 */
public class TimePeriod implements Comparable<TimePeriod> {
    private static final String TO_DATE_SUFFIX = "TD";

    /**
     * Number of shiftField units to go back; a to-date period never uses it.
     */
    private final int count;
    private final String periodName;
    private final int resetField;
    private final int shiftField;

    public TimePeriod() {
        // Week to date by default. WEEK_OF_MONTH is never applied, because a to-date period skips
        // the shift.
        this("WTD", Calendar.DAY_OF_WEEK, Calendar.WEEK_OF_MONTH);
    }

    /**
     * A to-date period, such as "WTD" from the start of the current week.
     */
    public TimePeriod(String periodName, int resetField, int shiftField) {
        this(1, periodName, resetField, shiftField);
    }

    public TimePeriod(int count, String periodName, int resetField, int shiftField) {
        this.count = count;
        this.periodName = periodName;
        this.resetField = resetField;
        this.shiftField = shiftField;
    }

    public boolean isTDPeriod() {
        // Decided by the name alone: "WTD" is to-date whatever its count, while "3M" is not.
        return periodName.endsWith(TO_DATE_SUFFIX);
    }

    public long getFromTime(SystemTimeProvider timeProvider) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeProvider.zoneId()));
        calendar.setTimeInMillis(timeProvider.currentTimeMillis());
        if (!isTDPeriod()) {
            // The shift runs before the reset. With count 3, shiftField MONTH and resetField
            // DAY_OF_MONTH, the 20th of a month becomes the 1st of the month three back.
            calendar.add(shiftField, -count);
        }
        switch (resetField) {
            case Calendar.DAY_OF_WEEK:
                // The first day of the week comes from the calendar's default locale, so weeks may
                // start on Sunday or Monday.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                break;
            case Calendar.DAY_OF_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case Calendar.DAY_OF_YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            // Any other field, such as HOUR_OF_DAY, keeps the date; clearing the time below then
            // gives the start of that day.
            default:
        }
        // Midnight is taken in the provider's zone, not the JVM default zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public int getRealPeriodCount() {
        return count;
    }

    public String getPeriodName() {
        return periodName;
    }

    public int getResetField() {
        return resetField;
    }

    public int getShiftField() {
        return shiftField;
    }

    /**
     * Longer periods, those starting earlier, are greater.
     */
    @Override
    public int compareTo(TimePeriod other) {
        // Each side reads the default provider's clock on its own call, so the order is found
        // against the current time.
        return Long.compare(other.getFromTime(SystemTimeProvider.DEFAULT), getFromTime(SystemTimeProvider.DEFAULT));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimePeriod)) return false;
        TimePeriod that = (TimePeriod) o;
        return count == that.count && resetField == that.resetField && shiftField == that.shiftField
            && periodName.equals(that.periodName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, periodName, resetField, shiftField);
    }

    @Override
    public String toString() {
        // Count 3 with name "M" prints "3M"; a to-date name such as "WTD" prints unchanged.
        return isTDPeriod() ? periodName : count + periodName;
    }
}
