/*
 * Turns each plot record of a script process into a PlotScriptOutput when constructed, then writes
 * those plots into the calculator output for one candle per update call. The values list is filled
 * once in init and read on every update. Numeric plots go out through setPlot, and other value
 * types go out as boolean signals through setSignal.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxchartpro.theme.color.ChartColor
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import java.util.function.IntFunction
import java.util.stream.Collectors
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PlotsHolder(val process: Process) : BaseEntitiesHolder<PlotsHolder.PlotScriptOutput>() {
    private val log: Logger = LoggerFactory.getLogger(javaClass)


    init {
        // A plot's color counts as configurable when the plot has no color record, or when the
        // color record is tied to the process's input-parameter regions.
        values = ScriptIndicatorUtils.getPlotStream(process)
            .map { plot ->
                val color = PlotRecord.getColor(plot)
                PlotScriptOutput(
                    ScriptIndicatorUtils.getPlotId(plot),
                    ScriptIndicatorUtils.getPlotValueField(plot),
                    PlotRecord.getColor(plot),
                    PlotRecord.getOffset(plot),
                    color == null || ScriptIndicatorUtils.isRecordIndividuallyConfigurable(
                        color,
                        ScriptIndicatorUtils.getInputParametersRegions(process.meta)
                    )
                )
            }
            .collect(Collectors.toList())
    }

    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean
    ) {
        // When values is null, the loop runs over an empty list, so nothing is written.
        for ((id, valueOutput, colorField, offsetField, isColorConfigurable) in values ?: listOf<PlotScriptOutput>()) {
            // A plot whose value is not available for this tick and first visible candle is
            // skipped entirely, including its color and offset.
            if (ScriptIndicatorUtils.isValueAvailableExt(
                    valueOutput, currentTick,
                    firstVisibleCandleIndex
                )
            ) {
                var color: ChartColor? = null
                // The script's own color is read only if it is available and not
                // user-configurable; otherwise color stays null.
                if (colorField != null && ScriptIndicatorUtils.isValueAvailableExt(
                        colorField, currentTick,
                        firstVisibleCandleIndex
                    ) && !isColorConfigurable
                ) {
                    color = DxScriptColorUtils.fromScriptColor(
                        colorField.series?.currentValueAsDouble
                    )
                    // If the computed color is not allowed for plots, it is logged and reset to
                    // null.
                    if (color != null && !ScriptIndicatorUtils.isColorAllowedForPlot(color)) {
                        log.warn("Script calculated not supported color for plot/signal: {}. Default is used.", color)
                        color = null
                    }
                }
                // With no offset series, the plot is drawn with an offset of 0.0.
                var offset = 0.0
                if (offsetField?.series != null) {
                    offset = offsetField.series!!.currentValueAsDouble
                }
                // Only numeric plots pass recomputeLastCandle, while signals receive the series
                // value as a boolean.
                if (valueOutput.type.isNum) {
                    output!!.setPlot(
                        id,
                        candleIndex,
                        valueOutput.series?.currentValueAsDouble,
                        color,
                        recomputeLastCandle,
                        offset
                    )
                } else {
                    output!!.setSignal(id, candleIndex, valueOutput.series?.currentValueAsBoolean, color, offset)
                }
            }
        }
    }

    /**
     * Holds, for one plot, its id, its value, color and offset records, and whether its color is
     * configurable.
     */
    data class PlotScriptOutput(
        val id: String,
        val valueOutput: ResultRecord,
        val colorField: ResultRecord?,
        val offset: ResultRecord?,
        val isColorConfigurable: Boolean
    )
}
