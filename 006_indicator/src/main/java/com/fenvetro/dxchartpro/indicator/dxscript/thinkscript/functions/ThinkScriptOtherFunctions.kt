/*
 * Script-callable helpers that read the period, symbol, tick size and candle count from the
 * DxScriptEnvironment in the function context. They also fetch values by a runtime offset, turn
 * numbers into text and compute one step of an Ehlers highpass filter. The filter receives its
 * previous outputs from the caller and keeps no state of its own.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.FundamentalType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.ji.RuntimeSeries
import com.fenvetro.dxsp.type.FunKind
import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ThinkScriptOtherFunctions {
    companion object {
        @JvmStatic
        @Fun(name = "GetAggregationPeriod", kind = FunKind.PURE)
        fun getAggregationPeriod(@Ctx context: FunContext): Double {
            // The cast to a nullable type lets only a null env fall back to NaN. The result is the
            // candle period in milliseconds, e.g. 300000.0 for five-minute candles.
            val env = context.env as DxScriptEnvironment? ?: return Double.NaN
            return env.candleSymbol?.period?.periodIntervalMillis?.toDouble() ?: Double.NaN
        }

        @JvmStatic
        @Fun(name = "GetSymbol", kind = FunKind.PURE, doc = "Returns the current symbol.")
        fun getSymbol(@Ctx context: FunContext): String {
            // baseSymbol drops candle attributes, e.g. AAPL for AAPL{=5m}.
            val env = context.env as DxScriptEnvironment? ?: return "No Symbol"
            return env.candleSymbol?.baseSymbol ?: "No Symbol"
        }

        @JvmStatic
        @Fun(name = "GetTickSize", kind = FunKind.PURE, doc = "Returns the minimum possible tick size for the specified symbol")
        fun getTickSize(@Ctx context: FunContext): Double {
            // Falls back to 1e-7 without an environment.
            val env = context.env as DxScriptEnvironment?
            val size = env?.tickSize ?: 1e-7
            return size
        }

        @JvmStatic
        @Fun(name = "GetDoublePositiveInfinity", kind = FunKind.PURE)
        fun getDoublePositiveInfinity(): Double {
            return Double.POSITIVE_INFINITY
        }

        @JvmStatic
        @Fun(name = "GetDoubleNegativeInfinity", kind = FunKind.PURE)
        fun getDoubleNegativeInfinity(): Double {
            return Double.NEGATIVE_INFINITY
        }

        @JvmStatic
        @Fun(name = "GetValue", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number")
        fun getValue(@In(name = "x") x: RuntimeSeries, @In(name = "n") n: Double): Double {
            // toInt truncates toward zero, so an offset of 2.9 reads index 2.
            return x.getValueAsDouble(n.toInt())
        }

        @JvmStatic
        @Fun(name = "GetValueFlexible", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number (negative or positive)")
        fun getValueFlexible(
            @Ctx context: FunContext,
            @ConstIn(name = "type") type: FundamentalType,
            @In(name = "index") index: Double
        ): Double {
            val env = context.env as DxScriptEnvironment?
            if (index < 0 || env?.candles?.size!! <= index) {
                return Double.NaN
            }
            // ThinkScriptTechAnalysisFunctions.getValue picks the field named by type, such as
            // CLOSE or HL2, from that candle.
            return ThinkScriptTechAnalysisFunctions.getValue(type, env.candles[index.toInt()])

        }

        @JvmStatic
        @Fun(name = "IntToString", kind = FunKind.PURE, doc = "Converts double to string with dropped fractional part.")
        fun getIntToString(@In(name = "value") value: Double): String {
            // -2.7 gives -2, NaN gives 0, and values outside the Int range clamp to Int.MAX_VALUE
            // or Int.MIN_VALUE.
            return value.toInt().toString()
        }

        @JvmStatic
        @Fun(name = "EhlersHighpassFilterInternal", kind = FunKind.LIGHT, doc = "Returns next value of `EhlersHighpassFilter`")
        fun getEhlersHighpassFilter(
            @In(name = "x0") x0: Double,
            @In(name = "x1") x1: Double,
            @In(name = "x2") x2: Double,
            @In(name = "prev1") prev1: Double,
            @In(name = "prev2") prev2: Double,
            @ConstIn(name = "roofCutoffLength") roofCutoffLength: Double
        ): Double {
            // A missing input bar yields 0.0 instead of NaN, so the feedback through prev1 and
            // prev2 restarts from zero rather than staying NaN.
            if (x0.isNaN() || x1.isNaN() || x2.isNaN()) {
                return 0.0
            }
            // Two-pole highpass coefficient for the given cutoff length
            val alpha1 =
                (cos(sqrt(2.0) * PI / roofCutoffLength) +
                        sin(sqrt(2.0) * PI / roofCutoffLength) - 1) /
                    cos(sqrt(2.0) * PI / roofCutoffLength)
            // The second difference of the input is scaled by (1 - alpha1/2)^2 and added to the
            // two-pole feedback. With alpha1 = 0 this reduces to x0 - 2x1 + x2 + 2prev1 - prev2.
            return (1 - alpha1 / 2) * (1 - alpha1 / 2) * (x0 - 2 * x1 + x2) +
                2 * (1 - alpha1) * prev1 - (1 - alpha1) * (1 - alpha1) * prev2
        }

        @JvmStatic
        @Fun(name = "GetCandlesCount", kind = FunKind.LIGHT, doc = "Returns count of candles.")
        fun getCandlesCount(@Ctx context: FunContext): Double {
            // The size of the whole candle list in the environment.
            val env = context.env as DxScriptEnvironment? ?: return Double.NaN
            return env.candles?.size?.toDouble() ?: Double.NaN
        }
    }
}
