package com.fenvetro.dxchartpro.indicator.api

import com.fenvetro.dxchartpro.theme.color.ChartColor

/**
 * Immutable text, colour and visibility for a single label; a null color is allowed.
 */
data class LabelData(val text: String, val color: ChartColor?, val isVisible: Boolean)
