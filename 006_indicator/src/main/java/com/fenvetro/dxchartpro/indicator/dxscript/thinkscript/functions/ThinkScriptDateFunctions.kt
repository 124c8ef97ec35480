package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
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
import kotlin.jvm.JvmStatic

/**
 * Class implements ThinkScript date functions for dxscript.
 */

class ThinkScriptDateFunctions {

    companion object {

        /**
         * @param context [FunContext] dxscript function context
         * @param index chart candle index
         * @return the date, in YYYYMMDD format, for the candle at the given index.
         */
        @Fun(name = "GetYYYYMMDDSerie", kind = FunKind.LIGHT, doc = "Returns the date, in YYYYMMDD format, for the candle at specific `index`.")
        @JvmStatic
        fun getYyyyMmDdSerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
            val candleTime: Long = extractTimeFromCandle(context, index)
            // The formatted string holds digits only, so it converts directly. For example,
            // "20240315" becomes 20240315.0.
            return formatLongToTime(DateTimePatternConstants.YYYY_MM_DD, candleTime).toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @param index chart candle index
         * @return the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT)
         *          till the start of the regular trading hours on a given day for the current symbol
         */
        @Fun(name = "RegularTradingStartSerie", kind = FunKind.LIGHT,
            doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) till the " +
                    "start of the regular trading hours on a given day for the current symbol.")
        @JvmStatic
        fun regularTradingStartSerie(@Ctx context: FunContext, @In(name = "index") index: Double) =
            getRegularTradingSessionTime(context, index, false)

        /**
         * @param context [FunContext] dxscript function context
         * @param index chart candle index
         * @return the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT)
         *          till the end of the regular trading hours on a given day for the current symbol
         */
        @Fun(name = "RegularTradingEndSerie", kind = FunKind.LIGHT,
            doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) till " +
                    "the end of the regular trading hours on a given day for the current symbol.")
        @JvmStatic
        fun regularTradingEndSerie(@Ctx context: FunContext, @In(name = "index") index: Double) =
            getRegularTradingSessionTime(context, index, true)

        /**
         * @param context [FunContext] dxscript function context
         * @return the date of the first candle, in YYYYMMDD format.
         */
        @Fun(name = "GetFirstDate", kind = FunKind.LIGHT, doc = "Returns the first date in YYYYMMDD format.")
        @JvmStatic
        fun getFirstDate(@Ctx context: FunContext): Double {
            val firstCandleIndex = 0.0
            // An empty chart gives time 0, so the result is the epoch date in the JVM default
            // zone.
            val firstCandleTime: Long = extractTimeFromCandle(context, firstCandleIndex)
            return formatLongToTime(DateTimePatternConstants.YYYY_MM_DD, firstCandleTime).toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @return the number of days from the specified date in EST timezone
         */
        @Fun(name = "DaysFromDateSerie", kind = FunKind.PURE,
            doc = "Returns the number of days from the specified `date`. " +
                    "The `date` argument is specified in the EST timezone and has the YYYYMMDD format.")
        @JvmStatic
        fun daysFromDateSerie(@Ctx context: FunContext,
                              @In(name = "date") date: Double,
                              @In(name = "index") index: Double): Double {
            // The input date is read as midnight in the Chicago zone.
            val zoneIdInputDate =
                buildFormattedZonedDateTime(date, DateTimePatternConstants.CHICAGO_ZONE_ID,
                    DateTimePatternConstants.YYYY_MM_DD)
            // The candle's date is also taken in the Chicago zone.
            val candleZoneIdDateTime = buildCandleZonedDateTime(context, index,
                DateTimePatternConstants.CHICAGO_ZONE_ID)
            // Both sides are midnight in the same zone, so the result is a whole number of
            // calendar days. For example, date 20240101 with a candle on 2024-01-03 gives 2, and a
            // candle before the date gives a negative value.
            return ChronoUnit.DAYS.between(
                zoneIdInputDate,
                candleZoneIdDateTime.toLocalDate().atStartOfDay(candleZoneIdDateTime.zone)
            ).toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @return the day of the current bar in the EST timezone.
         *          The output is returned in the range from 1 through 365 (366 for leap years).
         */
        @Fun(name = "GetDaySerie", kind = FunKind.PURE,
            doc = "Returns the number of the current bar day in the EST timezone. " +
                    "The output is returned in the range from 1 through 365 (366 for leap years).")
        @JvmStatic
        fun getDaySerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
            val candleTime: Long = extractTimeFromCandle(context, index)
            // The day of year is taken in the Chicago zone, so it ranges from 1 to 366.
            return LocalDate.ofInstant(
                Instant.ofEpochMilli(candleTime),
                ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            ).dayOfYear.toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @return the day of the last bar in the EST timezone.
         *          The output is returned in the range from 1 through 365 (366 for leap years).
         */
        @Fun(name = "GetLastDay", kind = FunKind.LIGHT,
            doc = "Returns the number of the last bar day in the EST timezone. " +
                    "The output is returned in the range from 1 through 365 (366 for leap years).")
        @JvmStatic
        fun getLastDay(@Ctx context: FunContext): Double {
            val dxScriptEnvironment =  (context.env as DxScriptEnvironment?)
            // With an empty candle list this is -1, which is out of range, so the time falls back
            // to 0.
            val candleSize: Double? = dxScriptEnvironment?.candles?.size?.minus(1.0)
            // A null environment also falls back to index 0.
            val candleTime: Long = extractTimeFromCandle(context, candleSize ?: 0.0)
            return LocalDate.ofInstant(
                Instant.ofEpochMilli(candleTime),
                ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            ).dayOfYear.toDouble()
        }

        /**
         * @param date specified in YYYYMMDD format
         * @return the number representing the day of the week on which the date falls. Returns 1 for Monday,
         *          2 for Tuesday, and so on, 7 for Sunday.
         */
        @Fun(name = "DayOfWeek", kind = FunKind.PURE,
            doc = "Returns the day of week based on `date` parameter in YYYYMMDD." +
                    " The return value ranges from from 1 (Monday) to 7 (Sunday).")
        @JvmStatic
        fun dayOfWeek(@In(name = "date") date: Double): Double {
            val inputDate =
                buildFormattedZonedDateTime(date, DateTimePatternConstants.CHICAGO_ZONE_ID,
                    DateTimePatternConstants.YYYY_MM_DD)
            // DayOfWeek values run from 1 for Monday to 7 for Sunday.
            return inputDate.dayOfWeek.value.toDouble()
        }

        /**
         * @param date specified in YYYYMMDD format
         * @return the number representing the day of the month on which the date is based.
         */
        @Fun(name = "DayOfMonth", kind = FunKind.PURE,
            doc = "Returns number of day in the month based on the given YYYYMMDD parameter.")
        @JvmStatic
        fun dayOfMonth(@In(name = "date") date: Double): Double {
            val inputDate =
                buildFormattedZonedDateTime(date, DateTimePatternConstants.CHICAGO_ZONE_ID,
                    DateTimePatternConstants.YYYY_MM_DD)
            // The date is parsed as YYYYMMDD, and an invalid value throws.
            return inputDate.dayOfMonth.toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @return the number of seconds from the specified time (24-hour clock notation) in the EST timezone.
         */
        @Fun(name = "SecondsFromTimeSerie", kind = FunKind.PURE,
            doc = "Returns the number of seconds from the specified time (24-hour clock notation) in the EST timezone.")
        @JvmStatic
        fun secondsFromTimeSerie(
            @Ctx context: FunContext,
            @ConstIn(name = "fromTime") fromTime: Double,
            @In(name = "index") index: Double
        ): Double {
            // The candle's time of day is taken in the Chicago zone.
            val candleTime = buildCandleZonedDateTime(context, index, DateTimePatternConstants.CHICAGO_ZONE_ID)
            val inputLocalTime = convertDoubleToLocalTime(fromTime)
            // Only the time of day is compared and the candle date is ignored. For example,
            // fromTime 930 with a candle at 10:00 gives 1800, and a candle at 09:00 gives -1800.
            return ChronoUnit.SECONDS.between(inputLocalTime, candleTime.toLocalTime()).toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @param date specified in YYYYMMDD format
         * @param time specified in 24 hour clock notation
         * @return true if date/time of a candle with the specified index is not earlier than passed date/time
         *          (in the EST timezone).
         */
        @Fun(name = "IsAfterDateTimeSerie", kind = FunKind.PURE,
            doc = "Returns true if date/time of a candle with the specified index is not earlier than passed " +
                    "date/time (in the EST timezone).")
        @JvmStatic
        fun isCandleAfterDateTimeSerie(
            @Ctx context: FunContext,
            @In(name = "date") date: Double,
            @ConstIn(name = "time") time: Double,
            @In(name = "index") index: Double
        ): Boolean {
            // This function uses the EST zone constant, while the other date functions use the
            // Chicago zone constant.
            val zone = ZoneId.of(DateTimePatternConstants.EST_ZONE_ID)
            val candleDateTime = buildCandleZonedDateTime(context, index, zone.id)
            val zoneIdInputDate = buildFormattedZonedDateTime(date, zone.id, DateTimePatternConstants.YYYY_MM_DD)
            // The given time is applied to the given date in the same zone as the candle.
            val inputDateTime = convertDoubleToLocalTime(time)?.atDate(zoneIdInputDate.toLocalDate())?.atZone(zone)
            // The comparison is inclusive, so a candle at exactly the given date and time returns
            // true.
            return candleDateTime.isAfter(inputDateTime) || candleDateTime.isEqual(inputDateTime)
        }

        /**
         * @param context [FunContext] dxscript function context
         * @param tillDate specified in YYYYMMDD format
         * @return the number of days from the current bar date till the specified date.
         */
        @Fun(name = "DaysTillDate", kind = FunKind.LIGHT,
            doc = "Returns the number of days till the specified date.")
        @JvmStatic
        fun getDaysTillDate(@Ctx context: FunContext,
                            @In(name = "tillDate") tillDate: Double): Double {
            // The current tick serves as the candle index.
            val candleTime: Long = extractTimeFromCandle(context, context.currentTick)
            val currentDate = LocalDate.ofInstant(
                Instant.ofEpochMilli(candleTime),
                ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            )
            val endDateLocal =
                buildFormattedZonedDateTime(
                    tillDate,
                    DateTimePatternConstants.CHICAGO_ZONE_ID,
                    DateTimePatternConstants.YYYY_MM_DD
                ).toLocalDate()
            // The result is positive when tillDate is after the current bar's Chicago date and
            // negative when it is before.
            return ChronoUnit.DAYS.between(currentDate, endDateLocal).toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @param startTime specified in 24 hour clock notation
         * @return the number of seconds from the specified time (24-hour clock notation) in the EST timezone.
         */
        @Fun(name = "SecondsTillTimeSerie", kind = FunKind.PURE,
            doc = "Returns the number of seconds from the specified time (24-hour clock notation) in the EST timezone.")
        @JvmStatic
        fun secondsTillTimeSerie(
            @Ctx context: FunContext,
            @ConstIn(name = "startTime") startTime: Double,
            @In(name = "index") index: Double
        ): Double {
            // The candle's time of day is taken in the Chicago zone.
            val candleTime = buildCandleZonedDateTime(context, index, DateTimePatternConstants.CHICAGO_ZONE_ID)
            val inputLocalTime = convertDoubleToLocalTime(startTime)
            // This is the reverse of secondsFromTimeSerie. A candle at 09:00 with startTime 930
            // gives 1800.
            return ChronoUnit.SECONDS.between(candleTime.toLocalTime(), inputLocalTime).toDouble()
        }

        @Fun(name = "CountTradingDays", kind = FunKind.LIGHT,
            doc = "Returns the number of trading days in the specified time period (including both starting and " +
                    "ending dates) for the current symbol.")
        @JvmStatic
        fun getCountTradingDays(@Ctx context: FunContext,
                                @In(name = "startDate") startDate: Double,
                                @In(name = "endDate") endDate: Double): Double {
            var startDateLocal =
                    buildFormattedZonedDateTime(startDate, DateTimePatternConstants.CHICAGO_ZONE_ID,
                        DateTimePatternConstants.YYYY_MM_DD).toLocalDate()
            val endDateLocal =
                    buildFormattedZonedDateTime(endDate, DateTimePatternConstants.CHICAGO_ZONE_ID,
                        DateTimePatternConstants.YYYY_MM_DD).toLocalDate()
            var count = 0
            // The range includes both ends. A start date after the end date gives 0, and equal
            // dates check a single day.
            while (ChronoUnit.DAYS.between(startDateLocal, endDateLocal) >= 0) {
                val schedule = (context.env as DxScriptEnvironment).schedule
                // Each day is looked up by its midnight in the Chicago zone. With no schedule
                // every day is treated as non-trading, and the count stays 0.
                val dayByTime =
                    schedule?.getDayByTime(
                        startDateLocal.atStartOfDay(ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
                            .toInstant().toEpochMilli()
                    )
                if (dayByTime?.isTrading ?: false) {
                    count++
                }
                // This advances one calendar day, so the loop runs endDate - startDate + 1 times.
                startDateLocal = startDateLocal.plusDays(1L)
            }

            return count.toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @return the year of the current bar in the CST timezone.
         */
        @Fun(name = "GetYear", kind = FunKind.LIGHT, doc = "Returns the number of the current bar year in the CST timezone.")
        @JvmStatic
        fun getYear(@Ctx context: FunContext): Double {
            // The current tick is the candle index. Without a candle the time is 0, giving 1969 in
            // the Chicago zone.
            val candleTime: Long = extractTimeFromCandle(context, context.currentTick)
            return LocalDate.ofInstant(
                Instant.ofEpochMilli(candleTime),
                ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            ).year.toDouble()
        }

        /**
         * @param context [FunContext] dxscript function context
         * @return the month of the current bar in the CST timezone.
         */
        @Fun(name = "GetMonth", kind = FunKind.LIGHT, doc = "Returns the number of the current bar month in the CST timezone.")
        @JvmStatic
        fun getMonth(@Ctx context: FunContext): Double {
            // Without a candle the time is 0, which gives month 12 in the Chicago zone.
            val candleTime: Long = extractTimeFromCandle(context, context.currentTick)
            return LocalDate.ofInstant(
                Instant.ofEpochMilli(candleTime),
                ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            ).monthValue.toDouble()
        }

        /**
         * Method for extracting regular trading session start and end times for the given day
         *
         * @param context [FunContext] script function context
         * @param index chart candle index
         * @param isEndSession flag indicating whether the start or end time of the session should be returned
         * @return number of milliseconds elapsed since the epoch based on isEndSession flag.
         */
        private fun getRegularTradingSessionTime(context: FunContext, index: Double, isEndSession: Boolean): Double {
            // A null session, either because there is no schedule or because the time has no
            // session, yields NaN.
            val candleStartSession = getSession(context, index)
            return if (candleStartSession != null) {
                var hasRegularSession = candleStartSession.type == SessionType.REGULAR
                // When the candle falls outside a regular session, such as pre-market, the next
                // regular session is used. It counts only if it opens no later than the candle's
                // last millisecond, so a daily candle picks up that day's regular hours and a
                // one-minute pre-market candle gets NaN.
                if (!hasRegularSession) {
                    val nextRegularSession = candleStartSession.findNextSession(SessionFilter.REGULAR)
                    hasRegularSession = isNextSessionRegular(nextRegularSession, context, index)
                    // Both times are read before the check. Whether they are returned depends only
                    // on hasRegularSession.
                    val sessionTime = if (isEndSession) nextRegularSession.endTime else nextRegularSession.startTime
                    if (hasRegularSession) sessionTime.toDouble() else Double.NaN
                } else {
                    if (isEndSession) candleStartSession.endTime.toDouble() else candleStartSession.startTime.toDouble()
                }
            } else {
                Double.NaN
            }
        }

        /**
         * Method return end of the candle time period
         * Is set up by subtracting one millisecond from the start of the next period time
         *
         * @param context [FunContext] dxscript function context
         * @param index chart candle index
         * @return candle end time calculated based on candle period
         */
        private fun getCandleStopTime(
            context: FunContext,
            index: Double
        ): Long {
            // The offset is the candle period in milliseconds minus one, so a one-minute candle
            // starting at T ends at T + 59999. Without a period the offset is -1, which is clamped
            // to 0, and the stop time equals the start time.
            @Suppress("USELESS_ELVIS")
            val candleEndTime = ((context.env as DxScriptEnvironment?)?.candleSymbol?.period?.periodIntervalMillis
                ?: 0L) - 1
            val candleStartTime = extractTimeFromCandle(context, index)
            return candleStartTime + candleEndTime.coerceAtLeast(0)
        }

        /**
         * Method check if session [nextRegularSession] will be regular for the candle
         * Session counts for the candle if it opens no later than the candle ends
         *
         * @param context [FunContext] dxscript function context
         * @param index chart candle index
         * @param nextRegularSession Regular session found by [SessionFilter]
         */
        private fun isNextSessionRegular(
            nextRegularSession: Session,
            context: FunContext,
            index: Double
        ): Boolean = nextRegularSession.startTime <= getCandleStopTime(context, index)

        /**
         * Method returns current session for candle with specific [index]
         *
         * @param context [FunContext] dxscript function context
         * @param index chart candle index
         * @return [Session] for candle with specified index
         */
        private fun getSession(
            context: FunContext,
            index: Double
        ): Session? {
            // The cast is unchecked for null here, unlike in extractTimeFromCandle, so a null
            // environment throws.
            val dxScriptEnvironment = (context.env as DxScriptEnvironment)
            val schedule = dxScriptEnvironment.schedule
            val candleTime: Long =
                extractTimeFromCandle(context, index)
            // A null schedule gives a null session.
            return schedule?.getSessionByTime(candleTime)
        }

        /**
         * Method returns date in String format converted to [ZonedDateTime]
         *
         * @param date date value for conversion in YYYYMMDD format
         * @param zoneIdStr zoneId for date convert to (like,'America/Chicago')
         * @param pattern of converting date
         * @return [ZonedDateTime]
         */
        private fun buildFormattedZonedDateTime(date: Double, zoneIdStr: String, pattern: String): ZonedDateTime {
            val formatter = DateTimeFormatter.ofPattern(pattern)
            val zoneId = ZoneId.of(zoneIdStr)
            // LocalDate.parse throws DateTimeParseException for values that are not a valid date
            // in the pattern, for example 20241340.
            return LocalDate.parse(doubleAsString(date), formatter).atStartOfDay(zoneId)
        }

        /**
         * Method returns a [ZonedDateTime] of the candle based on index in zoneIdStr timezone
         *
         * @param context [FunContext]
         * @param index index of candle in chart
         * @param zoneIdStr timezone
         * @return [ZonedDateTime]
         */
        private fun buildCandleZonedDateTime(context: FunContext, index: Double, zoneIdStr: String): ZonedDateTime {
            // ZoneId.of throws for an unknown zone id.
            val zoneId = ZoneId.of(zoneIdStr)
            val time = extractTimeFromCandle(context, index)
            return ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), zoneId)
        }

        /**
         * Method for getting time from candle based on current index
         *
         * @param context script function context
         * @param index current candle index
         * @return candle time, or 0 if there is no candle at the index
         */
        private fun extractTimeFromCandle(
            context: FunContext,
            index: Double
        ): Long {
            // A fractional index is truncated toward zero, so 3.7 reads candle 3. A null
            // environment, a null candle list or an index outside the list yields 0, the epoch
            // instant, rather than throwing.
            val intIndex = index.toInt()
            val dxScriptEnvironment = context.env as DxScriptEnvironment?
            return dxScriptEnvironment?.candles?.takeIf { intIndex in it.indices }?.let { it[intIndex]!!.time } ?: 0
        }

        /**
         * Method for converting Double to [LocalTime] given in HHMM notation.
         * Values outside the range 0..2399 are converted to 00:00.
         *
         * @param startTime Double startTime for conversion
         * @return [LocalTime]
         */
        private fun convertDoubleToLocalTime(startTime: Double): LocalTime {
            // HHMM is read from the integer part, so 1530 gives 15:30 and 930 gives 09:30.
            // LocalTime.of throws DateTimeException when the last two digits exceed 59, for
            // example 1275.
            val intTime = startTime.toInt()
            val hourPart: Int
            val minPart: Int
            when {
                intTime >= 1000 && intTime < 2400 -> {
                    hourPart = intTime / 100
                    minPart = intTime % 100
                }
                intTime in 100..999 -> {
                    hourPart = intTime / 100
                    minPart = intTime % 100
                }
                // Values 0..99 are read as minutes past midnight, so 45 gives 00:45. Negative
                // values and values of 2400 or more fall to 00:00 below.
                intTime < 100 && intTime > -1 -> {
                    hourPart = 0
                    minPart = intTime
                }
                else -> {
                    hourPart = 0
                    minPart = 0
                }
            }

            // Hour values here are 0..23, because larger inputs were already mapped to 00:00.
            return LocalTime.of(hourPart, minPart)
        }

        /**
         * Util method for double to string
         *
         * @param date value to convert
         * @return integer part of the double as string
         */
        private fun doubleAsString(date: Double): String {
            // Truncating to an integer before toString matters here. A Double such as 20240315.0
            // would print as 2.0240315E7, which the YYYYMMDD parser cannot read. Fractional parts
            // are dropped.
            return date.toInt().toString()
        }

        /**
         * Formats epoch milliseconds with the given pattern in the system default timezone
         *
         * @return formatted time
         */
        private fun formatLongToTime(pattern: String, timeAsLong: Long): String {
            // This uses the JVM default zone, not the Chicago zone used elsewhere, so the
            // resulting date depends on the host's zone setting.
            val timeInstant = Instant.ofEpochMilli(timeAsLong).atZone(ZoneId.systemDefault())
            return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(timeInstant)
        }

    }

}
