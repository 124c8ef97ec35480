package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ResultRecord

/**
 * Returns the <code>priceColor</code> value of the script field.
 */
internal val Process.priceColor: ResultRecord?
    get() = if (result.type.isRec) result.getField(ATTRIBUTE_FIELD_NAME)?.getField("priceColor") else null

/**
 * Returns the <code>rightMargin</code> value of the script field.
 */
internal val Process.rightMargin: ResultRecord?
    get() = if (result.type.isRec) result.getField(ATTRIBUTE_FIELD_NAME)?.getField("rightMargin") else null

/**
 * Unused by the shown accessors; they return null whenever the script result is not a record or
 * lacks the attributes field.
 */
private const val LARGE_SCRIPT_HOLDERS_COUNT = 50

/**
 * Name of the attributes field on a resulting record.
 */
private const val ATTRIBUTE_FIELD_NAME = "attributes"
