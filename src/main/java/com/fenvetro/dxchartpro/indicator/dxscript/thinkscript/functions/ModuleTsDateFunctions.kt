/*
 * Exposes date and time built-ins to scripts as static functions registered through @Fun
 * annotations. Most of them turn a candle's epoch-millisecond time into a script value: a YYYYMMDD
 * number, a day or month number, a count of seconds or days, or a formatted string. Almost every
 * bar-based function goes through extractTimeFromCandle, which reads the candle list of the
 * DxScriptEnvironment held by the FunContext. It also projects indexes past the last candle
 * forward with the trading schedule. Session functions combine that time with the environment's
 * schedule or with ScriptSession objects cached per indicator UUID and session string, which clear
 * drops. The companion holds the shared state: formatter caches keyed by pattern, the session
 * cache, and a replaceable SystemTimeProvider that supplies the default zone and the current time.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.data.TimeZoneEnum
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.AggregationPeriod
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.sessions.ScriptSession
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
import java.time.temporal.WeekFields
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ModuleTsDateFunctions {

    companion object {
        /**
         * Used only by checkIsInSession, at trace level.
         */
        private val log: Logger = LoggerFactory.getLogger(ModuleLog::class.java)

        /**
         * One formatter per pattern in the default locale; DateTimeFormatter is immutable, so one
         * cached instance can be shared by every thread.
         */
        private val dateTimeFormatters = ConcurrentHashMap<String, DateTimeFormatter>()
        /**
         * Same kind of cache but with Locale.ENGLISH formatters, kept apart so one pattern can map
         * to both variants.
         */
        private val dateTimeFormattersEN = ConcurrentHashMap<String, DateTimeFormatter>()
        /**
         * Indicator UUID, then session string, then ScriptSession; entries are added only by
         * getScriptSession and removed, per indicator, only by clear.
         */
        private val cachedSessions = ConcurrentHashMap<UUID, ConcurrentHashMap<String, ScriptSession>>()

        /**
         * 86,400,000, compared with the aggregation period in getYyyyMmDd.
         */
        private const val MILLISECONDS_PER_DAY = 24*60*60*1000

        /**
         * Read on every call that needs the default zone or the current time, so replacing it
         * changes all later results; it is a plain var with no synchronization.
         */
        private var timeProvider: SystemTimeProvider = SystemTimeProvider.DEFAULT

        private val utcTimezoneId = ZoneId.of("UTC")

        fun setTimeProvider(timeProvider: SystemTimeProvider) {
            this.timeProvider = timeProvider
        }

        @JvmStatic
        @Fun(name = "ExtractDate", kind = FunKind.PURE, doc = "Extracts date in format YYYYMMDD from time in UNIX format.")
        fun getDateFromTime(dt: Double): Double {
            if (dt.isNaN()) return Double.NaN
            return formatLongToTimeDefault(dt.toLong(), timeProvider.zoneId()).toDouble()
        }

        @JvmStatic
        @Fun(name = "ExtractDate", kind = FunKind.PURE, doc = "Extracts date in format YYYYMMDD from time in UNIX format for the specified timezone.")
        fun getDateFromTime(@In(name = "datetime") dt: Double, @In(name = "timezone") tz: String): Double {
            if (dt.isNaN()) return Double.NaN
            return formatLongToTimeDefault(dt.toLong(), ZoneId.of(tz)).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetYYYYMMDDSerie", kind = FunKind.LIGHT, doc = "Returns date in YYYYMMDD format for the candle at specific `index`.")
        fun getYyyyMmDdSerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
            val candleTime = extractTimeFromCandle(context, index)
            return formatLongToTimeDefault(candleTime, timeProvider.zoneId()).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetYYYYMMDDSerie", kind = FunKind.LIGHT, doc = "Returns date in YYYYMMDD format, in the requested time zone, for the candle at specific `index`.")
        fun getYyyyMmDdSerie(@Ctx context: FunContext, @In(name = "index") index: Double,
                             @In(name = "timezone") tz: String): Double {
            val candleTime = extractTimeFromCandle(context, index)
            return formatLongToTimeDefault(candleTime, ZoneId.of(tz)).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetYYYYMMDD", kind = FunKind.LIGHT, doc = "Returns date in YYYYMMDD format for the candle at specific `index`. Uses UTC timezone for candles with aggregation period >= 1 day.")
        fun getYyyyMmDd(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
            val candleTime = extractTimeFromCandle(context, index)
            val aggregationPeriod = ModuleTsOtherFunctions.getAggregationPeriod(context)
            // The test is >=, so a period of exactly 86,400,000 already switches to UTC.
            val tz = if (aggregationPeriod >= MILLISECONDS_PER_DAY) utcTimezoneId
            else timeProvider.zoneId()

            return formatLongToTimeDefault(candleTime, tz).toDouble()
        }

        @JvmStatic
        @Fun(name = "RegularTradingStartSerie", kind = FunKind.LIGHT, doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) till the start of the regular trading hours on a given day for the current symbol.")
        fun regularTradingStartSerie(@Ctx context: FunContext, @In(name="index") index: Double): Double {
            return getRegularTradingSessionTime(context, index, false)
        }

        @JvmStatic
        @Fun(name = "RegularTradingEndSerie", kind = FunKind.LIGHT, doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) till the end of the regular trading hours on a given day for the current symbol.")
        fun regularTradingEndSerie(@Ctx context: FunContext, @In(name="index") index: Double): Double {
            return getRegularTradingSessionTime(context, index, true)
        }

        @JvmStatic
        @Fun(name = "GetFirstDate", kind = FunKind.LIGHT, doc = "Returns the first date in YYYYMMDD format.")
        fun getFirstDate(@Ctx context: FunContext): Double {
            val firstCandleTime = extractTimeFromCandle(context, 0.0)
            return formatLongToTimeDefault(firstCandleTime, timeProvider.zoneId()).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetFirstDate", kind = FunKind.LIGHT, doc = "Returns the first date in YYYYMMDD format.")
        fun getFirstDate(@Ctx context: FunContext, @In(name = "timezone") tz: String): Double {
            val firstCandleTime = extractTimeFromCandle(context, 0.0)
            return formatLongToTimeDefault(firstCandleTime, ZoneId.of(tz)).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetYear", kind = FunKind.LIGHT, doc = "Returns the number of the current bar year in the CST timezone.")
        fun getYear(@Ctx context: FunContext): Double {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            val date = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
            return date.year.toDouble()
        }

        @JvmStatic
        @Fun(name = "GetMonth", kind = FunKind.LIGHT, doc = "Returns the number of the current bar month in the CST timezone.")
        fun getMonth(@Ctx context: FunContext): Double {
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            val date = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
            return date.monthValue.toDouble()
        }

        @JvmStatic
        @Fun(name = "DaysFromDate", kind = FunKind.LIGHT, doc = "Returns the number of days from the specified `fromDate` till the current index. The `fromDate` argument is specified in the EST timezone and has the YYYYMMDD format.")
        fun getDaysFromDate(@Ctx context: FunContext, @In(name = "date") fromDate: Double): Double {
            val candleTime: Long = extractTimeFromCandle(context, context.currentTick.toDouble())
            val currentDate = LocalDate.ofInstant(
                Instant.ofEpochMilli(candleTime),
                ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            )

            // Date parts that LocalDate.of rejects make this throw DateTimeException.
            val fromDateLocal = scriptDateToLocalDate(fromDate)

            val diff = ChronoUnit.DAYS.between(fromDateLocal, currentDate)

            return diff.toDouble()
        }

        @JvmStatic
        @Fun(name = "GetDaySerie", kind = FunKind.PURE, doc = "Returns the number of the current bar day in the EST timezone. The output is returned in the range from 1 through 365 (366 for leap years).")
        fun getDaySerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
            val candleTime = extractTimeFromCandle(context, index)
            val date = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
            return date.dayOfYear.toDouble()
        }

        @JvmStatic
        @Fun(name = "GetLastDay", kind = FunKind.LIGHT, doc = "Returns the number of the last bar day in the EST timezone. The output is returned in the range from 1 through 365 (366 for leap years).")
        fun getLastDay(@Ctx context: FunContext): Double {
            val environment = context.env as DxScriptEnvironment?
            val index = environment?.candles?.let { it.size - 1.0 } ?: 0.0
            val candleTime = extractTimeFromCandle(context, index)
            val date = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID))
            return date.dayOfYear.toDouble()
        }

        @JvmStatic
        @Fun(name = "DayOfWeek", kind = FunKind.PURE, doc = "Returns the day of week based on `date` parameter in YYYYMMDD. The return value ranges from from 1 (Monday) to 7 (Sunday).")
        fun dayOfWeek(@In(name = "date") date: Double): Double {
            return scriptDateToLocalDate(date).dayOfWeek.value.toDouble()
        }

        @JvmStatic
        @Fun(name = "DayOfMonth", kind = FunKind.PURE, doc = "Returns number of day in the month based on the given YYYYMMDD parameter.")
        fun dayOfMonth(@In(name = "date") date: Double): Double {
            return scriptDateToLocalDate(date).dayOfMonth.toDouble()
        }

        @JvmStatic
        @Fun(name = "SecondsFromTimeSerie", kind = FunKind.PURE, doc = "Returns the number of seconds between the specified time and the candle with index `index` (24-hour clock notation) in the timezone `zone`.")
        fun secondsFromTimeSerie(@Ctx context: FunContext,
                                 @ConstIn(name = "fromTime") fromTime: Double,
                                 @ConstIn(name = "zone") zone: TimeZoneEnum,
                                 @In(name = "index") index: Double): Double {
            // The zone comes from the TimeZoneEnum, which resolves it through the time provider.
            val candleTime = buildCandleZonedDateTime(context, index, zone)
            val startTime = convertDoubleToLocalTime(fromTime)
            return ChronoUnit.SECONDS.between(startTime, candleTime.toLocalTime()).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetCandleDateTime", kind = FunKind.LIGHT, doc = "Returns date and time in a string representation for the candle with index `index`.")
        fun getDateTime(@Ctx context: FunContext, @In(name = "index") index: Double): String {
            val candleTime = extractTimeFromCandle(context, index)
            val tz = timeProvider.zoneId()
            return formatLongToTime("yyyy-MM-dd HH:mm", candleTime, tz)
        }

        @JvmStatic
        @Fun(name = "GetCandleDateTime", kind = FunKind.LIGHT, doc = "Returns date and time in a string representation for the candle with index `index` for the specified time zone.")
        fun getDateTime(@Ctx context: FunContext, @In(name = "index") index: Double,
                        @In(name = "timezone") tz: String): String {
            val candleTime = extractTimeFromCandle(context, index)
            return formatLongToTime("yyyy-MM-dd HH:mm", candleTime, ZoneId.of(tz))
        }

        @JvmStatic
        @Fun(name = "IsAfterDateTimeSerie", kind = FunKind.PURE, doc = "Returns true if date/time of a candle with the specified index is not earlier than passed date/time (in the EST timezone).")
        fun isCandleAfterDateTimeSerie(@Ctx context: FunContext,
                                       @In(name = "date") date: Double,
                                       @ConstIn(name = "time") time: Double,
                                       @In(name = "index") index: Double): Boolean {
            val candleDateTime = buildCandleZonedDateTime(context, index, TimeZoneEnum.EST)
            // The input date and time are placed in the zone named by EST_ZONE_ID, while the
            // candle uses TimeZoneEnum.EST; isAfter and isEqual compare instants, so the two zone
            // objects need not match.
            val zone = java.time.ZoneId.of(DateTimePatternConstants.EST_ZONE_ID)
            val zoneIdInputDate = buildFormattedZonedDateTime(date, zone, DateTimePatternConstants.YYYY_MM_DD)
            // convertDoubleToLocalTime never returns null, so the safe calls and !! only pass the
            // value along.
            val inputDateTime = convertDoubleToLocalTime(time)
                ?.atDate(zoneIdInputDate.toLocalDate())
                ?.atZone(zone)!!

            return candleDateTime.isAfter(inputDateTime) || candleDateTime.isEqual(inputDateTime)
        }

        @JvmStatic
        @Fun(name = "Time", kind = FunKind.LIGHT, doc = "Returns current candle time in UNIX format.")
        fun getCandleTime(@Ctx context: FunContext): Double {
            // Returns the raw candle milliseconds; past the last candle the value is projected
            // from the schedule.
            return extractTimeFromCandle(context, context.currentTick.toDouble()).toDouble()
        }

        @JvmStatic
        @Fun(name = "GetTimePeriodNumber", kind = FunKind.PURE, doc = "Returns the number of the current bar TimePeriod in the local timezone.")
        fun getTimePeriodNumber(@Ctx context: FunContext,
                                @ConstIn(name = "timePeriod") timePeriod: Double,
                                @In(name = "index") index: Double): Double {

            val candleTime = extractTimeFromCandle(context, index)
            // The date is taken in the provider's zone; timePeriod must map through toCandlePeriod
            // to exactly the day, week or month aggregation, and any other period gives NaN.
            val date = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), timeProvider.zoneId())

            val period = timePeriod.toCandlePeriod()
            return when (period) {
                AggregationPeriod.DAY.period -> date.dayOfYear.toDouble()
                AggregationPeriod.WEEK.period -> {
                    // US week fields start weeks on Sunday with a minimum of one day, so week 1 is
                    // the week that contains January 1.
                    val weekFields = WeekFields.of(Locale.US)
                    date.get(weekFields.weekOfWeekBasedYear()).toDouble()
                }
                AggregationPeriod.MONTH.period -> date.monthValue.toDouble()
                else -> Double.NaN
            }
        }

        @JvmStatic
        @Fun(name = "DaysTillDate", kind = FunKind.LIGHT, doc = "Returns the number of days till the specified date.")
        fun getDaysTillDate(@Ctx context: FunContext,
                       @In(name = "tillDate") tillDate: Double): Double {

            // The result is positive when tillDate is after the current bar's date in that zone,
            // and zero on the same day.
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            val zoneId = ZoneId.of(DateTimePatternConstants.CHICAGO_ZONE_ID)
            val currentDate = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), zoneId)
            // The number is parsed as text with the YYYY_MM_DD pattern, so a value that does not
            // match it throws DateTimeParseException.
            val endDateLocal = buildFormattedZonedDateTime(tillDate, zoneId, DateTimePatternConstants.YYYY_MM_DD).toLocalDate()

            val diff = currentDate.until(endDateLocal, ChronoUnit.DAYS)

            return diff.toDouble()
        }

        @JvmStatic
        @Fun(name = "TimeNow", kind = FunKind.TICKER, doc = "Returns current system time in UNIX format.")
        fun getSystemTime(): Double {
            // Reads the provider's clock, so a replaced SystemTimeProvider controls the value.
            return timeProvider.currentTimeMillis().toDouble()
        }

        @JvmStatic
        @Fun(name = "SecondsTillTimeSerie", kind = FunKind.PURE, doc = "Returns the number of seconds between the candle with index `index` and the specified time (24-hour clock notation) in the timezone `zone`.")
        fun secondsTillTimeSerie(@Ctx context: FunContext,
                                 @ConstIn(name = "startTime") tillTime: Double,
                                 @ConstIn(name = "zone") zone: TimeZoneEnum,
                                 @In(name = "index") index: Double): Double {
            // Mirror of SecondsFromTimeSerie: a bar at 10:00 with tillTime 1600 gives 21600, and a
            // bar later than the given time gives a negative number.
            val candleTime = buildCandleZonedDateTime(context, index, zone)
            val tillTimeLcl = convertDoubleToLocalTime(tillTime)
            return ChronoUnit.SECONDS.between(candleTime.toLocalTime(), tillTimeLcl).toDouble()
        }

        @JvmStatic
        @Fun(name = "CountTradingDays", kind = FunKind.LIGHT, doc = "Returns the number of trading days in the specified time period (including both starting and ending dates) for the current symbol.")
        fun getCountTradingDays(@Ctx context: FunContext,
                                @In(name = "startDate") startDate: Double,
                                @In(name = "endDate") endDate: Double): Double {
            // Without a schedule the count is NaN.
            val schedule = (context.env as DxScriptEnvironment).schedule ?: return Double.NaN
            // Dates are truncated to int and looked up in the schedule as YYYYMMDD days.
            val startDay = schedule.getDayByYearMonthDay(startDate.toInt())
            val endDay = schedule.getDayByYearMonthDay(endDate.toInt())
            var count = 0
            // Day ids run inclusive from start to end, so both end days count; if endDate is
            // before startDate the range is empty and 0 is returned.
            for (dayId in startDay.dayId..endDay.dayId) {
                if (schedule.getDayById(dayId).isTrading) count++
            }

            return count.toDouble()
        }

        @JvmStatic
        @Fun(name = "IsBarAvailableAtTime", kind = FunKind.LIGHT, doc = "Corrects input time for available candle period and returns true if current bar has same time as input time")
        fun isBarAvailableAtTime(@Ctx context: FunContext, @ConstIn(name = "barTime") barTime: Double): Boolean {
            // Compares only hour and minute: the bar's time of day in the provider's zone against
            // barTime rounded down to the period of candles[0]'s symbol, so it can be true on
            // every day.
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble())
            val environment = context.env as DxScriptEnvironment? ?: return false
            val candle = environment.candles[0] as Candle
            // With 15-minute bars, barTime 940 rounds to 09:30 and matches the bar that opens at
            // 09:30.
            val barTimeToMillisec = adjustInputTime(candle, barTime)
            val candleTimeMillisec = extractCandleTimeInMillisec(candleTime)
            return barTimeToMillisec - candleTimeMillisec == 0.toLong()
        }


        @JvmStatic
        @Fun(name = "time", kind = FunKind.LIGHT, doc = "Returns the UNIX time of the current bar for the specified timeframe, session and timezone or NaN if the time point is out of session.")
        fun time(@Ctx context: FunContext,
                 @ConstIn(name = "timeframe") timeframe: String,
                 @ConstIn(name = "session") session: String,
                 @ConstIn(name = "timezone") timezone: String): Double {

            // Passes strictlyInside = true to the session check for the bar at currentTick.
            return checkIsInSession(context, session, timeframe, timezone, context.currentTick.toDouble(), true)
        }

        @JvmStatic
        @Fun(name = "time_ext", kind = FunKind.LIGHT, doc = "Returns the UNIX time of the current bar for the specified timeframe, session and timezone or NaN if the time point is out of session. Extended version.")
        fun timeExt(@Ctx context: FunContext,
                    @ConstIn(name = "timeframe") timeframe: String,
                    @ConstIn(name = "session") session: String,
                    @ConstIn(name = "timezone") timezone: String): Double {

            // Same as time, but with strictlyInside = false.
            return checkIsInSession(context, session, timeframe, timezone, context.currentTick.toDouble(), false)
        }

        @JvmStatic
        @Fun(name = "time_ext", kind = FunKind.LIGHT, doc = "Returns the UNIX time of the specified bar for the specified timeframe, session and timezone or NaN if the time point is out of session. Extended version.")
        fun timeExt(@Ctx context: FunContext,
                    @ConstIn(name = "timeframe") timeframe: String,
                    @ConstIn(name = "session") session: String,
                    @ConstIn(name = "timezone") timezone: String,
                    @In(name = "index") candleIndex: Double): Double {

            val environment = context.env as DxScriptEnvironment?
            val candles = environment?.candles ?: return Double.NaN

            // Indexes outside 0 to size-1 give NaN here, so no future time is projected; a
            // fractional index inside the range is truncated later.
            if (candleIndex < 0 || candleIndex > candles.size-1) return Double.NaN

            return checkIsInSession(context, session, timeframe, timezone, candleIndex, false)
        }

        /**
         * Returns the bar's own time when ScriptSession accepts it and NaN otherwise; without an
         * environment UUID there is no cache key, so the result is NaN.
         */
        private fun checkIsInSession(context: FunContext,
                                     session: String,
                                     timeframe: String,
                                     timezone: String,
                                     tickIndex: Double,
                                     strictlyInside: Boolean): Double {
            try {
                val indId = (context.env as DxScriptEnvironment?)?.uuid ?: return Double.NaN

                // Reuses the ScriptSession cached for this indicator and session string, which is
                // created on first use.
                val scriptSession = getScriptSession(indId, session)

                val candleTime = extractTimeFromCandle(context, tickIndex)

                // The timeframe string is converted to minutes by ModuleTimeframe.periodToMinutes
                // before the check.
                return if (scriptSession.isInSession(candleTime, ModuleTimeframe.periodToMinutes(timeframe), timezone, strictlyInside)) candleTime.toDouble()
                else Double.NaN
            } catch (e: Exception) {
                // Any exception from the lookup, the time extraction or the check is logged at
                // trace level and becomes NaN.
                log.trace("Exception in `time`/`time_ext` function", e)
            }

            return Double.NaN
        }

        @JvmStatic
        @Fun(name = "timestamp", kind = FunKind.PURE, doc = "Returns UNIX time of specified date and time.")
        fun timestamp(@In(name = "timezone") timezone: String,
                      @In(name = "year") year: Double,
                      @In(name = "month") month: Double,
                      @In(name = "day") day: Double,
                      @In(name = "hour") hour: Double,
                      @In(name = "minute") minute: Double,
                      @In(name = "second") second: Double): Double {
            // normalized() turns a fixed-offset zone into its ZoneOffset before the conversion to
            // the legacy TimeZone.
            val c = Calendar.getInstance(TimeZone.getTimeZone(ZoneId.of(timezone).normalized()))

            // Fractions are truncated by toInt; Calendar is lenient by default, so out-of-range
            // fields roll over, and month 13 lands in January of the next year.
            c[Calendar.YEAR] = year.toInt()
            // Calendar months are zero-based, so script month 1 becomes Calendar index 0.
            c[Calendar.MONTH] = month.toInt() - 1
            c[Calendar.DAY_OF_MONTH] = day.toInt()
            c[Calendar.HOUR_OF_DAY] = hour.toInt()
            c[Calendar.MINUTE] = minute.toInt()
            c[Calendar.SECOND] = second.toInt()
            // Clears the milliseconds left over from the current time that getInstance started
            // with.
            c[Calendar.MILLISECOND] = 0

            // Returns milliseconds, like Time and TimeNow.
            return c.timeInMillis.toDouble()
        }

        /**
         * Time of day in milliseconds in the provider's zone, with seconds dropped: a bar at 09:30
         * gives 34,200,000.
         */
        private fun extractCandleTimeInMillisec(candleTime: Long): Int {
            val candleZDT = ZonedDateTime.ofInstant(Instant.ofEpochMilli(candleTime), timeProvider.zoneId())
            val hourMilli = candleZDT.hour*60*60*1000
            val minuteMilli = candleZDT.minute*60*1000
            return hourMilli + minuteMilli
        }

        // Rounds the input time down to the start of the candle period it falls into
        private fun adjustInputTime(candle: Candle, barTime: Double): Long {
            // With 15-minute bars the period is 900,000; barTime 940 becomes 34,800,000, and
            // subtracting 34,800,000 mod 900,000 = 600,000 leaves 34,200,000, which is 09:30.
            val candlePeriodInMillis = candle.eventSymbol.period.periodIntervalMillis
            val barTimeToMillisec = convertDoubleToMillisec(barTime)
            return barTimeToMillisec - barTimeToMillisec%candlePeriodInMillis
        }

        /**
         * Starts from the session that contains the bar's start. A regular session gives its own
         * start or end. Otherwise the next regular session counts only if it starts no later than
         * the bar's last millisecond, so the bar overlaps it; if not, the result is NaN.
         */
        private fun getRegularTradingSessionTime(context: FunContext, index: Double, isEndSession: Boolean): Double {
            val candleStartSession = getSession(context, index)
            // A missing schedule, or no session at that time, gives NaN.
            if (candleStartSession == null) {
                return Double.NaN
            }
            var hasRegularSession = candleStartSession.type == SessionType.REGULAR
            if (!hasRegularSession) {
                val nextRegularSession: Session = candleStartSession.findNextSession(SessionFilter.REGULAR)
                hasRegularSession = isNextSessionRegular(nextRegularSession,  context, index)
                val sessionTime: Long
                if (isEndSession) {
                    sessionTime = nextRegularSession.endTime
                } else {
                    sessionTime = nextRegularSession.startTime
                }
                return if (hasRegularSession) sessionTime.toDouble() else Double.NaN
            }

            // For regular session - regular bars
            return if (isEndSession) candleStartSession.endTime.toDouble() else candleStartSession.startTime.toDouble()
        }

        /**
         * Last millisecond covered by the bar, start + period - 1: a 1-minute bar at T ends at T +
         * 59,999; without a candle symbol the period is 0, and the coercion keeps the stop equal
         * to the start.
         */
        private fun getCandleStopTime(context: FunContext, index: Double): Long {
            val environment = context.env as DxScriptEnvironment?

            val candlePeriodInMillis = environment?.candleSymbol?.period?.periodIntervalMillis ?: 0L

            val candleStartTime = extractTimeFromCandle(context, index)

            return candleStartTime + (candlePeriodInMillis - 1).coerceAtLeast(0L)
        }

        private fun isNextSessionRegular(nextRegularSession: Session, context: FunContext, index: Double): Boolean {
            val candleStopTime = getCandleStopTime(context, index)
            // Inclusive, so a session that starts exactly at the bar's last millisecond still
            // counts.
            return nextRegularSession.startTime <= candleStopTime
        }

        private fun getSession(context: FunContext, index: Double): Session? {
            // A null schedule yields null, which the caller turns into NaN.
            val schedule = (context.env as DxScriptEnvironment).schedule
            val candleStartTime = extractTimeFromCandle(context, index)
            return schedule?.getSessionByTime(candleStartTime)
        }

        private fun buildFormattedZonedDateTime(date: Double, zoneId: ZoneId, pattern: String): ZonedDateTime {
            // Truncates date to an int, writes it as decimal text and parses that with the
            // pattern; the result is the start of that day in zoneId.
            return LocalDate.parse(
                doubleAsString(date),
                getDateTimeFormatter(pattern)
            ).atStartOfDay(zoneId)
        }

        private fun getDateTimeFormatter(pattern: String): DateTimeFormatter {
            // computeIfAbsent builds each pattern's formatter once, even under concurrent calls.
            return dateTimeFormatters.computeIfAbsent(pattern) {
                DateTimeFormatter.ofPattern(pattern)
            }
        }

        private fun buildCandleZonedDateTime(context: FunContext, index: Double, zone: TimeZoneEnum): ZonedDateTime {
            val time = extractTimeFromCandle(context, index)

            // TimeZoneEnum resolves its ZoneId through the provider, so the zone can follow it.
            return ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(time),
                zone.getId(timeProvider)
            )
        }

        // Indexes past the last candle are projected forward using the trading schedule
        fun extractTimeFromCandle(context: FunContext, index: Double): Long {
            // No environment gives time 0; so do an empty candle list and a negative index.
            val environment = context.env as DxScriptEnvironment? ?: return 0

            val candles = environment.candles
            var currentTime: Long = 0
            // The index is truncated, so 2.9 reads candle 2.
            var index = index.toInt()
            if (!candles.isEmpty() && index >= 0) {
                if (index < candles.size) {
                    currentTime = (candles[index] as Candle).time
                } else {
                    // A new helper is set up from the schedule, candle period and session type on
                    // every projected call.
                    val expansionHelper = FutureExpansionHelper()
                    expansionHelper.setSchedule(environment.schedule)
                    expansionHelper.setPeriod(environment.candleSymbol.period.periodIntervalMillis)
                    expansionHelper.setCandleSessionType(environment.candleSymbol.session)
                    currentTime = (candles[candles.size - 1] as Candle).time
                    // One computeNextCandleTime step per index past the end: with 100 candles,
                    // index 102 takes three steps from the last candle's time.
                    while (index > candles.size - 1) {
                        currentTime = expansionHelper.computeNextCandleTime(currentTime)
                        index--
                    }
                }
            }
            return currentTime
        }

        /**
         * Reads HHMM: 930 gives 09:30, 1545 gives 15:45 and 45 gives 00:45, while values below 0
         * or above 2399 give midnight; LocalTime.of throws DateTimeException when the last two
         * digits exceed 59.
         */
        private fun convertDoubleToLocalTime(startTime: Double): LocalTime {
            val time = startTime.toInt()

            val hour: Int
            val minute: Int

            if (time in 1000..2399) {
                hour = time / 100
                minute = time % 100
            } else if (time in 100..999) {
                hour = time / 100
                minute = time % 100
            } else if (time < 100 && time > -1) {
                hour = 0
                minute = time
            } else {
                hour = 0
                minute = 0
            }

            return LocalTime.of(hour, minute)
        }

        /**
         * Same HHMM reading, but as milliseconds since midnight and with no check on minutes: 930
         * gives 34,200,000, and 975 adds 75 minutes to 9 hours, giving 36,900,000.
         */
        private fun convertDoubleToMillisec(startTime: Double): Long {
            val time = startTime.toInt()

            val hour: Int
            val minute: Int

            if (time in 0..2399) {
                hour = time / 100
                minute = time % 100
            } else {
                hour = 0
                minute = 0
            }

            return hour*60L*60*1000 + minute*60L*1000
        }

        private fun doubleAsString(date: Double): String {
            // toInt drops any fraction before the number becomes text.
            return date.toInt().toString()
        }

        private fun formatLongToTime(pattern: String, timeAsLong: Long, tz: ZoneId): String {
            val timeInstant = Instant.ofEpochMilli(timeAsLong).atZone(tz)
            return getDateTimeFormatterEn(pattern).format(timeInstant)
        }

        private fun formatLongToTimeDefault(timeAsLong: Long, tz: ZoneId): Int {
            val timeInstant = Instant.ofEpochMilli(timeAsLong).atZone(tz)
            // Packs the zoned date arithmetically as year*10000 + month*100 + day, so for month 3
            // and day 5 the last four digits are 0305.
            return timeInstant.year * 10000 + timeInstant.monthValue * 100 + timeInstant.dayOfMonth
        }

        private fun getDateTimeFormatterEn(pattern: String): DateTimeFormatter {
            return dateTimeFormattersEN.computeIfAbsent(pattern) {
                // Locale.ENGLISH keeps any month or day names in English whatever the default
                // locale is.
                DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)
            }
        }

        // Splits a YYYYMMDD number into its date parts
        private fun scriptDateToLocalDate(date: Double): LocalDate {
            // mod keeps month and day non-negative; for YYYYMMDD, dividing by 10000 gives YYYY,
            // dividing by 100 then taking mod 100 gives MM, and mod 100 gives DD.
            val intDate = date.toInt()
            val year = intDate / 10000
            val month = (intDate / 100).mod(100)
            val day = intDate.mod(100)
            return LocalDate.of(year, month, day)
        }

        private fun getScriptSession(indicatorUuid: UUID, session: String): ScriptSession {
            // Two nested computeIfAbsent calls, one map per indicator UUID and one ScriptSession
            // per session string, so repeated calls across bars reuse the same object.
            return cachedSessions.computeIfAbsent(indicatorUuid) {
                ConcurrentHashMap<String, ScriptSession>()
            }.computeIfAbsent(session) {
                ScriptSession(it)
            }
        }

        fun clear(indicatorUuid: UUID): ConcurrentHashMap<String, ScriptSession>? {
            // Drops every cached session of one indicator and returns the removed map, or null if
            // none was cached; nothing else removes entries.
            return cachedSessions.remove(indicatorUuid)
        }
    }
}
