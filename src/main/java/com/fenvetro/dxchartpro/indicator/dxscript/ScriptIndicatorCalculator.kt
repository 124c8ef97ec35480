/*
 * Runs a chart script one candle at a time and turns its results into indicator output. The
 * constructor forks the script with the given inputs, starts and patches a process, and wraps it
 * in entity holders that write script entities into the output. reset must run before compute,
 * because it binds the primary candle list and the lists for the other keys the script reads.
 * compute then advances the process once per candle, moves every list head to the matching candle
 * and lets each holder write its values. Failures become execution states on the environment, and
 * these states are passed to the output after each step.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.data.primitives.GraphPrimitivesHolder
import com.fenvetro.dxchartpro.dxfeed.CandleUtils
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.api.IndicatorSecondaryInstrumentDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.ScriptPatcher
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations.ForTimeoutException
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations.WhileTimeoutException
import com.fenvetro.dxchartpro.indicator.dxscript.provider.AlertsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.BaseEntitiesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.ChartBubblesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.CloudsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.EntitiesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.LabelsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.PlotCandlesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.PlotsHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.ProfilesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.provider.VerticalLinesHolder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleStr
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsDateFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleVar
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.TooManyVariablesException
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxchartpro.indicator.service.ChartProfilesHolder
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N
import com.fenvetro.dxsp.DomainSeries
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.fenvetro.dxsp.Script
import com.fenvetro.dxsp.Shell
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import java.util.stream.Stream
import kotlin.math.min
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Keeps one process per instance; firstVisibleCandleIndex, the cancel flag and the candle list
 * heads are mutable state shared by the chart-facing overrides and the per-candle loop.
 */
class ScriptIndicatorCalculator : IndicatorCalculator {
    private val log: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * The patched script process; every computation, reset and read of script attributes goes
     * through it.
     */
    private val process: Process
    /**
     * Optional attributes.priceColor record of the script result, read once at construction; null
     * when the result is not a record or has no such field.
     */
    private val priceColor: ResultRecord?
    private var firstVisibleCandleIndex = 0
    /**
     * Optional attributes.rightMargin record, read through getExpansionSize to decide how many
     * indices past the last candle are computed.
     */
    private val rightMargin: ResultRecord?
    private val primaryCandleSymbol: CandleSymbol
    /**
     * Script environment passed in as an untyped object; its states map collects execution states
     * and its uuid keys the shared caches cleared below.
     */
    private val environment: DxScriptEnvironment?
    internal lateinit var primaryCandleList: BaseCandleListImpl
    /**
     * Fixed list of entity holders; for every computed candle they are updated in this order, and
     * their summed sizes decide the too-large state.
     */
    private val holders: Collection<EntitiesHolder>
    /**
     * Set by cancelComputation and cleared by reset; checked before each new candle and when
     * deciding whether to record an error.
     */
    private val isCancelled = AtomicBoolean(false)
    /**
     * Exceptions that get their own state code; they are matched by exact class against the thrown
     * exception or its direct cause, and anything else becomes EXECUTION_ERROR.
     */
    private val execStateCodeMap: Map<Class<out Exception>, ExecutionStateCode> = mapOf(
            ForTimeoutException::class.java to ExecutionStateCode.TOO_LONG_FOR_LOOP,
            WhileTimeoutException::class.java to ExecutionStateCode.TOO_LONG_WHILE_LOOP,
            TooManyVariablesException::class.java to ExecutionStateCode.TOO_MANY_VARIABLES
    )
    /**
     * Non-primary lists in the order the binder first saw their keys; this is a live view of the
     * binder's map.
     */
    private lateinit var candleLists: Collection<BaseCandleListImpl>

