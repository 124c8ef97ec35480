/*
 * Builds, once per script process, one record for each cloud output with its two bound series and
 * two color series, then on every update writes their current values for a single candle into the
 * calculator output. The constructor checks each color record against the process's
 * input-parameter regions, so that work is not repeated per candle. `update` reads each series'
 * current value, so what it writes under `candleIndex` is whatever those series hold when it is
 * called.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.CloudData
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.CloudRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle

import java.util.function.IntFunction
import java.util.stream.Collectors

class CloudsHolder(val process: Process) : BaseEntitiesHolder<CloudsHolder.CloudScriptOutput>() {

    /**
     * One cloud: its plot id plus a value record and a color record for each of its two bounds,
     * with a flag telling whether that color is individually configurable.
     */
    data class CloudScriptOutput(
        val id: String,
        val value1Output: ResultRecord,
        val color1Output: ResultRecord,
        val isColor1Configurable: Boolean,
        val value2Output: ResultRecord,
        val color2Output: ResultRecord,
        val isColor2Configurable: Boolean,
    )

    init {
        /**
         * Computed once and shared by every configurability check below.
         */
        val inputsRegions = ScriptIndicatorUtils.getInputParametersRegions(process.meta)
        values = ScriptIndicatorUtils.getCloudStream(process)
            .map { output ->
                val color1Output = CloudRecord.getColor1(output)
                val color2Output = CloudRecord.getColor2(output)
                CloudScriptOutput(
                    id = ScriptIndicatorUtils.getPlotId(output),
                    value1Output = CloudRecord.getValue1(output),
                    color1Output = color1Output,
                    isColor1Configurable = ScriptIndicatorUtils.isRecordIndividuallyConfigurable(
                        color1Output, inputsRegions
                    ),
                    value2Output = CloudRecord.getValue2(output),
                    color2Output = color2Output,
                    isColor2Configurable = ScriptIndicatorUtils.isRecordIndividuallyConfigurable(
                        color2Output, inputsRegions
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
        // Destructuring is by position, so it must follow the property order of
        // `CloudScriptOutput`; reordering those properties would silently swap values here.
        values?.forEach { (id, value1Output, color1Output, isColor1Configurable, value2Output, color2Output, isColor2Configurable) ->
            // value availability validation
            if (ScriptIndicatorUtils.isValueAvailableExt(value1Output, currentTick, firstVisibleCandleIndex) &&
                ScriptIndicatorUtils.isValueAvailableExt(value2Output, currentTick, firstVisibleCandleIndex)
            ) {
                // Runs only when both bounds pass the availability check; otherwise nothing is set
                // for this cloud at this candle. A missing value series becomes NaN. A missing
                // color series passes null to the color conversion. `output!!` throws if output is
                // null once any cloud passes the check.
                output!!.setCloudBounds(
                    id,
                    candleIndex,
                    CloudData(
                        value1Output.series?.getCurrentValueAsDouble() ?: Double.NaN,
                        DxScriptColorUtils.fromScriptColor(color1Output.series?.getCurrentValueAsDouble()),
                        isColor1Configurable,
                        value2Output.series?.getCurrentValueAsDouble() ?: Double.NaN,
                        DxScriptColorUtils.fromScriptColor(color2Output.series?.getCurrentValueAsDouble()),
                        isColor2Configurable
                    )
                )
            }
        }
    }

}
