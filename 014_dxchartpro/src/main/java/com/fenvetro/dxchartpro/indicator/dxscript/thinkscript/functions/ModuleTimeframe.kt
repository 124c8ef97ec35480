/*
 * Exposes ThinkScript-style timeframe functions to the dxScript "timeframe" module and converts
 * between period notations. Most script-facing functions read the chart's aggregation period in
 * milliseconds through getAggregationPeriod, map it to a dxFeed CandlePeriod with toCandlePeriod,
 * and test its type or count. A zero period or a failed mapping is treated as no timeframe.
 * convertToSeconds and periodToMinutes instead parse text such as "5m" or "2W", and both count a
 * month as DAYS_IN_MONTH days. getPeriod builds the text form back, folding hours into minutes, so
 * its output uses only the S, D, W and M letters or bare numbers.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptOtherFunctions.Companion.getAggregationPeriod
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandleType
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Average month length in days, shared by convertToSeconds and periodToMinutes so both scale
 * months alike.
 */
const val DAYS_IN_MONTH = 30.4167
const val MINUTES_IN_DAY = 1440.0
/**
 * Message texts for the IllegalArgumentException thrown by periodToMinutes.
 */
const val EMPTY_PERIOD_SPECIFIED = "Empty period specified"
const val INVALID_PERIOD_FORMAT = "Invalid period format"

/**
 * In dxScript period is represented by two parameters: type and value (1, 5, 12, etc).
 * In ThinkScript period is represented by just one parameter (millis between two candles).
 *
 * The string representation of a period consists of the value (omitted if equal to 1)
 * followed by the character of the type.
 */
class ModuleTimeframe {
    companion object {
        private const val MODULE_NAME = "timeframe"

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "in_seconds",
            module = MODULE_NAME,
            doc = "Converts the timeframe passed in the `timeframe` argument into seconds.",
        )
        /**
         * Returns NaN for empty text and for anything CandlePeriod.parse rejects, so bad input
         * never throws to the script.
         */
        fun convertToSeconds(@In(name = "timeframe") timeframe: String): Double {
            if (timeframe.isEmpty()) {
                return Double.NaN
            }

            var modifiedTimeframe = timeframe
            try {
                // In dxScript "1m" is a default value, in ThinkScript timeframe type must be set manually
                if (modifiedTimeframe[modifiedTimeframe.length - 1].isDigit()) {
                    modifiedTimeframe += 'm'
                }

                // In ThinkScript month is counted as DAYS_IN_MONTH days
                val candlePeriod = CandlePeriod.parse(modifiedTimeframe)
                // A month becomes DAYS_IN_MONTH times the seconds in "1D", rounded to whole
                // seconds, times the month count; "3M" gives three times the value of "1M".
                return if (candlePeriod.type == CandleType.MONTH) {
                    // Example: "3M" gives 3 × round(30.4167 × 86400) = 3 × 2628003 = 7884009
                    // seconds.
                    candlePeriod.getValue() * (DAYS_IN_MONTH * convertToSeconds("1D")).roundToLong().toDouble()
                } else {
                    // Other types take the parsed interval, which already includes the count, so
                    // "5m" and a bare "5" both give 300.0.
                    candlePeriod.periodIntervalMillis / 1000.0
                }
            } catch (e: IllegalArgumentException) {
                return Double.NaN
            }
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "isintraday",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is an intraday (minutes or seconds) resolution, false otherwise.",
        )
        /**
         * Intraday means a non-zero aggregation period shorter than one day's milliseconds, so
         * hourly periods count as intraday too, and a zero period counts as none.
         */
        fun isTimeframeIntraday(@Ctx context: FunContext): Boolean {
            val aggregationPeriod: Double = getAggregationPeriod(context)
            return aggregationPeriod != 0.0 && aggregationPeriod < CandleType.DAY.periodIntervalMillis
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "isdaily",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is a daily resolution, false otherwise.",
        )
        fun isTimeframeDaily(@Ctx context: FunContext): Boolean {
            return isPeriodOfType(context, CandleType.DAY)
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "isdwm",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is a daily or weekly or monthly resolution, false otherwise.",
        )
        /**
         * True for any non-zero period of at least one day's milliseconds, so the result depends
         * only on length, not on candle type; getAggregationPeriod is read twice, once here and
         * once inside isTimeframeIntraday.
         */
        fun isTimeframeDWM(@Ctx context: FunContext): Boolean {
            val aggregationPeriod: Double = getAggregationPeriod(context)
            return aggregationPeriod != 0.0 && !isTimeframeIntraday(context)
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "isminutes",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is a minutes resolution, false otherwise.",
        )
        fun isTimeframeMinutes(@Ctx context: FunContext): Boolean {
            // Hourly periods have type HOUR, so they make this false even though getPeriod prints
            // them as minutes.
            return isPeriodOfType(context, CandleType.MINUTE)
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "ismonthly",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is a monthly resolution, false otherwise.",
        )
        fun isTimeframeMonthly(@Ctx context: FunContext): Boolean {
            return isPeriodOfType(context, CandleType.MONTH)
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "isseconds",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is a seconds resolution, false otherwise.",
        )
        fun isTimeframeSeconds(@Ctx context: FunContext): Boolean {
            return isPeriodOfType(context, CandleType.SECOND)
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "isweekly",
            module = MODULE_NAME,
            doc = "Returns true if current resolution is a weekly resolution, false otherwise.",
        )
        fun isTimeframeWeekly(@Ctx context: FunContext): Boolean {
            return isPeriodOfType(context, CandleType.WEEK)
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "multiplier",
            module = MODULE_NAME,
            doc = "Multiplier of the current aggregation period, e.g. '30m' - 30, 'D' - 1, '5D' - 5, '12M' - 12.",
        )
        /**
         * Returns the candle period's count, or 0.0 when the aggregation period cannot be mapped
         * to a candle period.
         */
        fun getTimeframeMultiplier(@Ctx context: FunContext): Double {
            val aggregationPeriod: Double = getAggregationPeriod(context)
            val candlePeriod: CandlePeriod? = toCandlePeriod(aggregationPeriod)
            return candlePeriod?.getValue() ?: 0.0
        }

