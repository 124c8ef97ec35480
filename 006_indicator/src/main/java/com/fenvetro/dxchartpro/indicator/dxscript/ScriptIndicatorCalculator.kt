package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord

/**
 * Null when the script result is not a record or has no attributes or priceColor field.
 */
private fun Process.getPriceColor(): ResultRecord? =
    getResult().takeIf { it.type.isRec() }
        ?.let { it.getField("attributes") }
        ?.getField("priceColor")

/**
 * Any missing attribute, field or current value counts as incremental update, not full
 * recalculation.
 */
private fun Process.isFullRecalculate(): Boolean {
    val result = getResult()
    if (result.getType().isRec()) {
        val attributes = result.getField("attributes") ?: return false
        val updateMode = attributes.getField("updateMode") ?: return false
        val updateModeValue = updateMode.series?.currentValue ?: return false
        return updateModeValue as IndicatorUpdateMode == IndicatorUpdateMode.FULL_RECALCULATE
    }
    return false
}

/**
 * Null for non-plot records, so callers can treat other outputs uniformly.
 */
private fun ResultRecord.getColorField(): ResultRecord? =
    takeIf(DxScriptRuntime::isPlotRecord)
        ?.let(DxScriptRuntime.PlotRecord::getColor)

private fun ResultRecord.getOffsetField(): ResultRecord? =
    takeIf(DxScriptRuntime::isPlotRecord)
        ?.let(DxScriptRuntime.PlotRecord::getOffset)
