package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.type.FunKind
import kotlin.jvm.JvmStatic

internal class ModuleBarstate private constructor() {

    companion object {

        private const val MODULE_NAME = "barstate"

        /**
         * Returns true if current candle is the last candle in the set of candles, false otherwise.
         */
        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.TICKER, name = "islast", doc = "Returns true if current candle is the last candle in the set of candles, false otherwise.")
        fun isCandleLast(@Ctx context: FunContext): Boolean {
            // A context whose env is not a DxScriptEnvironment has no candles, so the function
            // answers false.
            val env = context.env as? DxScriptEnvironment
            val candles = env?.candles ?: return false
            // Only the final index matches, so an empty list never reports true; a missing
            // environment also yields false.
            return context.currentTick == candles.size - 1
        }

        /**
         * @returns true if the current candle is a real-time candle, false otherwise.
         */
        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.TICKER, name = "isrealtime", doc = "Returns true if the current candle is a real-time candle, false otherwise.")
        fun isCandleRealtime(@Ctx context: FunContext): Boolean {
            // A candle counts as real-time when its time lags the system clock by at most one
            // aggregation period; a candle stamped in the future also passes, since the difference
            // goes negative.
            val candleTime = ModuleTsDateFunctions.extractTimeFromCandle(context, context.currentTick.toDouble())
            return SystemTimeProvider.DEFAULT.currentTimeMillis() - candleTime <= ModuleTsOtherFunctions.getAggregationPeriod(context)
        }
    }
}
