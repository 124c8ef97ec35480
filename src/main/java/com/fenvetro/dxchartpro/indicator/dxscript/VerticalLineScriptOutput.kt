/*
 * Holds a vertical line's id together with the ResultRecord values for its visibility, text and
 * color.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

internal data class VerticalLineScriptOutput(
    val id: String,
    val visible: ResultRecord,
    val text: ResultRecord,
    val color: ResultRecord
)