    /**
     * Order matters here: rightMargin must be assigned before getExpansionSize runs for the
     * environment, and holders must exist before checkScriptSize. The cast throws if
     * environmentObject is not a DxScriptEnvironment, and the !! throws when the environment or
     * its candleSymbol is null.
     */
    constructor(shell: Shell, script: Script, parameterMap: Map<String, Any>?, environmentObject: Any?) {
        val builder = script.forkBuilder()
        // Each supplied parameter is written into the forked builder as a script input; a null map
        // sets no inputs.
        parameterMap?.forEach { (k, v) ->
            ScriptIndicatorUtils.setScriptInput(shell, script, builder, k, v)
        }
        process = (builder.createScript().valueOrThrow as Script).createProcess(environmentObject).valueOrThrow
        ScriptPatcher.apply(process)
        val tempHolders = arrayOf<BaseEntitiesHolder<*>>(
                PlotsHolder(process),
                AlertsHolder(process),
                CloudsHolder(process),
                VerticalLinesHolder(process),
                LabelsHolder(process),
                ChartBubblesHolder(process),
                ProfilesHolder(process),
                PlotCandlesHolder(process)
        )
        holders = tempHolders.asList()
        priceColor = process.priceColor
        rightMargin = process.rightMargin
        environment = environmentObject as DxScriptEnvironment?
        environment?.expansionSize = getExpansionSize()
        // The environment reads the visible index through this lambda, so later
        // setFirstVisibleCandleIndex calls are seen without rebinding.
        environment?.firstVisibleCandleIndexGetter = { firstVisibleCandleIndex }
        primaryCandleSymbol = environment?.candleSymbol!!
        // Only records a TOO_LARGE_SCRIPT state; construction continues either way.
        checkScriptSize()
    }

    /**
     * Updates for other symbols are ignored. The index is capped at the prefetch count: with
     * prefetch 50, index 120 stores 50 and index 30 stores 30.
     */
    override fun setFirstVisibleCandleIndex(symbol: CandleSymbol, index: Int) {
        if (symbol != primaryCandleSymbol) return
        this.firstVisibleCandleIndex = min(process.prefetch, index)
    }

    /**
     * Asks for as many extra history candles as the process prefetches.
     */
    override fun getAdditionalHistoryCandleCount(): Int {
        return process.prefetch
    }

    /**
     * Reads rightMargin at the first visible index and truncates it to an int, so 2.9 gives 2; a
     * missing record, an unavailable value or a null series gives 0. The result drives both the
     * full-recompute decision and the number of indices computed past the last candle.
     */
    override fun getExpansionSize(): Int {
        return if (rightMargin != null && ScriptIndicatorUtils.isValueAvailableExt(rightMargin, firstVisibleCandleIndex, firstVisibleCandleIndex)) {
            log.trace("Getting expansion size {}", rightMargin.series?.currentValueAsDouble?.toInt() ?: 0)
            rightMargin.series?.currentValueAsDouble?.toInt() ?: 0
        } else {
            0
        }
    }

    /**
     * Collects, for every script data name, the symbol and period parameters of each matching
     * domain series into a set.
     */
    override fun getSecondaryInstruments(): Set<IndicatorSecondaryInstrumentDescription> {
        return DxScriptDataUtils.getAllScriptDataNames()
                .flatMap { secondaryInstruments(this, it) }
                .collect(Collectors.toSet())
    }

    /**
     * Clears any earlier cancellation, restarts the process and rebinds all candle lists, which
     * replaces primaryCandleList and candleLists.
     */
    override fun reset(candleInput: IndicatorCalculatorCandleInput) {
        isCancelled.set(false)
        process.reset()
        bindCandleLists(candleInput)
    }

    /**
     * A full recompute happens when the update mode asks for it or the script has a right margin.
     * It restarts the process, clears caches and rewinds every list head to -1, so the first
     * increment lands on 0. Example: 100 candles with 2 new ones computes indices 98 and 99
     * incrementally, but a margin of 3 recomputes 0 through 102. A count of 0 recomputes only the
     * last candle.
     */
    override fun compute(candleInput: IndicatorCalculatorCandleInput, newCandleCount: Int,
                         output: IndicatorCalculatorOutput) {
        val realCount: Int
        if (isFullRecalculate || getExpansionSize() > 0) {
            realCount = candleInput.candleDefaultPeriodCount
            process.reset()
            cleanupUserCaches()
            primaryCandleList.currentIndex = -1
            candleLists.forEach { it.currentIndex = -1 }
        } else {
            realCount = newCandleCount
        }
        when {
            // Zero or negative counts fall through to recomputing the last candle without
            // advancing the process.
            realCount > 0 -> computeNewCandles(candleInput, realCount, output)
            else -> recomputeLastCandle(candleInput, output)
        }
    }

    /**
     * Only sets the flag; a running candle loop stops before its next candle, and an exception
     * caught while cancelled records no error state.
     */
    override fun cancelComputation() {
        isCancelled.set(true)
    }

