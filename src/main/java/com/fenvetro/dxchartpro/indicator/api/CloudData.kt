/*
 * Pairs a bullish and a bearish value, each with an optional color and a color-customizable flag.
 */
package com.fenvetro.dxchartpro.indicator.api

import com.fenvetro.dxchartpro.theme.color.ChartColor

/**
 * Both colors default to null when omitted, but both customizable flags must always be passed.
 */
data class CloudData(
    val bullishValue: Double,
    val bullishColor: ChartColor? = null,
    val isBullishColorCustomizable: Boolean,
    val bearishValue: Double,
    val bearishColor: ChartColor? = null,
    val isBearishColorCustomizable: Boolean
)
