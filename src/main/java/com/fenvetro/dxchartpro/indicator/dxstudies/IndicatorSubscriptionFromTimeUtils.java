/*
 * Moves a subscription's from-time earlier by about prefetchSize candles. A non-default
 * aggregation delegates to StudyAggregationUtils. Otherwise, a positive prefetch with a schedule
 * walks back one period at a time and counts only trading intervals. Without a schedule, it
 * estimates by calendar arithmetic in the America/Los_Angeles zone. For seconds up to days, that
 * estimate converts candles to trading days, pads them for weekends, then adds days from a fixed
 * table of yearly holiday ranges.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxchartpro.dxfeed.TradingScheduleUtils;
import com.fenvetro.dxst.api.AggregationTypeEnum;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.dxfeed.schedule.Schedule;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.Arrays;
import java.util.Collection;

import lombok.Value;
import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndicatorSubscriptionFromTimeUtils {

    private static final ZoneId FUZZY_LOGIC_ZONE_ID = ZoneId.of("America/Los_Angeles");
    /**
     * Each entry is a yearly date range plus the number of days to add when the estimate window
     * overlaps it. Entries may overlap each other, and each overlapping entry is counted
     * separately.
     */
    private static final Collection<Holiday> HOLIDAYS = Arrays.asList(
        new Holiday(MonthDay.of(Month.DECEMBER, 31), MonthDay.of(Month.DECEMBER, 31), 1),
        new Holiday(MonthDay.of(Month.JANUARY, 1), MonthDay.of(Month.JANUARY, 3), 2),
        new Holiday(MonthDay.of(Month.JANUARY, 15), MonthDay.of(Month.JANUARY, 21), 1),
        new Holiday(MonthDay.of(Month.FEBRUARY, 15), MonthDay.of(Month.FEBRUARY, 21), 1),
        new Holiday(MonthDay.of(Month.MARCH, 25), MonthDay.of(Month.APRIL, 25), 1),
        new Holiday(MonthDay.of(Month.MAY, 18), MonthDay.of(Month.MAY, 24), 1),
        new Holiday(MonthDay.of(Month.MAY, 25), MonthDay.of(Month.MAY, 31), 1),
        new Holiday(MonthDay.of(Month.JULY, 1), MonthDay.of(Month.JULY, 3), 1),
        new Holiday(MonthDay.of(Month.JULY, 3), MonthDay.of(Month.JULY, 5), 1),
        new Holiday(MonthDay.of(Month.AUGUST, 1), MonthDay.of(Month.AUGUST, 7), 1),
        new Holiday(MonthDay.of(Month.SEPTEMBER, 1), MonthDay.of(Month.SEPTEMBER, 7), 1),
        new Holiday(MonthDay.of(Month.OCTOBER, 8), MonthDay.of(Month.OCTOBER, 14), 1),
        new Holiday(MonthDay.of(Month.NOVEMBER, 22), MonthDay.of(Month.NOVEMBER, 28), 1),
        new Holiday(MonthDay.of(Month.DECEMBER, 24), MonthDay.of(Month.DECEMBER, 26), 1),
        new Holiday(MonthDay.of(Month.DECEMBER, 26), MonthDay.of(Month.DECEMBER, 28), 1));

    public static Instant getFromTime(Instant originalFromTime,
                                      @NotNull CandleSymbol candleSymbol,
                                      @Nullable AggregationTypeEnum aggregationType,
                                      int prefetchSize,
                                      @Nullable Schedule schedule) {
        Instant adjustedFromTime;
        // A non-default aggregation takes precedence even when prefetchSize is zero. With no
        // aggregation, a zero or negative prefetch returns the input unchanged.
        if (aggregationType != null && aggregationType != AggregationTypeEnum.DEFAULT) {
            adjustedFromTime = computeAggregatedFromTime(originalFromTime.toEpochMilli(), aggregationType, prefetchSize);
        } else if (prefetchSize > 0) {
            adjustedFromTime = adjustFromTime(originalFromTime, candleSymbol, prefetchSize, schedule);
        } else {
            adjustedFromTime = originalFromTime;
        }
        return adjustedFromTime;
    }

    @NotNull
    private static Instant computeAggregatedFromTime(long fromTime,
                                                     @NotNull AggregationTypeEnum aggregationType,
                                                     @NonNegative int prefetchSize) {
        // The offset passed is one period beyond the prefetch, e.g. prefetchSize 10 gives -11. The
        // result is then moved back one more day in UTC.
        LocalDateTime prefetchStart = StudyAggregationUtils.getAggregationStart(fromTime,
                                                                                ZoneOffset.UTC,
                                                                                aggregationType,
                                                                                -(prefetchSize + 1));
        return prefetchStart.minusDays(1).toInstant(ZoneOffset.UTC);
    }

    @NotNull
    private static Instant adjustFromTime(@NotNull Instant fromTime,
                                          @NotNull CandleSymbol candleSymbol,
                                          @NonNegative int prefetchSize,
                                          @Nullable Schedule schedule) {

        if (schedule != null) {
            return adjustFromTimeUsingSchedule(fromTime, candleSymbol, prefetchSize, schedule);
        } else {
            return adjustFromTimeWithoutSchedule(fromTime, candleSymbol, prefetchSize, FUZZY_LOGIC_ZONE_ID);
        }

    }

    private static Instant adjustFromTimeUsingSchedule(@NotNull Instant fromTime,
                                                      @NotNull CandleSymbol candleSymbol,
                                                      int prefetchSize,
                                                      @NotNull Schedule schedule) {
        long prefetchTime = fromTime.toEpochMilli();
        long delta = candleSymbol.getPeriod().getPeriodIntervalMillis();

        // A period without a fixed interval (e.g. tick) leaves the from-time unchanged
        if (delta == 0) {
            return Instant.ofEpochMilli(prefetchTime);
        }

        // i advances only for intervals the schedule reports as trading, so closed periods are
        // stepped over without being counted. Example: one-hour candles, prefetchSize 2, where the
        // first hour back is not trading; the loop ends three hours back.
        for (int i = 0; i < prefetchSize;) {
            prefetchTime -= delta;
            // Each step tests the span from prefetchTime to prefetchTime + delta against the
            // symbol's session.
            if (TradingScheduleUtils.isTrading(prefetchTime,
                                               prefetchTime + delta,
                                               schedule,
                                               candleSymbol.getSession())) {
                i++;
            }
        }
        return Instant.ofEpochMilli(prefetchTime);
    }

    @NotNull
    private static Instant adjustFromTimeWithoutSchedule(@NotNull Instant fromTime,
                                            @NotNull CandleSymbol candleSymbol,
                                            int prefetchSize,
                                            @NotNull ZoneId zoneId) {
        CandleType candleType = candleSymbol.getPeriod().getType();
        // Because a zone is used, day, month and year subtraction follows that zone's local
        // calendar, while smaller units are subtracted as exact durations.
        ZonedDateTime zonedFromTime = ZonedDateTime.ofInstant(fromTime, zoneId);
        long adjustmentAmount;
        TemporalUnit adjustmentAmountUnit;
        ChronoUnit candleTemporalUnit = toTemporalUnit(candleType);
        // Candle types without a temporal unit (e.g. tick) leave the from-time unchanged
        if (candleTemporalUnit == null) {
            return fromTime;
        } else if (isFixed(candleTemporalUnit)) {
            // Weeks, months and years are subtracted directly as calendar units, e.g. prefetchSize
            // 10 with a period value of 2 weeks gives 20 weeks. Math.ceil rounds fractional period
            // values up.
            adjustmentAmount = (long) Math.ceil(prefetchSize * candleSymbol.getPeriod().getValue());
            adjustmentAmountUnit = candleTemporalUnit;
        } else {
            long tradingDays = toDays(candleSymbol, candleTemporalUnit, prefetchSize);
            // Counts one weekend per started block of five trading days. For example, 7 trading
            // days give 7/5 = 1 plus 1 for the remainder, so 2 weekends and 7 + 4 = 11 calendar
            // days; exactly 5 trading days give 7.
            long weekendCount = tradingDays / 5 + (tradingDays % 5 > 0 ?  1 : 0);
            // Add weekend days to the trading days
            long totalDays = tradingDays + 2 * weekendCount;
            // Holidays are looked up over the weekend-padded window. The added holiday days are
            // not checked again for further weekends or holidays.
            long holidayCount = getHolidayCount(zonedFromTime, totalDays);
            totalDays += holidayCount;
            adjustmentAmount =  totalDays;
            adjustmentAmountUnit = ChronoUnit.DAYS;
        }
        return zonedFromTime.minus(adjustmentAmount, adjustmentAmountUnit).toInstant();
    }

    /**
     * Maps a candle type to a calendar unit, with OPTEXP treated like MONTH. Any other type
     * returns null, which leaves the from-time unchanged.
     */
    private static ChronoUnit toTemporalUnit(@NotNull CandleType candleType) {
        switch (candleType) {
            case SECOND:
                return ChronoUnit.SECONDS;
            case MINUTE:
                return ChronoUnit.MINUTES;
            case HOUR:
                return ChronoUnit.HOURS;
            case DAY:
                return ChronoUnit.DAYS;
            case WEEK:
                return ChronoUnit.WEEKS;
            case OPTEXP:
            case MONTH:
                return ChronoUnit.MONTHS;
            case YEAR:
                return ChronoUnit.YEARS;
            default:
                return null;
        }
    }

    /**
     * Only weeks, months and years count as fixed; seconds through days take the trading-day
     * estimate.
     */
    private static boolean isFixed(ChronoUnit chronoUnit) {
        switch (chronoUnit) {
            case YEARS:
            case MONTHS:
            case WEEKS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns how many trading days cover prefetchSize candles. Example, regular session: 31
     * one-hour candles are 31 hours, and 31 / 6 = 5 with remainder 1, so 6 days.
     */
    private static long toDays(@NotNull CandleSymbol candleSymbol, @NotNull ChronoUnit candleTemporalUnit, int prefetchSize) {
        long candleCount = (long) Math.ceil(prefetchSize * candleSymbol.getPeriod().getValue());
        // Days must return here, before the time-based check, because ChronoUnit.DAYS is not
        // time-based and would otherwise be rejected.
        if (candleTemporalUnit == ChronoUnit.DAYS) {
            return candleCount;
        }

        if (!candleTemporalUnit.isTimeBased()) {
            throw new IllegalArgumentException(candleTemporalUnit.name());
        }

        Duration totalDuration = candleTemporalUnit.getDuration().multipliedBy(candleCount);
        long totalHours = totalDuration.toHours();

        // Rounds a partial hour up, e.g. 90 one-minute candles are 1h30m and count as 2 hours.
        if (!totalDuration.equals(Duration.ofHours(totalHours))) {
            totalHours++;
        }

        final CandleSession candleSession = candleSymbol.getSession();
        int tradingHoursPerDay;
        // The regular session counts as 6 trading hours per day; any other session counts as 24.
        if (candleSession == CandleSession.REGULAR) {
            tradingHoursPerDay = 6;
        } else {
            tradingHoursPerDay = 24;
        }

        return totalHours / tradingHoursPerDay + (totalHours % tradingHoursPerDay > 0 ? 1 : 0);
    }

    /**
     * Tries the holiday in the start year and, on a miss, in the end year, so a window crossing
     * New Year can match ranges on either side. Years strictly between the two are not tried.
     */
    private static boolean inRange(LocalDate startDate, LocalDate endDate,
                                   Holiday holiday) {
        if (inRange(startDate, endDate, holiday, startDate.getYear())) {
            return true;
        } else if (endDate.getYear() != startDate.getYear()) {
            return inRange(startDate, endDate, holiday, endDate.getYear());
        }
        return false;
    }

    private static boolean inRange(LocalDate startDate, LocalDate endDate,
                                   Holiday holiday, int year) {
        LocalDate holidayStart = holiday.getStartDate().atYear(year);
        LocalDate holidayEnd = holiday.getEndDate().atYear(year);

        // Closed-interval overlap: a range that touches the window on a single day still counts.
        return !holidayStart.isAfter(endDate) && !holidayEnd.isBefore(startDate);
    }

    private static int getHolidayCount(ZonedDateTime fromTime, long adjustmentAmount) {
        // The window runs from fromTime minus the padded day count up to fromTime, both taken as
        // local dates in fromTime's zone.
        LocalDate startDay = fromTime.minus(adjustmentAmount, ChronoUnit.DAYS).toLocalDate();
        LocalDate endDay = fromTime.toLocalDate();

        // Adds each overlapping entry's count once, however many of its days fall in the window;
        // e.g. a window covering all of January 1 to 3 adds 2.
        return HOLIDAYS.stream()
            .mapToInt(holiday -> {
                if (inRange(startDay, endDay , holiday)) {
                    return holiday.getCount();
                }
                return 0;
            })
            .sum();
    }

    private IndicatorSubscriptionFromTimeUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Lombok makes the fields private final and generates getters and the all-argument constructor
     * used by the HOLIDAYS table.
     */
    @Value
    private static class Holiday {
        MonthDay startDate;
        MonthDay endDate;
        int count;
    }
}
