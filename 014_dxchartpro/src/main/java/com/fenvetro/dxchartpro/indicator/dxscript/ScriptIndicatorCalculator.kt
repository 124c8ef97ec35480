/*
 * Runs a compiled indicator script candle by candle and turns its results into chart output.
 * ScriptIndicatorCalculator forks a process from the script with the given inputs. reset then
 * binds the primary and secondary candle lists, and compute either replays the whole history or
 * advances over new candles. At each step it moves the candle list heads and lets a fixed set of
 * entity holders write their output. Secondary lists with a different period follow the current
 * primary candle by time, or by index for non-time-based charts. reset must run before compute,
 * because candleLists and primaryCandleList are only assigned there.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.data.primitives.GraphPrimitivesHolder
import com.fenvetro.dxchartpro.dxfeed.CandleUtils
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.api.IndicatorSecondaryInstrumentDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.dxscript.loader.ScriptPatcher
import com.fenvetro.dxchartpro.indicator.dxscript.provider.AlertsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.ChartBubblesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.CloudsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.EntitiesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.LabelsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.PlotCandlesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.PlotsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.ProfilesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.VerticalLinesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleSyminfo
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleVar
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptDateFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptStringFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxchartpro.indicator.service.ChartProfilesHolder
import com.fenvetro.dxsp.DomainSeries
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.fenvetro.dxsp.Script
import com.fenvetro.dxsp.Shell
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import org.slf4j.LoggerFactory
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import java.util.stream.Stream
import kotlin.math.min

/**
 * dxscript calculator.
 */
