/*
 * Holds a plot's id, its value record, and optional color and offset records.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

private data class PlotScriptOutput(
    val id: String,
    val valueOutput: ResultRecord,
    val colorField: ResultRecord?,
    val offset: ResultRecord?,
)
