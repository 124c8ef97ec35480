/*
 * Builds chart bubble descriptors for one Process and, on each update, writes one bubble per
 * descriptor into the indicator output for the given candle. The constructor reads the script's
 * bubble records and input regions once and stores the descriptors in the inherited values. update
 * then reads each record's current series value, so the series must already sit on the tick being
 * processed. Hidden or unavailable bubbles are still written, with empty defaults, so each id gets
 * a call for every candle.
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

internal class ChartBubblesHolder(
    val process: Process
) : BaseEntitiesHolder<ChartBubblesHolder.ChartBubbleOutput>() {

    /**
     * Groups the result records behind one bubble. Offset, placement, style and alignment may be
     * absent, and isColorConfigurable is fixed at construction.
     */
    data class ChartBubbleOutput(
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

    init {
        /**
         * Input regions are read once here and used only to decide, per bubble, whether its color
         * record is individually configurable.
         */
        val inputsRegions = ScriptIndicatorUtils.getInputParametersRegions(process.meta)
        values = ScriptIndicatorUtils.getChartBubbleStream(process)
            .map { output: ResultRecord ->
                val color = ChartBubbleRecord.getColor(output)
                ChartBubbleOutput(
                    id = ScriptIndicatorUtils.getPlotId(output),
                    visible = ChartBubbleRecord.getVisible(output),
                    valueOutput = ChartBubbleRecord.getValue(output),
                    text = ChartBubbleRecord.getText(output),
                    color = color,
                    offset = ChartBubbleRecord.getOffset(output),
                    placement = ChartBubbleRecord.getPlacement(output),
                    style = ChartBubbleRecord.getStyle(output),
                    alignment = ChartBubbleRecord.getAlignment(output),
                    isColorConfigurable = ScriptIndicatorUtils.isRecordIndividuallyConfigurable(
                        color, inputsRegions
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
        // Style is destructured but never read. Visibility needs the visible series to be exactly
        // true, so a null series counts as hidden.
        values?.forEach { (id, visible, valueOutput, textOutput, colorOutput, offsetOutput, placementOutput, _, alignmentOutput, isColorConfigurable) ->
            if (visible.series?.currentValueAsBoolean == true && ScriptIndicatorUtils.isValueAvailableExt(
                    valueOutput,
                    currentTick,
                    firstVisibleCandleIndex
                )
            ) {
                // A missing text becomes an empty string and a missing offset becomes 0.0. The
                // output argument must be non-null here, or the call throws.
                output!!.setChartBubble(
                    id,
                    candleIndex,
                    valueOutput.series?.currentValueAsDouble,
                    textOutput.series?.currentValue as String? ?: "",
                    // A user-configurable color is left null so the configured one applies
                    if (isColorConfigurable) null else DxScriptColorUtils.fromScriptColor(
                        colorOutput.series?.currentValueAsDouble
                    ),
                    offsetOutput?.series?.currentValueAsDouble ?: 0.0,
                    getValueIfConstantOrNull(placementOutput) as IndicatorChartBubblePlacement?,
                    getValueIfConstantOrNull(alignmentOutput) as IndicatorBarAlignment?
                )
            } else {
                // Writes a blank bubble with fixed ABOVE and BAR_MEDIAN defaults, so a hidden id
                // still gets a call for this candle.
                output!!.setChartBubble(
                    id,
                    candleIndex,
                    null,
                    "",
                    null,
                    0.0,
                    IndicatorChartBubblePlacement.ABOVE,
                    IndicatorBarAlignment.BAR_MEDIAN
                )
            }
        }
    }

    // Missing or constant records give null; otherwise the current series value is returned
    private fun getValueIfConstantOrNull(record: ResultRecord?): Any? {
        return if (record == null || record.isConst) {
            null
        } else {
            record.series?.currentValue
        }
    }
}
