/*
 * Turns the plot-candle records that a script process produces into candle writes on an indicator
 * output. At construction the holder reads the process's plot-candle stream once and pairs each
 * record's open, high, low, close, color and offset records with flags that say whether each color
 * record is individually configurable in the process meta. Each update call then reads the current
 * value of every series and writes one candle per plot at the given candle index.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotCandleRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.ResultRecord
import com.fenvetro.dxsp.Process
import com.dxfeed.event.candle.Candle

import java.util.function.IntFunction
import java.util.stream.Collectors

/**
 * Retrieves data for plotCandle method output from process and updates IndicatorCalculatorOutput.
 * @property process the script process.
 */
class PlotCandlesHolder(
    val process: Process
) : EntitiesHolder {

    /**
     * Built once and collected eagerly, so every update reuses the same records instead of
     * re-reading the process stream.
     */
    private val values: Collection<PlotCandleOutput> = ScriptIndicatorUtils.getPlotCandleStream(process)
        .map {
            // The color records sit in locals because each one is both stored and checked for
            // configurability.
            val colorRecord = PlotCandleRecord.getColor(it)
            val wickColorRecord = PlotCandleRecord.getWickColor(it)
            val borderColorRecord = PlotCandleRecord.getBorderColor(it)
            PlotCandleOutput(
                ScriptIndicatorUtils.getPlotId(it),
                PlotCandleRecord.getOpen(it),
                PlotCandleRecord.getHigh(it),
                PlotCandleRecord.getLow(it),
                PlotCandleRecord.getClose(it),
                colorRecord,
                wickColorRecord,
                borderColorRecord,
                PlotCandleRecord.getOffset(it),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(colorRecord, process.meta),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(wickColorRecord, process.meta),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(borderColorRecord, process.meta)
            )
        }
        .collect(Collectors.toList())

    /**
     * Only output and candleIndex affect the result; the remaining parameters are ignored here.
     */
    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle>,
        recomputeLastCandle: Boolean
    ) {
        values.forEach {
            // Null when the record has no series; the null is passed on to the output unchanged.
            val open = it.open.series?.currentValueAsDouble
            val high = it.high.series?.currentValueAsDouble
            val low = it.low.series?.currentValueAsDouble
            val close = it.close.series?.currentValueAsDouble
            // A configurable color is sent as null, and only a non-configurable one is converted
            // from its script value.
            val color = if (it.isColorConfigurable) null else DxScriptColorUtils.fromScriptColor(it.color.series?.currentValueAsDouble)
            val wickColor = if (it.isWickColorConfigurable) null else DxScriptColorUtils.fromScriptColor(it.wickColor.series?.currentValueAsDouble)
            val borderColor = if (it.isBorderColorConfigurable) null else DxScriptColorUtils.fromScriptColor(it.borderColor.series?.currentValueAsDouble)
            // The offset record is optional; with no record or no series, the offset is 0.0.
            val offset = it.offset?.series?.currentValueAsDouble ?: 0.0
            // A null output throws here, but only when at least one plot exists.
            output!!.setPlotCandle(it.id, candleIndex, open, high, low, close, color, wickColor, borderColor, offset)
        }
    }

    /**
     * Helper class to collect common properties of plotCandles method.
     */
    private data class PlotCandleOutput(
        val id: String,
        val open: ResultRecord,
        val high: ResultRecord,
        val low: ResultRecord,
        val close: ResultRecord,
        val color: ResultRecord,
        val wickColor: ResultRecord,
        val borderColor: ResultRecord,
        val offset: ResultRecord?,
        val isColorConfigurable: Boolean,
        val isWickColorConfigurable: Boolean,
        val isBorderColorConfigurable: Boolean
    )
}
