/*
 * Values for one chart bubble: a price value, text and offset, with optional colour, placement and
 * alignment. Being a data class, equality compares all six fields.
 */
package com.fenvetro.dxchartpro.indicator.api.chartbubbles

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement
import com.fenvetro.dxchartpro.theme.color.ChartColor

data class ChartBubbleData(
    val value: Double,
    val color: ChartColor?,
    val text: String,
    val offset: Double,
    val placement: IndicatorChartBubblePlacement?,
    val alignment: IndicatorBarAlignment?
)