        @JvmStatic
        @Fun(
            FunKind.PURE,
            name = "period",
            module = MODULE_NAME,
            doc = "Returns a string representation of the chart's timeframe.",
        )
        /**
         * Writes the count followed by the type letter and drops a count of 1 only when a letter
         * follows: 1D gives "D", 5D gives "5D", 1m gives "1" and 2h gives "120". A period that
         * cannot be mapped gives an empty string.
         */
        fun getPeriod(@Ctx context: FunContext): String {
            val aggregationPeriod: Double = getAggregationPeriod(context)
            val candlePeriod: CandlePeriod? = toCandlePeriod(aggregationPeriod)
            if (candlePeriod == null) {
                return ""
            }

            var period: Double = candlePeriod.getValue()

            // In dxFeed hourly period has type HOUR, but in ThinkScript it has type MINUTE
            if (candlePeriod.getType() === CandleType.HOUR) {
                period *= 60.0
            }

            val periodType: CandleType = candlePeriod.getType()!!
            val timeframeType: String = typeToChar(periodType)
            var periodStr = if (period == 1.0 && timeframeType.isNotEmpty()) {
                ""
            } else {
                // Fractional counts are truncated by toInt.
                period.toInt().toString()
            }
            periodStr += timeframeType

            return periodStr
        }

        /**
         * Parses a period string into whole minutes. It throws IllegalArgumentException for empty
         * text or an unknown last letter, and a non-numeric count makes toInt throw
         * NumberFormatException. Input is trimmed and uppercased first, so a trailing 'm' is read
         * as months, and plain minutes must be written as bare digits.
         */
        fun periodToMinutes(period: String): Int {
            val trimmedPeriodUppered: String = period.uppercase(Locale.ROOT).trim()
            if (trimmedPeriodUppered.isEmpty()) {
                throw IllegalArgumentException(EMPTY_PERIOD_SPECIFIED)
            }
            val multiplierValue: Double
            val lastChar: Char = trimmedPeriodUppered[trimmedPeriodUppered.length - 1]
            if (lastChar == 'S') {
                multiplierValue = 1.0 / 60
            } else if (lastChar == 'W') {
                // A week's length in milliseconds divided by a minute's, which is 10080.
                multiplierValue = CandleType.WEEK.getPeriodIntervalMillis().toDouble() / CandleType.MINUTE.periodIntervalMillis.toDouble()
            } else if (lastChar == 'D') {
                multiplierValue = MINUTES_IN_DAY
            } else if (lastChar == 'M') {
                multiplierValue = DAYS_IN_MONTH * MINUTES_IN_DAY
            } else if (lastChar >= '0' && lastChar < ':') {
                multiplierValue = 1.0
            } else {
                throw IllegalArgumentException(INVALID_PERIOD_FORMAT)
            }

            // Only the digit case sets 1.0, since the other multipliers are 1/60, 10080, 1440 and
            // about 43800, so this branch parses the whole string.
            return when (multiplierValue) {
                1.0 -> {
                    trimmedPeriodUppered.toInt()
                }

                else -> {
                    // A lone letter means a count of 1, and results are truncated toward zero:
                    // "30S" gives 0.5 and then 0, "2W" gives 20160, and "M" gives 43800.
                    val multiplierLeftPart: Int = if (trimmedPeriodUppered.length > 1) {
                        trimmedPeriodUppered.dropLast(1).toInt()
                    } else {
                        1
                    }
                    val resultMinutes: Double = multiplierLeftPart * multiplierValue
                    resultMinutes.toInt()
                }
            }
        }

        /**
         * MINUTE, HOUR and every other type map to an empty string, so getPeriod prints only the
         * number.
         */
        private fun typeToChar(candleType: CandleType): String {
            return when (candleType) {
                CandleType.SECOND -> "S"
                CandleType.WEEK -> "W"
                CandleType.DAY -> "D"
                CandleType.MONTH -> "M"
                else -> ""
            }
        }

        /**
         * A period that cannot be mapped yields a null type, which never equals the requested
         * type, so every is* check returns false for it.
         */
        private fun isPeriodOfType(context: FunContext, type: CandleType): Boolean {
            return toCandlePeriod(getAggregationPeriod(context))?.getType() == type
        }
    }
}
