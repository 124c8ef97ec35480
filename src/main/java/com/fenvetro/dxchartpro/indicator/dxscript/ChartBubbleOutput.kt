/*
 * Groups a chart bubble's id with the result records read each tick; offset, placement and style
 * may be absent.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

internal data class ChartBubbleOutput(
    val id: String,
    val visible: ResultRecord,
    val valueOutput: ResultRecord,
    val text: ResultRecord,
    val color: ResultRecord,
    val offset: ResultRecord?,
    val placement: ResultRecord?,
    val style: ResultRecord?,
)