    /**
     * Clears every store keyed by this environment's uuid, plus its data map; compute calls this
     * on each full recompute.
     */
    override fun cleanupUserCaches() {
        environment?.apply {
            GraphPrimitivesHolder.clear(uuid)
            ModuleStr.clear(uuid)
            ChartProfilesHolder.clear(uuid)
            ModuleTsDateFunctions.clear(uuid)
            data.clear()
        }
    }

    /**
     * Clears only the short-lived variable data and leaves the caches above untouched.
     */
    override fun cleanupShortLifeUserCaches() {
        environment?.apply {
            ModuleVar.clearShortLifeData(this)
        }
    }

    /**
     * Walks outer indices from the first new candle up to the last candle plus the expansion size,
     * advancing the process and every list head once per index. Example: 100 candles, 3 new and
     * margin 0 gives indices 97, 98 and 99. The loop ends early on cancellation or on the first
     * failed step.
     */
    private fun computeNewCandles(candleInput: IndicatorCalculatorCandleInput, newCandleCount: Int,
                                  output: IndicatorCalculatorOutput) {
        val firstNewOuterCandleIndex = candleInput.candleDefaultPeriodCount - newCandleCount
        val lastOuterCandleIndex = candleInput.candleDefaultPeriodCount + getExpansionSize()
        for (outerCandleIndex in firstNewOuterCandleIndex until lastOuterCandleIndex) {
            if (isCancelled.get()) {
                break
            }
            process.advance()
            incrementCandleListHeadIndex()
            if (!compute(outerCandleIndex, output, false)) {
                break
            }
        }
    }

    /**
     * Recomputes the last candle in place: the process is not advanced, the list heads stay where
     * they are, and the holders are told it is a recompute.
     */
    private fun recomputeLastCandle(candleInput: IndicatorCalculatorCandleInput,
                                    output: IndicatorCalculatorOutput) {
        val indexLastCandle = candleInput.candleDefaultPeriodCount - 1
        compute(indexLastCandle, output, true)
    }

    /**
     * Computes the current tick and lets each holder write its entities, then writes the price
     * color; candleIndex is the chart index and the process tick is the script's own index. Any
     * exception stops this candle, records a state and returns false; the state map is sent to the
     * output in both cases.
     */
    private fun compute(candleIndex: Int, output: IndicatorCalculatorOutput, recomputeLastCandle: Boolean): Boolean {
        try {
            process.compute()
            val innerCandleIndex = process.currentTick
            holders.forEach {
                it.update(output, innerCandleIndex, candleIndex, firstVisibleCandleIndex,
                        { candleIdx: Int -> primaryCandleList.getCandle(candleIdx) }, recomputeLastCandle)
            }
            updatePriceColor(output, innerCandleIndex, candleIndex)
        } catch (ex: Exception) {
            updateEnvScriptState(ex)
            updateScriptState(output)
            return false
        }
        updateScriptState(output)
        return true
    }

    /**
     * Writes a color only when the record exists and its value is available at this tick;
     * otherwise no color is set for the candle.
     */
    private fun updatePriceColor(output: IndicatorCalculatorOutput, innerCandleIndex: Int, candleIndex: Int) {
        if (priceColor != null && ScriptIndicatorUtils.isValueAvailableExt(priceColor, innerCandleIndex, firstVisibleCandleIndex)) {
            val color = DxScriptColorUtils.fromScriptColor(priceColor.series?.currentValueAsDouble)
            output.setPriceColor(candleIndex, color)
        }
    }

    /**
     * Records nothing while cancelled. Otherwise the first mapped exception class that matches
     * stores its own code and returns at once; only when none matches is a localized
     * EXECUTION_ERROR with the exception message stored.
     */
    private fun updateEnvScriptState(ex: Exception) {
        environment?.apply {
            if (!isCancelled.get()) {
                execStateCodeMap.forEach { (clz, errorCode) ->
                    if (checkException(ex, clz, errorCode)) {
                        // Returns from updateEnvScriptState itself, not just from the lambda,
                        // which skips the generic error below.
                        return
                    }
                }
                states[ExecutionStateCode.EXECUTION_ERROR] = L10N.getMessage(IndicatorsMessageBundle.STATE_SCRIPT_ERROR, ex.message)
            }
        }
    }

