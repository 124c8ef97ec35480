/*
 * Builds one vertical-line descriptor for each vertical-line output of a script process when the
 * holder is constructed. On every update it reads each descriptor's current visibility, text and
 * color, then enables or disables the line with that id at the given candle index in the
 * calculator output.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.VerticalLineRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle

import java.util.function.IntFunction
import java.util.stream.Collectors

class VerticalLinesHolder(
    val process: Process
) : BaseEntitiesHolder<VerticalLinesHolder.VerticalLineScriptOutput>() {

    /**
     * Runs once per holder. The list of outputs and their color configurability are fixed here,
     * and update only reads their current series values.
     */
    init {
        // Computed once and shared by every vertical-line output's configurability check.
        val inputsRegions = ScriptIndicatorUtils.getInputParametersRegions(process.meta)
        values = ScriptIndicatorUtils.getVerticalLineStream(process)
            .map { output ->
                val colorRecord = VerticalLineRecord.getColor(output)
                VerticalLineScriptOutput(
                    id = ScriptIndicatorUtils.getPlotId(output),
                    visible = VerticalLineRecord.getVisible(output),
                    text = VerticalLineRecord.getText(output),
                    color = colorRecord,
                    isColorConfigurable = ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, inputsRegions)
                )
            }.collect(Collectors.toList())
    }

    data class VerticalLineScriptOutput(
        val id: String,
        val visible: ResultRecord,
        val text: ResultRecord,
        val color: ResultRecord,
        val isColorConfigurable: Boolean
    )

    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean
    ) {
        /**
         * If values is null, nothing happens. Otherwise each descriptor either enables or disables
         * its line at candleIndex, so every line gets a decision for this bar.
         */
        values?.forEach { scriptOutput ->
            val isVisible = scriptOutput.visible.series?.currentValueAsBoolean == true
            if (isVisible) {
                val text = scriptOutput.text.series?.currentValue as String?
                val color = DxScriptColorUtils.fromScriptColor(scriptOutput.color.series?.currentValueAsDouble)
                // A visible line must have text, so a null text throws IllegalStateException
                // before output is touched.
                checkNotNull(text)

                output!!.enableVerticalLine(
                    scriptOutput.id,
                    candleIndex,
                    text,
                    color,
                    scriptOutput.isColorConfigurable
                )
            } else {
                output!!.disableVerticalLine(scriptOutput.id, candleIndex)
            }
        }
    }
}
