/*
 * Provides chart-script statistics over the environment's candle list: a least-squares line
 * through a field's values (InertiaAll), the largest distance of values from that line, the
 * regression standard error, the population standard deviation, and the mean absolute deviation of
 * a series. Each public function clears its caches on the first bar, pulls the candles from the
 * DxScriptEnvironment, and passes a window length to a private helper. All helpers except the
 * linear deviation store results in shared companion maps, keyed by field type, symbol and window
 * length and tagged with the candle count. A stored value is reused only while the candle count is
 * unchanged.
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
import com.dxfeed.event.candle.CandleSymbol
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

class ModuleTsStatisticalFunctions {

    /**
     * Serves as the lookup key in all four companion caches, so one field type with two window
     * lengths, or on two symbols, gets separate entries.
     */
    data class SpecificCacheKey(
        /**
         * Candle field type for caching, ensures uniqueness
         */
        val type: FundamentalType,
        /**
         * Event symbol for caching, ensures uniqueness
         */
        val symbol: CandleSymbol,
        /**
         * Length for caching, ensures uniqueness
         */
        val length: Int
    )

    /**
     * Here size is the candle count when the fit was computed, and coeffs holds the intercept a
     * and slope b as (a, b).
     */
    data class InertiaAllCacheValue(
        val size: Int,
        val coeffs: Pair<Double, Double>
    )

    companion object {

        /**
         * Returned when there are no candles or the points cannot fix a line.
         */
        private val PAIR_OF_NANS = Pair(Double.NaN, Double.NaN)

        /**
         * Also read and filled by getHighestAllLinearReg through getInertiaAllCoefficients, which
         * is why that function clears this map too.
         */
        private val inertiaAllCache = mutableMapOf<SpecificCacheKey, InertiaAllCacheValue>()
        /**
         * In these pair caches, first is the candle count at computation and second is the result.
         */
        private val stdDevAllCache = mutableMapOf<SpecificCacheKey, Pair<Int, Double>>()
        private val stdErrAllCache = mutableMapOf<SpecificCacheKey, Pair<Int, Double>>()
        private val highestAllLinearRegCache = mutableMapOf<SpecificCacheKey, Pair<Int, Double>>()

        /**
         * Returns the `InertiaAll` value for all bars per the current bar context.
         */
        @Fun(name = "InertiaAll", kind = FunKind.LIGHT, doc = "Builds InertiaAll series for all values")
        @JvmStatic
        fun getInertiaAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            // On tick 0 every stored fit is dropped, so a fresh pass over the bars recomputes from
            // the current candles.
            validateCache(context, inertiaAllCache)
            // A null environment or a null candle list makes the result NaN.
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            val inertiaAllCoeffs = getInertiaAllCoefficients(candles, type, candles.size)
            // Evaluates the line at the current bar, using the same bar index the fit used as x;
            // with a = 100 and b = 0.5, tick 10 gives 100 + 0.5·10 = 105.
            return inertiaAllCoeffs.second * context.currentTick + inertiaAllCoeffs.first
        }

        /**
         * Returns the `InertiaAll` value for last `length` bars per the current bar context.
         */
        @Fun(name = "InertiaAll", kind = FunKind.LIGHT, doc = "Builds InertiaAll series for last `length` values.")
        @JvmStatic
        fun getInertiaAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType,
                          @In(name = "length") length: Double): Double {
            validateCache(context, inertiaAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            // Bars before the window get NaN: with 100 candles and length 20, ticks 0 to 79 return
            // NaN. A fractional length is truncated by toInt below.
            if (length <= 2 || context.currentTick < candles.size - length) return Double.NaN
            val inertiaAllCoeffs = getInertiaAllCoefficients(candles, type, length.toInt())
            return inertiaAllCoeffs.second * context.currentTick + inertiaAllCoeffs.first
        }

        /**
         * Returns the `HighestAll(InertiaAll(price) - price)` value for all bars and current bar context.
         */
        @Fun(name = "HighestAllLinearReg", kind = FunKind.LIGHT, doc = "Returns the `HighestAll(InertiaAll(price) - price)` value.")
        @JvmStatic
        fun getHighestAllLinearReg(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            validateCache(context, highestAllLinearRegCache)
            // The helper builds on the InertiaAll fit, so that cache must be reset at the same
            // moment.
            validateCache(context, inertiaAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            return getHighestAllLinearReg(candles, type, candles.size)
        }

        /**
         * Returns the `HighestAll(InertiaAll(price) - price, length)` value based on last `length` bars per the current bar context.
         */
        @Fun(name = "HighestAllLinearReg", kind = FunKind.LIGHT, doc = "Returns the `HighestAll(InertiaAll(price) - price, length)` value.")
        @JvmStatic
        fun getHighestAllLinearReg(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType,
                                   @In(name = "length") length: Double): Double {
            validateCache(context, highestAllLinearRegCache)
            validateCache(context, inertiaAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            // Uses the same window rule as the InertiaAll overload, so the value appears only on
            // bars the line covers.
            if (length <= 2 || context.currentTick < candles.size - length) return Double.NaN
            return getHighestAllLinearReg(candles, type, length.toInt())
        }

        /**
         * Returns the `StErrAll` value for all bars per the current bar context.
         */
        @Fun(name = "StErrAll", kind = FunKind.LIGHT, doc = "Returns the StErrAll value for all values.")
        @JvmStatic
        fun getStErrAll(@Ctx context: FunContext,@ConstIn(name = "type")  type: FundamentalType): Double {
            validateCache(context, stdErrAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            return getStErrAll(candles, type, candles.size)
        }

        /**
         * Returns the `StErrAll` value for last `length` bars per the current bar context.
         */
        @Fun(name = "StErrAll", kind = FunKind.LIGHT, doc = "Returns the StErrAll value for last `length` values.")
        @JvmStatic
        fun getStErrAll(@Ctx context: FunContext, @ConstIn(name = "type")  type: FundamentalType,
                        @In(name = "length") length: Double): Double {
            validateCache(context, stdErrAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            // Unlike InertiaAll, no current-bar check is made, so every bar gets the same window
            // value; a length larger than the candle count yields NaN in the helper.
            if (length <= 2) return Double.NaN
            return getStErrAll(candles, type, length.toInt())
        }

        /**
         * Returns the `StDevAll` value for all bars per the current bar context.
         */
        @Fun(name = "StDevAll", kind = FunKind.LIGHT, doc = "Returns the StDevAll value for all values.")
        @JvmStatic
        fun getStDevAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType): Double {
            validateCache(context, stdDevAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            return getStDevAll(candles, type, candles.size)
        }

        /**
         * Returns the `StDevAll` value for the last `length` bars per the current bar context.
         */
        @Fun(name = "StDevAll", kind = FunKind.LIGHT, doc = "Returns the StDevAll value for last `length` values.")
        @JvmStatic
        fun getStDevAll(@Ctx context: FunContext, @ConstIn(name = "type") type: FundamentalType,
                        @In(name = "length") length: Double): Double {
            validateCache(context, stdDevAllCache)
            val env = context.env as DxScriptEnvironment?
            val candles = env?.candles ?: return Double.NaN
            // The window is always the last length candles, whatever the current bar is.
            if (length <= 2) return Double.NaN
            return getStDevAll(candles, type, length.toInt())
        }

        /**
         * Returns the linear deviation of data for the last `n` bars.
         */
        @Fun(name = "LinDev", kind = FunKind.LIGHT, doc = "Returns the linear deviation of data for the last `n` values.")
        @JvmStatic
        fun getLinearDeviation(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Double {
            // The length is truncated toward zero, so n = 0.9 becomes 0 and yields NaN.
            val depth = n.toInt()
            if (depth < 1) return Double.NaN
            val getValue = fun(index: Int): Double = x[index]
            // Averages x at indices 0 until depth, then averages the absolute distances from that
            // mean; for values 1, 2, 3, 6 the mean is 3, the distances are 2, 1, 0, 3, and the
            // result is 1.5.
            val avg = pureAvg(getValue, depth)
            val getAbsDiffValue = fun (index: Int): Double = abs(x[index] - avg)
            return pureAvg(getAbsDiffValue, depth)
        }

        /*****************************************************************************************************************
         * Private functions
         ****************************************************************************************************************/

        /**
         * Calculates InertiaAll line coefficients (a, b) using linear regression formula.
         * Both coefficients participate in inertia line calculation: line = b*bar + a.
         */
        private fun getInertiaAllCoefficients(candles: List<Candle?>, type: FundamentalType, length: Int): Pair<Double, Double> {
            if (candles.isEmpty()) return PAIR_OF_NANS

            // The key takes the symbol from the first candle.
            val symbol = candles[0]!!.eventSymbol
            val specificKey = SpecificCacheKey(type, symbol, length)

            val cachedValue = inertiaAllCache[specificKey]
            // A new candle changes the list size, so it forces a refit even for the same key.
            if (cachedValue != null && cachedValue.size == candles.size) return cachedValue.coeffs

            val start = candles.size - 1
            // Gives an inclusive window over the last length indices, clamped at 0: 100 candles
            // with length 20 give indices 80 to 99.
            val first = max(0, start + 1 - length)

            var sumX = 0.0
            var sumY = 0.0
            var sumXX = 0.0
            var sumXY = 0.0
            var countValid = 0

            for (i in first..start) {
                val y = type.getValue(candles[i]!!)

                // Zero values count as missing. They add nothing to the sums, but x stays the list
                // index, so gaps keep their place on the axis.
                if (y != 0.0) {
                    countValid++
                    val x = i.toDouble()
                    sumX += x
                    sumY += y
                    sumXX += x * x
                    sumXY += x * y
                }
            }

            // This is n·Σx² − (Σx)², which is 0 when fewer than two points are valid, so no line
            // exists.
            val delta = countValid * sumXX - sumX * sumX

            if (delta == 0.0) return PAIR_OF_NANS

            // Least-squares slope and intercept: points (0,1), (1,3), (2,5) give Σx = 3, Σy = 9,
            // Σxx = 5, Σxy = 13 and delta = 6, so b = (39−27)/6 = 2 and a = (45−39)/6 = 1.
            val b = (countValid * sumXY - sumX * sumY) / delta
            val a = (sumY * sumXX - sumX * sumXY) / delta

            val value = Pair(a, b)

            // Only successful fits are stored; the NaN exits above leave the cache untouched.
            inertiaAllCache[specificKey] = InertiaAllCacheValue(candles.size, value)

            return value
        }

        /**
         * Reads getter indices 0 until n, so any NaN value makes the average NaN.
         */
        private fun pureAvg(getter: (Int) -> Double, n: Int): Double {
            if (n <= 0) return Double.NaN
            var sum = 0.0
            for (i in 0 until n) sum += getter(i)
            return sum / n
        }

        /**
         * Index n−1 is read first with weight 1, and lower indices get rising weights, so index 0
         * weighs most. NaN values are skipped without using up a weight. For values 3, 2, 1 at
         * indices 0, 1, 2, the sum is 1·1 + 2·2 + 3·3 = 14 and dividing by 6 gives 2.333. If every
         * value is NaN, k is 0 and the result is 0/0, which is NaN.
         */
        private fun pureWma(getter: (Int) -> Double, n: Int): Double {
            if (n <= 0) return Double.NaN
            var v = 0.0
            var k = 0
            for (i in 1..n) {
                val u = getter(n - i)
                if (!u.isNaN()) {
                    k++
                    v += k * u
                }
            }
            return v / (k * (k + 1) / 2.0)
        }

        private fun getStErrAll(candles: List<Candle?>, type: FundamentalType, length: Int): Double {
            val nn = candles.size
            val symbol = candles[0]!!.eventSymbol
            val specificKey = SpecificCacheKey(type, symbol, length)

            val cachedValue = stdErrAllCache[specificKey]
            if (cachedValue != null && cachedValue.first == nn) return cachedValue.second

            val startIndex = nn - length
            if (startIndex < 0) return Double.NaN
            val value = run {
                // Index 0 maps to the oldest candle in the window, so pureWma weights older bars
                // more. Unlike the InertiaAll fit, zero values are not skipped here.
                val getValue = fun(index: Int): Double = type.getValue(candles[startIndex + index]!!)
                val avg = pureAvg(getValue, length)
                // With no NaN values, wAvg − avg equals −b·(length−1)/6, where b is the slope over
                // bar position. The subtracted term in the formula below then works out to
                // b²·(length²−1)/12, the share of the variance the line explains.
                val wAvg = pureWma(getValue, length)
                val avgSqr = pureAvg({ val value = type.getValue(candles[startIndex + it]!!); value * value }, length)
                // Residual spread around the fitted line from the means alone, with n-2 degrees of
                // freedom. A length larger than the candle count yields NaN above.
                sqrt((avgSqr - avg * avg - (wAvg - avg) * (wAvg - avg) * 3 * (length + 1) / (length - 1)) * length / (length - 2))
            }

            // NaN results are cached too, and are recomputed only when the candle count changes or
            // the cache is cleared.
            stdErrAllCache[specificKey] = Pair(nn, value)

            return value
        }

        /**
         * Finds the largest absolute vertical distance between the field's values and the fitted
         * line across the same window.
         */
        private fun getHighestAllLinearReg(candles: List<Candle?>, type: FundamentalType, length: Int): Double {
            val nn = candles.size
            val symbol = candles[0]!!.eventSymbol
            val specificKey = SpecificCacheKey(type, symbol, length)

            val cachedValue = highestAllLinearRegCache[specificKey]
            if (cachedValue != null && cachedValue.first == nn) return cachedValue.second

            // If length exceeds the candle count, startIndex is clamped at 0, as the regression
            // clamps its window.
            val startIndex = max(0, nn - length)

            // NaN marks that no distance has been taken yet, so the first distance becomes the
            // running maximum.
            var foundValue = Double.NaN
            val inertiaAllCoeffs = getInertiaAllCoefficients(candles, type, length)

            for (i in startIndex until nn) {
                // The line is evaluated at the list index, the same x the fit used; if the fit
                // returned NaN coefficients, every distance and the result are NaN.
                val inertiaAllValue = inertiaAllCoeffs.second * i + inertiaAllCoeffs.first
                if (foundValue.isNaN()) {
                    foundValue = abs(inertiaAllValue - type.getValue(candles[i]!!))
                } else {
                    foundValue = max(foundValue, abs(inertiaAllValue - type.getValue(candles[i]!!)))
                }
            }

            highestAllLinearRegCache[specificKey] = Pair(nn, foundValue)

            return foundValue
        }

        /**
         * Computes the population standard deviation, dividing by length rather than length − 1:
         * values 2, 4, 4, 4, 5, 5, 7, 9 have mean 5 and squared deviations summing to 32, so the
         * result is sqrt(32/8) = 2.
         */
        private fun getStDevAll(candles: List<Candle?>, type: FundamentalType, length: Int): Double {
            val nn = candles.size
            val symbol = candles[0]!!.eventSymbol
            val specificKey = SpecificCacheKey(type, symbol, length)

            val cachedValue = stdDevAllCache[specificKey]
            if (cachedValue != null && cachedValue.first == nn) return cachedValue.second

            val startIndex = nn - length
            if (startIndex < 0) return Double.NaN
            val value = run {
                val getValue = fun(index: Int): Double = type.getValue(candles[startIndex + index]!!)
                val avg = pureAvg(getValue, length)
                // The inline run lets this return leave getStDevAll directly, so a NaN average is
                // not cached.
                if (avg.isNaN()) return Double.NaN
                var value = 0.0
                for (i in startIndex until nn) {
                    val diff = type.getValue(candles[i]!!) - avg
                    value += diff * diff
                }
                sqrt(value / length)
            }

            stdDevAllCache[specificKey] = Pair(nn, value)

            return value
        }

        /**
         * The star-projected map type lets one helper reset any of the four caches. Clearing
         * removes entries for every symbol, type and length, not only the caller's.
         */
        private fun validateCache(context: FunContext, map: MutableMap<*, *>) {
            /**
             * Invalidate cache when the calculation is at the first bar.
             */
            if (context.currentTick == 0) {
                map.clear()
            }
        }
    }
}
