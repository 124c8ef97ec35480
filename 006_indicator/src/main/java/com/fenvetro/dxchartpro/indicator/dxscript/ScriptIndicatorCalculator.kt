/*
 * Runs an indicator script over chart candles and copies its results into the indicator output.
 * The constructor applies the given parameters to a fork of the script and creates one process
 * from it. It then collects the plot, alert, cloud, vertical line, label, chart bubble and price
 * color result records once. reset must run before the first compute, because the candle lists are
 * bound only there. For each new candle, compute advances the process, moves each candle list's
 * current index, evaluates the script and writes each record's current value for that candle; when
 * no candle is new, it re-evaluates the last candle. Candle lists with other periods are aligned
 * to the primary candle by time.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.DoublesPair
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorCandleInput
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.api.IndicatorSecondaryInstrumentDescription
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils.fromScriptColor
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getAlertId
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getAlertStream
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getChartBubbleStream
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getCloudStream
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getLabels
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getPlotId
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getPlotStream
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getPlotValueField
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.getVerticalLineStream
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.isColorAllowedForPlot
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.setScriptInput
import com.fenvetro.dxchartpro.theme.color.ChartColor
import com.fenvetro.dxsp.DomainSeries
import com.fenvetro.dxsp.Script
import com.fenvetro.dxsp.Shell
import com.dxfeed.event.candle.Candle
import org.slf4j.LoggerFactory
import java.util.Objects
import java.util.function.Consumer
import java.util.stream.Collectors

/**
 * Reads attributes.priceColor from the script result; gives null when the result is not a record
 * or when either field is absent.
 */
private fun Process.getPriceColor(): ResultRecord? =
    getResult().takeIf { it.type.isRec() }
        ?.let { it.getField("attributes") }
        ?.getField("priceColor")

/**
 * True only when the result is a record whose attributes.updateMode series currently holds
 * FULL_RECALCULATE; a missing field or series at any step gives false.
 */
private fun Process.isFullRecalculate(): Boolean {
    val result = getResult()
    if (result.getType().isRec()) {
        val attributes = result.getField("attributes") ?: return false
        val updateMode = attributes.getField("updateMode") ?: return false
        val updateModeValue = updateMode.series?.currentValue ?: return false
        return updateModeValue as IndicatorUpdateMode == IndicatorUpdateMode.FULL_RECALCULATE
    }
    return false
}

/**
 * Color record of a plot record, or null for any record that is not a plot.
 */
private fun ResultRecord.getColorField(): ResultRecord? =
    takeIf(DxScriptRuntime::isPlotRecord)
        ?.let(DxScriptRuntime.PlotRecord::getColor)

/**
 * Offset record of a plot record, or null for any record that is not a plot.
 */
private fun ResultRecord.getOffsetField(): ResultRecord? =
    takeIf(DxScriptRuntime::isPlotRecord)
        ?.let(DxScriptRuntime.PlotRecord::getOffset)

