/*
 * Bundles an IChartProfileValue with an onExpansion flag; equality compares both fields.
 */
package com.fenvetro.dxchartpro.indicator.api.profiles

data class ChartProfileData(
    val onExpansion: Boolean,
    val value: IChartProfileValue
)
