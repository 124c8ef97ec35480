package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxst.api.AggregationTypeEnum;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/**
 * Aggregation periods of the studies: the start of the day, week (from Monday) or month that holds
 * a time, moved by a number of such periods. DEFAULT is taken as a day.
 */
final class StudyAggregationUtils {

    private StudyAggregationUtils() {
    }

    /**
     * Truncates to midnight in the given offset first. Weeks run Monday to Sunday, so a Sunday
     * maps back to the Monday six days earlier. A negative displace moves back whole periods.
     */
    static LocalDateTime getAggregationStart(long time, ZoneOffset offset, AggregationTypeEnum type, int displace) {
        LocalDateTime day = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), offset).truncatedTo(ChronoUnit.DAYS);
        switch (type) {
            case WEEK:
                return day.with(DayOfWeek.MONDAY).plusWeeks(displace);
            case MONTH:
                return day.withDayOfMonth(1).plusMonths(displace);
            default:
                return day.plusDays(displace);
        }
    }
}
