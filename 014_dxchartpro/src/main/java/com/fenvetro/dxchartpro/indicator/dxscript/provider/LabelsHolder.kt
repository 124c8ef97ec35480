/*
 * Reads each label record's id and its visibility, text and color records once, at construction.
 * Every update call then enables or disables every label in the output, with no tick or
 * candle-index availability check. A label is enabled with its current text and converted color
 * only when its visibility currently reads true. A false visibility, a null value or a missing
 * series disables it.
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

class LabelsHolder(val process: Process) : EntitiesHolder {

    private data class LabelScriptOutput(
        val id: String,
        val visible: ResultRecord,
        val text: ResultRecord,
        val color: ResultRecord,
    )

    private val values: Collection<LabelScriptOutput> = ScriptIndicatorUtils.getLabels(process)
        .map {
            LabelScriptOutput(
                ScriptIndicatorUtils.getPlotId(it),
                LabelRecord.getVisible(it),
                LabelRecord.getText(it),
                LabelRecord.getColor(it),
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
        // Destructures by the data class's component order, so reordering LabelScriptOutput's
        // fields changes which record is read as which.
        values.forEach { (id, visible, text, color) ->
            val isVisible = visible.series?.currentValueAsBoolean
            // A null Boolean is not equal to true, so a missing visibility series takes the
            // disable branch.
            if (isVisible == true) {
                // The cast throws ClassCastException if the current value is not null and not a
                // String.
                val labelText = text.series?.currentValue as String?
                val labelColor = DxScriptColorUtils.fromScriptColor(color.series?.currentValueAsDouble)
                // Throws IllegalStateException before the output is touched if a visible label has
                // no text.
                checkNotNull(labelText)
                output!!.enableLabel(id, labelText, labelColor)
            } else {
                output!!.disableLabel(id)
            }
        }
    }
}