    /**
     * Matches the exact class only, not subclasses, and checks just one level of cause; a null
     * message is stored as an empty string.
     */
    private fun checkException(ex: Exception, clz: Class<out Exception>, errorCode: ExecutionStateCode): Boolean {
        return if (ex.javaClass == clz) {
            environment!!.states[errorCode] = ex.message.orEmpty()
            true
        } else {
            ex.cause?.let { cause ->
                if (cause.javaClass == clz) {
                    environment!!.states[errorCode] = cause.message.orEmpty()
                    return true
                }
            }
            false
        }
    }

    /**
     * Sums the entity counts of all holders at construction; a sum above
     * LARGE_SCRIPT_HOLDERS_COUNT, such as 51, flags the script as too large.
     */
    private fun checkScriptSize() {
        val count = holders.stream().mapToInt { obj -> obj.size() }.sum()
        if (count > LARGE_SCRIPT_HOLDERS_COUNT) {
            environment?.apply {
                states[ExecutionStateCode.TOO_LARGE_SCRIPT] = L10N.getMessage(IndicatorsMessageBundle.STATE_TOO_MANY_ENTITIES)
            }
        }
    }

    /**
     * Sends the environment's whole state map rather than only the latest entry.
     */
    private fun updateScriptState(output: IndicatorCalculatorOutput) {
        output.setScriptState(environment!!.states)
    }

