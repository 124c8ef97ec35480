/*
 * Supplies the built-in script functions; the @Fun annotation on each static companion method
 * gives the script name, module and kind that callers see. Most methods safe-cast ctx.env to
 * DxScriptEnvironment and return NaN, 0.0, false or a fixed default when that cast fails; the
 * implied-volatility, open-interest and secondary-tick methods do not. Series functions read a
 * RuntimeSeries by offset, where larger offsets go further back in bars. The timeframe predicates
 * build on getAggregationPeriod. The pivot functions share one chain: getNPivot calls pivotPair,
 * which calls getMaxHighAndMinLowTillPivotPeriod.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.dxscript.toCandlePeriod
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.ji.RuntimeSeries
import com.fenvetro.dxsp.type.FunKind
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleType

import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import org.slf4j.LoggerFactory

class ThinkScriptOtherFunctions {

    companion object {

        /**
         * Inside the companion object `this` is the companion itself, so the logger is named after
         * the companion class.
         */
        private val log = LoggerFactory.getLogger(this::class.java)

        /**
         * Gives the candle period length in milliseconds as a Double. It is NaN when the
         * environment is not a DxScriptEnvironment or any link in the chain is null, and every
         * comparison against NaN is false in the timeframe predicates below.
         */
        @Fun(name = "GetAggregationPeriod", kind = FunKind.PURE)
        @JvmStatic
        fun getAggregationPeriod(@Ctx ctx: FunContext): Double =
                (ctx.env as? DxScriptEnvironment)?.candleSymbol?.period?.periodIntervalMillis?.toDouble() ?: Double.NaN

        /**
         * Returns the base symbol without period attributes, or the literal "No Symbol" when no
         * symbol can be reached.
         */
        @Fun(name = "GetSymbol", kind = FunKind.PURE, doc = "Returns the current symbol.")
        @JvmStatic
        fun getSymbol(@Ctx ctx: FunContext): String =
                (ctx.env as? DxScriptEnvironment)?.candleSymbol?.baseSymbol ?: "No Symbol"

        @Fun(name = "GetTickSize", kind = FunKind.PURE, doc = "Returns the minimum possible tick size for the specified symbol")
        @JvmStatic
        fun getTickSize(@Ctx ctx: FunContext): Double {
            val environment = ctx.env as? DxScriptEnvironment
            // Without an environment the tick is 1e-07.
            return if (environment == null) 1e-07 else environment.priceIncrements.priceIncrement
        }

        @Fun(name = "GetDoublePositiveInfinity", kind = FunKind.PURE)
        @JvmStatic
        fun getDoublePositiveInfinity(): Double = Double.POSITIVE_INFINITY

        @Fun(name = "GetDoubleNegativeInfinity", kind = FunKind.PURE)
        @JvmStatic
        fun getDoubleNegativeInfinity(): Double = Double.NEGATIVE_INFINITY

        /**
         * n is truncated toward zero, so an offset of 2.9 reads offset 2.
         */
        @Fun(name = "GetValue", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number")
        @JvmStatic
        fun getValue(@In(name = "x") x: RuntimeSeries, @In(name = "n") n: Double): Double {
            val nn = n.toInt()
            return x.getValueAsDouble(nn)
        }

        /**
         * The index is an absolute position in the candle list, not a back-offset. Bounds are
         * checked on the Double before truncation, so with 5 candles an index of 4.5 reads
         * candles[4], while 5.0 or -0.5 gives NaN.
         */
        @Fun(name = "GetValueFlexible", kind = FunKind.PURE, doc = "Returns the value of data for non constant offset number (non-negative)")
        @JvmStatic
        fun getValueFlexible(@Ctx ctx: FunContext, @ConstIn(name = "type") type: FundamentalType, @In(name = "index") index: Double): Double {
            val candles = (ctx.env as? DxScriptEnvironment)?.candles
            return when {
                candles == null || candles.size <= index || index < 0 -> Double.NaN
                else -> {
                    val i = index.toInt()
                    type.getValue(candles[i])
                }
            }
        }

        /**
         * toLong truncates toward zero, so -3.7 becomes "-3". NaN is handled first because toLong
         * would turn it into 0.
         */
        @Fun(name = "IntToString", kind = FunKind.PURE, doc = "Converts double to string with dropped fractional part.")
        @JvmStatic
        fun getIntToString(@In(name = "value") value: Double): String =
                if (value.isNaN()) "NaN" else value.toLong().toString()

        /**
         * Computes one step of a two-pole recursive high-pass filter. The caller passes the newest
         * three inputs (x0 newest) and the filter's own two previous outputs. Any NaN input gives
         * 0.0, which then feeds later steps as a zero output. For a cutoff of 48, arg ≈ 0.09256,
         * which gives alpha ≈ 0.0885 and an input weight (1 - alpha/2)² ≈ 0.913.
         */
        @Fun(name = "EhlersHighpassFilterInternal", kind = FunKind.LIGHT, doc = "Returns next value of `EhlersHighpassFilter`")
        @JvmStatic
        fun getEhlersHighpassFilter(@In(name = "x0") x0: Double,
                                    @In(name = "x1") x1: Double,
                                    @In(name = "x2") x2: Double,
                                    @In(name = "prev1") prev1: Double,
                                    @In(name = "prev2") prev2: Double,
                                    @ConstIn(name = "roofCutoffLength") roofCutoffLength: Double): Double =
                when {
                    x0.isNaN() || x1.isNaN() || x2.isNaN() -> 0.0
                    else -> {
                        val arg = PI * sqrt(2.0) / roofCutoffLength
                        val cos = cos(arg)
                        val alpha = (cos + sin(arg) - 1) / cos
                        (1 - alpha / 2) * (1 - alpha / 2) * (x0 - 2 * x1 + x2) +
                                2 * (1 - alpha) * prev1 - (1 - alpha) * (1 - alpha) * prev2
                    }
                }

        /**
         * Gives NaN rather than 0 when there is no DxScriptEnvironment, so a script can tell "no
         * data source" apart from an empty list.
         */
        @Fun(name = "GetCandlesCount", kind = FunKind.LIGHT, doc = "Returns count of candles.")
        @JvmStatic
        fun getCandlesCount(@Ctx ctx: FunContext): Double {
            val candles = (ctx.env as? DxScriptEnvironment)?.candles
            return candles?.size?.toDouble() ?: Double.NaN
        }

        /**
         * Unlike the candle count, a missing environment gives 0.0 here, not NaN.
         */
        @Fun(name = "GetExpandedTicksCount", kind = FunKind.LIGHT, doc = "Returns count of expanded ticks.")
        @JvmStatic
        fun getExpandedTicksCount(@Ctx ctx: FunContext): Double =
                (ctx.env as? DxScriptEnvironment)?.expansionSize?.toDouble() ?: 0.0

        /**
         * Uses the current tick as the absolute candle index.
         */
        @Fun(name = "imp_volatility", kind = FunKind.LIGHT, doc = "Returns implied volatility value for the current candle.")
        @JvmStatic
        fun getImpVolatility(@Ctx ctx: FunContext) = getImpVolatilityInternal(ctx, ctx.currentTick.toDouble())

        @Fun(name = "imp_volatility", kind = FunKind.LIGHT, doc = "Returns implied volatility value for the candle with index `index`.")
        @JvmStatic
        fun getImpVolatility(@Ctx ctx: FunContext, @In(name = "index") index: Double) = getImpVolatilityInternal(ctx, index)

        /**
         * The `!!` throws NullPointerException when the environment is not a DxScriptEnvironment.
         * The index is truncated, and an index at or past the end gives NaN.
         */
        private fun getImpVolatilityInternal(ctx: FunContext, index: Double): Double {
            val candles = (ctx.env as? DxScriptEnvironment)?.candles!!
            val i = index.toInt()
            return when {
                candles.size <= i -> Double.NaN
                else -> FundamentalType.IMP_VOLATILITY.getValue(candles[i])
            }
        }

        /**
         * Checks the adjacent pairs (0,1), (1,2) … (n-1,n) and needs every newer value to be at
         * least the older one, so ties pass. For n = 2 with values 5, 5, 4 at offsets 0..2 the
         * result is true. Any NaN gives false. For n below 1 the range is empty, so the result is
         * true.
         */
        @Fun(name = "isRising", kind = FunKind.LIGHT, doc = "Returns boolean if current value is greater than any previous values for length bars back")
        @JvmStatic
        fun isRising(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Boolean {
            for (i in 1..n.toInt()) {
                val firstValue = x.getValueAsDouble((i - 1))
                val secondValue = x.getValueAsDouble(i)
                if (firstValue.isNaN() || secondValue.isNaN() || firstValue < secondValue) {
                    return false
                }
            }
            return true
        }

        /**
         * This mirrors isRising: each newer value must be at most the older one. Ties pass, and
         * NaN gives false.
         */
        @Fun(name = "isFalling", kind = FunKind.LIGHT, doc = "Returns boolean if current value is less than any previous value for length bars back")
        @JvmStatic
        fun isFalling(@In(name = "x", size = "n") x: RuntimeSeries, @ConstIn(name = "n") n: Double): Boolean {
            for (i in 1..n.toInt()) {
                val firstValue = x.getValueAsDouble((i - 1))
                val secondValue = x.getValueAsDouble(i)
                if (firstValue.isNaN() || secondValue.isNaN() || firstValue > secondValue) {
                    return false
                }
            }
            return true
        }

        @Fun(name = "GetNearestNotNanIndex", kind = FunKind.LIGHT, doc = "Returns index of nearest not NaN element for a series. If series have only NaN values it will return -1")
        @JvmStatic
        fun getNearestNotNaNIndex(@Ctx context: FunContext, @In(name = "x") x: RuntimeSeries): Double {
            // The offset is capped by currentTick because no bar exists further back. For example,
            // with currentTick 3, NaN at offsets 0 and 1 and a value at offset 2, the result is
            // 2.0.
            var i = 0
            // Walks back from the current value to the first bar and gives the first offset whose
            // value is not NaN; -1 when all of them are NaN.
            while (i <= context.currentTick && x.getValueAsDouble(i).isNaN()) {
                i++
            }
            return if (i <= context.currentTick) i.toDouble() else -1.0
        }

        /**
         * Returns the upper band, xn + dn, from getNPivot.
         */
        @Fun(name = "GetNPivotHigh", kind = FunKind.LIGHT, doc = "Returns high value for n pivot")
        @JvmStatic
        fun getNPivotHigh(@In(name = "high") high: RuntimeSeries, @In(name = "low") low: RuntimeSeries,
                          @In(name = "close") close: RuntimeSeries, @In(name = "serieIndex") serieIndex: Double,
                          @In(name = "period") period: Double): Double {
            return getNPivot(serieIndex, period, high, low, close).first
        }

        /**
         * Returns the lower band, xn - dn, from getNPivot.
         */
        @Fun(name = "GetNPivotLow", kind = FunKind.LIGHT, doc = "Returns low value for n pivot")
        @JvmStatic
        fun getNPivotLow(@In(name = "high") high: RuntimeSeries, @In(name = "low") low: RuntimeSeries,
                         @In(name = "close") close: RuntimeSeries, @In(name = "serieIndex") serieIndex: Double,
                         @In(name = "period") period: Double): Double {
            return getNPivot(serieIndex, period, high, low, close).second
        }

        /**
         * Both values stay 0.0 until the bar index plus one reaches the period, so that the
         * look-back window is full. With a period of 5, bars 0 to 3 give (0.0, 0.0).
         */
        private fun getNPivot(serieIndex: Double, period: Double, high: RuntimeSeries, low: RuntimeSeries,
                              close: RuntimeSeries): Pair<Double, Double> {
            var nPivotHigh = 0.0
            var nPivotLow = 0.0

            val index = serieIndex.toInt()
            val pivotPeriod = period.toInt()
            if (index + 1 >= pivotPeriod) {
                val pair = pivotPair(pivotPeriod, high, low, close)
                val xn = pair.first
                val dn = pair.second
                nPivotHigh = xn + dn
                nPivotLow = xn - dn
            }

            return Pair(nPivotHigh, nPivotLow)
        }

        /**
         * xn averages the window's highest high, lowest low and the current close, and dn is how
         * far that average lies from the high/low midpoint. For high 110, low 90 and close 106
         * this gives xn 102, yn 100 and dn 2, so the pivots are 104 and 100.
         */
        private fun pivotPair(pivotPeriod: Int, high: RuntimeSeries, low: RuntimeSeries, close: RuntimeSeries): Pair<Double, Double> {
            val maxHighAndMinLowTillPivotPeriod = getMaxHighAndMinLowTillPivotPeriod(pivotPeriod, high, low)
            val maxHigh = maxHighAndMinLowTillPivotPeriod.first
            val minLow = maxHighAndMinLowTillPivotPeriod.second
            val lastClose = close.getValueAsDouble(0)
            val xn = (maxHigh + minLow + lastClose) / 3
            val yn = (maxHigh + minLow) / 2
            val dn = abs(xn - yn)
            return Pair(xn, dn)
        }

        /**
         * Scans offsets 0 until pivotPeriod. The seed comes from offset 0, which the loop reads
         * again. Comparisons with NaN are false, so a NaN seed stays as the result and later NaN
         * values are passed over.
         */
        private fun getMaxHighAndMinLowTillPivotPeriod(pivotPeriod: Int, high: RuntimeSeries, low: RuntimeSeries): Pair<Double, Double> {
            var maxHigh = high.getValueAsDouble(0)
            var minLow = low.getValueAsDouble(0)
            for (i in 0 until pivotPeriod) {
                val currentHigh = high.getValueAsDouble(i)
                if (maxHigh < currentHigh) {
                    maxHigh = currentHigh
                }
                val currentLow = low.getValueAsDouble(i)
                if (minLow > currentLow) {
                    minLow = currentLow
                }
            }
            return Pair(maxHigh, minLow)
        }

        @Fun(name = "open_interest", kind = FunKind.LIGHT, doc = "Returns open interest value for the current candle.")
        @JvmStatic
        fun getOpenInterest(@Ctx ctx: FunContext) = getOpenInterestInternal(ctx, ctx.currentTick.toDouble())

        @Fun(name = "open_interest", kind = FunKind.LIGHT, doc = "Returns open interest value for the candle with index `index`.")
        @JvmStatic
        fun getOpenInterest(@Ctx ctx: FunContext, @In(name = "index") index: Double) = getOpenInterestInternal(ctx, index)

        /**
         * This behaves like getImpVolatilityInternal: a non-DxScriptEnvironment throws at `!!`,
         * and an index at or past the end gives NaN.
         */
        private fun getOpenInterestInternal(ctx: FunContext, index: Double): Double {
            val candles = (ctx.env as? DxScriptEnvironment)?.candles!!
            val i = index.toInt()
            return when {
                candles.size <= i -> Double.NaN
                else -> FundamentalType.OPEN_INTEREST.getValue(candles[i])
            }
        }

        /**
         * Walks back from offset 0 and counts offsets whose condition is positive. It stops when
         * the count passes n, the size is reached, or the condition is NaN, and then returns
         * source at the last offset it examined. For n = 0 and condition values 0, 1 at offsets 0
         * and 1, the count reaches 1 at offset 1, so source at offset 1 is returned. If no
         * occurrence is found within size, the source at offset size-1 is still returned, not NaN.
         */
        @Fun(name = "ValueWhen", kind = FunKind.LIGHT, doc = "Returns source value when condition was true on the n-th most recent occurrence")
        @JvmStatic
        fun valueWhen(@In(name = "condition", size = "size") condition: RuntimeSeries,
                      @In(name = "source", size = "size") source: RuntimeSeries,
                      @ConstIn(name = "size") size: Double,
                      @In(name = "n") n: Double): Double {
            var count = 0
            var i = 0
            val occurrence = n.toInt()
            val length = size.toInt()
            var cond = condition.getValueAsDouble(i)
            while (!cond.isNaN() && count <= occurrence) {
                if (cond > 0) {
                    count++
                }
                i++
                if (i >= length) {
                    break
                }
                cond = condition.getValueAsDouble(i)
            }
            // i is 0 only when the condition at offset 0 is NaN, and then no offset was examined.
            return if (i > 0) source.getValueAsDouble(i - 1) else Double.NaN
        }

        @Fun(name = "GetFirstVisibleIndex", kind = FunKind.LIGHT, doc = "Returns index of first visible candle.")
        @JvmStatic
        fun getFirstVisibleIndex(@Ctx ctx: FunContext): Double {
            // The getter is called on every use, so the result follows the current view. It is NaN
            // when there is no getter or the getter does not return an Int.
            val env = ctx.env as? DxScriptEnvironment ?: return Double.NaN
            return env.firstVisibleCandleIndexGetter?.let { it() as? Int }?.toDouble() ?: Double.NaN
        }

        @Fun(name = "GetSecondaryTick", kind = FunKind.TICKER, doc = "Returns secondary tick number.")
        @JvmStatic
        fun getSecondaryTick(@Ctx ctx: FunContext, @In(name = "symbol") symbol: String,
                             @In(name = "aggrPeriod") aggrPeriod: Double): Double {
            // This is a plain cast, so a different environment type throws ClassCastException. The
            // `!!` on the period throws when toCandlePeriod returns null.
            val env = ctx.env as DxScriptEnvironment
            val curTime = env.candles[ctx.currentTick].time
            val period = aggrPeriod.toCandlePeriod()!!
            val secondaryCandleList = env.secondaryCandlesGetters[CandleListKey(symbol, period)]?.let { it() as? List<Candle> }
            if (secondaryCandleList != null) {
                // binarySearch assumes the secondary candles are sorted ascending by time.
                val secondaryTimeList = secondaryCandleList.map { it.time }
                // A miss returns -(insertionPoint) - 1. For example, -4 means insertion point 3,
                // so the secondary candle at index 2 is used. A time earlier than every secondary
                // candle gives -1.
                val index = secondaryTimeList.binarySearch(curTime)
                // when there is no exact match, take the last secondary candle before the current time
                return if (index < 0) (-(index + 1) - 1).toDouble() else index.toDouble()
            }
            return Double.NaN
        }

        @Fun(name = "islast", module = "barstate", kind = FunKind.TICKER, doc = "Returns true if current candle is the last candle in the set of candles, false otherwise.")
        @JvmStatic
        fun isCandleLast(@Ctx ctx: FunContext): Boolean {
            val candles = (ctx.env as? DxScriptEnvironment)?.candles
            // The result is false when there is no environment, even if currentTick is 0.
            return candles != null && ctx.currentTick == candles.size - 1
        }

        @Fun(name = "isrealtime", module = "barstate", kind = FunKind.TICKER, doc = "Returns true if the current candle is a real-time candle, false otherwise.")
        @JvmStatic
        fun isCandleRealtime(@Ctx ctx: FunContext): Boolean {
            // The bar counts as real-time when its time is no more than one aggregation period
            // before the clock. With 1-minute bars, a bar 45 s old is real-time and one 61 s old
            // is not. A NaN period always gives false.
            val time = ThinkScriptDateFunctions.extractTimeFromCandle(ctx, ctx.currentTick.toDouble())
            val now = SystemTimeProvider.DEFAULT.currentTimeMillis()
            return now - time <= getAggregationPeriod(ctx)
        }

        @Fun(name = "isintraday", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is an intraday (minutes or seconds) resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeIntraday(@Ctx ctx: FunContext): Boolean = getAggregationPeriod(ctx) < CandleType.DAY.periodIntervalMillis

        @Fun(name = "isdaily", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is a daily resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeDaily(@Ctx ctx: FunContext): Boolean = getAggregationPeriod(ctx).toCandlePeriod()?.type == CandleType.DAY

        @Fun(name = "isdwm", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is a daily or weekly or monthly resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeDWM(@Ctx ctx: FunContext): Boolean = !isTimeframeIntraday(ctx)

        @Fun(name = "isminutes", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is a minutes resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeMinutes(@Ctx ctx: FunContext): Boolean = getAggregationPeriod(ctx).toCandlePeriod()?.type == CandleType.MINUTE

        @Fun(name = "ismonthly", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is a monthly resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeMonthly(@Ctx ctx: FunContext): Boolean = getAggregationPeriod(ctx).toCandlePeriod()?.type == CandleType.MONTH

        @Fun(name = "isseconds", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is a seconds resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeSeconds(@Ctx ctx: FunContext): Boolean = getAggregationPeriod(ctx).toCandlePeriod()?.type == CandleType.SECOND

        @Fun(name = "isweekly", module = "timeframe", kind = FunKind.LIGHT, doc = "Returns true if current resolution is a weekly resolution, false otherwise.")
        @JvmStatic
        fun isTimeframeWeekly(@Ctx ctx: FunContext): Boolean = getAggregationPeriod(ctx).toCandlePeriod()?.type == CandleType.WEEK

        @Fun(name = "multiplier", module = "timeframe", kind = FunKind.LIGHT, doc = "Multiplier of the current aggregation period, e.g. '30m' - 30, 'D' - 1, '5D' - 5, '12M' - 12.")
        @JvmStatic
        fun getTimeframeMultiplier(@Ctx ctx: FunContext): Double = getAggregationPeriod(ctx).toCandlePeriod()?.value?.toDouble() ?: 0.0

        @Fun(name = "info", module = "log", kind = FunKind.LIGHT, doc = "Prints a message.")
        @JvmStatic
        fun doLog(@In(name = "message") text: String): Double {
            // The "{}" placeholder logs the text as given, so braces inside the message are not
            // treated as more placeholders. The 0.0 lets the call be used as a numeric expression.
            log.info("{}", text)
            return 0.0
        }

    }

}
