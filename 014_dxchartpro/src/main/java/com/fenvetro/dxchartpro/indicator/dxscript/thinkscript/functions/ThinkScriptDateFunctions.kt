/*
 * Exposes date and time functions to scripts through @Fun annotations, and answers them from the
 * candle times held in the script environment: dates, day counts, second differences,
 * trading-session bounds and formatted strings. Most functions start in extractTimeFromCandle,
 * which turns an index into a candle's epoch-millisecond time and projects past the last loaded
 * candle with FutureExpansionHelper. Dates pass in and out as YYYYMMDD numbers carried in Double
 * values. The zone depends on the function: the system default, CHICAGO_ZONE_ID, EST_ZONE_ID or a
 * caller-given id. The companion keeps state across calls: two formatter caches keyed by pattern,
 * and a ScriptSession cache keyed by environment UUID that clear drops.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.indicator.api.TimeZoneEnum
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.AggregationPeriod
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.sessions.ScriptSession
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants.CHICAGO_ZONE_ID
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants.EST_ZONE_ID
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants.YYYY_MM_DD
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
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.stream.IntStream

import kotlin.jvm.JvmStatic

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ThinkScriptDateFunctions {
   companion object {
      private val log: Logger = LoggerFactory.getLogger(ModuleLog::class.java)
      /**
       * Minute-resolution pattern used only by GetCandleDateTime; a candle at half past nine on 9
       * June 2024 renders as "2024-06-09 09:30".
       */
      private const val GET_FIRST_DAY_PATTERN = "yyyy-MM-dd HH:mm"
      /**
       * Default-locale formatters used for parsing in buildFormattedZonedDateTime; each pattern is
       * built once and then reused.
       */
      private val dateTimeFormatters: MutableMap<String, DateTimeFormatter> = LinkedHashMap<String, DateTimeFormatter>()
      /**
       * English-locale formatters used for output by formatLongToTime, kept apart from the parsing
       * cache so output text does not follow the default locale.
       */
      private val dateTimeFormattersEN: MutableMap<String, DateTimeFormatter> = LinkedHashMap<String, DateTimeFormatter>()
      /**
       * Outer key is the environment UUID and inner key is the raw session string, so each
       * indicator gets its own ScriptSession per session spec until clear(uuid) removes them.
       */
      private val cachedSessions: MutableMap<UUID, MutableMap<String, ScriptSession>> =
         LinkedHashMap<UUID, MutableMap<String, ScriptSession>>()

      // YYYYMMDD format using system timezone
      @JvmStatic
      @Fun(name = "GetYYYYMMDDSerie", kind = FunKind.LIGHT,
         doc = "Returns date in YYYYMMDD format for the candle at specific `index`.")
      fun getYyyyMmDdSerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
         val candleTime = extractTimeFromCandle(context, index)

         return formatLongToTime (YYYY_MM_DD, candleTime, ZoneId.systemDefault()).toDouble()
      }

      @JvmStatic
      @Fun(name = "GetYYYYMMDDSerie", kind = FunKind.LIGHT,
         doc = "Returns date in YYYYMMDD format, in the requested time zone, for the candle at specific `index`.")
      /**
       * ZoneId.of throws DateTimeException for an unknown or malformed id, and nothing here
       * catches it.
       */
      fun getYyyyMmDdSerie(@Ctx context: FunContext, @In(name = "index") index: Double,
                       @In(name = "timezone") tz: String): Double {
         val candleTime = extractTimeFromCandle(context, index)

         return formatLongToTime (YYYY_MM_DD, candleTime, ZoneId.of(tz)).toDouble()
      }

         @JvmStatic
      @Fun(name = "RegularTradingStartSerie", kind = FunKind.LIGHT,
         doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) " +
            "till the start of the regular trading hours on a given day for the current symbol.")
      /**
       * Passing false selects the session start; RegularTradingEndSerie passes true to get the end
       * from the same lookup.
       */
      fun regularTradingStartSerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
         return getRegularTradingSessionTime(context, index, false)
      }

      @JvmStatic
      @Fun(name = "RegularTradingEndSerie", kind = FunKind.LIGHT,
         doc = "Returns the number of milliseconds elapsed since the epoch (January 1, 1970, 00:00:00 GMT) " +
            "till the end of the regular trading hours on a given day for the current symbol.")
      fun regularTradingEndSerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
         return getRegularTradingSessionTime(context, index, true)
      }

      // YYYYMMDD format using system timezone
      @Fun(name = "GetFirstDate", kind = FunKind.LIGHT, doc = "Returns the first date in YYYYMMDD format.")
      @JvmStatic
      fun getFirstDate(@Ctx context: FunContext): Double {
          // Index 0 is the first loaded candle; with no environment or no candles
          // extractTimeFromCandle returns 0, which formats as the epoch date in the chosen zone.
          val firstCandleTime = extractTimeFromCandle(context, 0.0)

          return formatLongToTime(YYYY_MM_DD, firstCandleTime, ZoneId.systemDefault()).toDouble()
      }

      @Fun(name = "GetFirstDate", kind = FunKind.LIGHT, doc = "Returns the first date in YYYYMMDD format.")
      @JvmStatic
      fun getFirstDate(@Ctx context: FunContext, @In(name = "timezone") tz: String): Double {
          val firstCandleTime = extractTimeFromCandle(context, 0.0)

          return formatLongToTime(YYYY_MM_DD, firstCandleTime, ZoneId.of(tz)).toDouble()
      }

      @JvmStatic
      @Fun(name = "DaysFromDate", kind = FunKind.LIGHT,
         doc = "Returns the number of days from the specified `fromDate` till the current index. " +
            "The `fromDate` argument is specified in the EST timezone and has the YYYYMMDD format.")
      /**
       * The current bar's date is taken in CHICAGO_ZONE_ID, and fromDate is split arithmetically
       * by scriptDateToLocalDate; the result is positive when fromDate is earlier, e.g. 20240601
       * against a bar on 2024-06-09 gives 8.
       */
      fun getDaysFromDate(@Ctx context: FunContext, @In(name = "date") fromDate: Double): Double {
          val candleTime = extractTimeFromCandle(context, context.getCurrentTick())
          val zoneId = ZoneId.of(CHICAGO_ZONE_ID)

          val currentDate = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), zoneId)
          val fromDateLocal = scriptDateToLocalDate(fromDate)

          return ChronoUnit.DAYS.between(fromDateLocal, currentDate).toDouble()
      }

      @JvmStatic
      @Fun(name = "GetDaySerie", kind = FunKind.PURE,
         doc = "Returns the number of the current bar day in the EST timezone. " +
            "The output is returned in the range from 1 through 365 (366 for leap years).")
      /**
       * Day of year of the indexed candle's date in CHICAGO_ZONE_ID, e.g. a bar on 2024-02-01
       * gives 32.
       */
      fun getDaySerie(@Ctx context: FunContext, @In(name = "index") index: Double): Double {
          val candleTime = extractTimeFromCandle(context, index)

          return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(CHICAGO_ZONE_ID)).dayOfYear.toDouble()
      }

      @Fun(name = "GetLastDay", kind = FunKind.LIGHT,
         doc = "Returns the number of the last bar day in the EST timezone. " +
            "The output is returned in the range from 1 through 365 (366 for leap years).")
      @JvmStatic
      fun getLastDay(@Ctx context: FunContext): Double {
          // Without an environment or candle list the index falls back to 0; an empty list gives
          // -1, which extractTimeFromCandle treats as out of range and turns into time 0.
          val env = context.getEnv() as DxScriptEnvironment?
          val candles = env?.getCandles()
          val index = candles?.size?.minus(1) ?: 0
          val candleTime = extractTimeFromCandle(context, index.toDouble())

          return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(CHICAGO_ZONE_ID)).dayOfYear.toDouble()
      }

      @JvmStatic
      @Fun(name = "DayOfWeek", kind = FunKind.PURE,
         doc = "Returns the day of week based on `date` parameter in YYYYMMDD. " +
            "The return value ranges from from 1 (Monday) to 7 (Sunday).")
      /**
       * ISO numbering from java.time, so 20240609, a Sunday, gives 7.
       */
      fun dayOfWeek(@In(name = "date") date: Double): Double {
         return scriptDateToLocalDate(date).dayOfWeek.value.toDouble()
      }

      @JvmStatic
      @Fun(name = "DayOfMonth", kind = FunKind.PURE,
         doc = "Returns number of day in the month based on the given YYYYMMDD parameter.")
      /**
       * The date is split arithmetically, so 20240609 gives 9.
       */
      fun dayOfMonth(@In(name = "date") date: Double): Double {
         return scriptDateToLocalDate(date).dayOfMonth.toDouble()
      }

      @JvmStatic
      @Fun(name = "SecondsFromTimeSerie", kind = FunKind.PURE,
         doc = "Returns the number of seconds between the specified time and the candle with index `index` " +
            "(24-hour clock notation) in the timezone `zone`.")
      /**
       * Only the candle's wall-clock time in `zone` is compared, and its date is ignored; fromTime
       * 930 with a 10:15 candle gives 2700, and a candle before fromTime gives a negative count.
       */
      fun secondsFromTimeSerie(@Ctx context: FunContext, @ConstIn(name = "fromTime") fromTime: Double,
                           @ConstIn(name = "zone") zone: TimeZoneEnum, @In(name = "index") index: Double): Double {
         val candleTime = buildCandleZonedDateTime(context, index, zone.id)
         val inputLocalTime = convertDoubleToLocalTime(fromTime)

         return ChronoUnit.SECONDS.between(inputLocalTime, candleTime.toLocalTime()).toDouble()
      }

      @JvmStatic
      @Fun(name = "IsAfterDateTimeSerie", kind = FunKind.PURE,
         doc = "Returns true if date/time of a candle with the specified index is not earlier than passed date/time " +
            "(in the EST timezone).")
      /**
       * The candle instant and the input date/time are both placed in EST_ZONE_ID; the result is
       * true when the candle is at or after the input instant.
       */
      fun isCandleAfterDateTimeSerie(@Ctx context: FunContext, @In(name = "date") date: Double,
                                 @ConstIn(name = "time") time: Double, @In(name = "index") index: Double): Boolean {
         val zone = ZoneId.of(EST_ZONE_ID)
         val candleDateTime = buildCandleZonedDateTime(context, index, zone.id)
         // The date is parsed with the YYYY_MM_DD formatter at start of day, and only its
         // LocalDate is used, combined with the HHMM time below.
         val zoneIdInputDate = buildFormattedZonedDateTime(date, zone, YYYY_MM_DD)
         val inputDateTime = convertDoubleToLocalTime(time)
             ?.atDate(zoneIdInputDate.toLocalDate())
             ?.atZone(zone)

         return candleDateTime.isAfter(inputDateTime) || candleDateTime.isEqual(inputDateTime)
      }

      @JvmStatic
      @Fun(name = "DaysTillDate", kind = FunKind.LIGHT, doc = "Returns the number of days till the specified date.")
      fun getDaysTillDate(@Ctx context: FunContext, @In(name = "tillDate") tillDate: Double): Double {
         // Unlike DaysFromDate, tillDate is parsed through a formatter, so a value whose digits do
         // not match YYYY_MM_DD throws DateTimeParseException; a bar on 2024-06-09 with tillDate
         // 20240615 gives 6.
         val candleTime = extractTimeFromCandle(context, context.getCurrentTick())
         val zoneId = ZoneId.of(CHICAGO_ZONE_ID)
         val currentDate = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), zoneId)
         val endDateLocal = buildFormattedZonedDateTime(tillDate, zoneId, YYYY_MM_DD).toLocalDate()

         return currentDate.until(endDateLocal, ChronoUnit.DAYS).toDouble()
      }

      @JvmStatic
      @Fun(name = "SecondsTillTimeSerie", kind = FunKind.PURE,
         doc = "Returns the number of seconds between the candle with index `index` and the specified time " +
            "(24-hour clock notation) in the timezone `zone`.")
      /**
       * Mirror of SecondsFromTimeSerie, measured from the candle's local time to tillTime: a 10:15
       * candle with tillTime 1600 gives 20700, and a negative count once the candle is past
       * tillTime.
       */
      fun secondsTillTimeSerie(@Ctx context: FunContext, @ConstIn(name = "startTime") tillTime: Double,
                           @ConstIn(name = "zone") zone: TimeZoneEnum, @In(name = "index") index: Double): Double {
         val candleTime = buildCandleZonedDateTime(context, index, zone.id)
         val inputLocalTime = convertDoubleToLocalTime(tillTime)

         return ChronoUnit.SECONDS.between(candleTime.toLocalTime(), inputLocalTime).toDouble()
      }

      @JvmStatic
      @Fun(name = "CountTradingDays", kind = FunKind.LIGHT,
         doc = "Returns the number of trading days in the specified time period " +
            "(including both starting and ending dates) for the current symbol.")
      /**
       * The non-null cast requires a DxScriptEnvironment; with no schedule the result is NaN.
       */
      fun getCountTradingDays(@Ctx context: FunContext, @In(name = "startDate") startDate: Double,
                          @In(name = "endDate") endDate: Double): Double {
         val schedule = (context.getEnv() as DxScriptEnvironment).getSchedule() ?: return Double.NaN

         // The inputs are truncated to Int yyyymmdd values and resolved to schedule days, whose
         // ids are consecutive integers that can be walked in a range.
         val startDay = schedule.getDayByYearMonthDay(startDate.toInt())
         val endDay = schedule.getDayByYearMonthDay(endDate.toInt())

         // Both ends are included; a start after the end gives an empty range and 0, and every day
         // id in between is looked up and counted if it is trading.
         return IntStream.rangeClosed(startDay.getDayId(), endDay.getDayId())
            .filter { schedule.getDayById(it).isTrading }
            .count()
            .toDouble()
      }

      @JvmStatic
      @Fun(name = "GetYear", kind = FunKind.LIGHT, doc = "Returns the number of the current bar year in the CST timezone.")
      fun getYear(@Ctx context: FunContext): Double {
         // Calendar year of the current bar in CHICAGO_ZONE_ID.
         val candleTime = extractTimeFromCandle(context, context.getCurrentTick())

         return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(CHICAGO_ZONE_ID)).year.toDouble()
      }

      @JvmStatic
      @Fun(name = "GetMonth", kind = FunKind.LIGHT,
         doc = "Returns the number of the current bar month in the CST timezone.")
      fun getMonth(@Ctx context: FunContext): Double {
         // Month 1–12 of the current bar in CHICAGO_ZONE_ID.
         val candleTime = extractTimeFromCandle(context, context.getCurrentTick())

         return LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.of(CHICAGO_ZONE_ID)).monthValue.toDouble()
      }

      @JvmStatic
      @Fun(name = "IsBarAvailableAtTime", kind = FunKind.LIGHT,
         doc = "Corrects input time for available candle period and returns true if current bar has same time as input time")
      /**
       * barTime in HHMM is converted to milliseconds of day and floored to the candle period, then
       * compared with the current candle's hour and minute in the system zone; with 15-minute
       * candles, 940 floors to 9:30 (34200000) and matches a bar starting at 9:30.
       */
      fun isBarAvailableAtTime(@Ctx context: FunContext, @ConstIn(name = "barTime") barTime: Double): Boolean {
         val candleTime = extractTimeFromCandle(context, context.getCurrentTick())
         val env = context.getEnv() as DxScriptEnvironment? ?: return false
         // The period comes from the first candle's symbol, so the list must be non-empty here.
         val candle = env.getCandles().get(0) as Candle

         val barTimeToMillisec = adjustInputTime(candle, barTime)
         val candleTimeMillisec = extractCandleTimeInMillisec(candleTime)

         return barTimeToMillisec - candleTimeMillisec == 0L
      }

      @JvmStatic
      @Fun(name = "GetCandleDateTime", kind = FunKind.LIGHT,
         doc = "Returns date and time in a string representation for the candle with index `index`.")
      /**
       * Candle time in the system default zone, as a "yyyy-MM-dd HH:mm" string.
       */
      fun getDateTime(@Ctx context: FunContext, @In(name = "index") index: Double): String {
         val candleTime = extractTimeFromCandle(context, index)

         return formatLongToTime(GET_FIRST_DAY_PATTERN, candleTime, ZoneId.systemDefault())
      }

      @JvmStatic
      @Fun(name = "GetCandleDateTime", kind = FunKind.LIGHT,
         doc = "Returns date and time in a string representation for the candle with index `index` " +
            "for the specified time zone.")
      fun getDateTime(@Ctx context: FunContext, @In(name = "index") index: Double,
                  @In(name = "timezone") tz: String): String {
         val candleTime = extractTimeFromCandle(context, index)

         return formatLongToTime(GET_FIRST_DAY_PATTERN, candleTime, ZoneId.of(tz))
      }

      @JvmStatic
      @Fun(name = "Time", kind = FunKind.LIGHT, doc = "Returns current candle time in UNIX format.")
      fun getCandleTime(@Ctx context: FunContext): Double {
         return extractTimeFromCandle(context, context.getCurrentTick()).toDouble()
      }

      @JvmStatic
      @Fun(name = "TimeNow", kind = FunKind.TICKER, doc = "Returns current system time in UNIX format.")
      fun getSystemTime(): Double {
         // Declared TICKER rather than PURE or LIGHT because the value changes between calls even
         // with identical inputs.
         return SystemTimeProvider.DEFAULT.currentTimeMillis().toDouble()
      }

      @JvmStatic
      @Fun(name = "ExtractDate", kind = FunKind.PURE, doc = "Extracts date in format YYYYMMDD from time in UNIX format.")
      fun getDateFromTime(dt: Double): Double {
         // The NaN guard matters because NaN.toLong() is 0, which would otherwise yield a 1970
         // date instead of NaN.
         return if (dt.isNaN())
            Double.NaN
         else
            formatLongToTime(YYYY_MM_DD, dt.toLong(), ZoneId.systemDefault()).toDouble()
      }

      @JvmStatic
      @Fun(name = "ExtractDate", kind = FunKind.PURE,
         doc = "Extracts date in format YYYYMMDD from time in UNIX format for the specified timezone.")
      fun getDateFromTime(@In(name = "datetime") dt: Double, @In(name = "timezone") tz: String): Double {
         return if (dt.isNaN())
            Double.NaN
         else
            formatLongToTime(YYYY_MM_DD, dt.toLong(), ZoneId.of(tz)).toDouble()
      }

      @JvmStatic
      @Fun(name = "GetTimePeriodNumber", kind = FunKind.PURE,
         doc = "Returns the number of the current bar TimePeriod in the local timezone.")
      /**
       * The date is taken in the system default zone, and timePeriod is mapped with toCandlePeriod
       * and compared with the DAY, WEEK and MONTH periods; any other period gives NaN.
       */
      fun getTimePeriodNumber(@Ctx context: FunContext, @ConstIn(name = "timePeriod") timePeriod: Double,
                          @In(name = "index") index: Double): Double {
         val candleTime = extractTimeFromCandle(context, index)
         val ofInstant = LocalDate.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.systemDefault())
         val period = toCandlePeriod(timePeriod)

         return when {
            period == AggregationPeriod.DAY.period -> ofInstant.dayOfYear.toDouble()
            period == AggregationPeriod.WEEK.period -> {
               // US week fields start weeks on Sunday and need only one day in the first week, so
               // 1 January always falls in week 1.
               val weekFields = WeekFields.of(Locale.US)
               ofInstant.get(weekFields.weekOfWeekBasedYear()).toDouble()
            }
            period == AggregationPeriod.MONTH.period -> ofInstant.monthValue.toDouble()
            else -> Double.NaN
         }
      }

      @JvmStatic
      @Fun(name = "time", kind = FunKind.LIGHT, doc = "Returns the UNIX time of the current bar for the specified " +
         "timeframe, session and timezone or NaN if the time point is out of session.")
      /**
       * time passes strictInside = true and time_ext passes false; what the flag changes is
       * decided inside ScriptSession.isInSession.
       */
      fun time(@Ctx context: FunContext, @ConstIn(name = "timeframe") timeframe: String,
              @ConstIn(name = "session") session: String, @ConstIn(name = "timezone") timezone: String
      ): Double = checkIsInSession(context, session, timeframe, timezone, true)

      @JvmStatic
      @Fun(name = "time_ext", kind = FunKind.LIGHT,
         doc = "Returns the UNIX time of the current bar for the specified timeframe, session and timezone or NaN " +
            "if the time point is out of session. Extended version.")
      fun timeExt(@Ctx context: FunContext, @ConstIn(name = "timeframe") timeframe: String,
                  @ConstIn(name = "session") session: String, @ConstIn(name = "timezone") timezone: String
      ): Double = checkIsInSession(context, session, timeframe, timezone, false)

      /**
       * Returns the current bar's epoch time when it falls in the session, otherwise NaN; any
       * exception, such as a bad session or timezone string, is logged at trace level and also
       * turned into NaN.
       */
      private fun checkIsInSession(
         context: FunContext, session: String, timeframe: String, timezone: String, strictInside: Boolean
      ): Double {
         return try {
            val uuid = (context.env as? DxScriptEnvironment)?.uuid ?: return Double.NaN
            val indicatorUuid = uuid
            // Cached per indicator UUID and session string, so repeated bars reuse one
            // ScriptSession instead of rebuilding it.
            val scriptSession = getScriptSession(indicatorUuid, session)
            val candleTime = extractTimeFromCandle(context, context.currentTick.toDouble()).toLong()
            val isInSession = scriptSession.isInSession(
               candleTime, ModuleTimeframe.periodToMinutes(timeframe), timezone, strictInside
            )

            if (isInSession) candleTime.toDouble() else Double.NaN
         } catch (e: Exception) {
            log.trace("Exception in `time`/`time_ext` function", e)
            Double.NaN
         }
      }

      @JvmStatic
      @Fun(name = "timestamp", kind = FunKind.PURE, doc = "Returns UNIX time of specified date and time.")
      fun timestamp(
         @In(name = "timezone") timezone: String,
         @In(name = "year") year: Double,
         @In(name = "month") month: Double,
         @In(name = "day") day: Double,
         @In(name = "hour") hour: Double,
         @In(name = "minute") minute: Double,
         @In(name = "second") second: Double
      ): Double {
         // normalized() turns a fixed-offset region into a plain ZoneOffset before the conversion
         // to TimeZone; Calendar is lenient by default, so out-of-range fields roll over, e.g.
         // month 13 becomes January of the next year.
         val c = Calendar.getInstance(TimeZone.getTimeZone(ZoneId.of(timezone).normalized()))
         c[Calendar.YEAR] = year.toInt()
         // Script months are 1–12 and Calendar months are 0-based; every field is truncated toward
         // zero.
         c[Calendar.MONTH] = month.toInt() - 1
         c[Calendar.DAY_OF_MONTH] = day.toInt()
         c[Calendar.HOUR_OF_DAY] = hour.toInt()
         c[Calendar.MINUTE] = minute.toInt()
         c[Calendar.SECOND] = second.toInt()
         // getInstance starts from the current time, so its milliseconds must be cleared for the
         // result to be repeatable.
         c[Calendar.MILLISECOND] = 0

         // The result is in milliseconds, like `Time`. For example, 2024-01-01 00:00 UTC gives
         // 1704067200000.
         return c.timeInMillis.toDouble()
      }

      /**
       * Hour and minute of the candle in the system zone as milliseconds of day, seconds dropped;
       * 9:30 gives 34200000, and the maximum, 86340000, fits an Int.
       */
      private fun extractCandleTimeInMillisec(candleTime: Long): Int {
         val candleZDT = ZonedDateTime.ofInstant(Instant.ofEpochMilli(candleTime), ZoneId.systemDefault())

         //hh*milli + mm*minute = candle time of day in milliseconds
         val hourMilli = candleZDT.hour * 3600000
         val minuteMilli = candleZDT.minute * 60000

         return hourMilli + minuteMilli
      }

      /**
       * Floors the HHMM input to a multiple of the candle period; with 15-minute candles 940
       * (34800000 ms) becomes 34200000, and with a one-day period every input floors to 0.
       */
      private fun adjustInputTime(candle: Candle, barTime: Double): Long {
         val candlePeriodInMillis = candle.getEventSymbol().getPeriod().getPeriodIntervalMillis()
         val barTimeToMillisec = convertDoubleToMillisec(barTime)

         return barTimeToMillisec - (barTimeToMillisec % candlePeriodInMillis)
      }

      /**
       * Looks up the session that contains the candle's start: a REGULAR one answers directly,
       * otherwise the next regular session counts only when it starts within this candle. For
       * example, a 9:00 hourly pre-market bar with regular trading opening at 9:30 returns 9:30.
       * With no schedule or session the result is NaN.
       */
      private fun getRegularTradingSessionTime(context: FunContext, index: Double, isEndSession: Boolean) =
         getSession(context, index)?.let { candleStartSession ->
            var hasRegularSession = candleStartSession.getType() == SessionType.REGULAR
            if (!hasRegularSession) {
               val nextRegularSession = candleStartSession.findNextSession(SessionFilter.REGULAR)
               hasRegularSession = isNextSessionRegular(nextRegularSession, context, index)
               val sessionTime = if (isEndSession) nextRegularSession.getEndTime() else nextRegularSession.getStartTime()
               if (hasRegularSession) sessionTime.toDouble() else Double.NaN
            } else {
               if (isEndSession) candleStartSession.getEndTime().toDouble() else candleStartSession.getStartTime().toDouble()
            }
         } ?: Double.NaN

      /**
       * Last millisecond covered by the candle, i.e. start + period - 1; a 60000 ms period gives
       * start + 59999, and a missing symbol (period 0) leaves the stop equal to the start.
       */
      private fun getCandleStopTime(context: FunContext, index: Double): Long {
         val env = context.getEnv() as DxScriptEnvironment?
         val candleSymbol = env?.getCandleSymbol()

         val period = candleSymbol?.getPeriod()?.getPeriodIntervalMillis() ?: 0L

         val candleStartTime = extractTimeFromCandle(context, index)
         return candleStartTime + (period - 1L).coerceAtLeast(0L)
      }

      /**
       * True when the regular session opens no later than the candle's last millisecond, meaning
       * the candle overlaps its start.
       */
      private fun isNextSessionRegular(nextRegularSession: Session, context: FunContext, index: Double) =
         nextRegularSession.getStartTime() <= getCandleStopTime(context, index)

      /**
       * The cast requires a DxScriptEnvironment; a null schedule makes the result null, which
       * callers turn into NaN.
       */
      private fun getSession(context: FunContext, index: Double): Session? {
         val schedule = (context.getEnv() as DxScriptEnvironment).schedule
         val candleStartTime = extractTimeFromCandle(context, index)

         return schedule?.getSessionByTime(candleStartTime)
      }

      /**
       * Accepts a double which is actually an int formatted as `yyyyMMdd`, e.g. 20240609
       */
      private fun buildFormattedZonedDateTime(date: Double, zoneId: ZoneId, pattern: String): ZonedDateTime {
         // asString truncates first, so the formatter sees "20240609" and not the Double's own
         // text; atStartOfDay moves to the first valid instant if midnight falls in a DST gap.
         return LocalDate.parse(date.asString(), getDateTimeFormatter(pattern))
               .atStartOfDay(zoneId)
      }

      /**
       * Formatters use the default locale and are built once per pattern.
       */
      private fun getDateTimeFormatter(pattern: String): DateTimeFormatter = dateTimeFormatters.computeIfAbsent(pattern) {
         DateTimeFormatter.ofPattern(it)
      }

      private fun buildCandleZonedDateTime(context: FunContext, index: Double, zoneIdStr: String): ZonedDateTime {
         val zoneId = ZoneId.of(zoneIdStr)
         val time = extractTimeFromCandle(context, index)

         return ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), zoneId)
      }

      /**
       * Returns 0 when there is no environment or no candles, or when the index is negative; the
       * index is truncated toward zero, so 2.7 reads candle 2 and -0.5 reads candle 0.
       */
      fun extractTimeFromCandle(context: FunContext, index: Double): Long {
         val env = context.getEnv() as DxScriptEnvironment? ?: return 0L
         val candles = env.getCandles()
         var intIndex = index.toInt()
         var time: Long = 0
         if (candles.isNotEmpty() && intIndex >= 0) {
            if (intIndex < candles.size) {
               time = (candles[intIndex] as Candle).getTime()
            } else {
               // Indexes past the loaded data are projected from the schedule, candle period and
               // session type of the current symbol, using a fresh helper on each call.
               val expansionHelper = FutureExpansionHelper()
               expansionHelper.setSchedule(env.getSchedule())
               expansionHelper.setPeriod(env.getCandleSymbol().getPeriod().getPeriodIntervalMillis())
               expansionHelper.setCandleSessionType(env.getCandleSymbol().getSession())

               // time by last candle and time to target
               time = (candles[candles.size - 1] as Candle).getTime()
               // Steps once per index beyond the last candle; with 100 candles, index 102 takes
               // three steps from candle 99, so the cost grows with the distance.
               while (intIndex > candles.size - 1) {
                  time = expansionHelper.computeNextCandleTime(time)
                  intIndex--
               }
            }
         }
         return time
      }

      private fun convertDoubleToLocalTime(startTime: Double): LocalTime {
         val intTime = startTime.toInt()
         val hourPart: Int
         val minPart: Int

         when {
            // Four-digit HHMM, e.g. 1545 becomes 15:45; 2400 and above fall through to midnight.
            1000 <= intTime && intTime < 2400 -> {
               hourPart = intTime / 100
               minPart = intTime % 100
            }

            // Three-digit HMM, e.g. 930 becomes 9:30; minute digits of 60–99, as in 975, make
            // LocalTime.of throw.
            100 <= intTime && intTime < 1000 -> {
               hourPart = intTime / 100
               minPart = intTime % 100
            }

            // Values 0–99 are read as minutes past midnight, e.g. 45 becomes 00:45.
            intTime < 100 && intTime > -1 -> {
               hourPart = 0
               minPart = intTime
            }
            else -> {
               // Negative values and values of 2400 or more map to midnight.
               hourPart = 0
               minPart = 0
            }
         }

         return LocalTime.of(hourPart, minPart)
      }

      private fun convertDoubleToMillisec(startTime: Double): Long {
         val intTime = startTime.toInt()
         val hourPart: Int
         val minPart: Int

         // Any value in 0–2399 is split as HHMM without checking minutes below 60, so 975 gives 9
         // h + 75 min, the same 36900000 as 10:15; out-of-range values give 0.
         if (intTime > -1 && intTime < 2400) {
            hourPart = intTime / 100
            minPart = intTime % 100
         } else {
            hourPart = 0
            minPart = 0
         }

         val hourIntoMillisec = hourPart * 60L * 60000L
         val minIntoMillisec = minPart * 60000L

         return hourIntoMillisec + minIntoMillisec
      }

      /**
       * Truncating to Int first avoids Double text such as "2.0240609E7", so 20240609.0 becomes
       * "20240609".
       */
      private fun Double.asString(): String = this.toInt().toString()
      
      /**
       * Epoch milliseconds are placed in `tz` and then formatted with the English-locale formatter
       * for `pattern`.
       */
      private fun formatLongToTime (pattern: String, timeAsLong: Long, tz: ZoneId): String {
         val timeInstant = Instant.ofEpochMilli(timeAsLong).atZone(tz)
         val dateTimeFormatter = getDateTimeFormatterEn(pattern)
         return dateTimeFormatter.format(timeInstant)
      }

   /**
    * The lambda parameter shadows the function parameter but holds the same pattern; each English
    * formatter is created once.
    */
   private fun getDateTimeFormatterEn(pattern: String): DateTimeFormatter {
      return dateTimeFormattersEN.computeIfAbsent(pattern, { pattern ->
         DateTimeFormatter.ofPattern(
            pattern,
            Locale.ENGLISH
         )
      })
   }

   /**
    * Splits digits arithmetically: 20240609 gives year 2024, month (202406 mod 100) 6, day 9;
    * month or day values out of range make LocalDate.of throw DateTimeException.
    */
   private fun scriptDateToLocalDate(date: Double): LocalDate {
      val intDate = date.toInt()
      val year = intDate / 10000
      val month = (intDate / 100).mod(100)
      val day = intDate.mod(100)

      return LocalDate.of(year, month, day)
   }

      /**
       * Creates the per-UUID map and then the ScriptSession lazily, so each session string is
       * built once per indicator until clear is called.
       */
      private fun getScriptSession(indicatorUuid: UUID, session: String): ScriptSession {
         return cachedSessions.computeIfAbsent(indicatorUuid) { LinkedHashMap() }
            .computeIfAbsent(session) { ScriptSession(it) }
      }

      /**
       * Drops every cached session for the indicator and returns the removed map, or null if that
       * UUID had none.
       */
      fun clear(indicatorUuid: UUID): MutableMap<String, ScriptSession>? {
         return cachedSessions.remove(indicatorUuid)
      }
   }
}
