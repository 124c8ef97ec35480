/*
 * Implements script-callable statistics over the last `n` values of a series, read by offset: the
 * offset of the highest and lowest value, the median, the Ulcer Index and a weighted sum. It also
 * provides whole-chart extremes that scan every candle of the script environment. The three
 * chart-wide functions share findValue. It walks the candles in order and folds each non-NaN value
 * into a result that starts as NaN, using a supplied lambda that also receives the next candle's
 * value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.ji.RuntimeSeries
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.Candle
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Technical Analysis functions for ThinkOrSwim
 */
class ModuleTsTechAnalysisFunctions {
    companion object {
        @Fun(name = "GetMaxValueOffset", kind = FunKind.PURE,
            doc = "Returns the offset of the highest value in `x` serie for the last `n` values.")
        @JvmStatic
        fun maximumValueOffset(@In(name = "x", size = "n") x: RuntimeSeries,
             @ConstIn(name = "n") n: Double): Double {
            val nn = n.toInt()
            var maxOffset = 0
            var maxValue = Double.NaN
            for (i in 0 until nn) {
                val v = x.getValueAsDouble(i)
                // Strict > keeps the smallest offset on ties, e.g. values 3,7,7,2 at offsets 0..3
                // give 1. A NaN running max is replaced by whatever comes next, so an all-NaN
                // window returns n-1, and n <= 0 returns 0.
                if (maxValue.isNaN() || v > maxValue) {
                    maxValue = v
                    maxOffset = i
                }
            }
            return maxOffset.toDouble()
        }

        @Fun(name = "GetMinValueOffset", kind = FunKind.PURE,
            doc = "Returns the offset of the lowest value in `x` serie for the last `n` values.")
        @JvmStatic
        fun minimumValueOffset(@In(name = "x", size = "n") x: RuntimeSeries,
            @ConstIn(name = "n") n: Double): Double {
            val nn = n.toInt()
            var minOffset = 0
            var minValue = Double.NaN
            for (i in 0 until nn) {
                val v = x.getValueAsDouble(i)
                // Same scan as the max version with < instead: ties keep the smaller offset, e.g.
                // 4,1,1,6 at offsets 0..3 give 1.
                if (minValue.isNaN() || v < minValue) {
                    minValue = v
                    minOffset = i
                }
            }
            return minOffset.toDouble()
        }

        @Fun(name = "Median", kind = FunKind.PURE,
            doc = "Returns the median value in `x` serie for the last `n` values.")
        @JvmStatic
        fun median(@In(name = "x", size = "n") x: RuntimeSeries,
                   @ConstIn(name = "n") n: Double): Double {
            val nn = n.toInt()
            val numbers = Array(nn) { x.getValueAsDouble(it) }
            numbers.sort()
            // Odd n takes the middle sorted element; even n averages the two middle ones, e.g.
            // sorted 1,2,4,5 gives (2+4)/2 = 3.
            return if (nn % 2 == 1)
                numbers[nn / 2]
            else
                (numbers[nn / 2 - 1] + numbers[nn / 2]) / 2
        }

        @Fun(name = "HighestAll", kind = FunKind.LIGHT,
            doc = "Returns the highest value of data for all bars in the chart.")
        @JvmStatic
        fun getHighestAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            // The first non-NaN candle value seeds the result; after that the larger of the two is
            // kept.
            return findValue(context, type) { x, y, _ -> if (x.isNaN()) y else maxOf(x, y) }
        }

        @Fun(name = "HighestAllSpecial", kind = FunKind.LIGHT,
            doc = "Returns the highest value of data for special set of bars only.")
        @JvmStatic
        fun getHighestAllSpecial(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            // Only a bar whose next bar has no value counts, so the last candle always does.
            return findValue(context, type) { x, y, z -> if (!z.isNaN()) x else if (x.isNaN()) y else maxOf(x, y) }
        }

        @Fun(name = "LowestAll", kind = FunKind.LIGHT,
            doc = "Returns the lowest value of data for all bars in the chart.")
        @JvmStatic
        fun getLowestAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            // Same fold as HighestAll but keeping the smaller value.
            return findValue(context, type) { x, y, _ -> if (x.isNaN()) y else minOf(x, y) }
        }

        private fun findValue(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType,
                           func: (Double, Double, Double) -> Double): Double {
             val env = context.env as DxScriptEnvironment?
            val candles = env?.candles
            var foundValue = Double.NaN
            candles?.let { candles ->
                for (i in candles.indices) {
                    val candleValue = type.getValue(candles[i]!!)
                    // The next value is NaN for the last candle or when the next slot is null;
                    // this third argument is what lets HighestAllSpecial filter bars.
                    val nextCandleValue =
                        if (i != candles.size - 1 && candles[i + 1] != null) type.getValue(candles[i + 1]!!) else Double.NaN
                    // Candles whose value is NaN are skipped. The result therefore stays NaN when
                    // the environment or its candles are null, or every value is NaN.
                    if (!candleValue.isNaN())
                        foundValue = func(foundValue, candleValue, nextCandleValue)
                }
            }
            return foundValue
        }

        @Fun(name = "Ulcer", kind = FunKind.PURE,
            doc = "Returns the Ulcer Index in `x` serie for the last `n` values.")
        @JvmStatic
        fun getUlcerIndex(@In(name = "x", size = "n") x: RuntimeSeries,
                          @ConstIn(name = "n") n: Double): Double {
            val nn = n.toInt()
            var sumSqr = 0.0
            // The oldest value in the window (offset n-1) seeds the running peak, and the loop
            // walks toward offset 0; a NaN anywhere returns NaN.
            var prevValue = x.getValueAsDouble(nn - 1)
            if (prevValue.isNaN())
                return Double.NaN
            for (i in nn - 2 downTo 0) {
                var value = x.getValueAsDouble(i)
                if (value.isNaN())
                    return Double.NaN
                // A drop below the running peak adds its squared percentage drawdown. Otherwise (a
                // new high, an equal value, or a zero peak, which would divide by zero) the value
                // becomes the new peak. E.g. 100, 90, 95 from oldest give drawdowns 10 and 5, so
                // sqrt((100+25)/3) ≈ 6.45.
                if (prevValue > value && prevValue != 0.0) {
                    value = round100((prevValue - value) / prevValue * 100)
                    sumSqr += value * value
                } else
                    prevValue = value
            }
            // The sum is divided by n, not by the number of drawdowns.
            return sqrt(sumSqr / nn)
        }

        private fun round100(v: Double): Double {
            // Rounds to two decimals, e.g. 3.14159 becomes 314 / 100.0 = 3.14.
            return (v * 100).roundToInt() / 100.0
        }

        @Fun(name = "WeightedSum", kind = FunKind.LIGHT,
            doc = "Returns weighted sum in `x` series for the last `n` values.")
        @JvmStatic
        fun getWeightedSum(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Double {
            var sum = 0.0
            val nn = n.toInt()
            // Weights run from n at offset n-1 down to 1 at offset 0, e.g. n=3 with a,b,c at
            // offsets 0,1,2 gives a + 2b + 3c. Any NaN returns NaN.
            var weight = nn
            for (i in nn - 1 downTo 0) {
                val value = x.getValueAsDouble(i)
                if (value.isNaN()) {
                    return Double.NaN
                }
                sum += weight * value
                weight--
            }
            return sum
        }
    }
}
