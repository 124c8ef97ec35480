package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord

private const val ATTRIBUTE_FIELD_NAME = "attributes"

/**
 * Get a structure with a color associated with a price axis that should be shown by the indicator.
 *
 * @param process DxScript process that stores execution info of the indicator
 * @return the record with the color to show, or `null` if the color is not defined by the indicator script
 */
internal fun getPriceColor(process: Process): ResultRecord? {
    val scriptResult = process.result
    // Attributes are looked up only when the script result is a record; any other result type
    // means the indicator defines no price color.
    return if (scriptResult.type.isRec()) {
        // A missing attributes field yields null rather than an error, so scripts without
        // attributes are allowed.
        val attributes = scriptResult.getField(ATTRIBUTE_FIELD_NAME)
        attributes?.getField("priceColor")
    } else null
}

/**
 * Get a structure with a right margin value that should be shown by the indicator.
 *
 * @param process DxScript process that stores execution info of the indicator
 * @return the right margin record, or `null` if the right margin is not defined by the indicator script
 */
internal fun getRightMargin(process: Process): ResultRecord? {
    val scriptResult = process.result
    // Same lookup as the price color: a non-record result or absent attributes gives null.
    return if (scriptResult.type.isRec()) {
        val attributes = scriptResult.getField(ATTRIBUTE_FIELD_NAME)
        attributes?.getField("rightMargin")
    } else null
}
