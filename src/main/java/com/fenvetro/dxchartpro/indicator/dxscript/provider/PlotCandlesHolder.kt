/*
 * Turns a script process's candle plot records into per-bar candle output for an indicator. The
 * constructor reads the plot-candle records once. For each record it keeps the open, high, low,
 * close, color, wick, border and offset result records, and it decides per color whether that
 * color is individually configurable against the input-parameter regions. update walks that cached
 * list for a single candle index, reads each record's current series value and passes it to the
 * output. The process must therefore have computed the current bar before update is called.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput
import com.fenvetro.dxchartpro.indicator.dxscript.shell.records.PlotCandleRecord
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils
import com.fenvetro.dxchartpro.indicator.dxscript.utils.ScriptIndicatorUtils
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord
import com.dxfeed.event.candle.Candle
import java.util.function.IntFunction
import java.util.stream.Collectors

class PlotCandlesHolder(val process: Process) :
    BaseEntitiesHolder<PlotCandlesHolder.PlotCandleOutput>() {

    init {
        // Regions are read once, so each color's configurability flag is fixed at construction and
        // not re-evaluated on later updates.
        val inputsRegions = ScriptIndicatorUtils.getInputParametersRegions(process.meta)

        this.values = ScriptIndicatorUtils.getPlotCandleStream(process).map { record ->
            val color = PlotCandleRecord.getColor(record)
            val wickColor = PlotCandleRecord.getWickColor(record)
            val borderColor = PlotCandleRecord.getBorderColor(record)
            val id = ScriptIndicatorUtils.getPlotId(record)

            PlotCandleOutput(
                id,
                PlotCandleRecord.getOpen(record),
                PlotCandleRecord.getHigh(record),
                PlotCandleRecord.getLow(record),
                PlotCandleRecord.getClose(record),
                color,
                wickColor,
                borderColor,
                PlotCandleRecord.getOffset(record),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(color, inputsRegions),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(wickColor, inputsRegions),
                ScriptIndicatorUtils.isRecordIndividuallyConfigurable(borderColor, inputsRegions)
            )
        }.collect(Collectors.toList())
    }

    override fun update(
        output: IndicatorCalculatorOutput?,
        currentTick: Int,
        candleIndex: Int,
        firstVisibleCandleIndex: Int,
        candleGetter: IntFunction<Candle?>,
        recomputeLastCandle: Boolean
    ) {
        // The safe call makes update write nothing when values is null.
        this.values?.forEach { (
            id, open, high, low, close, color, wickColor,
            borderColor, offset, isColorConfigurable,
            isWickColorConfigurable, isBorderColorConfigurable
        ) ->
            val offsetValue = if (offset == null) 0.0 else offset.series?.currentValueAsDouble ?: 0.0

            // output must be non-null here or this throws. OHLC values may be null when a series
            // is absent. A configurable color is sent as null whatever its series holds; otherwise
            // the series value is converted through fromScriptColor.
            output!!.setPlotCandle(
                id,
                candleIndex,
                open.series?.currentValueAsDouble,
                high.series?.currentValueAsDouble,
                low.series?.currentValueAsDouble,
                close.series?.currentValueAsDouble,
                if (isColorConfigurable) null else DxScriptColorUtils.fromScriptColor(color.series?.currentValueAsDouble),
                if (isWickColorConfigurable) null else DxScriptColorUtils.fromScriptColor(wickColor.series?.currentValueAsDouble),
                if (isBorderColorConfigurable) null else DxScriptColorUtils.fromScriptColor(borderColor.series?.currentValueAsDouble),
                offsetValue
            )
        }
    }

    /**
     * Caches the result records of one candle plot; the three flags are set once in init and
     * choose in update whether each color is sent.
     */
    data class PlotCandleOutput(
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
