/*
 * Implements `request.security_lower_tf`, which returns one fundamental value per candle of
 * another symbol at a given aggregation. Only candles within the current main candle's time span
 * are included. The short overload turns the main candle's span into seconds and delegates to the
 * extended overload. The extended overload looks up the secondary candles by symbol and period and
 * clips the requested window to the main candle. It then collects the values of the candles that
 * fall inside. Script arguments are in seconds, while candle times are in milliseconds.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.Candle

import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class ModuleRequest {

    companion object {

        private const val MODULE_NAME = "request"

        @JvmStatic
        @Fun(
            name = "security_lower_tf",
            module = MODULE_NAME,
            kind = FunKind.TICKER,
            doc = "Returns data from a specified symbol from a lower timeframe than the chart's."
        )
        fun secondaryLowerTf(
            @Ctx context: FunContext,
            @In(name = "symbol") symbol: String,
            @In(name = "aggrPeriod") aggrPeriod: Double,
            @ConstIn(name = "type") type: FundamentalType
        ): ScriptArrayDouble {
            val env = context.env as DxScriptEnvironment
            val mainCandle = env.candles[context.currentTick]!! as Candle
            val mainCandleTime = mainCandle.time
            val periodInMillis = env.candleSymbol.period.periodIntervalMillis

            // Milliseconds are divided by 1000 because the extended overload expects seconds. For
            // example, a candle at 60_000 with a 60_000 period gives a start of 60.0 and an end of
            // 120.0.
            return secondaryLowerTf(
                context, symbol, aggrPeriod, type,
                (mainCandleTime.toDouble() / 1000), ((mainCandleTime + periodInMillis).toDouble() / 1000)
            )
        }

        @JvmStatic
        @Fun(
            name = "security_lower_tf",
            module = MODULE_NAME,
            kind = FunKind.TICKER,
            doc = "Returns data from a specified symbol from a lower timeframe than the chart's. Extended version."
        )
        fun secondaryLowerTf(
            @Ctx context: FunContext,
            @In(name = "symbol") symbol: String,
            @In(name = "aggrPeriod") aggrPeriod: Double,
            @ConstIn(name = "type") type: FundamentalType,
            @In(name = "startTime") startTime: Double,
            @In(name = "endTime") endTime: Double,
        ): ScriptArrayDouble {
            val env = context.env as DxScriptEnvironment

            val period = aggrPeriod.toCandlePeriod()!!
            // This is null when no getter is registered for this symbol and period pair, which
            // leads to the empty result.
            val secondaryCandles = env.secondaryCandlesGetters[CandleListKey(symbol, period)]?.invoke()

            if (secondaryCandles != null && aggrPeriod > 0 && endTime > startTime) {

                val mainCandle = env.candles[context.currentTick]!! as Candle
                val mainCandleTime = mainCandle.time
                // The start is never earlier than the main candle's open. `toLong` drops
                // fractional seconds before the multiplication.
                val timeFrom = max(mainCandleTime, startTime.toLong() * 1000)

                val periodInMillis = env.candleSymbol.period.periodIntervalMillis

                // The end is the earlier of the main candle's close and `endTime`, but never below
                // the main candle's time. With the main candle at 60_000, a 60_000 period, and a
                // window of 90 to 200 seconds, the result is timeFrom 90_000 and timeTill 120_000.
                val timeTill = max(mainCandleTime, min((mainCandleTime + periodInMillis), endTime.toLong() * 1000))

                if (timeTill > timeFrom) {

                    // The capacity is (timeTill - timeFrom) / aggrPeriod + 1, rounded up. For
                    // example, a span of 30_000 with an aggrPeriod of 5_000 gives 7 slots.
                    val result = ScriptArrayDouble(ceil((timeTill - timeFrom) / aggrPeriod + 1).toInt(), Double.NaN)

                    var index = 0
                    for (candle in secondaryCandles) {
                        val time = candle.time
                        // The interval is half-open, so a candle exactly at timeTill is excluded.
                        if (timeFrom <= time && time < timeTill) {
                            result[index++] = type.getValue(candle)
                        }
                    }
                    // The array is shrunk to the number of slots actually filled, which drops the
                    // trailing NaN slots.
                    result.size = index

                    return result
                }
            }

            // An empty array is returned when there are no candles, when aggrPeriod is
            // non-positive, when the window is empty or inverted, or when the window does not
            // overlap the main candle.
            return ScriptArrayDouble(0, Double.NaN)
        }
    }
}
