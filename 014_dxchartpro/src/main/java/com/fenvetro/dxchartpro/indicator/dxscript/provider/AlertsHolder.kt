/*
 * Reads each alert's id and condition record from the script process once, when the holder is
 * built, and keeps them for every later update. Each update checks every condition at the current
 * tick. An alert is reported to the output as triggered on the given candle only when its value is
 * available for this tick and visible range and its condition reads true.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.AlertRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import java.util.function.IntFunction
import java.util.stream.Collectors

/**
 * This class processes the alert structures of the DxScript program output
 * and reports the alerts whose condition holds on the current candle.
 */
class AlertsHolder(val process: Process) : EntitiesHolder {

    private data class AlertScriptOutput(
        val id: String,
        val valueOutput: ResultRecord
    )

    /**
     * Built eagerly at construction, so update always works on this fixed list and never queries
     * the process for alerts again.
     */
    private val values = ScriptIndicatorUtils
        .getAlertStream(process)
        .map { alertOutput ->
            val id = ScriptIndicatorUtils.getAlertId(alertOutput)
            val condition = AlertRecord.getCondition(alertOutput)
            AlertScriptOutput(id, condition)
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
        values.forEach { (id, valueOutput) ->
            if (ScriptIndicatorUtils.isValueAvailableExt(valueOutput, currentTick, firstVisibleCandleIndex)) {
                // A missing series or a null value counts as not triggered, because only an exact
                // true passes the check below.
                val condition = valueOutput.series?.currentValueAsBoolean
                if (condition == true) {
                    output!!.addTriggeredAlert(id, candleIndex)
                }
            }
        }
    }
}