class ScriptIndicatorCalculator(
    shell: Shell,
    script: Script,
    parameterMap: Map<String, Any>?,
    environment: Any?
) : IndicatorCalculator {

	private val log = LoggerFactory.getLogger(javaClass)
	private val process: Process
	private val plots: Collection<PlotScriptOutput>
	private val alerts: Collection<AlertScriptOutput>
	private val clouds: Collection<CloudScriptOutput>
	private val verticalLines: Collection<VerticalLineScriptOutput>
	private val labels: Collection<LabelScriptOutput>
	private val chartBubbles: Collection<ChartBubbleOutput>
	// Null when the script defines no price color; compute then skips the price color step.
	private val priceColor: ResultRecord?
	private lateinit var candleLists: Collection<BaseCandleListImpl>
	// List for the primary key; its current index is the candle the script is evaluating.
	private lateinit var primaryCandleList: BaseCandleListImpl

	// History candles the script needs before the first candle, taken from the process prefetch.
	override fun getAdditionalHistoryCandleCount(): Int {
		return process.prefetch
	}

	// For each script data name, every domain series gives an instrument built from its symbol and
	// period parameters. An empty symbol counts as unset, and a series with neither parameter set
	// is dropped. The results are collected into a set.
	override fun getSecondaryInstruments(): Set<IndicatorSecondaryInstrumentDescription> {
		return DxScriptDataUtils.getAllScriptDataNames()
				.flatMap { given ->
					process.getAllDomainSeries(given)
							.stream()
							.map { ds: DomainSeries ->

								val symbolStr = ds.template.getParamValue(SYMBOL_PARAM)?.valueAsString
								val symbolString = if (symbolStr == "") null else symbolStr
								val periodStr = ds.template.getParamValue(PERIOD_PARAM)?.valueAsDouble
								val periodString = periodStr?.let { toCandlePeriod(it) }
								if (symbolString == null && periodString == null) null
								else IndicatorSecondaryInstrumentDescription(symbolString, periodString)
							}
							.filter(Objects::nonNull)
							.map { it!! }
				}
				.collect(Collectors.toSet())
	}

	// Restarts the process and builds fresh candle lists, so every current index starts over.
	override fun reset(candleInput: IndicatorCalculatorCandleInput) {
		process.reset()
		bindCandleLists(candleInput)
	}

	override fun compute(candleInput: IndicatorCalculatorCandleInput, newCandleCount: Int, output: IndicatorCalculatorOutput) {
		var newCandleCount = newCandleCount
		// Checks the update mode left by the previous evaluation. If it asks for full
		// recalculation, state is rebuilt and every candle counts as new: with 500 candles,
		// indexes 0 to 499 are computed again.
		if (isFullRecalculate(process)) {
			newCandleCount = candleInput.candleDefaultPeriodCount
			reset(candleInput)
		}
		// Zero or fewer new candles means only the last candle changed in place.
		if (newCandleCount > 0) computeNewCandles(candleInput, newCandleCount, output) else recomputeLastCandle(candleInput, output)
	}

	private fun computeNewCandles(candleInput: IndicatorCalculatorCandleInput, newCandleCount: Int, output: IndicatorCalculatorOutput) {
		val candleCount = candleInput.candleDefaultPeriodCount
		// Example: 100 candles with 3 new ones visits indexes 97, 98 and 99.
		for (i in candleCount - newCandleCount until candleCount) {
			val newCandleIndex = i
			// The process steps and the lists' current indexes move before evaluation, so script
			// data reads the candle being computed.
			process.advance()
			incrementCandleListHeadIndex()
			compute(newCandleIndex, output, true, false)
		}
	}

	private fun recomputeLastCandle(candleInput: IndicatorCalculatorCandleInput, output: IndicatorCalculatorOutput) {
		val lastCandleIndex = candleInput.candleDefaultPeriodCount - 1
		// Neither the process nor the lists advance, so the script re-evaluates the same last
		// candle; the recompute flag reaches setPlot only.
		compute(lastCandleIndex, output, true, true)
	}

	private fun compute(candleIndex: Int, output: IndicatorCalculatorOutput, computeAlerts: Boolean, recomputeLastCandle: Boolean) {
		// Evaluates the script for the current step; each collected record then exposes its
		// current value.
		process.compute()
		for ((id, valueOutput, colorField, offset) in plots) {
			if (valueOutput.isValueAvailable) {
				var color: ChartColor? = null
				// A color is taken only from an available, non-constant color series; null leaves
				// the default color.
				if (colorField != null && colorField.isValueAvailable && !colorField.isConst) {
					val series = colorField.series
					color = fromScriptColor(series?.currentValueAsDouble)
					// An unsupported color is logged and dropped to null.
					if (color != null && !isColorAllowedForPlot(color)) {
						log.warn("Script calculated not supported color for plot/signal: {}. Default would be used.", color)
						color = null
					}
				}
				// The offset stays 0.0 when the plot has no offset series.
				var offsetValue = 0.0
				val offsetOutputSeries = offset?.series
				if (offsetOutputSeries != null) {
					offsetValue = offsetOutputSeries.currentValueAsDouble
				}
				// Numeric plots report a double; all other plots are signals and report a boolean.
				if (valueOutput.type.isNum) {
					output.setPlot(id, candleIndex, valueOutput.series?.currentValueAsDouble, color, recomputeLastCandle, offsetValue)
				} else {
					output.setSignal(id, candleIndex, valueOutput.series?.currentValueAsBoolean, color, offsetValue)
				}
			}
		}
		if (computeAlerts) {
			for ((id, valueOutput) in alerts) {
				if (valueOutput.isValueAvailable) {
					val condition = valueOutput.series?.currentValueAsBoolean
					// Only a true condition triggers the alert; false or null does nothing.
					if (condition == true) {
						output.addTriggeredAlert(id, candleIndex)
					}
				}
			}
		}
		for (cloudScriptOutput in clouds) {
			val value1 = cloudScriptOutput.value1
			val value2 = cloudScriptOutput.value2
			// Both bounds must be available; a bound whose current value is null is reported as
			// Double.MIN_VALUE.
			if (value1.isValueAvailable && value2.isValueAvailable) {
				val value1String = value1.series?.currentValueAsDouble
				val value2String = value2.series?.currentValueAsDouble
				output.setCloudBounds(cloudScriptOutput.id, candleIndex, object : DoublesPair {
					override fun getFirstValue(): Double {
						return value1String ?: Double.Companion.MIN_VALUE
					}

					override fun getSecondValue(): Double {
						return value2String ?: Double.Companion.MIN_VALUE
					}
				})
			}
		}
		for (verticalLineScriptOutput in verticalLines) {
			val visible = verticalLineScriptOutput.visible
			val isVisible = visible.series?.currentValueAsBoolean
			// Only true shows the line; false or null hides it for this candle. A shown line's
			// text must not be null, or checkNotNull throws IllegalStateException.
			if (isVisible == true) {
				val text = verticalLineScriptOutput.text.series?.currentValue as String?
				val color = fromScriptColor(verticalLineScriptOutput.color.series?.currentValueAsDouble)
				output.enableVerticalLine(verticalLineScriptOutput.id, candleIndex, checkNotNull(text), color)
			} else {
				output.disableVerticalLine(verticalLineScriptOutput.id, candleIndex)
			}
		}
		labels.forEach(
			Consumer { label: LabelScriptOutput ->
				val visibleOutput = label.visible
				val isVisible = visibleOutput.series?.currentValueAsBoolean
				// Labels take no candle index, so the latest evaluation decides whether each label
				// is shown and with what text.
				if (isVisible == true) {
					val text = label.text.series?.currentValue as String?
					var color = fromScriptColor(label.color.series?.currentValueAsDouble)
					checkNotNull(text)
					if (color == null) {
						// Fixed fallback color used when the script gives none.
						color = ChartColor.valueOf(133, 165, 105)
					}
					output.enableLabel(label.id, text, color)
				} else {
					output.disableLabel(label.id)
				}
			}
		)
		// Skipped when there is no price color record or it has no value; a color that converts to
		// null is still passed on.
		if (priceColor != null && priceColor.isValueAvailable) {
			val color = fromScriptColor(priceColor.series?.currentValueAsDouble)
			output.setPriceColor(candleIndex, color)
		}
		for ((id, visibleOutput, valueOutput, textOutput, colorOutput, offsetOutput) in chartBubbles) {
			val isVisible = visibleOutput.series?.currentValueAsBoolean
			// A bubble is set only when visible is true and its value is available. A constant
			// color gives null, missing text gives an empty string and a missing offset gives 0.0.
			if (isVisible == true && valueOutput.isValueAvailable) {
				var color: ChartColor? = null
				if (!colorOutput.isConst) {
					color = fromScriptColor(colorOutput.series?.currentValueAsDouble)
				}
				output.setChartBubble(
					id, candleIndex,
					valueOutput.series?.currentValueAsDouble,
					(textOutput.series?.currentValue as String?) ?: "",
					color,
					offsetOutput?.series?.currentValueAsDouble ?: 0.0
				)
			}
		}
	}

	// Moves the primary list one candle forward and aligns every other candle list with the new primary candle.
	private fun incrementCandleListHeadIndex() {
		// The primary list always advances by exactly one candle.
		primaryCandleList.currentIndex = primaryCandleList.currentIndex + 1
		val currentPrimaryCandle = primaryCandleList.getCurrentCandle()
		for (candleList in candleLists) {
			val period = candleList.candleListKey.period
			// Lists with the primary's period move in step with it, keeping the same index.
			if (period == primaryCandleList.getCandleListKey().period) {
				candleList.currentIndex = candleList.currentIndex + 1
			} else if (currentPrimaryCandle != null && candleList.currentIndex < candleList.size) {
				var incrementRequired: Boolean
				// Index -1 means no candle is current yet, so a search is always needed. Otherwise
				// the list moves when its next candle already matches the primary, or when its
				// current candle is missing or no longer matches.
				if (candleList.currentIndex != -1) {
					val candle = candleList.getCurrentCandle()
					val nextCandle = candleList.getNextCandle()
					incrementRequired =
						nextCandle != null && isExpectedCandle(currentPrimaryCandle, candleList, nextCandle) || candle == null || !isExpectedCandle(
							currentPrimaryCandle,
							candleList,
							candle
						)
				} else {
					incrementRequired = true
				}
				if (incrementRequired) {
					// First later index whose candle matches the primary, judged together with the
					// candle after it.
					val nextIndex =
						(candleList.currentIndex + 1 until candleList.size).firstOrNull { index: Int ->
							val candle = candleList.getCandle(index)
							val nextCandle = getNextCandleByIndex(index, candleList)
							candle != null && isExpectedCandleFromIndex(
								currentPrimaryCandle,
								candleList,
								candle,
								nextCandle
							)
						}
					// If nothing matches, a list that has started is set to its size, which the
					// check above skips while the size stays the same. A list still at -1 stays
					// there and is searched again on the next primary candle.
					if (nextIndex != null) {
						candleList.currentIndex = nextIndex
					} else if (candleList.currentIndex != -1) {
						candleList.currentIndex = candleList.size
					}
				}
			}
		}
	}

	private fun getNextCandleByIndex(index: Int, candleList: BaseCandleListImpl): Candle? {
		// Candle after the given index, or null when the index is the last one.
		return if (index + 1 != -1 && index + 1 < candleList.size) candleList.getCandle(index + 1) else null
	}

	// Length of the window after a candle's time in which the primary candle still matches; by
	// default it is one list period. When the primary's own period is not longer than the list
	// period and the gap is larger, the window becomes the gap from candle to primary, so any
	// candle at or before the primary matches. Example: 1h list, candle at 10:00, primary at 12:30
	// gives a 2.5h window.
	private fun calculateAdditionalPeriod(
		currentCandle: Candle?,
		nextCandle: Candle?,
		candleList: BaseCandleListImpl
	): Long {
		val originalPeriod = candleList.candleListKey.period
		val periodIntervalMillis = originalPeriod.periodIntervalMillis
		var additionalPeriod = periodIntervalMillis
		if (currentCandle != null
			&& nextCandle != null
			&& currentCandle.eventSymbol.period.periodIntervalMillis <= periodIntervalMillis
		) {
			val currentCandleTime = currentCandle.time
			val nextCandleTime = nextCandle.time
			additionalPeriod = calculatePeriodDifference(
				currentCandleTime,
				nextCandleTime,
				periodIntervalMillis,
				additionalPeriod
			)
		}
		return additionalPeriod
	}

	// Builds the same window, but widens it only when the candle after the checked one starts
	// later than the primary or is absent. A candle more than one period before the primary
	// therefore matches only when no following list candle starts at or before the primary.
	// Example: 1h list, candle 10:00, next 14:00, primary 12:30 matches; if the next candle were
	// 12:00, 10:00 would fail and 12:00 would be checked.
	private fun calculateAdditionalPeriod(
		currentCandle: Candle?,
		nextCandle: Candle?,
		nextNextCandle: Candle?,
		candleList: BaseCandleListImpl
	): Long {
		val originalPeriod = candleList.candleListKey.period
		val periodIntervalMillis = originalPeriod.periodIntervalMillis
		var additionalPeriod = periodIntervalMillis
		if (currentCandle != null
			&& nextCandle != null
			&& currentCandle.eventSymbol.period.periodIntervalMillis <= periodIntervalMillis
		) {
			val currentCandleTime = currentCandle.time
			val nextCandleTime = nextCandle.time
			val nextNextCandleTime = getNextSecondaryTime(nextCandleTime, nextNextCandle)
			// The window is widened only when the candle after the checked one is earlier than the
			// primary candle. When it is not, the primary is covered by that later candle or falls
			// in a gap before it, so the window stays one period. With no candle after, the window
			// is widened too.
			if (nextNextCandleTime > currentCandleTime) {
				additionalPeriod = calculatePeriodDifference(
					currentCandleTime,
					nextCandleTime,
					periodIntervalMillis,
					additionalPeriod
				)
			}
		}
		return additionalPeriod
	}

	// Long.MAX_VALUE when there is no following candle, so the widening test passes.
	private fun getNextSecondaryTime(nextCandleTime: Long, nextNextCandle: Candle?): Long {
		var nextNextCandleTime = Long.MAX_VALUE
		if (nextNextCandle != null) {
			nextNextCandleTime = nextNextCandle.time
		}
		return nextNextCandleTime
	}

	// Returns the gap current minus next when it exceeds one period; otherwise returns the default
	// that was passed in.
	private fun calculatePeriodDifference(
		currentCandleTime: Long,
		nextCandleTime: Long,
		periodIntervalMillis: Long,
		additionalPeriod: Long
	): Long {
		var additionalPeriod = additionalPeriod
		val periodDifference = currentCandleTime - nextCandleTime
		if (periodDifference > periodIntervalMillis) {
			additionalPeriod = periodDifference
		}
		return additionalPeriod
	}

	// A candle matches when it starts at or before the primary candle and the primary lies within
	// the candle's window.
	private fun isExpectedCandle(
		currentPrimaryCandle: Candle, candleList: BaseCandleListImpl, candle: Candle
	): Boolean {
		return candle.time <= currentPrimaryCandle.time &&
				currentPrimaryCandle.time <= candle.time +
				calculateAdditionalPeriod(currentPrimaryCandle, candle, candleList)
	}

	private fun isExpectedCandleFromIndex(
		currentPrimaryCandle: Candle,
		candleList: BaseCandleListImpl,
		candle: Candle,
		nextCandle: Candle?
	): Boolean {
		return candle.time <= currentPrimaryCandle.time &&
				currentPrimaryCandle.time <= candle.time +
				calculateAdditionalPeriod(currentPrimaryCandle, candle, nextCandle, candleList)
	}

	// Binds every script price series to a candle list. The primary key goes to primaryCandleList,
	// and each other key gets one list shared by all series with that key.
	private fun bindCandleLists(candleInput: IndicatorCalculatorCandleInput) {
		val primaryCandleListKey = candleInput.primaryCandleListKey
		val candleListMap: MutableMap<CandleListKey, BaseCandleListImpl> = LinkedHashMap()
		primaryCandleList = PrimaryAggregationCandleListImpl(primaryCandleListKey, candleInput)
		updateCustomData(process, primaryCandleListKey) { candleListKey, customData: ChartScriptCustomData ->
			val candleList = if (candleListKey == primaryCandleListKey)
				primaryCandleList as CandleList
			else
				candleListMap.computeIfAbsent(candleListKey) {
					// A key with the primary's period but another symbol is indexed like the
					// primary list; any other period reads custom-period candles.
					if (candleListKey.period == primaryCandleListKey.period)
						PrimaryAggregationCandleListImpl(candleListKey, candleInput)
					else
						SecondaryAggregationCandleListImpl(candleListKey, candleInput)
				}
			customData.setCandles(candleList)
		}
		// Holds only non-primary keys, in the order they were first seen.
		candleLists = candleListMap.values
	}

	init {
		// Each parameter is set as a script input on the fork builder before the forked script and
		// its process are created.
		val forkBuilder = script.forkBuilder()
		parameterMap?.forEach { (p: String, v: Any) ->
			setScriptInput(shell, script, forkBuilder, p, v)
		}
		val forkedScript = forkBuilder.createScript()
		process = forkedScript.valueOrThrow.createProcess(environment).valueOrThrow
		// Output records are looked up once here and read again after every evaluation.
		plots = getPlotStream(process).map { ro: ResultRecord ->
			PlotScriptOutput(
				getPlotId(ro),
				getPlotValueField(ro),
				getColorField(ro),
				getOffsetField(ro)
			)
		}.collect(Collectors.toList())
		alerts = getAlertStream(process).map { ro: ResultRecord ->
			AlertScriptOutput(
				getAlertId(ro),
				DxScriptRuntime.AlertRecord.getCondition(ro)
			)
		}.collect(Collectors.toList())
		clouds = getCloudStream(process).map { ro: ResultRecord ->
			CloudScriptOutput(
				getPlotId(ro),
				DxScriptRuntime.CloudRecord.getValue1(ro),
				DxScriptRuntime.CloudRecord.getValue2(ro)
			)
		}.collect(Collectors.toList())
		verticalLines = getVerticalLineStream(process).map { ro: ResultRecord ->
			VerticalLineScriptOutput(
				getPlotId(ro),
				DxScriptRuntime.VerticalLineRecord.getVisible(ro),
				DxScriptRuntime.VerticalLineRecord.getText(ro),
				DxScriptRuntime.VerticalLineRecord.getColor(ro)
			)
		}.collect(Collectors.toList())
		labels = getLabels(process).map { ro: ResultRecord ->
			LabelScriptOutput(
				getPlotId(ro),
				DxScriptRuntime.LabelRecord.getVisible(ro),
				DxScriptRuntime.LabelRecord.getText(ro),
				DxScriptRuntime.LabelRecord.getColor(ro)
			)
		}.collect(Collectors.toList())
		chartBubbles = getChartBubbleStream(process).map { ro: ResultRecord ->
			ChartBubbleOutput(
				getPlotId(ro),
				DxScriptRuntime.ChartBubbleRecord.getVisible(ro),
				DxScriptRuntime.ChartBubbleRecord.getValue(ro),
				DxScriptRuntime.ChartBubbleRecord.getText(ro),
				DxScriptRuntime.ChartBubbleRecord.getColor(ro),
				DxScriptRuntime.ChartBubbleRecord.getOffset(ro)
			)
		}.collect(Collectors.toList())
		priceColor = getPriceColor(process)
	}

	// Parameter names read from a domain series template in getSecondaryInstruments.
	private companion object {
		private const val SYMBOL_PARAM = "symbol"
		private const val PERIOD_PARAM = "period"
	}
}
