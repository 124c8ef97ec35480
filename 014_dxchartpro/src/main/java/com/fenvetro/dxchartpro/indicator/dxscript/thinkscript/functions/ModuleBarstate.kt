/*
 * Exposes two ticker functions in the "barstate" script module that describe the candle being
 * evaluated. islast compares the current tick index with the environment's candle list, and
 * isrealtime compares the candle's time with the system clock, allowing one aggregation period of
 * age.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.type.FunKind

class ModuleBarstate {

    companion object {
        private const val MODULE_NAME = "barstate"

        @JvmStatic
        @Fun(
            name = "islast",
            module = MODULE_NAME,
            kind = FunKind.TICKER,
            doc = "Returns true if current candle is the last candle in the set of candles, false otherwise."
        )
        fun isCandleLast(@Ctx context: FunContext): Boolean {
            // The environment is cast to a nullable DxScriptEnvironment, so a null environment or
            // null candle list yields false. With 100 candles only tick 99 is last.
            return context.env.let { it as DxScriptEnvironment? }?.candles?.let {
                context.currentTick == it.size - 1
            } ?: false
        }

        @JvmStatic
        @Fun(
            name = "isrealtime",
            module = MODULE_NAME,
            kind = FunKind.TICKER,
            doc = "Returns true if the current candle is a real-time candle, false otherwise."
        )
        fun isCandleRealtime(@Ctx context: FunContext): Boolean {
            val millis = ThinkScriptDateFunctions.extractTimeFromCandle(context, context.currentTick)
            // With an aggregation period of 60000, a candle 30000 ms old is real-time and one
            // 90000 ms old is not.
            return if (SystemTimeProvider.DEFAULT.currentTimeMillis() - millis <= ThinkScriptOtherFunctions.getAggregationPeriod(context)) {
                true
            } else {
                false
            }
        }

    }

}
