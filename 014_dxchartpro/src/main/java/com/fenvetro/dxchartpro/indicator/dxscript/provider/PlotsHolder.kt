/*
 * Turns a script process's plot records into chart output, one candle per call. The plot list is
 * read from the process once, at construction. Each plot is kept as its id, its value record and
 * optional color and offset records. Each update call walks that list. For each plot whose value
 * is available, it resolves a color and an offset, then writes a numeric plot or a boolean signal
 * to the output at candleIndex.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils.fromScriptColor
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.isColorAllowedForPlot
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.isRecordIndividuallyConfigurable
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils.isValueAvailableExt
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.function.IntFunction
import java.util.stream.Collectors

class PlotsHolder(val process: Process) : EntitiesHolder {

    /**
     * Built once from the process, so update always sees the same plots in the same order.
     */
    private val values: Collection<PlotScriptOutput> = ScriptIndicatorUtils.getPlotStream(process)
        .map { plot ->
            PlotScriptOutput(
                ScriptIndicatorUtils.getPlotId(plot),
                ScriptIndicatorUtils.getPlotValueField(plot),
                PlotRecord.getColor(plot),
                PlotRecord.getOffset(plot)
            )
        }
        .collect(Collectors.toList())

    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle>,
        recomputeLastCandle: Boolean
    ) {
        values.forEach { (id, valueOutput, colorField, offset) ->
            if (isValueAvailableExt(valueOutput, currentTick, firstVisibleCandleIndex)) {
                // Color stays null, so the default is used, when there is no color record, when
                // its value is not available, or when the record is individually configurable per
                // the process meta.
                val color = if (colorField == null
                    || !isValueAvailableExt(colorField, currentTick, firstVisibleCandleIndex)
                    || isRecordIndividuallyConfigurable(colorField, process.meta)
                ) null else {
                    val script = colorField.series?.getCurrentValueAsDouble()
                    val calculatedColor = fromScriptColor(script)
                    // A converted color that plots do not allow is logged and replaced by null, so
                    // the default applies.
                    if (calculatedColor != null && !isColorAllowedForPlot(calculatedColor)) {
                        log.warn(
                            "Script calculated not supported color for plot/signal: {}. Default is used.",
                            calculatedColor
                        )
                        null
                    } else calculatedColor
                }

                // Without an offset series, the plot is shifted by 0.0.
                val plotOffset = if (offset?.series != null) offset.series.getCurrentValueAsDouble() else 0.0

                // A numeric value type goes to setPlot as a double. Any other type goes to
                // setSignal as a boolean, and setSignal takes no recomputeLastCandle flag.
                if (valueOutput.type.isNum)
                    // output is dereferenced with !!, so it must be non-null whenever any plot
                    // value is available.
                    output!!.setPlot(id, candleIndex, valueOutput.series?.getCurrentValueAsDouble(), color, recomputeLastCandle, plotOffset)
                else
                    output!!.setSignal(id, candleIndex, valueOutput.series?.getCurrentValueAsBoolean(), color, plotOffset)
            }
        }
    }

    data class PlotScriptOutput(
        val id: String,
        val valueOutput: ResultRecord,
        val colorField: ResultRecord?,
        val offset: ResultRecord?
    )

    /**
     * Used only by update, to warn about rejected script colors.
     */
    private val log: Logger = LoggerFactory.getLogger(this.javaClass)
}
