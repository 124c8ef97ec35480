/*
 * Implements the "timeframe" module, which converts timeframe strings to seconds or minutes and
 * classifies the chart's current aggregation. Most predicates first reject non-time candle types
 * through isTimePeriod. They then turn the value from ModuleTsOtherFunctions.getAggregationPeriod
 * into a CandlePeriod with toCandlePeriod and compare its type. The candle type comes from the
 * environment's candle symbol, so a missing environment gives a null type, which isTimePeriod
 * still counts as a time period.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.CandlePeriod
import com.dxfeed.event.candle.CandleType

import kotlin.math.roundToLong

class ModuleTimeframe {

    companion object {
        private const val MODULE_NAME = "timeframe"

        @Fun(name = "in_seconds", module = MODULE_NAME, kind = FunKind.PURE, doc = "Converts the timeframe passed in the `timeframe` argument into seconds.")
        @JvmStatic
        fun convertToSeconds(@In(name = "timeframe") timeframe: String): Double {
            if (timeframe.isEmpty())
                return Double.NaN
            return try {
                var tf = timeframe
                // A bare number is read as minutes, so "15" becomes "15m" before parsing. A string
                // that CandlePeriod.parse rejects ends in the catch and yields NaN.
                if(tf.last().isDigit())
                    tf += "m"
                val candlePeriod = CandlePeriod.parse(tf)
                // Months have no fixed length, so one month is taken as 30.4167 days of one-day
                // seconds, rounded to whole seconds, then multiplied by the period value. For
                // example, 30.4167 × 86400 = 2628002.88, which rounds to 2628003, so "2M" gives
                // 5256006.
                if (candlePeriod.type == CandleType.MONTH)
                // approx number of seconds in relation to number of seconds in 1 day
                    (30.4167 * Companion.convertToSeconds("1D")).roundToLong().toDouble() * candlePeriod.value
                else candlePeriod.periodIntervalMillis / 1000.0
            } catch (e: IllegalArgumentException) {
                Double.NaN
            }
        }

        @Fun(name = "isintraday", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is an intraday (minutes or seconds) resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeIntraday(@Ctx context: FunContext): Boolean {
            if (!context.getCandleType().isTimePeriod())
                return false
            val aggregationPeriod = ModuleTsOtherFunctions.getAggregationPeriod(context)
            // Intraday means a nonzero aggregation period shorter than the DAY candle interval in
            // milliseconds. A zero period is never intraday.
            return aggregationPeriod != 0.0 && aggregationPeriod < CandleType.DAY.periodIntervalMillis
        }

        @Fun(name = "isdaily", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is a daily resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeDaily(@Ctx context: FunContext): Boolean {
            return context.isPeriodOfType(CandleType.DAY)
        }

        @Fun(name = "isdwm", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is a daily or weekly or monthly resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeDWM(@Ctx context: FunContext): Boolean {
            if (!context.getCandleType().isTimePeriod())
                return false
            // Any nonzero time-based period that is not intraday counts here, so every period of a
            // day or longer returns true, not only exact D, W or M types.
            return ModuleTsOtherFunctions.getAggregationPeriod(context) != 0.0 && !isTimeframeIntraday(context)
        }

        @Fun(name = "isminutes", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is a minutes resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeMinutes(@Ctx context: FunContext): Boolean {
            return context.isPeriodOfType(CandleType.MINUTE)
        }

        @Fun(name = "ismonthly", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is a monthly resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeMonthly(@Ctx context: FunContext): Boolean {
            return context.isPeriodOfType(CandleType.MONTH)
        }

        @Fun(name = "isseconds", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is a seconds resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeSeconds(@Ctx context: FunContext): Boolean {
            return context.isPeriodOfType((CandleType.SECOND))
        }

        @Fun(name = "isweekly", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns true if current resolution is a weekly resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeWeekly(@Ctx context: FunContext): Boolean {
            return context.isPeriodOfType(CandleType.WEEK)
        }

        @Fun(name = "multiplier", module = MODULE_NAME, kind = FunKind.PURE, doc = "Multiplier of the current aggregation period, e.g. '30m' - 30, 'D' - 1, '5D' - 5, '12M' - 12.")
        @JvmStatic
        fun getTimeframeMultiplier(@Ctx context: FunContext): Double {
            val period = ModuleTsOtherFunctions.getAggregationPeriod(context).toCandlePeriod()
            // Returns 0.0 when the aggregation period cannot be converted to a CandlePeriod.
            return period?.value ?: 0.0
        }

        @Fun(name = "period", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns a string representation of the chart's timeframe.")
        @JvmStatic
        fun getPeriod(@Ctx context: FunContext): String {
            if (!context.getCandleType().isTimePeriod())
                return "1"
            // Non-time candle types always report "1", and an unconvertible period reports an
            // empty string.
            val period = ModuleTsOtherFunctions.getAggregationPeriod(context).toCandlePeriod() ?: return ""

            var multiplierValue = period.value
            // Hours are expressed as minutes because typeToChar gives no suffix for hours or
            // minutes. A 2-hour period therefore prints as "120".
            if (period.type == CandleType.HOUR) multiplierValue *= 60

            val multiplierType = typeToChar(period.type)
            // A multiplier of 1 is dropped only when a suffix exists, so 1 day gives "D", 5 days
            // gives "5D" and 1 minute gives "1".
            return "${if (multiplierValue == 1.0 && multiplierType.isNotEmpty()) "" else multiplierValue.toInt()}$multiplierType"
        }

        fun periodToMinutes(period: String): Int {
            val input = period.uppercase().trim()
            if (input.isEmpty())
                throw IllegalArgumentException("Empty period specified")
            // The last character picks minutes per unit, and a final digit means the whole input
            // is already minutes. For example, "3D" gives 3 × 1440 = 4320, "30S" gives 0.5,
            // truncated to 0, and a lone "W" gives 10080. Because the input is uppercased, "m" is
            // read as months here. A non-numeric prefix makes toInt throw.
            val multiplier: Double = when (input.last()) {
                'D' -> 1440.0
                'W' -> 10080.0
                'M' -> 43800.0480
                'S' -> 1.0 / 60.0
                else -> if (input.last() in '0'..'9') 1.0 else throw IllegalArgumentException("Invalid period format")
            }
            // A multiplier of exactly 1.0 comes only from the digit branch, so the whole string is
            // parsed as minutes.
            return if (multiplier == 1.0)
                input.toInt()
            else
                ((if (input.length > 1) input.dropLast(1).toInt() else 1) * multiplier).toInt()
        }

        private fun typeToChar(type: CandleType): String {
            return when (type) {
                CandleType.MONTH -> "M"
                CandleType.WEEK -> "W"
                CandleType.DAY -> "D"
                CandleType.SECOND -> "S"
                else -> ""
            }
        }

        /**
         * Returns false for non-time candle types and for periods that toCandlePeriod cannot
         * convert.
         */
        private fun FunContext.isPeriodOfType(type: CandleType): Boolean {
            if (!this.getCandleType().isTimePeriod())
                return false
            val period = ModuleTsOtherFunctions.getAggregationPeriod(this).toCandlePeriod()
            return period != null && period.type == type
        }

        fun CandleType?.isTimePeriod() : Boolean {
            // A null type is not in the list, so it is treated as a time period.
            return !listOf(CandleType.TICK, CandleType.PRICE_RENKO, CandleType.PRICE).contains(this)
        }

        fun FunContext.getCandleType() : CandleType? {
            // Yields null when the context has no environment or the symbol has no period.
            return (this.env as DxScriptEnvironment?)?.candleSymbol?.period?.type
        }
    }
}
