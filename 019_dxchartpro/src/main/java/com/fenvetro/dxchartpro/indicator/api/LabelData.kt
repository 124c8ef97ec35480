package com.fenvetro.dxchartpro.indicator.api

import com.fenvetro.dxchartpro.theme.color.ChartColor

/**
 * Immutable text and colour for a single label.
 */
data class LabelData(val text: String, val color: ChartColor)
