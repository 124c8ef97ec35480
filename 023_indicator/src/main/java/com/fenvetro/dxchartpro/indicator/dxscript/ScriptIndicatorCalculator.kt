/*
 * Runs a compiled script as a chart indicator and copies its per-tick results into an
 * IndicatorCalculatorOutput. The constructor applies the input values to a forked script, creates
 * one process, and caches the result records for plots, alerts, clouds, vertical lines, labels,
 * chart bubbles, profiles, price color and right margin. reset() restarts the process and binds
 * the script's custom data to primary and secondary candle lists; compute() uses those lateinit
 * lists, so reset() has to run first. compute() either advances the process once per new candle,
 * moving every list head in step, or recomputes the last candle, and after each process.compute()
 * reads the cached records' current values. The first visible candle index, capped at the process
 * prefetch, is shared with the environment and decides when values count as available.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.fenvetro.dxchartpro.dxfeed.CandleUtils
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.DoublesPair
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.api.IndicatorSecondaryInstrumentDescription
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileColors
import com.fenvetro.dxchartpro.indicator.dxscript.loader.LoopsPatcher
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement
import com.fenvetro.dxchartpro.theme.color.ChartColor
import com.fenvetro.dxsp.DomainSeries
import com.fenvetro.dxsp.Script
import com.fenvetro.dxsp.Shell
import com.dxfeed.event.candle.Candle
import com.dxfeed.event.candle.CandleSymbol
import kotlin.reflect.full.memberProperties
import org.slf4j.LoggerFactory
import java.util.Objects
import java.util.function.Function
import java.util.stream.Collectors

/**
 * Returns the priceColor field of the result's attributes record, or null when the process result
 * is not a record or either field is absent.
 */
internal fun Process.getPriceColor(): ResultRecord? {
    val result = result
    return if (result.type.isRec) {
        result.getField("attributes")
            ?.getField("priceColor")
    } else {
        null
    }
}

/**
 * Same lookup as getPriceColor but for attributes.rightMargin; the class reads it once in init and
 * derives expansionSize from it.
 */
internal fun Process.getRightMargin(): ResultRecord? {
    val result = result
    return if (result.type.isRec) {
        result.getField("attributes")
            ?.getField("rightMargin")
    } else {
        null
    }
}

/**
 * If user script contains global indicator parameter `updateMode` with
 * value [IndicatorUpdateMode.FULL_RECALCULATE], then it means that we need to calculate script on all available data.
 */
internal fun Process.isFullRecalculate(): Boolean {
    val result = result
    // Each missing level (a non-record result, no attributes, no updateMode, no series) gives
    // false, so a script without the parameter keeps incremental updates.
    if (!result.type.isRec) return false
    val attributeRecord = result.getField("attributes") ?: return false
    val updateMode = attributeRecord.getField("updateMode") ?: return false
    val series = updateMode.series ?: return false
    // A current value of any other type makes this cast throw ClassCastException instead of
    // returning false.
    return series.currentValue as IndicatorUpdateMode? == IndicatorUpdateMode.FULL_RECALCULATE
}

/**
 * Returns the color sub-record only for plot records; any other record gives null, which compute()
 * treats as a plot without a color series.
 */
internal fun getColorField(plotOutput: ResultRecord): ResultRecord? {
    return if (DxScriptRuntime.isPlotRecord(plotOutput)) {
        DxScriptRuntime.PlotRecord.getColor(plotOutput)
    } else {
        null
    }
}

/**
 * Returns the offset sub-record of a plot record, or null otherwise; compute() turns a null offset
 * into 0.0.
 */
internal fun getOffsetField(plotOutput: ResultRecord): ResultRecord? {
    return if (DxScriptRuntime.isPlotRecord(plotOutput)) {
        DxScriptRuntime.PlotRecord.getOffset(plotOutput)
    } else {
        null
    }
}

/**
 * parameterMap entries become script inputs before the process exists; environment has to be a
 * DxScriptEnvironment with a candle symbol, because init casts it and ends with a non-null
 * assertion on that symbol.
 */
