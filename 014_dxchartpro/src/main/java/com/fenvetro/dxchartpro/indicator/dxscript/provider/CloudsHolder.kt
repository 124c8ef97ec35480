/*
 * Reads every cloud record from the script process once, at construction, and pairs its id with
 * two value records, two color records and a flag per color saying whether it can be configured
 * individually. Each update call walks that fixed list. For each cloud whose two values are both
 * available for the current tick relative to the first visible candle, it writes the current
 * values and converted colors as cloud bounds at the given candle index. The output must not be
 * null whenever any cloud passes that check.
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

class CloudsHolder(val process: Process) : EntitiesHolder {

    private data class CloudScriptOutput(
        val id: String,
        val value1Output: ResultRecord,
        val color1Output: ResultRecord,
        val isColor1Configurable: Boolean,
        val value2Output: ResultRecord,
        val color2Output: ResultRecord,
        val isColor2Configurable: Boolean
    )

    /**
     * Evaluated once in the constructor, so later update calls reuse this list and never look up
     * the clouds again.
     */
    private val values: Collection<CloudScriptOutput> = ScriptIndicatorUtils.getCloudStream(process)
        .map {
            val color1Record = CloudRecord.getColor1(it)
            val color2Record = CloudRecord.getColor2(it)
            /**
             * Each color's configurability flag is worked out here, once per record, from
             * process.meta.
             */
            CloudScriptOutput(
                ScriptIndicatorUtils.getPlotId(it),
                CloudRecord.getValue1(it), color1Record,
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color1Record, process.meta),
                CloudRecord.getValue2(it), color2Record,
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color2Record, process.meta)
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
            val (id, value1Output, color1Output, isColor1Configurable, value2Output, color2Output, isColor2Configurable) = it

            // Both bounds must be available. If either is not, no setCloudBounds call is made for
            // this cloud at this candle.
            if (ScriptIndicatorUtils.isValueAvailableExt(value1Output, currentTick, firstVisibleCandleIndex) &&
                ScriptIndicatorUtils.isValueAvailableExt(value2Output, currentTick, firstVisibleCandleIndex)
            ) {
                // A missing series gives NaN instead of skipping the cloud, so a half-known bound
                // still reaches the output.
                val value1 = value1Output.series?.currentValueAsDouble ?: Double.NaN
                val value2 = value2Output.series?.currentValueAsDouble ?: Double.NaN
                val color1 = DxScriptColorUtils.fromScriptColor(color1Output.series?.currentValueAsDouble)
                val color2 = DxScriptColorUtils.fromScriptColor(color2Output.series?.currentValueAsDouble)

                // The !! throws NullPointerException if output is null and at least one cloud has
                // passed the check above.
                output!!.setCloudBounds(
                    id,
                    candleIndex,
                    CloudData(value1, color1, isColor1Configurable, value2, color2, isColor2Configurable)
                )
            }
        }
    }
}
