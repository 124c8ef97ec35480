package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.dxfeed.TradingScheduleUtils;
import com.dxfeed.schedule.Schedule;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import org.jetbrains.annotations.Nullable;

class FutureExpansionHelper {

    private long periodIntervalMillis;
    private ChartConfiguration configuration;
    @Nullable
    private Schedule schedule;

    public void setSchedule(@Nullable Schedule schedule) {
        this.schedule = schedule;
    }

    public void setPeriod(long periodIntervalMillis) {
        this.periodIntervalMillis = periodIntervalMillis;
    }

    public void setConfiguration(ChartConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Steps forward from the last candle until the interval starting at the result is trading time
     * under the schedule and session type; if no trading time ever comes, the loop does not end.
     */
    long computeNextCandleTime(long lastCandleTime) {
        long result = lastCandleTime;
        long delta = periodIntervalMillis;
        boolean isMonthAggregation = isMonthAggregation(delta);

        do {
            // Monthly steps are recomputed each pass because month lengths differ.
            if (isMonthAggregation) {
                delta = calculateDistanceForMonthsAggregate(result);
            }
            result += delta;

        } while (!TradingScheduleUtils.isTrading(result, result + delta, schedule, configuration.getCandleSessionType()));

        return result;
    }

    /**
     * Periods of 28 days or more (2,419,200 seconds) count as monthly aggregation.
     */
    private static boolean isMonthAggregation(long delta) {
        long secondsInTwentyEightDays = 2419200L;
        return delta / 1000L >= secondsInTwentyEightDays;
    }

    /**
     * Length in milliseconds of the UTC calendar month holding the time, e.g. a February 2023 time
     * gives 28 days, 2,419,200,000 ms.
     */
    private static long calculateDistanceForMonthsAggregate(long lastCandleTime) {
        LocalDateTime candleMonthStart = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastCandleTime), ZoneOffset.UTC)
                .truncatedTo(ChronoUnit.DAYS)
                .with(TemporalAdjusters.firstDayOfMonth());
        LocalDateTime candleNextMonthStart = candleMonthStart.plusMonths(1);

        return candleNextMonthStart.toInstant(ZoneOffset.UTC).toEpochMilli()
                - candleMonthStart.toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
