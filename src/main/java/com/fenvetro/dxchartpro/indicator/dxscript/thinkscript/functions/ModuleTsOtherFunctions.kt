/*
 * Supplies script-callable functions as static companion methods. Each is registered by a @Fun
 * annotation that gives its script name and kind. Some read chart state from the FunContext
 * environment, cast to DxScriptEnvironment: period, symbol, tick size, primary candles and visible
 * index. Others compute purely from RuntimeSeries inputs, where offset 0 is the current value and
 * larger offsets reach further back. Secondary-symbol variants fetch candles through
 * getSecondaryCandles, keyed by symbol and CandlePeriod. The index-less imp_volatility and
 * open_interest overloads delegate to the index overloads at the current tick. The symbol
 * overloads reuse getAggregationPeriod to pick that key's period.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTimeframe.Companion.getCandleType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTimeframe.Companion.isTimePeriod
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.ji.RuntimeSeries
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandlePeriod

import java.util.Collections

import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Holds no instance state; every script function lives in the companion object, so callers use the
 * class only as a namespace.
 */
class ModuleTsOtherFunctions {

    companion object {

        /**
         * Returns NaN when the environment, its candle symbol or the period is missing. Its result
         * is also converted back into a CandlePeriod by the symbol overloads of imp_volatility and
         * open_interest.
         */
        @JvmStatic
        @Fun(name = "GetAggregationPeriod", kind = FunKind.PURE)
        fun getAggregationPeriod(@Ctx context: FunContext): Double {
            val env = context.env as DxScriptEnvironment?
            val period = env?.candleSymbol?.period

            // The branch follows the context's candle type: a time-based period yields its
            // interval in milliseconds (a 5-minute period gives 300000.0), otherwise the raw
            // period value is returned.
            return when (context.getCandleType().isTimePeriod()) {
                true -> period?.periodIntervalMillis?.toDouble() ?: Double.NaN
                false -> period?.value ?: Double.NaN
            }
        }

        /**
         * Returns the period's string form, or "-" when no environment, symbol or period is
         * available.
         */
        @JvmStatic
        @Fun(name = "GetAggregationPeriodS", kind = FunKind.PURE)
        fun getAggregationPeriodS(@Ctx context: FunContext): String {
            val env = context.env as DxScriptEnvironment?
            return env?.candleSymbol?.period?.toString() ?: "-"
        }

        /**
         * Falls back to "No Symbol" when the environment or its candle symbol is absent.
         */
        @JvmStatic
        @Fun(name = "GetSymbol", kind = FunKind.PURE, doc = "Returns the current symbol.")
        fun getSymbol(@Ctx context: FunContext): String {
            val env = context.env as DxScriptEnvironment?
            return env?.candleSymbol?.baseSymbol ?: "No Symbol"
        }

        @JvmStatic
        @Fun(name = "GetTickSize", kind = FunKind.PURE, doc = "Returns the minimum possible tick size for the specified symbol")
        fun getTickSize(@Ctx context: FunContext): Double {
            // When no price increment is known, 1e-7 is used.
            val priceIncrement = (context.env as DxScriptEnvironment?)?.priceIncrements?.priceIncrement ?: 1e-7
            return priceIncrement
        }

        @JvmStatic
        @Fun(name = "GetDoublePositiveInfinity", kind = FunKind.PURE)
        fun getDoublePositiveInfinity() = Double.POSITIVE_INFINITY

        @JvmStatic
        @Fun(name = "GetDoubleNegativeInfinity", kind = FunKind.PURE)
        fun getDoubleNegativeInfinity() = Double.NEGATIVE_INFINITY

        /**
         * The offset is truncated by toInt, so n = 2.7 reads the value two bars back.
         */
        @JvmStatic
        @Fun(name = "GetValue", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number")
        fun getValue(@In(name = "x") x: RuntimeSeries, @In(name = "n") n: Double): Double =
            x.getValueAsDouble(n.toInt())

        /**
         * Inside with, this is the nullable primary candle list, so a missing environment reaches
         * getCandleValue as null and yields NaN.
         */
        @JvmStatic
        @Fun(name = "GetValueFlexible", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number (non-negative)")
        fun getValueFlexible(
            @Ctx context: FunContext,
            @ConstIn(name = "type") type: FundamentalType,
            @In(name = "index") index: Double
        ): Double = with((context.env as DxScriptEnvironment?)?.candles) {
            getCandleValue(this, index, type)
        }

        @JvmStatic
        @Fun(name = "GetSecondaryValueFlexible", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number (non-negative) from secondary candles.")
        fun getSecondaryValueFlexible(
            @Ctx context: FunContext,
            @In(name = "symbol") symbol: String,
            @In(name = "aggrPeriod") aggrPeriod: Double,
            @ConstIn(name = "type") type: FundamentalType,
            @In(name = "index") index: Double
        ): Double {
            // The !! makes the call fail when aggrPeriod cannot be turned into a CandlePeriod; an
            // unregistered symbol/period pair only yields null candles and therefore NaN.
            val period = aggrPeriod.toCandlePeriod()!!
            return getCandleValue(getSecondaryCandles(context, symbol, period), index, type)
        }

        /**
         * Reads one fundamental field of the candle at a non-negative index.
         */
        private fun getCandleValue(candles: List<Candle?>?, index: Double, type: FundamentalType): Double =
            when {
                // Bounds are checked on the Double before truncation: with 10 candles, index 9.5
                // passes (9.5 < 10) and reads candle 9, while 10.0 or -0.5 give NaN. A null candle
                // also gives NaN.
                candles == null || candles.size <= index || index < 0 -> Double.NaN
                else -> candles[index.toInt()]?.let(type::getValue) ?: Double.NaN
            }

        @JvmStatic
        @Fun(name = "IntToString", kind = FunKind.PURE, doc = "Converts double to string with dropped fractional part.")
        fun getIntToString(@In(name = "value") value: Double): String {
            // The check is needed because NaN.toLong() would give 0 and print "0".
            if (value.isNaN()) return "NaN"
            // toLong truncates toward zero, so -3.9 becomes "-3" and 7.99 becomes "7".
            return value.toLong().toString()
        }

        /**
         * Produces one step of a second-order recursive filter: x0, x1, x2 are the current and two
         * earlier inputs, prev1 and prev2 the two earlier results.
         */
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
            // Any NaN input returns 0.0, so values fed back from the first bars start at zero.
            // With roofCutoffLength 48 the angle is about 0.0926, cos about 0.9957, sin about
            // 0.0924, so alpha1 is about 0.0885. The result weights the input second difference by
            // (1 - alpha1/2)², prev1 by 2(1 - alpha1) and prev2 by -(1 - alpha1)².
            return if (x0.isNaN() || x1.isNaN() || x2.isNaN()) 0.0 else {
                val alpha1 = (cos(sqrt(2.0) * PI / roofCutoffLength) + sin(sqrt(2.0) * PI / roofCutoffLength) - 1) / cos(sqrt(2.0) * PI / roofCutoffLength)
                (1 - alpha1 / 2) * (1 - alpha1 / 2) * (x0 - 2 * x1 + x2) + 2 * (1 - alpha1) * prev1 - (1 - alpha1) * (1 - alpha1) * prev2
            }
        }

        /**
         * NaN, not 0, signals that no environment or candle list is available.
         */
        @JvmStatic
        @Fun(name = "GetCandlesCount", kind = FunKind.LIGHT, doc = "Returns count of candles.")
        fun getCandlesCount(@Ctx context: FunContext): Double = context.env.let { (it as DxScriptEnvironment?)?.candles?.size?.toDouble() ?: Double.NaN }

        /**
         * Unlike GetCandlesCount, a missing environment or expansion size yields 0.0.
         */
        @JvmStatic
        @Fun(name = "GetExpandedTicksCount", kind = FunKind.LIGHT, doc = "Returns count of expanded ticks.")
        fun getExpandedTicksCount(@Ctx context: FunContext): Double = context.env.let { (it as DxScriptEnvironment?)?.expansionSize?.toDouble() ?: 0.0 }

        /**
         * Uses the current tick as the index into the primary candles; getImpVolatilityInternal
         * requires that list to be non-null.
         */
        @JvmStatic
        @Fun(name = "imp_volatility", kind = FunKind.LIGHT, doc = "Returns implied volatility value for the current candle using the current symbol.")
        fun getImpVolatility(@Ctx context: FunContext): Double = getImpVolatilityInternal(context.currentTick.toDouble(), (context.env as DxScriptEnvironment?)?.candles)

        /**
         * Forwards to the index-and-symbol overload with the current tick as index.
         */
        @JvmStatic
        @Fun(name = "imp_volatility", kind = FunKind.LIGHT, doc = "Returns implied volatility value for the current candle using the specified symbol.")
        fun getImpVolatility(@Ctx context: FunContext, @In(name = "symbol") symbol: String) = getImpVolatility(context, context.currentTick.toDouble(), symbol)

        @JvmStatic
        @Fun(name = "imp_volatility", kind = FunKind.LIGHT, doc = "Returns implied volatility value for the candle with index `index`.")
        fun getImpVolatility(@Ctx context: FunContext,
                             @In(name = "index") index: Double): Double = getImpVolatilityInternal(index, (context.env as DxScriptEnvironment?)?.candles)

        /**
         * Looks up secondary candles for symbol under the same period as the main chart, so the
         * secondary list must be registered under that exact key.
         */
        @JvmStatic
        @Fun(name = "imp_volatility", kind = FunKind.LIGHT, doc = "Returns implied volatility value for the candle with index `index` using symbol `symbol`.")
        fun getImpVolatility(@Ctx context: FunContext,
                             @In(name = "index") index: Double,
                             @In(name = "symbol") symbol: String): Double {
            val period = getAggregationPeriod(context).toCandlePeriod()!!
            return getImpVolatilityInternal(index, getSecondaryCandles(context, symbol, period))
        }

        /**
         * Succeeds only when each newer value is at least the one before it across n steps. Equal
         * neighbours pass, and n <= 0 skips the loop and returns true.
         */
        @JvmStatic
        @Fun(name = "isRising", kind = FunKind.LIGHT, doc = "Returns boolean if current value is greater than any previous values for length bars back")
        fun isRising(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Boolean {
            // Offset i-1 is the newer value and i the older. For n = 2 with values 5, 4, 4 at
            // offsets 0, 1, 2, neither 5 < 4 nor 4 < 4 holds, so the result is true.
            for (i in 1 .. n.toInt()) {
                val prevValue = x.getValueAsDouble(i - 1)
                val currentValue = x.getValueAsDouble(i)
                // A NaN at any examined offset makes the result false.
                if (prevValue.isNaN() || currentValue.isNaN() || prevValue < currentValue) return false
            }
            return true
        }

        /**
         * Mirrors isRising: true when each newer value is at most its predecessor over n steps,
         * false on any NaN.
         */
        @JvmStatic
        @Fun(name = "isFalling", kind = FunKind.LIGHT, doc = "Returns boolean if current value is less than any previous value for length bars back")
        fun isFalling(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Boolean {
            for (i in 1 .. n.toInt()) {
                val prevValue = x.getValueAsDouble(i - 1)
                val currentValue = x.getValueAsDouble(i)
                if (prevValue.isNaN() || currentValue.isNaN() || prevValue > currentValue) return false
            }
            return true
        }

        @JvmStatic
        @Fun(name = "GetNearestNotNanIndex", kind = FunKind.LIGHT, doc = "Returns index of nearest not NaN element for a series. If series have only NaN values it will return -1")
        fun getNearestNotNaNIndex(@Ctx context: FunContext, @In(name = "x") x: RuntimeSeries): Double {
            // Walks back from the current value to the first bar and returns the first offset whose
            // value is not NaN, or -1 when all of them are NaN.
            var i = -1
            // Offsets 0 through currentTick are checked inclusively. With currentTick 3 and NaN at
            // offsets 0 and 1 but not 2, the result is 2.0.
            while (true) {
                if (++i > context.currentTick) return -1.0
                if (!x.getValueAsDouble(i).isNaN()) return i.toDouble()
            }
        }

        /**
         * Takes the upper value of the pair that getNPivot computes; GetNPivotLow takes the lower.
         */
        @JvmStatic
        @Fun(name = "GetNPivotHigh", kind = FunKind.LIGHT, doc = "Returns high value for n pivot")
        fun getNPivotHigh(@In(name = "high") high: RuntimeSeries,
                          @In(name = "low") low: RuntimeSeries,
                          @In(name = "close") close: RuntimeSeries,
                          @In(name = "serieIndex") serieIndex: Double,
                          @In(name = "period") period: Double): Double =
            getNPivot(serieIndex, period, high, low, close).first

        @JvmStatic
        @Fun(name = "GetNPivotLow", kind = FunKind.LIGHT, doc = "Returns low value for n pivot")
        fun getNPivotLow(@In(name = "high") high: RuntimeSeries,
                         @In(name = "low") low: RuntimeSeries,
                         @In(name = "close") close: RuntimeSeries,
                         @In(name = "serieIndex") serieIndex: Double,
                         @In(name = "period") period: Double): Double =
            getNPivot(serieIndex, period, high, low, close).second

        /**
         * Both levels stay 0.0 unless enough bars exist.
         */
        private fun getNPivot(serieIndex: Double, period: Double, high: RuntimeSeries, low: RuntimeSeries, close: RuntimeSeries): Pair<Double, Double> {
            var nPivotHigh = 0.0
            var nPivotLow = 0.0

            val index = serieIndex.toInt()
            val pivotPeriod = period.toInt()

            // Needs index + 1 >= period: at index 3 with period 5 only four bars exist, so (0.0,
            // 0.0) is returned.
            if (index + 1 >= pivotPeriod) {
                val (xn, dn) = pivotPair(pivotPeriod, high, low, close)
                nPivotHigh = xn + dn
                nPivotLow = xn - dn
            }
            return Pair(nPivotHigh, nPivotLow)
        }

        /**
         * Example: highMax 12, lowMin 6, last close 9.6 give xn = 9.2, yn = 9 and dn = 0.2, so
         * getNPivot returns a high of 9.4 and a low of 9.0.
         */
        private fun pivotPair(pivotPeriod: Int, high: RuntimeSeries, low: RuntimeSeries, close: RuntimeSeries): Pair<Double, Double> {
            val (highMax, lowMin) = getMaxHighAndMinLowTillPivotPeriod(pivotPeriod, high, low)
            val lastClose = close.getValueAsDouble(0)
            val xn = (highMax + lowMin + lastClose) / 3
            val yn = (highMax + lowMin) / 2
            val dn = abs(xn - yn)
            return Pair(xn, dn)
        }

        /**
         * Scans offsets 0 until pivotPeriod for the highest high and lowest low.
         */
        private fun getMaxHighAndMinLowTillPivotPeriod(pivotPeriod: Int, high: RuntimeSeries, low: RuntimeSeries): Pair<Double, Double> {
            var highMax = high.getValueAsDouble(0)
            var lowMin = low.getValueAsDouble(0)
            // The loop rechecks offset 0, which cannot change the seeds. Comparisons with NaN are
            // false, so later NaN values are skipped, but a NaN seed at offset 0 stays NaN.
            for (i in 0 until pivotPeriod) {
                val y = high.getValueAsDouble(i)
                if (highMax < y) {
                    highMax = y
                }
                val x = low.getValueAsDouble(i)
                if (lowMin > x) {
                    lowMin = x
                }
            }
            return Pair(highMax, lowMin)
        }

        /**
         * Same pattern as imp_volatility: the current tick indexes primary candles, and
         * getOpenInterestInternal needs a non-null list.
         */
        @JvmStatic
        @Fun(name = "open_interest", kind = FunKind.LIGHT, doc = "Returns open interest value for the current candle.")
        fun getOpenInterest(@Ctx context: FunContext): Double = getOpenInterestInternal(context.currentTick.toDouble(), (context.env as DxScriptEnvironment?)?.candles)

        @JvmStatic
        @Fun(name = "open_interest", kind = FunKind.LIGHT, doc = "Returns open interest value for the current candle using symbol `symbol`.")
        fun getOpenInterest(@Ctx context: FunContext, @In(name = "symbol") symbol: String) =
            getOpenInterest(context, context.currentTick.toDouble(), symbol)


        @JvmStatic
        @Fun(name = "open_interest", kind = FunKind.LIGHT, doc = "Returns open interest value for the candle with index `index`.")
        fun getOpenInterest(@Ctx context: FunContext,
                            @In(name = "index") index: Double): Double = getOpenInterestInternal(index, (context.env as DxScriptEnvironment?)?.candles)

        /**
         * Resolves secondary candles with the chart's own aggregation period, as the matching
         * imp_volatility overload does.
         */
        @JvmStatic
        @Fun(name = "open_interest", kind = FunKind.LIGHT, doc = "Returns open interest value for the candle with index `index` using symbol `symbol`.")
        fun getOpenInterest(@Ctx context: FunContext,
                            @In(name = "index") index: Double,
                            @In(name = "symbol") symbol: String): Double {
            val period = getAggregationPeriod(context).toCandlePeriod()!!
            return getOpenInterestInternal(index, getSecondaryCandles(context, symbol, period))
        }

        /**
         * Finds the offset of the (n+1)-th true condition counting from the current bar, n = 0
         * being the most recent occurrence.
         */
        @JvmStatic
        @Fun(name = "ValueWhen", kind = FunKind.LIGHT, doc = "Returns source value when condition was true on the n-th most recent occurrence")
        fun valueWhen(@In(name = "condition", size = "size") condition: RuntimeSeries,
                      @In(name = "source", size = "size") source: RuntimeSeries,
                      @ConstIn(name = "size") size: Double,
                      @In(name = "n") n: Double): Double {
            val nAsInt = n.toInt()
            val sizeAsInt = size.toInt()
            var conditionValue = condition.getValueAsDouble(0)
            var aggregation = 0
            var i = 0
            // Walk back until the condition has been true more than n times, a NaN is met or the size is exhausted
            while (!conditionValue.isNaN() && aggregation <= nAsInt) {
                // Any positive value counts as true.
                if (conditionValue > 0.0) aggregation++
                if (++i >= sizeAsInt) break
                conditionValue = condition.getValueAsDouble(i)
            }
            // Reads source at the last offset examined. With n = 0 and a false condition now but a
            // true one a bar back, the loop stops at i = 2 and returns source offset 1. A NaN
            // condition at offset 0 gives NaN. If size runs out first, the oldest offset examined
            // is used.
            return if (i > 0) source.getValueAsDouble(i - 1) else Double.NaN
        }

        private fun getImpVolatilityInternal(index: Double, candles: List<Candle?>?) : Double =
            when {
                // The index is truncated, so -0.5 maps to 0 and is accepted. A null list or a null
                // candle at that index fails the !! assertions.
                index.toInt() < 0 || candles!!.size <= index.toInt() -> Double.NaN
                else -> FundamentalType.IMP_VOLATILITY
                    .getValue(candles[index.toInt()]!!)
            }

        private fun getOpenInterestInternal(index: Double, candles: List<Candle?>?): Double =
            when {
                index.toInt() < 0 || candles!!.size <= index.toInt() -> Double.NaN
                else -> FundamentalType.OPEN_INTEREST
                    .getValue(candles[index.toInt()]!!)
            }

        /**
         * Calls the environment's getter on every evaluation, so the value follows the current
         * viewport; NaN when no getter is set.
         */
        @JvmStatic
        @Fun(name = "GetFirstVisibleIndex", kind = FunKind.LIGHT, doc = "Returns index of first visible candle.")
        fun getFirstVisibleIndex(@Ctx context: FunContext): Double =
            context.env.let { (it as DxScriptEnvironment?)?.firstVisibleCandleIndexGetter?.invoke()?.toDouble() ?: Double.NaN }

        @JvmStatic
        @Fun(name = "GetSecondaryTick", kind = FunKind.TICKER, doc = "Returns secondary tick number.")
        fun getSecondaryTick(@Ctx context: FunContext,
                             @In(name = "symbol") symbol: String,
                             @In(name = "aggrPeriod") aggrPeriod: Double): Double {
            // The non-null cast and the !! below require an environment and a primary candle at
            // the current tick.
            val env = context.env as DxScriptEnvironment
            val currentGlobalTime = env.candles[context.currentTick]!!.time
            val period: CandlePeriod = aggrPeriod.toCandlePeriod()!!
            val key = CandleListKey(symbol, period)
            // The search expects the secondary times in ascending order. For times 100, 200, 300
            // and a current time of 250 the miss result -3 becomes index 1. An exact match returns
            // its own index, and a time before every candle gives -1. An unregistered key gives
            // NaN.
            val values = env.secondaryCandlesGetters[key]?.invoke()
            // Index of the last secondary candle whose time does not exceed the current candle time
            return values
                ?.let { it.map(Candle::getTime) }
                ?.let { Collections.binarySearch(it, currentGlobalTime) }
                ?.let { if (it < 0) -(it + 1) - 1 else it }?.toDouble() ?: Double.NaN
        }

        /**
         * Returns null when no getter is registered for the symbol and period pair, and invokes
         * the getter afresh on each call.
         */
        private fun getSecondaryCandles(context: FunContext, symbol: String, period: CandlePeriod): List<Candle>? =
            (context.env as DxScriptEnvironment).secondaryCandlesGetters[CandleListKey(symbol, period)]?.invoke()

        /**
         * Blocks the evaluating thread for the truncated number of milliseconds, then returns 0.0.
         * An interrupt surfaces as InterruptedException, and Thread.sleep rejects negative values.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        @Fun(name = "Delay", kind = FunKind.TICKER)
        fun delay(@In(name = "delay") delay: Double) = delay.toLong().let(Thread::sleep).let { 0.0 }

        /**
         * Reports the thread that is evaluating the script at this point.
         */
        @JvmStatic
        @Fun(name = "GetThreadName", kind = FunKind.TICKER)
        fun getThreadName(): String = Thread.currentThread().name
    }
}
