/*
 * Turns a script process's vertical-line records into chart output for each candle. At
 * construction it collects, per record, the plot id, the visible, text and color result records,
 * and whether the color may be configured on its own. On each update it reads the current value of
 * each record's series and either enables that line at the given candle index with its text and
 * color, or disables it.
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

internal class VerticalLinesHolder(
    val process: Process
) : EntitiesHolder {
    private data class VerticalLineScriptOutput(
        val id: String,
        val visible: ResultRecord,
        val text: ResultRecord,
        val color: ResultRecord,
        val isColorConfigurable: Boolean
    )

    /**
     * Built once when the holder is created, so the set of lines stays fixed for the holder's
     * lifetime; update only reads the current series values.
     */
    private val values: Collection<VerticalLineScriptOutput> =
        ScriptIndicatorUtils.getVerticalLineStream(process)
            .map { record ->
                val color = VerticalLineRecord.getColor(record)
                VerticalLineScriptOutput(
                    ScriptIndicatorUtils.getPlotId(record),
                    VerticalLineRecord.getVisible(record),
                    VerticalLineRecord.getText(record),
                    color,
                    ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color, process.meta)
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
        values.forEach {
            // A missing series, a null value or false all count as hidden and take the disable
            // branch for this candle.
            if (it.visible.series?.currentValueAsBoolean == true) {
                val text = it.text.series?.currentValue as String?
                val color = DxScriptColorUtils.fromScriptColor(it.color.series?.currentValueAsDouble)
                // A visible line must have text: a missing text series or a null current value
                // throws IllegalStateException here.
                checkNotNull(text)
                // Both branches dereference output without a check, so a null output throws
                // NullPointerException as soon as any line is present.
                output!!.enableVerticalLine(
                    it.id,
                    candleIndex,
                    text,
                    color,
                    it.isColorConfigurable
                )
            } else {
                output!!.disableVerticalLine(it.id, candleIndex)
            }
        }
    }
}
