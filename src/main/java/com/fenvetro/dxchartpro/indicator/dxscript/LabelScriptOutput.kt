/*
 * Holds a label's id and the script records for its visibility, text and color.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

private data class LabelScriptOutput(
    val id: String,
    val visible: ResultRecord,
    val text: ResultRecord,
    val color: ResultRecord,
)