class ScriptIndicatorCalculator(
    shell: Shell,
    script: Script,
    parameterMap: Map<String, Any>?,
    private val environment: Any?
) : IndicatorCalculator {
    private val log = LoggerFactory.getLogger(javaClass)

    /**
     * Forked in init; advanced, computed and reset by the methods below, and also queried for
     * prefetch, result and domain series.
     */
    private val process: Process
    /**
     * Attribute record read once in init; null when the script result has no price color field.
     */
    private val priceColor: ResultRecord?
    private var firstVisibleCandleIndex = 0
    /**
     * Attribute record read once in init; getExpansionSize reads its current value, and null means
     * no expansion.
     */
    private val rightMargin: ResultRecord?
    private val primaryCandleSymbol: CandleSymbol

    /**
     * Fixed order of holders; each one is updated after every process.compute call, in this order.
     */
    private val holders: Collection<EntitiesHolder>

    /**
     * Set by cancelComputation and checked before each candle step in computeNewCandles; reset
     * clears it so an earlier cancel does not stop the next run.
     */
    private val isCancelled = AtomicBoolean(false)

    /**
     * Assigned by bindCandleLists during reset; holds one list per distinct key, including the
     * primary list object when the script asks for the primary key.
     */
    private lateinit var candleLists: Collection<BaseCandleListImpl>
    /**
     * Also assigned in reset; reading it before any reset throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var primaryCandleList: BaseCandleListImpl

    init {
        // Inputs are applied to the fork builder before the script is created, so the process
        // starts with the caller's values; a null map applies none.
        val processBuilder = script.forkBuilder()
        parameterMap?.forEach { (parameterName, parameterValue) ->
            ScriptIndicatorUtils.setScriptInput(shell, script, processBuilder, parameterName, parameterValue)
        }
        // valueOrThrow makes a failed script or process creation throw, so construction fails
        // instead of leaving a half-built calculator.
        process = processBuilder.createScript().valueOrThrow.createProcess(environment).valueOrThrow
        ScriptPatcher.apply(process)
        holders = listOf(
            PlotsHolder(process),
            AlertsHolder(process),
            CloudsHolder(process),
            VerticalLinesHolder(process),
            LabelsHolder(process),
            ChartBubblesHolder(process),
            ProfilesHolder(process),
            PlotCandlesHolder(process))
        priceColor = getPriceColor(process)
        // Both records come from the process result, so they are read after the process exists;
        // rightMargin must be set before getExpansionSize runs on the next line.
        rightMargin = getRightMargin(process)
        (environment as DxScriptEnvironment?)?.setExpansionSize(getExpansionSize())
        (environment as DxScriptEnvironment?)?.setFirstVisibleCandleIndexGetter { firstVisibleCandleIndex }
        // Requires a DxScriptEnvironment with a candle symbol: a null environment or symbol makes
        // !! throw, and an environment of another type fails the cast.
        primaryCandleSymbol = (environment as DxScriptEnvironment?)?.candleSymbol!!
    }

    override fun setFirstVisibleCandleIndex(symbol: CandleSymbol, index: Int) {
        if (symbol == primaryCandleSymbol) {
            // Only the primary symbol moves the index, and it is capped at the prefetch count:
            // with prefetch 50, index 120 stores 50 and index 10 stores 10.
            firstVisibleCandleIndex = min(process.prefetch, index)
        }
    }

    override fun getAdditionalHistoryCandleCount(): Int {
        return process.prefetch
    }

    override fun getExpansionSize(): Int {
        // The right margin counts only when its value is available at the first visible index. The
        // double is truncated, so 3.7 gives 3 extra candles, and a null series gives 0.
        if (rightMargin != null && ScriptIndicatorUtils.isValueAvailableExt(rightMargin, firstVisibleCandleIndex, firstVisibleCandleIndex)) {
            log.trace("Getting expansion size {}",
                rightMargin.series?.currentValueAsDouble?.toInt() ?: 0)
            return rightMargin.series?.currentValueAsDouble?.toInt() ?: 0
        }
        return 0
    }
    override fun getSecondaryInstruments(): Set<IndicatorSecondaryInstrumentDescription> {
        // Gathers descriptions from the domain series of every script data name into a set, so
        // equal descriptions from different series appear once.
        return DxScriptDataUtils.getAllScriptDataNames()
            .flatMap { secondaryInstrumentsFor(it) }
            .collect(Collectors.toSet())
    }

    override fun reset(candleInput: IndicatorCalculatorCandleInput) {
        isCancelled.set(false)
        process.reset()
        bindCandleLists(candleInput)
    }

    override fun compute(
        candleInput: IndicatorCalculatorCandleInput,
        newCandleCount: Int,
        output: IndicatorCalculatorOutput
    ) {
        // A full recalculation is forced by update mode FULL_RECALCULATE or by any right-margin
        // expansion. It resets the process and user caches and puts all list heads back to -1, so
        // the first advance lands on index 0 and every candle is recomputed. Otherwise only
        // newCandleCount candles are processed.
        val recalculatedCandleCount = if (isFullRecalculate() || getExpansionSize() > 0) {
            candleInput.candleDefaultPeriodCount.also {
                process.reset()
                cleanupUserCaches()
                primaryCandleList.currentIndex = -1
                candleLists.forEach { cl -> cl.currentIndex = -1 }
            }
        } else newCandleCount
        // Zero new candles means the last candle changed in place, so it is recomputed without
        // advancing the process.
        if (recalculatedCandleCount > 0) {
            computeNewCandles(candleInput, recalculatedCandleCount, output)
        } else {
            recomputeLastCandle(candleInput, output)
        }
    }

    override fun cancelComputation() { isCancelled.set(true) }

    /**
     * Clears the shared cache entries keyed by this environment's uuid, plus its salt for the
     * module caches; does nothing when there is no environment.
     */
    override fun cleanupUserCaches() {
        (environment as DxScriptEnvironment?)?.let { env ->
            GraphPrimitivesHolder.clear(env.uuid)
            ThinkScriptStringFunctions.clear(env.uuid)
            ChartProfilesHolder.clear(env.uuid)
            ModuleVar.clear(env.uuid, env.salt)
            ModuleSyminfo.clear(env.uuid, env.salt)
            ThinkScriptDateFunctions.clear(env.uuid)
        }
    }

    private fun computeNewCandles(
        candleInput: IndicatorCalculatorCandleInput,
        newCandleCount: Int,
        output: IndicatorCalculatorOutput
    ) {
        // Runs from the first new candle to past the last real candle by the expansion size. With
        // 100 candles, 2 new and expansion 3, indexes 98 to 102 are computed, which is five steps.
        for (newCandleIndex in candleInput.candleDefaultPeriodCount - newCandleCount until
            candleInput.candleDefaultPeriodCount + getExpansionSize()) {
            // Cancellation stops the loop between steps; steps already computed are not undone
            // here.
            if (isCancelled.get()) {
                break
            }
            // The process and the list heads both move one step before compute reads them, so the
            // tick and the current candles refer to the same position.
            process.advance()
            incrementCandleListHeadIndex()
            compute(newCandleIndex, output, false)
        }
    }

    private fun recomputeLastCandle(
        candleInput: IndicatorCalculatorCandleInput,
        output: IndicatorCalculatorOutput
    ) {
        // Recomputes the last index with the process left where it is; holders receive true so
        // they can treat this as a redo of that candle.
        compute(candleInput.candleDefaultPeriodCount - 1, output, true)
    }

    private fun compute(
        candleIndex: Int,
        output: IndicatorCalculatorOutput,
        recomputeLastCandle: Boolean
    ) {
        process.compute()
        // The tick is read after compute, so the holders and the price color check availability
        // against the same tick. The lambda lets each holder fetch any primary candle by index.
        val currentTick = process.currentTick
        holders.forEach { holder ->
            holder.update(
                output, currentTick, candleIndex, firstVisibleCandleIndex,
                { primaryCandleList.getCandle(it) },
                recomputeLastCandle
            )
        }
        updatePriceColor(output, currentTick, candleIndex)
    }

    private fun updatePriceColor(
        output: IndicatorCalculatorOutput,
        currentTick: Int,
        candleIndex: Int
    ) {
        // Without a price color record nothing is written; otherwise the color is converted and
        // set only when its value is available at this tick.
        priceColor?.let {color ->
            if (ScriptIndicatorUtils.isValueAvailableExt(color, currentTick, firstVisibleCandleIndex)) {
                var colorValue = DxScriptColorUtils.fromScriptColor(color.series?.currentValueAsDouble)
                output.setPriceColor(candleIndex, colorValue)
            }
        }
    }

    // Moves the primary candle list one step ahead and aligns every other candle list
    // with the candle that matches the current primary candle
    private fun incrementCandleListHeadIndex() {
        // The primary list always moves exactly one step; starting from -1 after a reset, its
        // first step reaches 0.
        primaryCandleList.currentIndex = primaryCandleList.currentIndex + 1
        val currentPrimaryCandle = primaryCandleList.currentCandle

        for (candleList in candleLists) {
            if (candleList === primaryCandleList) {
                continue
            }
            val period = candleList.candleListKey.period
            // Lists with the same period as the primary list move in lockstep, with no time check.
            if (period == primaryCandleList.candleListKey.period) {
                candleList.currentIndex = candleList.currentIndex + 1
                continue
            }

            var incrementRequired = false
            // Nothing moves when there is no current primary candle or the list head is already at
            // or past its end.
            if (currentPrimaryCandle != null && candleList.currentIndex < candleList.size) {
                if (candleList.currentIndex != -1) {
                    val candle = candleList.currentCandle
                    val nextCandle = candleList.nextCandle
                    // Move on when the next candle already matches the primary candle, or when the
                    // current one is missing or no longer matches. A list still at -1 always
                    // searches.
                    if (nextCandle != null && isExpectedCandle(currentPrimaryCandle, candleList, nextCandle)
                        || candle == null || !isExpectedCandle(currentPrimaryCandle, candleList, candle)
                    ) {
                        incrementRequired = true
                    }
                } else {
                    incrementRequired = true
                }
                if (incrementRequired) {
                    var nextIndex: Int? = null
                    // Scans forward for the first matching candle, passing its successor so the
                    // match window can depend on where the next candle starts.
                    for (index in candleList.currentIndex + 1 until candleList.size) {
                        val candle = candleList.getCandle(index)
                        val nextCandle = getNextCandleByIndex(index, candleList)
                        if (candle != null
                                && isExpectedCandleFromIndex(
                                currentPrimaryCandle, candleList,
                                candle, nextCandle
                            )
                        ) {
                            nextIndex = index
                            break
                        }
                    }
                    // If nothing matches, a list that has started is parked at its size so later
                    // steps skip it. A list still at -1 stays there and searches again on the next
                    // step.
                    if (nextIndex != null) {
                        candleList.currentIndex = nextIndex
                    } else if (candleList.currentIndex != -1) {
                        candleList.currentIndex = candleList.size
                    }
                }
            }
        }
    }

    private fun getNextCandleByIndex(
        index: Int,
        candleList: BaseCandleListImpl
    ): Candle? {
        // Returns null for any successor index outside the list.
        return if (index + 1 == -1 || index + 1 >= candleList.size) {
            null
        } else candleList.getCandle(index + 1)
    }

    private fun calculateAdditionalPeriod(
        candle: Candle?,
        nextCandle: Candle?,
        candleList: BaseCandleListImpl
    ): Long {
        // Callers pass the primary candle first and the list's candle second, so the gap below is
        // primary time minus list candle time. The window starts at one list period. It widens to
        // the gap when the primary period is no longer than the list period and the gap exceeds
        // one period, so any list candle at or before the primary candle then matches.
        val period = candleList.candleListKey.period
        val periodIntervalMillis = period.periodIntervalMillis
        var additionalPeriod = periodIntervalMillis
        if (candle != null && nextCandle != null) {
            val candlePeriod = candle.eventSymbol.period
            if (candlePeriod.periodIntervalMillis <= periodIntervalMillis) {
                val currentCandleTime = candle.time
                val nextCandleTime = nextCandle.time
                additionalPeriod = calculatePeriodDifference(currentCandleTime, nextCandleTime, periodIntervalMillis, additionalPeriod)
            }
        }
        return additionalPeriod
    }

    private fun calculateAdditionalPeriod(
        candle: Candle?,
        nextCandle: Candle?,
        nextSecondaryCandle: Candle?,
        candleList: BaseCandleListImpl
    ): Long {
        // Like the other overload, but the window only widens when the list candle after this one
        // starts later than the primary candle. Example with a 60000 ms list period, a shorter
        // primary period and primary time 300000: candle 0 with successor 60000 keeps a 60000
        // window and fails, while candle 240000 with no successor keeps 60000 and passes.
        val period = candleList.candleListKey.period
        val periodIntervalMillis = period.periodIntervalMillis
        var additionalPeriod = periodIntervalMillis
        if (candle != null && nextCandle != null) {
            val candlePeriod = candle.eventSymbol.period
            if (candlePeriod.periodIntervalMillis <= periodIntervalMillis) {
                val currentCandleTime = candle.time
                val nextCandleTime = nextCandle.time
                val nextSecondaryTime = getNextSecondaryTime(nextCandleTime, nextSecondaryCandle)
                if (nextSecondaryTime > currentCandleTime) {
                    additionalPeriod = calculatePeriodDifference(currentCandleTime, nextCandleTime, periodIntervalMillis, additionalPeriod)
                }
            }
        }
        return additionalPeriod
    }

    private fun getNextSecondaryTime(
        nextCandleTime: Long,
        nextSecondaryCandle: Candle?
    ): Long {
        // A missing successor counts as infinitely late, so the last candle of a list can always
        // widen its window.
        var nextSecondaryTime = Long.MAX_VALUE
        if (nextSecondaryCandle != null) {
             nextSecondaryTime = nextSecondaryCandle.time
        }
        return nextSecondaryTime
    }

    private fun calculatePeriodDifference(
        currentCandleTime: Long,
        nextCandleTime: Long,
        periodIntervalMillis: Long,
        result: Long
    ): Long {
        var additionalPeriod = result
        // Only a gap strictly larger than the period replaces the passed result; an equal gap
        // keeps it.
        val periodDifference = currentCandleTime - nextCandleTime
        if (periodDifference > periodIntervalMillis) {
            additionalPeriod = periodDifference
        }
        return additionalPeriod
    }

    private fun bindCandleLists(candleInput: IndicatorCalculatorCandleInput) {
        val primaryCandleListKey = candleInput.primaryCandleListKey
        // LinkedHashMap keeps keys in first-request order, and getOrPut creates one list per
        // distinct key. It reuses the primary list object for the primary key, so the identity
        // check in incrementCandleListHeadIndex skips it.
        val candleListMap = LinkedHashMap<CandleListKey, BaseCandleListImpl>()
        primaryCandleList = PrimaryAggregationCandleListImpl(primaryCandleListKey, candleInput)
        updateCustomData(process, primaryCandleListKey) { candleListKey, _ ->
            candleListMap.getOrPut(candleListKey) {
                if (candleListKey == primaryCandleListKey) primaryCandleList
                else PrimaryAggregationCandleListImpl(candleListKey, candleInput)
            }
        }
        candleLists = candleListMap.values
    }

    private fun isFullRecalculate(): Boolean {
        return getUpdateMode() == IndicatorUpdateMode.FULL_RECALCULATE
    }

    override fun getUpdateMode(): IndicatorUpdateMode {
        val scriptResult = process.result
        // Read from the result attributes on every call. A non-record result or a missing field
        // falls back to DEFAULT_RECALCULATE, and a current value of any other type fails the cast.
        return if (scriptResult.type.isRec) {
            (scriptResult.getField("attributes")
                ?.getField("updateMode")
                ?.series ?: return IndicatorUpdateMode.DEFAULT_RECALCULATE).currentValue as IndicatorUpdateMode
        } else IndicatorUpdateMode.DEFAULT_RECALCULATE
    }

    private fun toSecondaryInstrumentDescription(
        scriptData: DomainSeries
    ): IndicatorSecondaryInstrumentDescription? {
        var symbol = scriptData.template.getParamValue("symbol")?.valueAsString
        // An empty symbol counts as absent; when both symbol and period are absent, null is
        // returned for this series.
        if (symbol == "") {
            symbol = null
        }
        val period = scriptData.template.getParamValue("period")?.valueAsDouble?.let { toCandlePeriod(it) }
        return if (symbol == null && period == null) null else IndicatorSecondaryInstrumentDescription(symbol, period)
    }

    private fun secondaryInstrumentsFor(name: String): Stream<IndicatorSecondaryInstrumentDescription> {
        val group = process.getAllDomainSeries(name)
        // Null descriptions are filtered out before the non-null assertion, so the !! cannot throw
        // here.
        return group.stream()
            .map { toSecondaryInstrumentDescription(it)}
            .filter{ obj: IndicatorSecondaryInstrumentDescription? -> Objects.nonNull(obj) }
            .map{ obj: IndicatorSecondaryInstrumentDescription? -> obj!! }
    }

    private fun isExpectedCandle(
        currentPrimaryCandle: Candle,
        candleList: BaseCandleListImpl,
        candle: Candle
    ): Boolean {
        // Non-time-based candles match on index alone. Otherwise the list candle must start at or
        // before the primary candle, and the primary time must fall within the window from
        // calculateAdditionalPeriod.
        return CandleUtils.isNonTimeBasedChartType(candle) && candle.index <= currentPrimaryCandle.index ||
                candle.time <= currentPrimaryCandle.time &&
                currentPrimaryCandle.time <= candle.time + calculateAdditionalPeriod(
            currentPrimaryCandle,
            candle,
            candleList
        )
    }

    private fun isExpectedCandleFromIndex(
        currentPrimaryCandle: Candle,
        candleList: BaseCandleListImpl,
        candle: Candle,
        nextCandle: Candle?
    ): Boolean {
        // Like isExpectedCandle, but the window also depends on nextCandle. During the forward
        // scan, a candle whose successor also starts at or before the primary time matches only if
        // the primary candle is within one list period of it.
        return CandleUtils.isNonTimeBasedChartType(candle) && candle.index <= currentPrimaryCandle.index ||
                candle.time <= currentPrimaryCandle.time && currentPrimaryCandle.time <= candle.time +
                calculateAdditionalPeriod(currentPrimaryCandle, candle, nextCandle, candleList)
    }
}

