/*
 * Registers script-callable technical-analysis functions as static members through `@Fun`
 * annotations. The window functions read `x.getValueAsDouble` at offsets `0 until n` to compute
 * the position of the largest or smallest value, the median and the Ulcer Index.
 * `ExpAverageInternal` either advances a given previous EMA by one step or seeds one from the
 * values it can read. The three whole-chart functions pass a reducer lambda to `findValue`, which
 * folds it over the environment's candles, and each candle's number comes from `getValue`.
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
import com.dxfeed.event.candle.Candle

import kotlin.math.roundToInt
import kotlin.math.sqrt

class ThinkScriptTechAnalysisFunctions {
    companion object {
        /**
         * Returns the offset of the highest value in x serie for the last n values.
         */
        @JvmStatic
        @Fun(
            name = "GetMaxValueOffset",
            kind = FunKind.PURE,
            doc = "Returns the offset of the highest value in `x` serie for the last `n` values."
        )
        fun maximumValueOffset(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Double {
            // `n` is truncated toward zero, so 3.7 gives 3; when `n` is zero or negative the loop
            // does not run and offset 0 is returned.
            val nn = n.toInt()
            var maxOffset = 0
            var maxValue = Double.NaN
            for (i in 0 until nn) {
                val v = x.getValueAsDouble(i)
                // The NaN test seeds the running maximum with the first value. Because `>` is
                // strict, the earliest offset wins a tie, so values 5, 7, 7 give offset 1. A NaN
                // read at offset 0 is replaced by the next value, and any later NaN is ignored
                // because comparisons with NaN are false.
                if (maxValue.isNaN() || v > maxValue) {
                    maxValue = v
                    maxOffset = i
                }
            }
            return maxOffset.toDouble()
        }

        /**
         * Returns the offset of the lowest value in x serie for the last n values.
         */
        @JvmStatic
        @Fun(
            name = "GetMinValueOffset",
            kind = FunKind.PURE,
            doc = "Returns the offset of the lowest value in `x` serie for the last `n` values."
        )
        fun minimumValueOffset(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Double {
            val nn = n.toInt()
            var minOffset = 0
            var minValue = Double.NaN
            for (i in 0 until nn) {
                val v = x.getValueAsDouble(i)
                // This mirrors the maximum search using a strict `<`. For values 3, 1, 1 the
                // result is offset 1.
                if (minValue.isNaN() || v < minValue) {
                    minValue = v
                    minOffset = i
                }
            }
            return minOffset.toDouble()
        }

        /**
         * Returns the median value in x serie for the last n values.
         */
        @JvmStatic
        @Fun(
            name = "Median",
            kind = FunKind.PURE,
            doc = "Returns the median value in `x` serie for the last `n` values."
        )
        fun median(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Double {
            val nn = n.toInt()
            val numbers = DoubleArray(nn)
            for (i in 0 until nn) {
                numbers[i] = x.getValueAsDouble(i)
            }
            // `DoubleArray.sort` places NaN after all numbers, so NaN values in the window move
            // the middle toward the upper end.
            numbers.sort()
            // An odd count takes the middle element. An even count averages the two middle
            // elements, so 3, 1, 4, 2 sorts to 1, 2, 3, 4 and gives (2 + 3) / 2 = 2.5.
            return if (nn % 2 == 1) {
                numbers[nn / 2]
            } else (numbers[nn / 2 - 1] + numbers[nn / 2]) / 2
        }

        /**
         * Returns the highest value of data for all bars in the chart.
         */
        @JvmStatic
        @Fun(
            name = "HighestAll",
            kind = FunKind.LIGHT,
            doc = "Returns the highest value of data for all bars in the chart."
        )
        fun getHighestAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            // Here `x` is the running result, `y` is the current candle's value and the third
            // argument is the next candle's value. Since `findValue` starts at NaN, the first
            // valid value becomes the seed.
            return findValue(context, type) { x, y, _ ->
                if (x.isNaN()) {
                    y
                } else maxOf(x, y)
            }
        }

        /**
         * Returns the highest value of data for special set of bars only.
         */
        @JvmStatic
        @Fun(
            name = "HighestAllSpecial",
            kind = FunKind.LIGHT,
            doc = "Returns the highest value of data for special set of bars only."
        )
        fun getHighestAllSpecial(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            // A candle counts only when the next candle's value is NaN, meaning it is the last
            // candle, the next entry is null or its value is NaN. Otherwise the running result is
            // kept. With highs 5, 9, 7 and no gaps, only the last candle counts and the result is
            // 7.
            return findValue(context, type) { x, y, z ->
                if (!z.isNaN() || y.isNaN()) {
                    x
                } else if (x.isNaN()) {
                    y
                } else maxOf(x, y)
            }
        }

        /**
         * Returns the lowest value of data for all bars in the chart.
         */
        @JvmStatic
        @Fun(
            name = "LowestAll",
            kind = FunKind.LIGHT,
            doc = "Returns the lowest value of data for all bars in the chart."
        )
        fun getLowestAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            return findValue(context, type) { x, y, _ ->
                if (x.isNaN()) {
                    y
                } else minOf(x, y)
            }
        }

        private fun findValue(
            @Ctx context: FunContext,
            @ConstIn(name = "type") type: FundamentalType,
            func: (Double, Double, Double) -> Double
        ): Double {
            // If the environment or its candles are null, the loop is skipped and NaN is returned.
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles
            var foundValue = Double.NaN
            if (candles != null) {
                for (i in candles.indices) {
                    // Null entries are skipped. Each remaining entry is cast to `Candle` before
                    // `getValue` reads it.
                    val candleValue = getValue(type, (candles[i] ?: continue) as Candle)
                    // This is NaN for the last index and whenever the following entry is null.
                    val nextCandleValue =
                        if (i != candles.size - 1 && candles[i + 1] != null) getValue(
                            type,
                            candles[i + 1] as Candle
                        ) else Double.NaN
                    // Candles whose value is NaN never reach the reducer, so it always receives a
                    // non-NaN `y`.
                    if (!candleValue.isNaN()) {
                        foundValue = func(foundValue, candleValue, nextCandleValue)
                    }
                }
            }
            return foundValue
        }

        /**
         * Maps a `FundamentalType` to a candle number. The composite types are plain averages, so
         * high 10 and low 6 give an `HL2` of 8. A NaN in any component makes the whole result NaN.
         */
        fun getValue(type: FundamentalType, candle: Candle): Double {
            return when (type) {
                FundamentalType.HIGH -> candle.high
                FundamentalType.LOW -> candle.low
                FundamentalType.CLOSE -> candle.close
                FundamentalType.OPEN -> candle.open
                FundamentalType.HL2 -> (candle.high + candle.low) / 2
                FundamentalType.HLC3 -> (candle.high + candle.low + candle.close) / 3
                FundamentalType.OHLC4 -> (candle.open + candle.high + candle.low + candle.close) / 4
                FundamentalType.VWAP -> candle.vwap
                FundamentalType.VOLUME -> candle.volumeAsDouble
            }
        }

        /**
         * Returns the Ulcer Index in `x` serie for the last `n` values.
         */
        @JvmStatic
        @Fun(
            name = "Ulcer",
            kind = FunKind.PURE,
            doc = "Returns the Ulcer Index in `x` serie for the last `n` values."
        )
        fun getUlcerIndex(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Double {
            // The oldest point, at offset `nn - 1`, is the first reference level. A NaN at any
            // offset makes the whole result NaN.
            val nn = n.toInt()
            var sumSqr = 0.0
            var value1 = x.getValueAsDouble(nn - 1)
            var value2: Double
            if (value1.isNaN()) {
                return Double.NaN
            }
            for (i in nn - 2 downTo 0) {
                value2 = x.getValueAsDouble(i)
                if (value2.isNaN()) {
                    return Double.NaN
                }
                // A value below the reference adds its percentage drop, rounded to two decimals
                // and squared. A value at or above the reference, or a zero reference, becomes the
                // new reference. For offsets 2, 1, 0 holding 100, 90, 110, the 10% drop adds 100,
                // then 110 becomes the reference, and the result is sqrt(100 / 3), about 5.77.
                if (value1 > value2 && value1 != 0.0) {
                    value2 = round100((value1 - value2) / value1 * 100)
                    sumSqr += value2 * value2
                } else {
                    value1 = value2
                }
            }
            // The divisor `nn` includes the starting point, even though that point never adds a
            // term.
            return sqrt(sumSqr / nn)
        }

        /**
         * Keeps two decimals, so 3.14159 becomes 314.159, rounds to 314 and returns 3.14.
         */
        private fun round100(v: Double) = (v * 100).roundToInt() / 100.0

        /**
         * Returns EMA value in x serie for the last length values using the previous EMA value if it is defined.
         */
        @JvmStatic
        @Fun(
            name = "ExpAverageInternal",
            kind = FunKind.LIGHT,
            doc = "Returns EMA value in `x` serie for the last `length` values using the previous EMA value if it is defined."
        )
        fun getEmaInternal(
            @In(name = "x") x: RuntimeSeries,
            @In(name = "index") index: Double,
            @ConstIn(name = "length") length: Double,
            @In(name = "prev") prev: Double
        ): Double {
            val depth = length.toInt()
            if (depth < 1) {
                return Double.NaN
            }
            val offset = index.toInt()
            // The smoothing factor is 2 / (length + 1). A length of 9 gives 0.2, which leaves 0.8
            // as the weight of older values.
            val smoothingFactor = 2.0 / (depth + 1)
            val oldWeight = 1.0 - smoothingFactor
            return if (!prev.isNaN()) {
                // This is the recursive step. With `prev` 10, a value of 15 and a factor of 0.2,
                // the result is 10 + 0.2 × 5 = 11.
                prev + smoothingFactor * (x.getValueAsDouble(offset) - prev)
            } else {
                var num = 0.0
                var den = 0.0
                var i = 0
                // When there is no `prev`, this counts how many consecutive non-NaN values exist
                // before `offset`, capped at `depth - 1`.
                while (i < depth - 1 && !x.getValueAsDouble(offset - i - 1).isNaN()) {
                    i++
                }
                var k = i
                // Builds a weighted average from the oldest counted value to `offset`, giving
                // weight 1 to `offset` and multiplying by `oldWeight` for each step back. With
                // depth 3 (old weight 0.5) and values 4, 6, 8, this gives num 12 and den 1.75, so
                // about 6.857.
                while (k >= 0) {
                    num = x.getValueAsDouble(offset - k) + oldWeight * num
                    den = 1.0 + oldWeight * den
                    k--
                }
                num / den
            }
        }
    }
}
