/*
 * Pairs a price with the chart color for a price-axis bubble.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis

import com.fenvetro.dxchartpro.theme.color.ChartColor

data class PriceAxisBubbleValue(
    val price: Double,
    val color: ChartColor
)
