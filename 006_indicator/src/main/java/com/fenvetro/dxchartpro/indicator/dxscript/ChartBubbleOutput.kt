/*
 * Holds the script result records that describe one chart bubble under an id; only the offset may
 * be absent.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

internal data class ChartBubbleOutput(
    val id: String,
    val visible: ResultRecord,
    val valueOutput: ResultRecord,
    val text: ResultRecord,
    val color: ResultRecord,
    val offset: ResultRecord?
)