class ScriptIndicatorCalculator(
    shell: Shell,
    script: Script,
    parameterMap: Map<String, Any>?,
    environment: Any?,
) : IndicatorCalculator {

    private val log = LoggerFactory.getLogger(this::class.java)
    /**
     * The single process every computation runs on; reset() and full recalculation restart it in
     * place.
     */
    private val process: Process

    private val priceColor: ResultRecord?
    private val plots: Collection<PlotScriptOutput>
    private val alerts: Collection<AlertScriptOutput>
    private val clouds: Collection<CloudScriptOutput>
    private val verticalLines: Collection<VerticalLineScriptOutput>
    private val labels: Collection<LabelScriptOutput>
    private val chartBubbles: Collection<ChartBubbleOutput>
    private val profiles: Collection<ProfileOutput>
    /**
     * Starts at 0 and is changed only by setFirstVisibleCandleIndex; the environment reads it
     * through the getter lambda set in init, and expansionSize and isValueAvailableExt compare
     * against it.
     */
    private var firstVisibleCandleIndex: Int = 0
    private val rightMargin: ResultRecord?
    private val primaryCandleSymbol: CandleSymbol
    /**
     * Set by bindCandleLists during reset(); holds only secondary lists, while the primary list is
     * kept in primaryCandleList.
     */
    private lateinit var candleLists: Collection<BaseCandleListImpl>
    private lateinit var primaryCandleList: BaseCandleListImpl

    init {
        // Inputs are applied to a builder forked from the script, and the script built from it,
        // not the constructor parameter, creates the process.
        val processBuilder = script.forkBuilder()
        parameterMap?.forEach { (parameterName: String?, parameterValue: Any?) ->
            ScriptIndicatorUtils.setScriptInput(
                shell,
                script,
                processBuilder,
                parameterName,
                parameterValue,
            )
        }
        // Shadows the constructor parameter, so the next line uses the script that carries the
        // inputs.
        val script = processBuilder.createScript().getValueOrThrow()
        process = script.createProcess(environment).getValueOrThrow()
        LoopsPatcher.apply(process)
        // Each output kind is resolved to its result records once here; compute() only reads their
        // current values per tick, so the set of outputs stays fixed for the calculator's
        // lifetime.
        plots = ScriptIndicatorUtils.getPlotStream(process).map { output: ResultRecord ->
            val plotId = ScriptIndicatorUtils.getPlotId(output)
            val valueOutput = ScriptIndicatorUtils.getPlotValueField(output)
            val colorOutput = output.getColorField()
            val offsetOutput = output.getOffsetField()
            PlotScriptOutput(plotId, valueOutput, colorOutput, offsetOutput)
        }.collect(Collectors.toList())
        alerts = ScriptIndicatorUtils.getAlertStream(process)
            .map { alertOutput: ResultRecord ->
                val plotId = ScriptIndicatorUtils.getAlertId(alertOutput)
                val condition = DxScriptRuntime.AlertRecord.getCondition(alertOutput)
                AlertScriptOutput(plotId, condition)
            }
            .collect(Collectors.toList())
        clouds = ScriptIndicatorUtils.getCloudStream(process).map { output: ResultRecord ->
            val plotId = ScriptIndicatorUtils.getPlotId(output)
            val value1Output = DxScriptRuntime.CloudRecord.getValue1(output)
            val value2Output = DxScriptRuntime.CloudRecord.getValue2(output)
            CloudScriptOutput(plotId, value1Output, value2Output)
        }.collect(Collectors.toList())
        verticalLines = ScriptIndicatorUtils.getVerticalLineStream(process).map { output: ResultRecord ->
            val plotId = ScriptIndicatorUtils.getPlotId(output)
            val visibleOutput = DxScriptRuntime.VerticalLineRecord.getVisible(output)
            val textOutput = DxScriptRuntime.VerticalLineRecord.getText(output)
            val colorOutput = DxScriptRuntime.VerticalLineRecord.getColor(output)
            VerticalLineScriptOutput(plotId, visibleOutput, textOutput, colorOutput)
        }.collect(Collectors.toList())
        labels = ScriptIndicatorUtils.getLabels(process)
            .map { output: ResultRecord ->
                val plotId = ScriptIndicatorUtils.getPlotId(output)
                val visibleOutput = DxScriptRuntime.LabelRecord.getVisible(output)
                val textOutput = DxScriptRuntime.LabelRecord.getText(output)
                val colorOutput = DxScriptRuntime.LabelRecord.getColor(output)
                LabelScriptOutput(plotId, visibleOutput, textOutput, colorOutput)
            }
            .collect(Collectors.toList())
        chartBubbles = ScriptIndicatorUtils.getChartBubbleStream(process).map { output: ResultRecord ->
            val plotId = ScriptIndicatorUtils.getPlotId(output)
            val visibleOutput = DxScriptRuntime.ChartBubbleRecord.getVisible(output)
            val valueOutput = DxScriptRuntime.ChartBubbleRecord.getValue(output)
            val textOutput = DxScriptRuntime.ChartBubbleRecord.getText(output)
            val colorOutput = DxScriptRuntime.ChartBubbleRecord.getColor(output)
            val offsetOutput = DxScriptRuntime.ChartBubbleRecord.getOffset(output)
            val placementOutput = DxScriptRuntime.ChartBubbleRecord.getPlacement(output)
            val styleOutput = DxScriptRuntime.ChartBubbleRecord.getStyle(output)
            ChartBubbleOutput(
                plotId,
                visibleOutput,
                valueOutput,
                textOutput,
                colorOutput,
                offsetOutput,
                placementOutput,
                styleOutput
            )
        }.collect(Collectors.toList())
        profiles = ScriptIndicatorUtils.getChartProfileStream(process).map { output: ResultRecord ->
            val plotId = ScriptIndicatorUtils.getPlotId(output)
            val uuid = DxScriptRuntime.ChartProfileRecord.getUuid(output)
            val color = DxScriptRuntime.ChartProfileRecord.getColor(output)
            val pocColor = DxScriptRuntime.ChartProfileRecord.getPOCColor(output)
            val vaColor = DxScriptRuntime.ChartProfileRecord.getVAColor(output)
            val opacity = DxScriptRuntime.ChartProfileRecord.getOpacity(output)
            val openColor = DxScriptRuntime.ChartProfileRecord.getOpenColor(output)
            val closeColor = DxScriptRuntime.ChartProfileRecord.getCloseColor(output)
            val ibColor = DxScriptRuntime.ChartProfileRecord.getIBColor(output)
            val volumeColor = DxScriptRuntime.ChartProfileRecord.getVolumeColor(output)
            val volumeVAColor = DxScriptRuntime.ChartProfileRecord.getVolumeVAColor(output)
            val volumePOCColor = DxScriptRuntime.ChartProfileRecord.getVolumePOCColor(output)
            ProfileOutput(
                plotId,
                uuid,
                color,
                pocColor,
                vaColor,
                opacity,
                openColor,
                closeColor,
                ibColor,
                volumeColor,
                volumeVAColor,
                volumePOCColor
            )
        }.collect(Collectors.toList())
        priceColor = process.getPriceColor()
        // rightMargin has to be assigned before the next line, whose expansionSize getter reads it
        // while firstVisibleCandleIndex is still 0.
        rightMargin = process.getRightMargin()
        (environment as DxScriptEnvironment?)?.setExpansionSize(expansionSize)
        (environment as DxScriptEnvironment?)?.setFirstVisibleCandleIndexGetter { firstVisibleCandleIndex }
        // A null environment, or one whose candle symbol is null, throws NullPointerException
        // here.
        primaryCandleSymbol = (environment as DxScriptEnvironment?)?.candleSymbol!!
    }

    /**
     * Only the primary symbol's index is stored, capped at process.prefetch: with prefetch 50,
     * index 30 is kept and index 120 becomes 50.
     */
    override fun setFirstVisibleCandleIndex(symbol: CandleSymbol, index: Int) {
        if (symbol == primaryCandleSymbol) {
            firstVisibleCandleIndex = Math.min(process.prefetch, index)
        }
    }

    /**
     * Extra history requested equals the script's prefetch, the same value that caps
     * firstVisibleCandleIndex.
     */
    override val additionalHistoryCandleCount: Int
        get() = process.prefetch

    /**
     * Extra ticks computed past the last candle, from the right margin's current value truncated
     * to Int (4.9 gives 4); 0 when there is no right margin, its value is not available, or its
     * series is null.
     */
    override val expansionSize: Int
        get() = if (rightMargin != null && rightMargin.isValueAvailableExt(firstVisibleCandleIndex)) {
            val rightMarginValue = rightMargin.getSeries()
            log.trace("Getting expansion size {}", rightMarginValue?.getCurrentValueAsDouble()?.toInt() ?: 0)
            rightMarginValue?.getCurrentValueAsDouble()?.toInt() ?: 0
        } else {
            0
        }

    /**
     * Turns the symbol and period template parameters of every script data series into
     * descriptions; an empty symbol counts as none, series with neither symbol nor period are
     * dropped, and collecting into a set drops equal descriptions.
     */
    override val secondaryInstruments: Set<IndicatorSecondaryInstrumentDescription>
        get() = DxScriptDataUtils.getAllScriptDataNames().flatMap { name ->
            process.getAllDomainSeries(name).stream().map(Function<DomainSeries, IndicatorSecondaryInstrumentDescription?> { scriptData ->
                val symbol = scriptData.getTemplate().getParamValue("symbol")?.getValueAsString()
                    .let { symbol -> if (symbol == "") null else symbol }
                // The period parameter is milliseconds as a Double: 5,400,000 becomes a 90-minute
                // period, while the chart-period value maps to null.
                val period = scriptData.getTemplate().getParamValue("period")
                    ?.getValueAsDouble()?.let { v -> toCandlePeriod(v) }
                if (symbol == null && period == null) {
                    null
                } else {
                    IndicatorSecondaryInstrumentDescription(symbol, period)
                }
            }).filter(Objects::nonNull).map { it!! }
        }.collect(Collectors.toSet())

    /**
     * Restarts the process and rebinds custom data to lists built from candleInput; compute()
     * depends on the lists created here.
     */
    override fun reset(candleInput: IndicatorCalculatorCandleInput) {
        process.reset()
        bindCandleLists(candleInput)
    }

    override fun compute(
        candleInput: IndicatorCalculatorCandleInput,
        newCandleCount: Int,
        output: IndicatorCalculatorOutput,
    ) {
        var newCandleCount = newCandleCount
        // Runs when the script asks for full recalculation or when a right margin exists and
        // candles were added; everything restarts and all candleDefaultPeriodCount candles are
        // then treated as new.
        if (process.isFullRecalculate || (expansionSize > 0 && newCandleCount > 0)) {
            // this triggers full recalculation of all candles
            newCandleCount = candleInput.candleDefaultPeriodCount
            process.reset()
            // The primary list is not part of candleLists, so it needs its own rewind; the first
            // head move after it lands on index 0.
            primaryCandleList.setCurrentIndex(-1)
            for (cl in candleLists) {
                cl.setCurrentIndex(-1)
            }
        }
        // With no new candles only the last candle is computed again, without advancing the
        // process or any list head.
        if (newCandleCount > 0) {
            computeNewCandles(candleInput, newCandleCount, output)
        } else {
            recomputeLastCandle(candleInput, output)
        }
    }

    private fun computeNewCandles(
        candleInput: IndicatorCalculatorCandleInput,
        newCandleCount: Int,
        output: IndicatorCalculatorOutput,
    ) {
        // Runs from the first new candle to expansionSize positions past the last one, end
        // exclusive: with 100 candles, 2 new and expansion 3, i goes from 98 to 102, five ticks,
        // three of them past the existing candles.
        for (i in (candleInput.candleDefaultPeriodCount - newCandleCount)..<(candleInput.candleDefaultPeriodCount
                + expansionSize)) {
            // Process and list heads move together once per i, so secondary lists stay aligned
            // with the primary candle being computed.
            process.advance()
            incrementCandleListHeadIndex()
            compute(
                candleIndex = i,
                output = output,
                computeAlerts = true,
                recomputeLastCandle = false,
            )
        }
    }

    private fun recomputeLastCandle(
        candleInput: IndicatorCalculatorCandleInput,
        output: IndicatorCalculatorOutput,
    ) {
        // Index of the last existing candle; the recomputeLastCandle flag only reaches setPlot.
        val candleIndex = candleInput.candleDefaultPeriodCount - 1
        compute(
            candleIndex = candleIndex,
            output = output,
            computeAlerts = true,
            recomputeLastCandle = true,
        )
    }

    /**
     * For a `ResultSeriesImpl` record whose prefetch differs from the first visible candle index,
     * reads the `isSetOnCurrentTick` flag of its underlying series via reflection. When the flag is set,
     * the value counts as available from the first visible candle index onwards.
     */
    private fun ResultRecord.isValueAvailableExt(currentTick: Int): Boolean =
        if (this.prefetch != firstVisibleCandleIndex &&
            this.javaClass.simpleName == "ResultSeriesImpl"
        ) {
            // Properties are found by name, so renaming them in the runtime class changes
            // behaviour: a missing iniSeries throws at the non-null assertion below, and a missing
            // flag falls back to isValueAvailable.
            val field = this::class.memberProperties.firstOrNull { it.name == "iniSeries" }
            val series = (field?.getter?.call(this))!!
            val prop = series::class.memberProperties.firstOrNull { it.name == "isSetOnCurrentTick" }
            val value = prop?.call(series) as? Boolean
            (if (value == true) currentTick >= firstVisibleCandleIndex else this.isValueAvailable)
        } else {
            isValueAvailable
        }

    /**
     * Runs one script step and writes every output kind for candleIndex. Plot, alert, cloud and
     * price-color values are written only when their records are available; chart bubbles get an
     * empty bubble instead, and vertical lines, labels and profiles are written on every call.
     */
    private fun compute(
        candleIndex: Int,
        output: IndicatorCalculatorOutput,
        computeAlerts: Boolean,
        recomputeLastCandle: Boolean,
    ) {
        process.compute()
        val currentTick = process.currentTick
        for ((id, valueOutput, colorField, offsetField) in plots) {
            if (valueOutput.isValueAvailableExt(currentTick)) {
                var color: ChartColor? = null
                // A constant color series is skipped and leaves color null; only colors computed
                // per tick reach the output.
                if (colorField != null && colorField.isValueAvailableExt(currentTick) && !colorField.isConst) {
                    val colorValue = colorField.getSeries()?.getCurrentValueAsDouble()
                    color = DxScriptColorUtils.fromScriptColor(colorValue)
                    // Colors rejected by isColorAllowedForPlot are logged and replaced by null,
                    // the same as a missing color.
                    if (color != null && !ScriptIndicatorUtils.isColorAllowedForPlot(color)) {
                        log.warn("Script calculated not supported color for plot/signal: {}. Default would be used.", color)
                        color = null
                    }
                }

                val offset: Double = offsetField?.getSeries()?.getCurrentValueAsDouble() ?: 0.0

                // Numeric value records become plots carrying a Double; a value record of any
                // other type is written as a Boolean signal.
                if (valueOutput.getType().isNum) {
                    output.setPlot(
                        id,
                        candleIndex,
                        valueOutput.getSeries()?.getCurrentValueAsDouble(),
                        color,
                        recomputeLastCandle,
                        offset,
                    )
                } else {
                    output.setSignal(
                        id,
                        candleIndex,
                        valueOutput.getSeries()?.getCurrentValueAsBoolean(),
                        color,
                        offset,
                    )
                }
            }
        }

        if (computeAlerts) {
            // An alert is added only on ticks where its condition is available and exactly true;
            // false or null adds nothing.
            for ((id, valueOutput) in alerts) {
                if (valueOutput.isValueAvailableExt(currentTick)) {
                    val alertTriggered = valueOutput.getSeries()?.getCurrentValueAsBoolean()
                    if (alertTriggered == true) {
                        output.addTriggeredAlert(id, candleIndex)
                    }
                }
            }
        }
        for ((id, value1Output, value2Output) in clouds) {
            // Both bounds have to be available; a null bound is reported through the pair as
            // Double.MIN_VALUE.
            if (value1Output.isValueAvailableExt(currentTick) && value2Output.isValueAvailableExt(currentTick)) {
                val v1: Double? = value1Output.getSeries()?.getCurrentValueAsDouble()
                val v2: Double? = value2Output.getSeries()?.getCurrentValueAsDouble()
                output.setCloudBounds(
                    id,
                    candleIndex,
                    object : DoublesPair {
                        override val firstValue: Double
                            get() = v1 ?: Double.MIN_VALUE

                        override val secondValue: Double
                            get() = v2 ?: Double.MIN_VALUE
                    },
                )
            }
        }
        // Vertical lines skip the availability check; any visible value other than true disables
        // the line at this index, and a visible line with null text throws IllegalStateException
        // from checkNotNull.
        for ((id, showOutput, textOutput, colorOutput) in verticalLines) {
            val show = showOutput.getSeries()?.getCurrentValueAsBoolean()
            if (show == true) {
                val text = textOutput.getSeries()?.getCurrentValue() as String?
                val color = DxScriptColorUtils.fromScriptColor(colorOutput.getSeries()?.getCurrentValueAsDouble())
                output.enableVerticalLine(id, candleIndex, checkNotNull(text), color)
            } else {
                output.disableVerticalLine(id, candleIndex)
            }
        }
        // Labels are passed only an id, no candle index, and the same null-text rule applies; a
        // missing color falls back to a fixed color.
        labels.forEach { (id, showOutput, textOutput, colorOutput) ->
            val show = showOutput.getSeries()?.getCurrentValueAsBoolean()
            if (show == true) {
                val text = textOutput.getSeries()?.getCurrentValue() as String?
                val color = DxScriptColorUtils.fromScriptColor(colorOutput.getSeries()?.getCurrentValueAsDouble())
                    ?: ChartColor.valueOf(133, 165, 105)
                output.enableLabel(id, checkNotNull(text), color)
            } else {
                output.disableLabel(id)
            }
        }
        // Price color is set per candle when available; a value that fromScriptColor cannot map is
        // passed on as null.
        if (priceColor != null && priceColor.isValueAvailableExt(currentTick)) {
            val currentValue = priceColor.getSeries()?.getCurrentValueAsDouble()
            val colorValue = DxScriptColorUtils.fromScriptColor(currentValue)
            output.setPriceColor(candleIndex, colorValue)
        }
        for ((
            id,
            visibleOutput,
            valueOutput,
            textOutput,
            colorOutput,
            offsetOutput,
            placementOutput,
        ) in chartBubbles) {
            val enabled = visibleOutput.getSeries()?.getCurrentValueAsBoolean()
            // A hidden bubble or unavailable value still writes an empty bubble for this index
            // (null value and color, empty text, zero offset, ABOVE placement), so earlier content
            // at that index is overwritten.
            if (enabled != true || !valueOutput.isValueAvailableExt(currentTick)) {
                output.setChartBubble(
                    id,
                    candleIndex,
                    null,
                    "",
                    null,
                    0.0,
                    IndicatorChartBubblePlacement.ABOVE,
                )
            } else {
                // Constant colors, and placements that are missing or constant, are sent as null;
                // only per-tick values are passed on.
                val color = when {
                    colorOutput.isConst -> null
                    else -> {
                        val colorValue = colorOutput.getSeries()?.getCurrentValueAsDouble()
                        DxScriptColorUtils.fromScriptColor(colorValue)
                    }
                }
                output.setChartBubble(
                    id,
                    candleIndex,
                    valueOutput.getSeries()?.getCurrentValueAsDouble(),
                    textOutput.getSeries()?.getCurrentValue() as String? ?: "",
                    color,
                    offsetOutput?.getSeries()?.getCurrentValueAsDouble() ?: 0.0,
                    when {
                        placementOutput == null || placementOutput.isConst -> null
                        else -> placementOutput.getSeries()?.getCurrentValue() as IndicatorChartBubblePlacement?
                    },
                )
            }
        }
        for ((
            id,
            uuidOutput,
            colorOutput,
            pocColorOutput,
            vaColorOutput,
            opacityOutput,
            openColorOutput,
            closeColorOutput,
            ibColorOutput,
            volumeColorOutput,
            volumeVAColorOutput,
            volumePOCColorOutput,
        ) in profiles) {
            // Profiles are written on every tick without an availability check; uuid defaults to
            // an empty string and opacity to 0.0, and the candle lambda reads primaryCandleList
            // only when output calls it.
            val uuid = uuidOutput.getSeries()?.getCurrentValue() as String? ?: ""
            val color = DxScriptColorUtils.fromScriptColor(colorOutput.getSeries()?.getCurrentValueAsDouble())
            val pocColor = DxScriptColorUtils.fromScriptColor(pocColorOutput.getSeries()?.getCurrentValueAsDouble())
            val vaColor = DxScriptColorUtils.fromScriptColor(vaColorOutput.getSeries()?.getCurrentValueAsDouble())
            val opacity = opacityOutput.getSeries()?.getCurrentValueAsDouble()
            val openColor = DxScriptColorUtils.fromScriptColor(openColorOutput.getSeries()?.getCurrentValueAsDouble())
            val closeColor = DxScriptColorUtils.fromScriptColor(closeColorOutput.getSeries()?.getCurrentValueAsDouble())
            val ibColor = DxScriptColorUtils.fromScriptColor(ibColorOutput.getSeries()?.getCurrentValueAsDouble())
            val volumeColor = DxScriptColorUtils.fromScriptColor(volumeColorOutput.getSeries()?.getCurrentValueAsDouble())
            val volumeVAColor = DxScriptColorUtils.fromScriptColor(volumeVAColorOutput.getSeries()?.getCurrentValueAsDouble())
            val volumePOCColor = DxScriptColorUtils.fromScriptColor(volumePOCColorOutput.getSeries()?.getCurrentValueAsDouble())
            output.setProfile(
                id,
                candleIndex,
                { i ->
                    primaryCandleList.getCandle(i)
                },
                uuid,
                opacity ?: 0.0,
                ChartProfileColors(
                    color,
                    pocColor,
                    vaColor,
                    openColor,
                    closeColor,
                    ibColor,
                    volumeColor,
                    volumeVAColor,
                    volumePOCColor,
                ),
            )
        }
    }

    /**
     * Moves the primary head one step, then brings each secondary list to the candle matching the
     * new primary candle. Lists with the primary's period step in lockstep, whatever their symbol;
     * the others stay put while their current candle matches and the next one does not, and
     * otherwise scan forward.
     */
    private fun incrementCandleListHeadIndex() {
        primaryCandleList.setCurrentIndex(primaryCandleList.currentIndex + 1)
        val currentPrimaryCandle = primaryCandleList.currentCandle
        for (candleList in candleLists) {
            if (candleList.candleListKey.period == primaryCandleList.candleListKey.period) {
                candleList.setCurrentIndex(candleList.currentIndex + 1)
                continue
            }
            // Increment only when the current candle of the secondary list is outdated.
            if (currentPrimaryCandle == null || candleList.currentIndex >= candleList.size) {
                continue
            }
            val currentCandle: Candle? = if (candleList.currentIndex != -1) candleList.currentCandle else null
            val nextCandle: Candle? = if (candleList.currentIndex != -1) candleList.nextCandle else null
            // Move when the list has not started yet, when its next candle already covers the
            // primary candle, or when its current candle is missing or no longer covers it.
            val needIncrement = when {
                candleList.currentIndex == -1 -> true
                nextCandle != null && isExpectedCandle(currentPrimaryCandle, candleList, nextCandle) -> true
                currentCandle == null || !isExpectedCandle(currentPrimaryCandle, candleList, currentCandle) -> true
                else -> false
            }
            if (needIncrement) {
                // The scan starts after the current index and uses the neighbour-aware check,
                // which widens a candle's window only when the following candle starts after the
                // primary candle.
                val nextIndex = (candleList.currentIndex + 1..<candleList.size).firstOrNull { i ->
                    val currentCandle: Candle? = candleList.getCandle(i)
                    val nextCandle: Candle? = getNextCandleByIndex(i, candleList)
                    currentCandle != null &&
                        isExpectedCandleFromIndex(
                            currentPrimaryCandle,
                            candleList,
                            currentCandle,
                            nextCandle,
                        )
                }
                // A list still at -1 with no match stays at -1 and is scanned again on the next
                // call; a parked list is skipped by the end check above from then on.
                if (nextIndex != null) {
                    candleList.setCurrentIndex(nextIndex)
                } else if (candleList.currentIndex != -1) {
                    // If no candles left, move currentIndex outside of valid indexes to disable it
                    candleList.setCurrentIndex(candleList.size)
                }
            }
        }
    }

    /**
     * Returns the candle after index, or null when index is the last one.
     */
    private fun getNextCandleByIndex(index: Int, candleList: BaseCandleListImpl): Candle? =
        if (index + 1 != -1 && index + 1 < candleList.size) candleList.getCandle(index + 1) else null

    /**
     * Window in milliseconds that a secondary candle covers: its own period, widened to the gap up
     * to the primary candle when the primary period is not longer and the gap is bigger. Hourly
     * list (3,600,000), candle at 08:00, primary at 10:30: the gap 9,000,000 wins, so once widened
     * the window always reaches the primary candle.
     */
    private fun calculateAdditionalPeriod(
        currentPrimaryCandle: Candle?,
        nextCandle: Candle?,
        candleList: BaseCandleListImpl,
    ): Long {
        var additionalPeriod = candleList.candleListKey.period.periodIntervalMillis

        if (currentPrimaryCandle != null &&
            nextCandle != null &&
            currentPrimaryCandle.eventSymbol.period.periodIntervalMillis <= additionalPeriod
        ) {
            val currentCandleTime = currentPrimaryCandle.time
            val nextCandleTime = nextCandle.time

            if (currentCandleTime - nextCandleTime > additionalPeriod) {
                additionalPeriod = currentCandleTime - nextCandleTime
            }
        }

        return additionalPeriod
    }

    /**
     * Same window, but widened only when the next secondary candle starts after the primary one,
     * or there is none (Long.MAX_VALUE). Hourly candles at 08:00 and 11:00: a primary at 10:30
     * widens the 08:00 window; a primary at 11:30 does not, so 08:00 ends at 09:00 and the scan
     * moves on to 11:00.
     */
    private fun calculateAdditionalPeriod(
        currentPrimaryCandle: Candle?,
        currentSecondaryAggCandle: Candle?,
        nextSecondaryAggCandle: Candle?,
        candleList: BaseCandleListImpl,
    ): Long {
        var additionalPeriod = candleList.candleListKey.period.periodIntervalMillis

        if (currentPrimaryCandle != null &&
            currentSecondaryAggCandle != null &&
            currentPrimaryCandle.eventSymbol.period
                .periodIntervalMillis <= additionalPeriod
        ) {
            val currentCandleTime = currentPrimaryCandle.time
            val nextCandleTime = currentSecondaryAggCandle.time

            var nextNextCandleTime: Long = Long.MAX_VALUE
            if (nextSecondaryAggCandle != null) {
                nextNextCandleTime = nextSecondaryAggCandle.time
            }

            if (nextNextCandleTime > currentCandleTime) {
                if (currentCandleTime - nextCandleTime > additionalPeriod) {
                    additionalPeriod = currentCandleTime - nextCandleTime
                }
            }
        }

        return additionalPeriod
    }

    /**
     * Creates a new primary list and new secondary lists from candleInput on each call, replacing
     * the previous ones, and binds each custom data request of the process to one of them.
     */
    private fun bindCandleLists(candleInput: IndicatorCalculatorCandleInput) {
        val primaryCandleListKey = candleInput.primaryCandleListKey
        val candleListMap: MutableMap<CandleListKey, BaseCandleListImpl> = LinkedHashMap()
        primaryCandleList = PrimaryAggregationCandleListImpl(primaryCandleListKey, candleInput)
        // Each custom data request is bound to a list starting at -1. Unknown aggregation falls
        // back to the primary list itself. Only secondary lists are collected in candleLists, and
        // they are keyed by period and symbol, so a duplicate key reuses the same list.
        process.updateCustomData(primaryCandleListKey) { updateInfo, customData ->
            val candleList: BaseCandleListImpl = if (updateInfo.aggType == ChartUpdateInfo.Aggregation.UNKNOWN.ordinal) {
                primaryCandleList
            } else {
                val additionalCandleListKey = CandleListKey(
                    period = CandleUtils.getCandleTimeFrameFromAggId(
                        updateInfo.aggType.toLong(),
                        updateInfo.period,
                    ),
                    symbol = updateInfo.symbol,
                )
                candleListMap.getOrPut(additionalCandleListKey) {
                    SecondaryAggregationCandleListImpl(additionalCandleListKey, candleInput)
                }
            }
            candleList.setCurrentIndex(-1)
            customData.setCandleList(candleList)
        }
        candleLists = candleListMap.values
    }

    private fun isExpectedCandle(
        currentPrimaryCandle: Candle,
        candleList: BaseCandleListImpl,
        candle: Candle,
    ): Boolean {
        // A non-time-based candle matches by index; otherwise the primary candle time has to fall
        // within the candle's period, extended by the gap to the primary candle if that is larger.
        return CandleUtils.isNonTimeBasedChartType(candle) && candle.getIndex() <= currentPrimaryCandle.getIndex() ||
            candle.getTime() <= currentPrimaryCandle.getTime() &&
            currentPrimaryCandle.getTime() <= candle.getTime() + calculateAdditionalPeriod(
                currentPrimaryCandle,
                candle,
                candleList,
            )
    }

    /**
     * Same test as isExpectedCandle but with the neighbour-aware window; && binds tighter than ||,
     * so a non-time-based candle matches by index alone.
     */
    private fun isExpectedCandleFromIndex(
        currentPrimaryCandle: Candle,
        candleList: BaseCandleListImpl,
        currentCandle: Candle,
        nextCandle: Candle?,
    ): Boolean {
        return CandleUtils.isNonTimeBasedChartType(currentCandle) &&
            currentCandle.getIndex() <= currentPrimaryCandle.getIndex() ||
            currentCandle.getTime() <= currentPrimaryCandle.getTime() &&
            currentPrimaryCandle.getTime() <= currentCandle.getTime() + calculateAdditionalPeriod(
                currentPrimaryCandle,
                currentCandle,
                nextCandle,
                candleList,
            )
    }

}