/**
 * Shared by getPriceColor and getRightMargin; getUpdateMode writes the same name inline.
 */
private const val ATTRIBUTE_FIELD_NAME = "attributes"

/**
 * Get a structure with a color associated with a price axis that should be shown by the indicator.
 *
 * @param process DxScript process that stores execution info of the indicator
 * @return the record with the color to show, or `null` if the color is not defined by the indicator script
 */
internal fun getPriceColor(process: Process): ResultRecord? {
    val scriptResult = process.result
    // Looks up the field only when the result is a record, so a non-record result has no price
    // color.
    return if (scriptResult.type.isRec()) {
        val attributes = scriptResult.getField(ATTRIBUTE_FIELD_NAME)
        attributes?.getField("priceColor")
    } else null
}

/**
 * Get a structure with a right margin value that should be shown by the indicator.
 *
 * @param process DxScript process that stores execution info of the indicator
 * @return the right margin record, or `null` if the right margin is not defined by the indicator script
 */
internal fun getRightMargin(process: Process): ResultRecord? {
    val scriptResult = process.result
    // Same lookup as getPriceColor, for the rightMargin attribute used to size the expansion.
    return if (scriptResult.type.isRec()) {
        val attributes = scriptResult.getField(ATTRIBUTE_FIELD_NAME)
        attributes?.getField("rightMargin")
    } else null
}
