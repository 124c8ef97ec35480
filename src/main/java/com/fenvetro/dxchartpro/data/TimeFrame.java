/*
 * Pairs a candle aggregation with a TimePeriod to get the chart's start instant and to check
 * whether a combination is allowed. getFromTime takes the period's start and shifts it back for
 * intraday forex. validate estimates a bar count from the elapsed time, then compares the period
 * with a maximum chosen by aggregation length. Equality and hashing use both fields.
 */
package com.fenvetro.dxchartpro.data;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.time.Instant;
import java.util.Calendar;

public class TimeFrame {

    /**
     * Read from the system property dxcp.barcount.min, defaulting to 3 when it is unset.
     */
    public static final int MINIMUM_BARS = Integer.getInteger("dxcp.barcount.min", 3);

    /**
     * 16 hours minus one day gives minus 8 hours, so adding it moves the start 8 hours earlier.
     */
    private static final long FOREX_ROLLOVER_OFFSET =
        16 * 60 * CandleType.MINUTE.getPeriodIntervalMillis() -
            CandleType.DAY.getPeriodIntervalMillis();

    /**
     * The three thresholds below are upper bounds on aggregation length for getMaximumPeriod's
     * brackets, each compared inclusively.
     */
    private static final long FOUR_MINUTES = 4 * CandleType.MINUTE.getPeriodIntervalMillis();
    private static final long THIRTY_MINUTES = 30 * CandleType.MINUTE.getPeriodIntervalMillis();
    private static final long TWELVE_HOURS = 12 * CandleType.HOUR.getPeriodIntervalMillis();

    private final CandlePeriod aggregation;
    private final TimePeriod time;

    public TimeFrame(CandlePeriod aggregation, TimePeriod time) {
        // Both fields are dereferenced in equals and hashCode, so null is rejected here.
        if (aggregation == null || time == null)
            throw new IllegalArgumentException("aggregation and time parameters cannot be null");
        this.aggregation = aggregation;
        this.time = time;
    }

    TimeFrame() {
        this(CandlePeriod.valueOf(5, CandleType.MINUTE), new TimePeriod("WTD", 7, 4));
    }

    public CandlePeriod getAggregation() {
        return aggregation;
    }

    public long getPeriodIntervalMillis() {
        return aggregation.getPeriodIntervalMillis();
    }

    public TimePeriod getTime() {
        return time;
    }

    public Instant getFromTime(boolean forex, SystemTimeProvider timeProvider) {
        long fromTime = getTime().getFromTime(timeProvider);
        // Only sub-day aggregations get the forex shift. Daily and longer candles keep the
        // period's own start.
        if (isIntraday())
            fromTime += forex ? FOREX_ROLLOVER_OFFSET : 0;
        return Instant.ofEpochMilli(fromTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeFrame timeFrame = (TimeFrame)o;

        if (!aggregation.equals(timeFrame.aggregation)) return false;
        return time.equals(timeFrame.time);
    }

    @Override
    public int hashCode() {
        int result = aggregation.hashCode();
        result = 31 * result + time.hashCode();
        return result;
    }

    public static ValidationResult validate(CandlePeriod aggregation, TimePeriod period,
                                            SystemTimeProvider timeProvider) {
        long elapsedTime = getElapsedTime(period, timeProvider);
        // Integer division drops partial bars. A 5-minute aggregation over 10 elapsed minutes
        // gives 2 bars, below the default minimum of 3, so the result is NO_BARS.
        long barCount = elapsedTime / aggregation.getPeriodIntervalMillis();
        if (barCount < TimeFrame.MINIMUM_BARS) {
            return ValidationResult.NO_BARS;
        }
        TimePeriod maxPeriod = getMaximumPeriod(aggregation);
        // The period is allowed when, by TimePeriod's ordering, it is no greater than the cap for
        // this aggregation.
        if (period.compareTo(maxPeriod) <= 0) {
            return ValidationResult.OK;
        }
        return ValidationResult.TOO_MANY_BARS;
    }

    private static TimePeriod getMaximumPeriod(CandlePeriod aggregation) {
        long millis = aggregation.getPeriodIntervalMillis();
        // A 5-minute aggregation exceeds four minutes but not thirty, so it gets the second
        // bracket. Anything over twelve hours falls through to the 20 "Y" period.
        if (millis <= FOUR_MINUTES) {
            return new TimePeriod(1, "M", 11, 2);
        } else if (millis <= THIRTY_MINUTES) {
            return new TimePeriod(3, "M", 11, 2);
        } else if (millis <= TWELVE_HOURS) {
            return new TimePeriod(1, "Y", 11, 1);
        }
        return new TimePeriod(20, "Y", 11, 1);
    }

    private static long getElapsedTime(TimePeriod period, SystemTimeProvider timeProvider) {
        // TD periods are measured as the real time from their start to now.
        if (period.isTDPeriod())
            return timeProvider.currentTimeMillis() - period.getFromTime(timeProvider);
        // Week-based counts assume five trading days per week, so 2 weeks count as 10 days of
        // milliseconds. Day-based counts use whole days. Other fields measure from start to now.
        return switch (period.getShiftField()) {
            // five trading days per week
            case Calendar.WEEK_OF_MONTH ->
                period.getRealPeriodCount() * CandlePeriod.DAY.getPeriodIntervalMillis() * 5;
            case Calendar.DATE ->
                period.getRealPeriodCount() * CandlePeriod.DAY.getPeriodIntervalMillis();
            default ->
                timeProvider.currentTimeMillis() - period.getFromTime(timeProvider);
        };
    }

    public boolean isIntraday() {
        long period = aggregation.getPeriodIntervalMillis();
        return isIntraday(period);
    }

    public static boolean isIntraday(long period) {
        // Strictly less than a day, so one-day candles are not intraday.
        return period < CandleType.DAY.getPeriodIntervalMillis();
    }

    public enum ValidationResult {
        OK,
        NO_BARS,
        TOO_MANY_BARS
    }

    /**
     * Gives the same 5-minute, WTD frame as the no-argument constructor.
     */
    public static TimeFrame createDefault() {
        return new TimeFrame();
    }
}
