package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.sessions;

import com.google.common.annotations.VisibleForTesting;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Trading session described by a string specifier. The internal representation is intended
 * for quick and efficient answering the {@link #isInSession} question.
 * <p>
 * The specifier has the format "INTERVAL(s):DAYS_OF_WEEK", where "INTERVAL(s)" part is
 * "1000-1700" for a single session time or "0930-1600,1800-2359" for multiple sessions,
 * and "DAYS_OF_WEEK" part may be optionally omitted, it would implicitly mean "1234567" which
 * stands for all of the days of the week. And finally if the specifier itself is "24x7" then
 * it means a 24 hour 7 days a week trading session.
 */
public class ScriptSession {
    private static final String SPECIFIER_24_7 = "24x7";

    private static final String INITIAL_DAYS_MASK = "1234567";
    private static final int DAY_DURATION_MIN = 1440;

    private static final String WRONG_FORMAT = "Wrong time interval format: ";
    @VisibleForTesting
    static final String INVALID_LENGTH_OR_SEPARATOR = WRONG_FORMAT + "invalid length or separator";
    @VisibleForTesting
    static final String INVALID_VALUE_OF_HOURS_OR_MINS = WRONG_FORMAT + "invalid value for hours or minutes";
    @VisibleForTesting
    static final String END_TIME_IS_LESS_THAN_START_TIME = WRONG_FORMAT + "end time is less than start time";
    @VisibleForTesting
    static final String WRONG_DAYS_MASK = "Wrong days mask";

    /**
     * Quick access to the session time limiting intervals for an arbitrary day of the week
     */
    private final Map<Integer, List<SessionInterval>> intervalsMap = new HashMap<>();

    /**
     * A special case which is best be handled separately, for more efficient computation.
     */
    private final boolean is24x7;

    /**
     * Given a "specifier" which looks like this string:
     * "1000-1700,2000-2359:1235", where:
     * - the leading part "1000-1700,2000-2359" specifies multiple time intervals
     * for a week day;
     * - the trailing part "1235" specifies the numbers of the week days the above
     * intervals are applicable to.
     * If the trailing part ':...' is not set then 1234567 is assumed.
     * @param specifier session specifier or "24x7"
     */
    public ScriptSession(String specifier) {
        // A null specifier is not "24x7" and fails at the indexOf call below; the 24x7 case leaves
        // intervalsMap empty, since isInSession returns before consulting it.
        is24x7 = SPECIFIER_24_7.equals(specifier);
        if(is24x7) {
            return;
        }

        // The check is "> 0", so a specifier starting with ':' keeps the whole string as the time
        // mask and uses all seven days, and then fails to parse as an interval.
        final int daysSeparatorIndex = specifier.indexOf(':');
        String daysMask = daysSeparatorIndex > 0
            ? specifier.substring(daysSeparatorIndex + 1)
            : INITIAL_DAYS_MASK;
        String timeMask = daysSeparatorIndex > 0
            ? specifier.substring(0, daysSeparatorIndex)
            : specifier;

        fillIntervals(timeMask, daysMask);
    }

    /**
     * Test whether the specified date/time stamp is lying inside the session's
     * specifier or not. The check type may be one of mutually exclusive:
     *  (1) when an input candle entirely lies between the trading sessions' boundaries;
     *  (2) when an input candle at least partially lies within a trading session.
     * @param time candle start time in epoch milliseconds
     * @param candleDurationInMin candle duration in minutes
     * @param timeZone time zone id in which the session is defined
     * @param strictInside whether the candle must lie entirely inside the session
     * @return true if the chart candle lies inside this session's specifier, otherwise false.
     */
    public boolean isInSession(long time, int candleDurationInMin, String timeZone, boolean strictInside) {
        if (is24x7) return true;

        final ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time),
                ZoneId.of(timeZone));
        // ISO Monday..Sunday is 1..7; modulo 7 gives Sunday 0 and Monday 1. The days mask stores
        // digit minus one, so mask digit 1 maps to key 0, which is Sunday here.
        final int dayOfWeek = zdt.getDayOfWeek().getValue() % 7;
        // Seconds and milliseconds are dropped, so a candle starting at 10:00:30 is treated as
        // starting at minute 600.
        final int candleStartTime = zdt.getHour() * 60 + zdt.getMinute();
        return strictInside
                ? isInSessionFully(dayOfWeek, candleStartTime, candleDurationInMin)
                : isInSessionPartly(dayOfWeek, candleStartTime, candleDurationInMin);
    }

    /**
     * Tests whether the candle starts and stops within this session's trading hours
     * @param dayOfWeek an day of the week, modulus 7
     * @param candleStartTime the absolute time in minutes 0..1439
     * @param candleDurationInMin a candle duration in minutes
     * @return true if the trading intervals applicable for the day of week
     * fully 'eat-up' the entire chart's candle, otherwise false.
     */
    private boolean isInSessionFully(int dayOfWeek, int candleStartTime, int candleDurationInMin) {
        do {
            // End is inclusive: a 5-minute candle at minute 600 covers 600..604.
            int candleEndTime = candleStartTime + candleDurationInMin - 1;
            boolean toContinue = false;
            // computeIfAbsent with an empty list stores that immutable list in the map for days
            // without intervals, so later adds to that key would fail.
            for (SessionInterval interval : intervalsMap.computeIfAbsent(dayOfWeek, t -> Collections.emptyList())) {
                int intervalEndTime = interval.startMinute + interval.duration - 1;
                if(candleStartTime >= interval.startMinute && candleEndTime <= intervalEndTime)
                    return true;
                // Only an interval that contains the candle start can extend the match; intervals
                // are not sorted, so each pass scans the whole list.
                if (candleStartTime < interval.startMinute || candleStartTime > intervalEndTime)
                    continue;

                // If candle start and a trading interval overlap but candle also extends beyond this interval's
                // right side then advance candleStartTime to interval's end, adjust the duration and try to
                // match again
                candleDurationInMin -= (intervalEndTime - candleStartTime + 1);
                candleStartTime = interval.startMinute + interval.duration;
                // Only an interval ending exactly at midnight carries the candle into the next
                // day, where fillIntervals places a 0-start interval for wrapped sessions.
                if (intervalEndTime + 1 == DAY_DURATION_MIN) {
                    candleStartTime = 0; // Candle starts next morning
                    dayOfWeek = (dayOfWeek + 1) % 7;
                }
                toContinue = true;
                break;
            }
            // No interval contained the current start minute, so the rest of the candle falls
            // outside the session.
            if(!toContinue) {
                return false;
            }
        } while(true);
    }

    /**
     * Test whether the candle starts and/or stops within this session's trading hours
     * @param dayOfWeek an day of the week, modulus 7
     * @param candleStartTime the absolute time in minutes 0..1439
     * @param candleDurationInMin a candle duration in minutes
     * @return true if any part of the candle overlaps a trading interval
     * of the days it spans
     */
    private boolean isInSessionPartly(int dayOfWeek, int candleStartTime, int candleDurationInMin) {
        do{
            // The part of the candle on the current day is capped at midnight; e.g. start 1430
            // with 30 minutes gives 10 minutes today and 20 on the next day.
            int candleDurationThisDay = Math.min(DAY_DURATION_MIN, Math.min(candleDurationInMin,
                    DAY_DURATION_MIN - candleStartTime));
            int candleEndTime = candleStartTime + candleDurationThisDay - 1; // inclusive border
            for (SessionInterval interval : intervalsMap.computeIfAbsent(dayOfWeek, t -> Collections.emptyList())) {
                int intervalEndTime = interval.startMinute + interval.duration - 1; // inclusive border
                // Overlap holds when either candle end lies inside the interval or the candle
                // covers the interval completely.
                if ((candleStartTime >= interval.startMinute && candleStartTime <= intervalEndTime)
                        || (candleEndTime >= interval.startMinute && candleEndTime <= intervalEndTime)
                        || (candleStartTime < interval.startMinute && candleEndTime > intervalEndTime)) {
                    return true;
                }
            }
            candleDurationInMin -= candleDurationThisDay;
            dayOfWeek = (dayOfWeek + 1) % 7;
            candleStartTime = 0;
        } while(candleDurationInMin > 0);
        return false;
    }

    /**
     * Fills the internal representation of session's time marks from a user data.
     * @param timeMask
     *          Like "0400-0930,1400-2359"
     * @param daysMask
     *          Like "1234"
     */
    private void fillIntervals(String timeMask, String daysMask) {
        final Collection<SessionInterval> subIntervals = new ArrayList<>();
        for (String subInterval : timeMask.split(",")) {
            subIntervals.add(SessionInterval.create(subInterval));
        }

        final Set<Integer> days = unpackDaysMask(daysMask);
        for (Integer day : days) {
            // The previous day is looked up with (day + 6) % 7, so Sunday 0 wraps to Saturday 6
            // for sessions that cross midnight.
            final List<SessionInterval> prevDayList = intervalsMap.computeIfAbsent((day + 6) % 7, i -> new ArrayList<>());
            final List<SessionInterval> dayList = intervalsMap.computeIfAbsent(day, i -> new ArrayList<>());
            for (SessionInterval subInterval : subIntervals) {
                // Example: 2200-0200 cannot be parsed, since end is less than start; only an equal
                // start and end such as 0930-0930 gives 1440 minutes, which splits into 930..1439
                // on the previous day and 0..569 on this day.
                if (subInterval.startMinute + subInterval.duration > DAY_DURATION_MIN) {
                    // interval exceeding the day end: its first part goes to the previous day,
                    // the rest starts at midnight of this day
                    prevDayList.add(new SessionInterval(subInterval.startMinute, DAY_DURATION_MIN - subInterval.startMinute));
                    dayList.add(new SessionInterval(0, subInterval.startMinute + subInterval.duration - DAY_DURATION_MIN));
                } else {
                    dayList.add(new SessionInterval(subInterval.startMinute, subInterval.duration));
                }
            }
        }
    }

    /**
     * @param daysMask like "1234"
     * @return zero-based day numbers
     */
    private static Set<Integer> unpackDaysMask(String daysMask) {
        // A TreeSet keeps days ascending; a repeated digit is rejected rather than silently
        // merged.
        Set<Integer> result = new TreeSet<>(Comparator.naturalOrder());
        for(char ch: daysMask.toCharArray()) {
            // Characters other than '1'..'7', including letters, give a number out of range and
            // are rejected; an empty mask yields no days.
            int dayNumber = ch - '0';
            if(dayNumber < 1 || dayNumber > 7 || result.contains(dayNumber - 1)) {
                throw new IllegalArgumentException(WRONG_DAYS_MASK);
            }
            result.add(dayNumber - 1);
        }
        return result;
    }

    /**
     * For unit testing
     */
    Map<Integer, List<SessionInterval>> getIntervalsMap() {
        return intervalsMap;
    }

    /**
     * For unit testing
     */
    boolean is24x7() {
        return is24x7;
    }

    /**
     * Internal structure to represent a session interval as an absolute time in minutes
     * within a trading day, and it's duration in minutes too
     */
    @VisibleForTesting
    static class SessionInterval {

        /**
         * Parse session time into interval.
         * Format HHMM-HHMM.
         *
         * @param strInterval string representation of time interval
         */
        public static SessionInterval create(String strInterval) {
            // Exactly "HHMM-HHMM"; a non-digit passes this check but makes parseInt throw
            // NumberFormatException.
            if (strInterval.length() != 9 || strInterval.charAt(4) != '-') {
                throw new IllegalArgumentException(INVALID_LENGTH_OR_SEPARATOR);
            }

            int leftPoint = Integer.parseInt(strInterval.substring(0, 4));
            int rightPoint = Integer.parseInt(strInterval.substring(5));

            int startMinute = packedTimeToAbsoluteMinutes(leftPoint);
            int endMinute = packedTimeToAbsoluteMinutes(rightPoint);
            if (endMinute < startMinute) {
                throw new IllegalArgumentException(END_TIME_IS_LESS_THAN_START_TIME);
            }
            // An equal start and end means a full 24-hour span from the start time, not an empty
            // interval.
            if (endMinute == startMinute) {
                endMinute += DAY_DURATION_MIN;
            }
            return new SessionInterval(startMinute, endMinute - startMinute);
        }

        private static int packedTimeToAbsoluteMinutes(int packedTime) {
            final int hours = packedTime / 100;
            final int mins = packedTime % 100;

            // A negative minutes value can only arise together with a negative hour, which is
            // already rejected; "2400" is invalid, so midnight as an end needs "2359".
            if (hours < 0 || hours > 23 || mins > 59) {
                throw new IllegalArgumentException(INVALID_VALUE_OF_HOURS_OR_MINS);
            }
            return hours * 60 + mins;
        }

        private int startMinute;

        private int duration;

        public SessionInterval(int startMinute, int duration) {
            this.startMinute = startMinute;
            this.duration = duration;
        }
    }
}
