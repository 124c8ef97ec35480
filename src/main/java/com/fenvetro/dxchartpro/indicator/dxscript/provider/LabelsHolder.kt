/*
 * Builds a visibility, text and color record for each label output of the script process at
 * construction. On each update it either enables or disables every label in the calculator output.
 * A label is disabled only when its visibility value is null; a false visibility still goes
 * through `enableLabel`, with the flag set to false.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.LabelRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle

import java.util.function.IntFunction
import java.util.stream.Collectors

class LabelsHolder(val process: Process) : BaseEntitiesHolder<LabelsHolder.LabelScriptOutput>() {

    data class LabelScriptOutput(
        val id: String,
        val visible: ResultRecord,
        val text: ResultRecord,
        val color: ResultRecord
    )

    init {
        values = ScriptIndicatorUtils.getLabels(process)
            .map { output ->
                LabelScriptOutput(
                    id = ScriptIndicatorUtils.getPlotId(output),
                    visible = LabelRecord.getVisible(output),
                    text = LabelRecord.getText(output),
                    color = LabelRecord.getColor(output)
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
        // Destructuring is by position and must match the property order of `LabelScriptOutput`.
        values?.forEach { (id, visible, text, color) ->
            val isLabelVisible = visible.series?.getCurrentValueAsBoolean()
            if (isLabelVisible != null) {
                // The cast throws ClassCastException if the series holds a non-string value; a
                // missing series yields null.
                val labelText = text.series?.getCurrentValue() as String?
                val labelColor = DxScriptColorUtils.fromScriptColor(color.series?.getCurrentValueAsDouble())
                // Throws IllegalStateException when visibility is present but the text is null,
                // before any output is written for this label.
                checkNotNull(labelText)
                output!!.enableLabel(
                    id,
                    labelText,
                    labelColor,
                    isLabelVisible
                )
            } else {
                // A missing visibility series or a null current value both land here; `output!!`
                // throws if output is null.
                output!!.disableLabel(id)
            }
        }
    }

}
