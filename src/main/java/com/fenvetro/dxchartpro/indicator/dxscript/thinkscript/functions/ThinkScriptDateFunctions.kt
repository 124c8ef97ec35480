/*
 * Exposes calendar and clock functions to the script engine as static functions that the @Fun
 * annotation registers, and nearly all of them read candle timestamps from the DxScriptEnvironment
 * held in the FunContext. Almost every path goes through extractTimeFromCandle, which maps a
 * Double bar index to epoch milliseconds and projects times forward through FutureExpansionHelper
 * when the index lies past the loaded candles. Script dates arrive as YYYYMMDD numbers, which are
 * parsed at start of day in the Chicago zone constant. Script times arrive as HHMM numbers, which
 * helper converters turn into a LocalTime or into milliseconds of the day. The session functions
 * ask the environment's schedule for the session that holds a candle and step forward to the next
 * regular session. The companion keeps no state, so every call reads the context again.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants
import com.fenvetro.dxchartpro.model.FutureExpansionHelper
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.Candle
import com.dxfeed.schedule.Session
import com.dxfeed.schedule.SessionFilter
import com.dxfeed.schedule.SessionType

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

class ThinkScriptDateFunctions {

    companion object {

        @Fun(
            name = "GetYYYYMMDDSerie",
            kind = FunKind.LIGHT,
            doc = "Returns the date, in YYYYMMDD format, for the candle at specific `index`.",
        )
        @JvmStatic
        fun getYyyyMmDdSerie(
            @Ctx context: FunContext,
            @In(name = "index") index: Double
        ): Double {
            val candleTime = extractTimeFromCandle(context, index)
            // formatLongToTime renders in the JVM default zone rather than the Chicago zone used
            // elsewhere, so the day can differ near midnight. The formatted digits are then read
            // back as a number. An index outside the candles yields time 0, so the result is the
            // epoch day in that zone.
            return formatLongToTime(DateTimePatternConstants.YYYY_MM_DD, candleTime).toDouble()
        }

        @Fun(
            name = "RegularTradingStartSerie",
            kind = FunKind.LIGHT,
            doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) till the start of the regular trading hours on a given day for the current symbol."
        )
        @JvmStatic
        fun regularTradingStartSerie(
            @Ctx context: FunContext,
            @In(name = "index") index: Double
        ): Double =
            getRegularTradingSessionTime(context, index, false)

        @Fun(
            name = "RegularTradingEndSerie",
            kind = FunKind.LIGHT,
            doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) till the end of the regular trading hours on a given day for the current symbol."
        )
        @JvmStatic
        fun regularTradingEndSerie(
            @Ctx context: FunContext,
            @In(name = "index") index: Double
        ): Double =
            getRegularTradingSessionTime(context, index, true)

        @Fun(
            name = "GetFirstDate",
            kind = FunKind.LIGHT,
            doc = "Returns the first date in YYYYMMDD format."
        )
        @JvmStatic
        fun getFirstDate(
            @Ctx context: FunContext,
        ): Double {
            val firstCandleIndex = 0.0
            // Index 0 is the oldest loaded candle. With no candles, extractTimeFromCandle returns
            // 0, so the epoch date comes back.
            val firstCandleTime = extractTimeFromCandle(context, firstCandleIndex)
            return formatLongToTime(DateTimePatternConstants.YYYY_MM_DD, firstCandleTime).toDouble()
        }

        @Fun(
            name = "DaysFromDate",
            kind = FunKind.LIGHT,
            doc = "Returns the number of days from the specified `fromDate` till the current index. The `fromDate` argument is specified in the EST timezone and has the YYYYMMDD format."
        )
        @JvmStatic
        fun getDaysFromDate(
            @Ctx context: FunContext,
            @In(name = "date") fromDate: Double,
        ): Double {
            // currentTick is the bar being evaluated, so there is no index argument here.
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            val currentDate = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
            val fromDateLocal = buildFormattedZonedDateTime(fromDate, DateTimePatternConstants.CHICAGO_ZONE_ID, DateTimePatternConstants.YYYY_MM_DD).toLocalDate()
            // Both dates are local dates in the same zone, so whole calendar days are counted. For
            // example, a fromDate three days before the bar's date gives 3.0, and a later fromDate
            // gives a negative count.
            return ChronoUnit.DAYS.between(fromDateLocal, currentDate).toDouble()
        }

        @Fun(
            name = "GetDaySerie",
            kind = FunKind.PURE,
            doc = "Returns the number of the current bar day in the EST timezone. The output is returned in the range from 1 through 365 (366 for leap years)."
        )
        @JvmStatic
        fun getDaySerie(
            @Ctx context: FunContext,
            @In(name = "index") index: Double,
        ): Double {
            val candleTime = extractTimeFromCandle(context, index)
            // dayOfYear is taken in the Chicago zone, so January 1 gives 1.
            return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)).dayOfYear.toDouble()
        }

        @Fun(
            name = "GetLastDay",
            kind = FunKind.LIGHT,
            doc = "Returns the number of the last bar day in the EST timezone. The output is returned in the range from 1 through 365 (366 for leap years)."
        )
        @JvmStatic
        fun getLastDay(
            @Ctx context: FunContext,
        ): Double {
            // A null env falls back to index 0. Empty candles give index -1, and both cases end
            // with time 0 in extractTimeFromCandle, so the day of the epoch instant is returned.
            val env = context.env as DxScriptEnvironment?
            val index = (env?.candles?.let { it.size - 1 } ?: 0).toDouble()
            val candleTime = extractTimeFromCandle(context, index)
            return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)).dayOfYear.toDouble()
        }

        @Fun(
            name = "DayOfWeek",
            kind = FunKind.PURE,
            doc = "Returns the day of week based on `date` parameter in YYYYMMDD. The return value ranges from from 1 (Monday) to 7 (Sunday)."
        )
        @JvmStatic
        fun dayOfWeek(
            @In(name = "date") date: Double
        ): Double {
            // The ISO numbering from java.time gives Monday = 1 through Sunday = 7. A value that
            // does not parse with the YYYY_MM_DD pattern throws DateTimeParseException out of this
            // call.
            val inputDate = buildFormattedZonedDateTime(date, DateTimePatternConstants.CHICAGO_ZONE_ID, DateTimePatternConstants.YYYY_MM_DD)
            return inputDate.dayOfWeek.value.toDouble()
        }

        @Fun(
            name = "DayOfMonth",
            kind = FunKind.PURE,
            doc = "Returns number of day in the month based on the given YYYYMMDD parameter."
        )
        @JvmStatic
        fun dayOfMonth(
            @In(name = "date") date: Double
        ): Double {
            val inputDate = buildFormattedZonedDateTime(date, DateTimePatternConstants.CHICAGO_ZONE_ID, DateTimePatternConstants.YYYY_MM_DD)
            // The parse uses the same zone at start of day, so the zone never shifts the day
            // number.
            return inputDate.dayOfMonth.toDouble()
        }

        @Fun(
            name = "SecondsFromTimeSerie",
            kind = FunKind.PURE,
            doc = "Returns the number of seconds between the specified time and the candle with index `index` (24-hour clock notation) in the EST timezone."
        )
        @JvmStatic
        fun secondsFromTimeSerie(
            @Ctx context: FunContext,
            @ConstIn(name = "fromTime") fromTime: Double,
            @In(name = "index") index: Double
        ): Double {
            // This uses the Chicago zone, the same as secondsTillTimeSerie.
            // The result is signed: negative when the candle's time of day is before fromTime.
            val candleTime = buildCandleZonedDateTime(context, index, DateTimePatternConstants.CHICAGO_ZONE_ID)
            val inputLocalTime = convertDoubleToLocalTime(fromTime)
            // Only the time of day is compared and the candle's date is ignored. With fromTime 930
            // and a candle at 10:00, the result is 1800.0.
            return ChronoUnit.SECONDS.between(inputLocalTime, candleTime.toLocalTime()).toDouble()
        }

        @Fun(
            name = "IsAfterDateTimeSerie",
            kind = FunKind.PURE,
            doc = "Returns true if date/time of a candle with the specified index is not earlier than passed date/time (in the EST timezone)."
        )
        @JvmStatic
        fun isCandleAfterDateTimeSerie(
            @Ctx context: FunContext,
            @In(name = "date") date: Double,
            @ConstIn(name = "time") time: Double,
            @In(name = "index") index: Double
        ): Boolean {
            val zone = ZoneId.of(DateTimePatternConstants.EST_ZONE_ID)
            // The zone id is passed as a string, and the helpers resolve it again on their side.
            val zoneId = zone.id

            val candleDateTime = buildCandleZonedDateTime(context, index, zoneId)
            val zoneIdInputDate = buildFormattedZonedDateTime(date, zoneId, DateTimePatternConstants.YYYY_MM_DD)

            // Time and date are joined in the EST zone constant. For example, date plus time 1600
            // becomes 16:00 local on that day.
            val inputDateTime = convertDoubleToLocalTime(time).atDate(zoneIdInputDate.toLocalDate()).atZone(zone)
            // The result means "not before", so a candle exactly at the input instant counts as
            // true.
            return candleDateTime.isAfter(inputDateTime) || candleDateTime.isEqual(inputDateTime)
        }

        @Fun(
            name = "DaysTillDate",
            kind = FunKind.LIGHT,
            doc = "Returns the number of days till the specified date."
        )
        @JvmStatic
        fun getDaysTillDate(
            @Ctx context: FunContext,
            @In(name = "tillDate") tillDate: Double
        ): Double {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            val currentDate = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
            val endDateLocal = buildFormattedZonedDateTime(tillDate, DateTimePatternConstants.CHICAGO_ZONE_ID, DateTimePatternConstants.YYYY_MM_DD).toLocalDate()
            // until counts from the current bar to tillDate, so the sign is the opposite of
            // DaysFromDate: the count is positive when tillDate lies ahead.
            return currentDate.until(endDateLocal, ChronoUnit.DAYS).toDouble()
        }

        @Fun(
            name = "SecondsTillTimeSerie",
            kind = FunKind.PURE,
            doc = "Returns the number of seconds between the candle with index `index` and the specified time (24-hour clock notation) in the EST timezone."
        )
        @JvmStatic
        fun secondsTillTimeSerie(
            @Ctx context: FunContext,
            @ConstIn(name = "startTime") tillTime: Double,
            @In(name = "index") index: Double
        ): Double {
            val candleTime = buildCandleZonedDateTime(context, index, DateTimePatternConstants.CHICAGO_ZONE_ID)
            val inputLocalTime = convertDoubleToLocalTime(tillTime)
            // With a candle at 15:30 and tillTime 1600, the result is 1800.0. A time already
            // passed that day gives a negative value.
            return ChronoUnit.SECONDS.between(candleTime.toLocalTime(), inputLocalTime).toDouble()
        }

        @Fun(
            name = "CountTradingDays",
            kind = FunKind.LIGHT,
            doc = "Returns the number of trading days in the specified time period (including both starting and ending dates) for the current symbol."
        )
        @JvmStatic
        fun getCountTradingDays(
            @Ctx context: FunContext,
            @In(name = "startDate") startDate: Double,
            @In(name = "endDate") endDate: Double
        ): Double {
            var startDateLocal = buildFormattedZonedDateTime(startDate, DateTimePatternConstants.CHICAGO_ZONE_ID, DateTimePatternConstants.YYYY_MM_DD).toLocalDate()
            val endDateLocal = buildFormattedZonedDateTime(endDate, DateTimePatternConstants.CHICAGO_ZONE_ID, DateTimePatternConstants.YYYY_MM_DD).toLocalDate()
            var count = 0
            // Both ends are included. The loop runs once per calendar day, so the cost grows with
            // the span. When startDate is after endDate the loop is skipped and 0 is returned.
            while (ChronoUnit.DAYS.between(startDateLocal, endDateLocal) >= 0) {
                // Each day is looked up by its Chicago-midnight epoch millisecond. A null schedule
                // or a null day makes the comparison with true fail, so that day is not counted.
                if ((context.env as DxScriptEnvironment).schedule
                        ?.getDayByTime(startDateLocal.atStartOfDay(ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)).toInstant().toEpochMilli())
                        ?.isTrading == true) {
                    count++
                }
                startDateLocal = startDateLocal.plusDays(1)
            }
            return count.toDouble()
        }

        @Fun(
            name = "GetYear",
            kind = FunKind.LIGHT,
            doc = "Returns the number of the current bar year in the CST timezone."
        )
        @JvmStatic
        fun getYear(
            @Ctx context: FunContext,
        ): Double {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            // The year of the bar at currentTick, taken in the Chicago zone.
            return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)).year.toDouble()
        }

        @Fun(
            name = "GetMonth",
            kind = FunKind.LIGHT,
            doc = "Returns the number of the current bar month in the CST timezone."
        )
        @JvmStatic
        fun getMonth(
            @Ctx context: FunContext,
        ): Double {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)).monthValue.toDouble()
        }

        @Fun(
            name = "IsBarAvailableAtTime",
            kind = FunKind.LIGHT,
            doc = "Corrects input time for available candle period and returns true if current bar has same time as input time"
        )
        @JvmStatic
        fun isBarAvailableAtTime(
            @Ctx context: FunContext,
            @ConstIn(name = "barTime") barTime: Double,
        ): Boolean {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            // candleTime is computed before this check. When env is null, false is returned
            // without any comparison.
            val env = context.env as DxScriptEnvironment? ?: return false
            val candle = env.candles[0] as Candle?
            val barTimeToMillisec = adjustInputTime(candle, barTime)
            val candleTimeMillisec = extractCandleTimeInMillisec(candleTime)
            // Only hour and minute of the bar in the default zone take part, so seconds are
            // ignored. In the example above, only a bar at 09:35 returns true.
            return (barTimeToMillisec - candleTimeMillisec) == 0L
        }

        @Fun(
            name = "GetCandleDateTime",
            kind = FunKind.LIGHT,
            doc = "Returns date and time in a string representation for the candle with index `index`."
        )
        @JvmStatic
        fun getDateTime(
            @Ctx context: FunContext,
            @In(name = "index") index: Double
        ): String {
            val candleTime = extractTimeFromCandle(context, index)
            // The text is in the JVM default zone with the English locale, and has the form
            // year-month-day hour:minute.
            return formatLongToTime("yyyy-MM-dd HH:mm", candleTime)
        }

        @Fun(
            name = "Time",
            kind = FunKind.LIGHT,
            doc = "Returns current candle time in UNIX format."
        )
        @JvmStatic
        fun getCandleTime(
            @Ctx context: FunContext,
        ): Double {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            // Epoch milliseconds are below 2^53, so the Double holds them exactly.
            return candleTime.toDouble()
        }

        @Fun(
            name = "TimeNow",
            kind = FunKind.TICKER,
            doc = "Returns current system time in UNIX format."
        )
        @JvmStatic
        fun getSystemTime(): Double {
            // The value comes from the wall clock through SystemTimeProvider.DEFAULT, so repeated
            // calls give different values. It does not depend on any candle.
            return SystemTimeProvider.DEFAULT.currentTimeMillis().toDouble()
        }

        @Fun(
            name = "ExtractDate",
            kind = FunKind.PURE,
            doc = "Extracts date in format YYYYMMDD from time in UNIX format."
        )
        @JvmStatic
        fun getDateFromTime(dt: Double): Double {
            // Kotlin's NaN.toLong() is 0, which would otherwise print the epoch date, so NaN is
            // passed through instead.
            if (dt.isNaN()) return Double.NaN
            return formatLongToTime(DateTimePatternConstants.YYYY_MM_DD, dt.toLong()).toDouble()
        }

        /**
         * Returns milliseconds since midnight from hour and minute only, in the default zone. The
         * largest value is 86,340,000, so it fits in an Int.
         */
        private fun extractCandleTimeInMillisec(candleTime: Long): Int {
            val candleZDT = ZonedDateTime.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.systemDefault())
            val hourMilli = candleZDT.hour * 3600 * 1000
            val minuteMilli = candleZDT.minute * 60 * 1000
            return (hourMilli + minuteMilli)
        }

        private fun adjustInputTime(candle: Candle?, barTime: Double): Long {
            // Floors the HHMM time to a multiple of the candle period, so a bar time inside a
            // period maps to that period's start.
            val candlePeriodInMillis = candle!!.eventSymbol.period.periodIntervalMillis
            val barTimeToMillisec = convertDoubleToMillisec(barTime)
            return (barTimeToMillisec - barTimeToMillisec % candlePeriodInMillis)
        }

        private fun getRegularTradingSessionTime(
            context: FunContext,
            index: Double,
            isEndSession: Boolean
        ): Double {
            // A null session means there is no schedule or no session at the candle start, and NaN
            // is returned.
            val candleStartSession = getSession(context, index)
            return if (candleStartSession != null) {
                if (candleStartSession.type != SessionType.REGULAR) {
                    // For a non-regular session, the next regular session is used only when the
                    // candle overlaps it. For example, a 1-day candle starting pre-market reaches
                    // the regular session, while a 1-minute pre-market candle gets NaN.
                    val nextRegularSession = candleStartSession.findNextSession(SessionFilter.REGULAR)
                    val hasRegularSession = isNextSessionRegular(nextRegularSession, context, index)
                    val sessionTime = (if (isEndSession) nextRegularSession.endTime else nextRegularSession.startTime).toDouble()
                    return if (hasRegularSession) sessionTime else Double.NaN
                }

                // A candle already inside a regular session reports that session's own start or
                // end millisecond.
                if (isEndSession) candleStartSession.endTime.toDouble() else candleStartSession.startTime.toDouble()

            } else {
                Double.NaN
            }
        }

        private fun getCandleStopTime(context: FunContext, index: Double): Long {
            // A missing env or symbol gives period 0.
            val period = ((context.env as DxScriptEnvironment?)
                ?.candleSymbol
                ?.period
                ?.periodIntervalMillis
                ?: 0L)

            val candleStartTime = extractTimeFromCandle(context, index)
            // The result is the candle's last covered millisecond. A 60,000 ms period gives start
            // + 59,999, and period 0 gives start itself because of coerceAtLeast.
            return candleStartTime + (period - 1).coerceAtLeast(0)
        }

        private fun isNextSessionRegular(nextRegularSession: Session, context: FunContext, index: Double): Boolean {
            val candleStopTime = getCandleStopTime(context, index)
            // The candle reaches the next regular session when that session starts at or before
            // the candle's last millisecond.
            return (nextRegularSession.startTime <= candleStopTime)
        }

        private fun getSession(context: FunContext, index: Double): Session? {
            val schedule = (context.env as DxScriptEnvironment).schedule
            val candleStartTime = extractTimeFromCandle(context, index)
            return schedule?.getSessionByTime(candleStartTime)
        }

        private fun buildFormattedZonedDateTime(date: Double, zoneIdStr: String, pattern: String): ZonedDateTime {
            val formatter = DateTimeFormatter.ofPattern(pattern)
            val zoneId = ZoneId.of(zoneIdStr)
            // The Double is truncated to an integer string and then parsed as a local date at
            // start of day in the given zone.
            return LocalDate.parse(doubleAsString(date), formatter).atStartOfDay(zoneId)
        }

        private fun buildCandleZonedDateTime(context: FunContext, index: Double, zoneIdStr: String): ZonedDateTime {
            val zoneId = ZoneId.of(zoneIdStr)
            val time = extractTimeFromCandle(context, index)
            return ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), zoneId)
        }

        /**
         * Rules: a null env, empty candles or a negative index give 0. An index in range returns
         * that candle's time, with the fractional index truncated by toInt, so 2.7 reads candle 2.
         * A larger index steps the schedule forward one period at a time.
         */
        fun extractTimeFromCandle(
            context: FunContext,
            index: Double
        ): Long {
            val env = context.env as DxScriptEnvironment? ?: return 0L
            val candles = env.candles
            var intIndex = index.toInt()
            var time = if (candles.isEmpty() || intIndex < 0) {
                0L
            } else if (intIndex < candles.size) {
                candles[intIndex]!!.time
            } else {
                // Index lies beyond the loaded candles: project future candle times from the schedule
                val expansionHelper = FutureExpansionHelper().apply {
                    setSchedule(env.schedule)
                    setPeriod(env.candleSymbol.period.periodIntervalMillis)
                    setCandleSessionType(env.candleSymbol.session)
                }
                var time = candles[candles.size - 1]!!.time
                // With 10 candles (last index 9) and index 12, the loop runs for 12, 11 and 10.
                // That is three computeNextCandleTime steps past the last candle.
                while (intIndex > candles.size - 1) {
                    time = expansionHelper.computeNextCandleTime(time)
                    intIndex--
                }
                time
            }
            return time
        }

        // Time is given in HHMM form, e.g. 930 for 09:30
        private fun convertDoubleToLocalTime(startTime: Double): LocalTime {
            val intTime = startTime.toInt()

            val hourPart =
                if (intTime in 1000..2399) {
                    intTime / 100
                } else {
                    if (intTime in 100..999) {
                        intTime / 100
                    } else if (intTime < 100 && intTime > -1) {
                        0
                    } else {
                        0
                    }
                }
            val minPart = when (intTime) {
                in 1000..2399 -> {
                    intTime % 100
                }

                in 100..999 -> {
                    intTime % 100
                }

                in 0..99 -> {
                    intTime
                }

                else -> 0
            }

            // A minute part above 59, such as 975, makes LocalTime.of throw DateTimeException.
            return LocalTime.of(hourPart, minPart)
        }

        private fun convertDoubleToMillisec(startTime: Double): Long {
            val intTime = startTime.toInt()

            val hourPart =
                if (intTime > -1 && intTime < 2400) {
                    intTime / 100
                } else 0

            val minPart = when (intTime) {
                in 0..2399 -> {
                    intTime % 100
                }

                else -> 0
            }

            val hourIntoMillisec = hourPart * 60L * 60 * 1000
            val minIntoMillisec = minPart * 60L * 1000

            // Minutes are not range-checked here: 930 gives 34,200,000 ms, and 975 gives 9 h 75
            // min = 36,900,000 ms.
            return (hourIntoMillisec + minIntoMillisec)
        }

        private fun doubleAsString(date: Double): String {
            // toInt truncates toward zero, so any fraction of a YYYYMMDD value is dropped before
            // parsing.
            return date.toInt().toString()
        }

        private fun formatLongToTime(pattern: String, timeAsLong: Long): String {
            val timeInstant = Instant.ofEpochMilli(timeAsLong).atZone(ZoneId.systemDefault())
            // Uses the JVM default zone. Locale.ENGLISH keeps any month or day names in the
            // pattern fixed in English.
            return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(timeInstant)
        }
    }
}
