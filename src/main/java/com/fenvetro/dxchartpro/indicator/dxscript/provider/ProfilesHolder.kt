/*
 * Turns a script process's chart-profile results into profiles drawn on the chart. The constructor
 * reads the profile records once and keeps, for each one, its plot id and the records for its
 * uuid, opacity and nine colours. Each update reads the current value of every kept record,
 * converts the colours, and sends one profile per entry to the calculator output at the given
 * candle index. Because the list is built only at construction, update refreshes values but never
 * adds or removes profiles.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileColors
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.ChartProfileRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import java.util.function.IntFunction
import java.util.stream.Collectors

class ProfilesHolder(val process: Process) :
    BaseEntitiesHolder<ProfilesHolder.ProfileOutput>() {

    /**
     * Holds the records rather than their values, so each update sees whatever the series holds at
     * that moment.
     */
    data class ProfileOutput(
        val id: String,
        val uuid: ResultRecord,
        val color: ResultRecord,
        val pocColor: ResultRecord,
        val vaColor: ResultRecord,
        val opacity: ResultRecord,
        val openColor: ResultRecord,
        val closeColor: ResultRecord,
        val ibColor: ResultRecord,
        val volumeColor: ResultRecord,
        val volumeVAColor: ResultRecord,
        val volumePOCColor: ResultRecord
    ) {
    }

    init {
        // Built once from the process stream, keeping the stream's order.
        values = ScriptIndicatorUtils.getChartProfileStream(process)
            .map { output: ResultRecord ->
                ProfileOutput(
                    ScriptIndicatorUtils.getPlotId(output),
                    ChartProfileRecord.getUuid(output),
                    ChartProfileRecord.getColor(output),
                    ChartProfileRecord.getPOCColor(output),
                    ChartProfileRecord.getVAColor(output),
                    ChartProfileRecord.getOpacity(output),
                    ChartProfileRecord.getOpenColor(output),
                    ChartProfileRecord.getCloseColor(output),
                    ChartProfileRecord.getIBColor(output),
                    ChartProfileRecord.getVolumeColor(output),
                    ChartProfileRecord.getVolumeVAColor(output),
                    ChartProfileRecord.getVolumePOCColor(output)
                )
            }
            .collect(Collectors.toList())
    }

    /**
     * The output may only be null when there are no profiles, because it is dereferenced with !!
     * for each entry.
     */
    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean
    ) {
        // A null list makes this call do nothing.
        values?.forEach { profile ->
            val id = profile.id
            // A missing series gives an empty uuid, and a current value that is not a String fails
            // the cast.
            val uuid = (profile.uuid.series?.currentValue ?: "") as String
            // The value may be null here when the series is missing, and it is still passed to the
            // colour conversion.
            val color = DxScriptColorUtils.fromScriptColor(profile.color.series?.currentValueAsDouble)
            val pocColor = DxScriptColorUtils.fromScriptColor(profile.pocColor.series?.currentValueAsDouble)
            val vaColor = DxScriptColorUtils.fromScriptColor(profile.vaColor.series?.currentValueAsDouble)
            // A missing series gives an opacity of 0.0.
            val opacity = profile.opacity.series?.currentValueAsDouble ?: 0.0
            val openColor = DxScriptColorUtils.fromScriptColor(profile.openColor.series?.currentValueAsDouble)
            val closeColor = DxScriptColorUtils.fromScriptColor(profile.closeColor.series?.currentValueAsDouble)
            val ibColor = DxScriptColorUtils.fromScriptColor(profile.ibColor.series?.currentValueAsDouble)
            val volumeColor = DxScriptColorUtils.fromScriptColor(profile.volumeColor.series?.currentValueAsDouble)
            val volumeVAColor = DxScriptColorUtils.fromScriptColor(profile.volumeVAColor.series?.currentValueAsDouble)
            val volumePOCColor = DxScriptColorUtils.fromScriptColor(profile.volumePOCColor.series?.currentValueAsDouble)
            // A null output throws NullPointerException on the first profile.
            output!!.setProfile(id, candleIndex, candleGetter, uuid, opacity, ChartProfileColors(
                color, pocColor, vaColor, openColor, closeColor, ibColor, volumeColor, volumeVAColor, volumePOCColor
            ))
        }
    }
}
