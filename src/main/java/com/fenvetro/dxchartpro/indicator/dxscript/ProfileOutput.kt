/*
 * Groups a chart profile's id with result records for its uuid, opacity and nine colors, all read
 * on every tick.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

internal data class ProfileOutput(
    val id: String,
    val uuid: ResultRecord,
    val color: ResultRecord,
    val pocColor: ResultRecord,
    val vaColor: ResultRecord,
    val opacity: ResultRecord,
    val openColor: ResultRecord,
    val closeColor: ResultRecord,
    val ibColor: ResultRecord,
    val volumeColor: ResultRecord,
    val volumeVAColor: ResultRecord,
    val volumePOCColor: ResultRecord,
)