    // Advances the primary list and moves every secondary list to the candle that covers the current primary candle
    private fun incrementCandleListHeadIndex() {
        // The primary list always moves one step; after a full recompute it is at -1, so this step
        // reaches 0.
        ++primaryCandleList.currentIndex
        val currentPrimaryCandle = primaryCandleList.currentCandle
        for (candleList in candleLists) {
            // Lists with the primary period move in lockstep with the primary list.
            if (candleList.candleListKey.period == primaryCandleList.candleListKey.period) {
                ++candleList.currentIndex
            } else if (currentPrimaryCandle != null && candleList.currentIndex < candleList.size) {
                var maybeUpdateHead = false
                // A started list searches again only when its next candle already covers the
                // primary candle, its current one is missing, or the current one no longer covers
                // it; otherwise the head stays.
                if (candleList.currentIndex != -1) {
                    val currentCandle = candleList.currentCandle
                    val nextCandle = candleList.nextCandle
                    val isNextCandle = nextCandle != null && isExpectedCandle(currentPrimaryCandle, this, candleList, nextCandle)
                    maybeUpdateHead = isNextCandle || currentCandle == null
                            || !isExpectedCandle(currentPrimaryCandle, this, candleList, currentCandle)
                } else {
                    // A list that has not started always searches.
                    maybeUpdateHead = true
                }
                if (maybeUpdateHead) {
                    var indexForUpdate: Int? = null
                    // Scans forward from the head for the first candle whose window, checked
                    // against its successor, covers the primary candle. Example: hourly candles at
                    // 10:00 and 11:00 and a 15-minute primary at 11:15. 10:00 fails because its
                    // successor starts before 11:15, which keeps the window at one hour, so the
                    // scan settles on 11:00.
                    for (indexCandle in candleList.currentIndex + 1 until candleList.size) {
                        val potentialCandle = candleList.getCandle(indexCandle)
                        val nextCandle: Candle? = getNextCandleByIndex(indexCandle, candleList)
                        if (potentialCandle != null && isExpectedCandleFromIndex(currentPrimaryCandle, this, candleList, potentialCandle, nextCandle)) {
                            indexForUpdate = indexCandle
                            break
                        }
                    }
                    if (indexForUpdate != null) {
                        candleList.currentIndex = indexForUpdate
                    } else {
                        // With no match, a started list is marked exhausted by jumping to size,
                        // which stops further moves; an unstarted list stays at -1 and retries on
                        // the next primary candle.
                        if (candleList.currentIndex != -1) {
                            candleList.currentIndex = candleList.size
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the candle after index, or null past the end of the list.
     */
    private fun getNextCandleByIndex(index: Int, candleList: BaseCandleListImpl): Candle? {
        return if (index + 1 != -1 && index + 1 < candleList.size) {
            candleList.getCandle(index + 1)
        } else {
            null
        }
    }

    /**
     * Window used while the head is checked. It is one secondary period, widened to the full gap
     * back to the primary time when the primary period is not longer than the secondary one and
     * the gap exceeds a period. Example: an hourly candle at 10:00 and a 15-minute primary at
     * 11:15 give 75 minutes, so 10:00 still covers 11:15.
     */
    private fun calculateAdditionalPeriod(currentPrimaryCandle: Candle?, candle: Candle?, candleList: BaseCandleListImpl): Long {
        val period = candleList.candleListKey.period.periodIntervalMillis
        var additionalPeriod = period
        if (currentPrimaryCandle != null && candle != null) {
            val isMoreTenSeconds = currentPrimaryCandle.eventSymbol.period.periodIntervalMillis <= period
            if (isMoreTenSeconds) {
                val currentPrimaryTime = currentPrimaryCandle.time
                val candleTime = candle.time
                additionalPeriod = calculatePeriodDifference(currentPrimaryTime, candleTime, period, additionalPeriod)
            }
        }
        return additionalPeriod
    }

    /**
     * Same window as the three-argument form, used while scanning, except that the successor
     * candle's time can block the widening.
     */
    private fun calculateAdditionalPeriod(currentPrimaryCandle: Candle?, candle: Candle?, nextCandle: Candle?, candleList: BaseCandleListImpl): Long {
        val period = candleList.candleListKey.period.periodIntervalMillis
        var additionalPeriod = period
        if (currentPrimaryCandle != null && candle != null) {
            val isMoreTenSeconds = currentPrimaryCandle.eventSymbol.period.periodIntervalMillis <= period
            if (isMoreTenSeconds) {
                val currentPrimaryTime = currentPrimaryCandle.time
                val candleTime = candle.time
                // Long.MAX_VALUE marks a missing successor, so the last candle of a list can
                // always widen.
                val lastTime = getNextSecondaryTime(nextCandle)
                // The window widens only when the next secondary candle starts after the primary
                // time, or when there is no next candle.
                if (lastTime > currentPrimaryTime) {
                    additionalPeriod = calculatePeriodDifference(currentPrimaryTime, candleTime, period, additionalPeriod)
                }
            }
        }
        return additionalPeriod
    }

    private fun getNextSecondaryTime(nextCandle: Candle?): Long = nextCandle?.time ?: Long.MAX_VALUE

    /**
     * Returns the gap between the two times when it exceeds the period, else the given window.
     * Example: a 60-minute period with a 75-minute gap gives 75 minutes, while a 45-minute gap
     * keeps 60 minutes.
     */
    private fun calculatePeriodDifference(currentPrimaryTime: Long, candleTime: Long, period: Long, additionalPeriod: Long): Long {
        var result = additionalPeriod
        val lastCandlePeriod = currentPrimaryTime - candleTime
        if (lastCandlePeriod > period) {
            result = lastCandlePeriod
        }
        return result
    }

    /**
     * Builds a fresh primary list and an empty map, then hands the binder to the process. The
     * binder adds a list to the map for each non-primary key it is invoked with. candleLists is
     * the map's values view, so it also holds lists added later.
     */
    private fun bindCandleLists(candleInput: IndicatorCalculatorCandleInput) {
        val primaryCandleListKey = candleInput.primaryCandleListKey
        val candleListMap = LinkedHashMap<CandleListKey, BaseCandleListImpl>()
        // Assigned before the binder is created, because the binder returns this list for the
        // primary key.
        primaryCandleList = PrimaryAggregationCandleListImpl(primaryCandleListKey, candleInput)
        process.updateCustomData(primaryCandleListKey, ScriptIndicatorCalculatorBindCandleLists(
                primaryCandleListKey, this, candleListMap, candleInput))
        candleLists = candleListMap.values
    }

    private val isFullRecalculate: Boolean
        get() = getUpdateMode() === IndicatorUpdateMode.FULL_RECALCULATE

    /**
     * Reads attributes.updateMode from the result record; a non-record result, a missing field or
     * a missing series gives DEFAULT_RECALCULATE, and a current value of another type makes the
     * cast throw.
     */
    override fun getUpdateMode(): IndicatorUpdateMode {
        val result = process.result
        return if (result.type.isRec) {
            val series = result.getField("attributes")?.getField("updateMode")?.series
                    ?: return IndicatorUpdateMode.DEFAULT_RECALCULATE
            series.currentValue as IndicatorUpdateMode
        } else IndicatorUpdateMode.DEFAULT_RECALCULATE
    }

    companion object {
        /**
         * An empty symbol counts as absent; a description is built when either the symbol or the
         * period is present, and null is returned only when both are missing.
         */
        private fun secondaryInstrumentOf(scriptData: DomainSeries): IndicatorSecondaryInstrumentDescription? {
            val symbol = scriptData.template.getParamValue("symbol")
                    ?.valueAsString
                    ?.takeIf { it != "" }
            val periodCode = scriptData.template.getParamValue("period")?.valueAsDouble
            val candlePeriod = periodCode?.toCandlePeriod()
            return if (symbol != null || candlePeriod != null) {
                IndicatorSecondaryInstrumentDescription(symbol, candlePeriod)
            } else {
                null
            }
        }

        /**
         * Nulls from secondaryInstrumentOf are filtered out before the non-null assertion, so the
         * assertion cannot fail.
         */
        private fun secondaryInstruments(calculator: ScriptIndicatorCalculator, name: String): Stream<IndicatorSecondaryInstrumentDescription> {
            return calculator.process.getAllDomainSeries(name)
                    .stream()
                    .map { secondaryInstrumentOf(it) }
                    .filter { obj: IndicatorSecondaryInstrumentDescription? -> Objects.nonNull(obj) }
                    .map { it!! }
        }

        /**
         * && binds tighter than ||. A candle matches when it is non-time-based and its index does
         * not exceed the primary index, or when the primary time lies between the candle's time
         * and that time plus the window, both ends inclusive.
         */
        private fun isExpectedCandle(currentPrimaryCandle: Candle, calculator: ScriptIndicatorCalculator,
                                     candleList: BaseCandleListImpl, candle: Candle): Boolean {
            return CandleUtils.isNonTimeBasedChartType(candle) && candle.index <= currentPrimaryCandle.index || candle.time <= currentPrimaryCandle.time && currentPrimaryCandle.time <= candle.time + calculator.calculateAdditionalPeriod(currentPrimaryCandle, candle, candleList)
        }

        /**
         * Same test as isExpectedCandle, but the window also depends on the successor candle, so
         * an older candle cannot stretch over a gap that a later candle already starts in.
         */
        private fun isExpectedCandleFromIndex(currentPrimaryCandle: Candle, calculator: ScriptIndicatorCalculator,
                                              candleList: BaseCandleListImpl, candle: Candle, nextCandle: Candle?): Boolean {
            return CandleUtils.isNonTimeBasedChartType(candle) && candle.index <= currentPrimaryCandle.index || candle.time <= currentPrimaryCandle.time && currentPrimaryCandle.time <= candle.time + calculator.calculateAdditionalPeriod(currentPrimaryCandle, candle, nextCandle, candleList)
        }
    }
}

/**
 * Binds each script data series to the candle list of its key: the primary key to the
 * calculator's primary list, other keys of the primary period to primary aggregation lists and
 * keys of other periods to secondary aggregation lists, one list per distinct key.
 */
internal class ScriptIndicatorCalculatorBindCandleLists(
    private val primaryCandleListKey: CandleListKey,
    private val calculator: ScriptIndicatorCalculator,
    private val candleListMap: MutableMap<CandleListKey, BaseCandleListImpl>,
    private val candleInput: IndicatorCalculatorCandleInput,
) : (CandleListKey, ChartScriptCustomData) -> Unit {

    /**
     * The primary key reuses the calculator's list, so primaryCandleList must be set before the
     * process invokes this binder.
     */
    override fun invoke(candleListKey: CandleListKey, customData: ChartScriptCustomData) {
        customData.candles = if (candleListKey == primaryCandleListKey)
            calculator.primaryCandleList
        else
            candleListMap.getOrPut(candleListKey) {
                if (candleListKey.period == primaryCandleListKey.period)
                    PrimaryAggregationCandleListImpl(candleListKey, candleInput)
                else
                    SecondaryAggregationCandleListImpl(candleListKey, candleInput)
            }
    }
}

/**
 * Returns the <code>priceColor</code> value of the script field.
 */
internal val Process.priceColor: ResultRecord?
    get() = if (result.type.isRec) result.getField(ATTRIBUTE_FIELD_NAME)?.getField("priceColor") else null

/**
 * Returns the <code>rightMargin</code> value of the script field.
 */
internal val Process.rightMargin: ResultRecord?
    get() = if (result.type.isRec) result.getField(ATTRIBUTE_FIELD_NAME)?.getField("rightMargin") else null

/**
 * Entity count across all holders above which the script is marked as too large.
 */
private const val LARGE_SCRIPT_HOLDERS_COUNT = 50

/**
 * Name of the attributes field on a resulting record.
 */
private const val ATTRIBUTE_FIELD_NAME = "attributes"
