/*
 * Holds a cloud's id and the two script records that give its bounds.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

private data class CloudScriptOutput(
    val id: String,
    val value1Output: ResultRecord,
    val value2Output: ResultRecord,
)
