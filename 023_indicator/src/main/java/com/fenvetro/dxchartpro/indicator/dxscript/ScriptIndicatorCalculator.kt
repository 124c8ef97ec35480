package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.IndicatorUpdateMode
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptRuntime
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord

/**
 * Returns the `priceColor` attribute, or null when the process result is not a record or lacks
 * that attribute.
 */
internal fun Process.getPriceColor(): ResultRecord? {
    val result = result
    return if (result.type.isRec) {
        result.getField("attributes")
            ?.getField("priceColor")
    } else {
        null
    }
}

/**
 * Returns the `rightMargin` attribute, or null when the process result is not a record or lacks
 * that attribute.
 */
internal fun Process.getRightMargin(): ResultRecord? {
    val result = result
    return if (result.type.isRec) {
        result.getField("attributes")
            ?.getField("rightMargin")
    } else {
        null
    }
}

/**
 * If user script contains global indicator parameter `updateMode` with
 * value [IndicatorUpdateMode.FULL_RECALCULATE], then it means that we need to calculate script on all available data.
 */
internal fun Process.isFullRecalculate(): Boolean {
    val result = result
    if (!result.type.isRec) return false
    val attributeRecord = result.getField("attributes") ?: return false
    val updateMode = attributeRecord.getField("updateMode") ?: return false
    // A missing record, attribute or series means incremental update, so each step falls back to
    // false.
    val series = updateMode.series ?: return false
    return series.currentValue as IndicatorUpdateMode? == IndicatorUpdateMode.FULL_RECALCULATE
}

/**
 * Only plot records carry a colour field; any other record yields null.
 */
internal fun getColorField(plotOutput: ResultRecord): ResultRecord? {
    return if (DxScriptRuntime.isPlotRecord(plotOutput)) {
        DxScriptRuntime.PlotRecord.getColor(plotOutput)
    } else {
        null
    }
}

/**
 * Only plot records carry an offset field; any other record yields null.
 */
internal fun getOffsetField(plotOutput: ResultRecord): ResultRecord? {
    return if (DxScriptRuntime.isPlotRecord(plotOutput)) {
        DxScriptRuntime.PlotRecord.getOffset(plotOutput)
    } else {
        null
    }
}
