/*
 * Pairs each alert in a script process with its condition result record, building the list once at
 * construction. On each update it reports every alert whose condition series currently reads true
 * to the calculator output, at the given candle index. Alerts whose value is not available for the
 * current tick and first visible candle are skipped.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.AlertRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import java.util.function.IntFunction
import java.util.stream.Collectors

class AlertsHolder(
    val process: com.fenvetro.dxsp.Process
) : BaseEntitiesHolder<AlertsHolder.AlertScriptOutput>() {

    init {
        values = ScriptIndicatorUtils.getAlertStream(process).map(::createAlertScriptOutput).collect(Collectors.toList())
    }

    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean
    ) {
        val alerts = this.values
        // With null values nothing happens; output must be non-null whenever any alert triggers,
        // because it is dereferenced only then.
        alerts?.forEach { alertConfiguration ->
            val id = alertConfiguration.id
            val valueOutput = alertConfiguration.valueOutput

            if (!ScriptIndicatorUtils.isValueAvailableExt(valueOutput, currentTick, firstVisibleCandleIndex)) {
                // Skips just this alert, like continue.
                return@forEach
            }

            val series = valueOutput.series
            // A null series counts as not triggered.
            val isTriggered = series?.currentValueAsBoolean == true
            if (isTriggered) {
                output!!.addTriggeredAlert(id, candleIndex)
            }
        }
    }

    data class AlertScriptOutput(
        val id: String,
        val valueOutput: ResultRecord
    )

    companion object {
        private fun createAlertScriptOutput(alertOutput: ResultRecord): AlertScriptOutput {
            val alertId = ScriptIndicatorUtils.getAlertId(alertOutput)
            // The stored valueOutput is this condition record, not the alert record itself.
            val condition = AlertRecord.getCondition(alertOutput)

            return AlertScriptOutput(
                id = alertId,
                valueOutput = condition
            )
        }
    }
}
