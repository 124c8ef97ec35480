/*
 * Reads every chart bubble the script process declares into a bundle of result records once, when
 * the holder is built. Each update then writes one bubble per bundle for the given candle. A
 * visible bubble whose value is available for the current tick and visible range gets its current
 * value, text, color, offset, placement and alignment. Any other bubble is written with a null
 * value, empty text and fixed placement and alignment.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.ChartBubbleRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import java.util.function.IntFunction
import java.util.stream.Collectors

/**
 * This class processes the chart bubble structures of the DxScript program output
 * and passes the chart bubbles of the current candle to the indicator output.
 */
class ChartBubblesHolder(val process: Process) : EntitiesHolder {

    private data class ChartBubbleOutput(
        val id: String,
        val visible: ResultRecord,
        val valueOutput: ResultRecord,
        val text: ResultRecord,
        val color: ResultRecord,
        val offset: ResultRecord?,
        val placement: ResultRecord?,
        val style: ResultRecord?,
        val alignment: ResultRecord?,
        val isColorConfigurable: Boolean
    )

    private val values = ScriptIndicatorUtils
        .getChartBubbleStream(process)
        .map { output ->
            val colorRecord = ChartBubbleRecord.getColor(output)
            // Whether the color is individually configurable is decided once here from the process
            // metadata. When it is, update passes a null color instead of the script's color.
            ChartBubbleOutput(
                id = ScriptIndicatorUtils.getPlotId(output),
                visible = ChartBubbleRecord.getVisible(output),
                valueOutput = ChartBubbleRecord.getValue(output),
                text = ChartBubbleRecord.getText(output),
                color = colorRecord,
                offset = ChartBubbleRecord.getOffset(output),
                placement = ChartBubbleRecord.getPlacement(output),
                style = ChartBubbleRecord.getStyle(output),
                alignment = ChartBubbleRecord.getAlignment(output),
                isColorConfigurable = ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, process.meta)
            )
        }
        .collect(Collectors.toList())

    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean
    ) {
        // The destructuring is positional in the order of ChartBubbleOutput's fields, and the
        // underscore skips style. Reordering those fields would silently change which record each
        // name receives.
        values.forEach { (id, visible, valueOutput, textOutput, colorOutput, offsetOutput, placementOutput, _, alignmentOutput, isColorConfigurable) ->
            val isVisible = visible.series?.currentValueAsBoolean

            if (isVisible == true &&
                ScriptIndicatorUtils.isValueAvailableExt(valueOutput, currentTick, firstVisibleCandleIndex)
            ) {
                val color = if (isColorConfigurable) {
                    null
                } else {
                    // The script's numeric color is converted here. A missing series hands null to
                    // the converter.
                    DxScriptColorUtils.fromScriptColor(colorOutput.series?.currentValueAsDouble)
                }
                val value = valueOutput.series?.currentValueAsDouble
                // A missing text series or a null value gives an empty string.
                val text = textOutput.series?.currentValue as String? ?: ""
                // An absent offset record or a null value gives 0.0, the same offset the hidden
                // case writes.
                val offset = offsetOutput?.series?.currentValueAsDouble ?: 0.0
                val placement = getValueIfConstantOrNull(placementOutput) as IndicatorChartBubblePlacement?
                val alignment = getValueIfConstantOrNull(alignmentOutput) as IndicatorBarAlignment?

                output!!.setChartBubble(id, candleIndex, value, text, color, offset, placement, alignment)
            } else {
                // Hidden or unavailable bubbles still get an entry for this candle, so each bubble
                // is set on every update call, here with a null value.
                output!!.setChartBubble(
                    id, candleIndex, null, "", null, 0.0,
                    IndicatorChartBubblePlacement.ABOVE, IndicatorBarAlignment.BAR_MEDIAN
                )
            }
        }
    }

    /**
     * Returns null when the record is absent or marked constant. Otherwise it returns the series'
     * current value, which is null if there is no series. Placement and alignment are passed as
     * null in those cases.
     */
    private fun getValueIfConstantOrNull(record: ResultRecord?): Any? {
        return if (record == null || record.isConst) {
            null
        } else record.series?.currentValue
    }
}
