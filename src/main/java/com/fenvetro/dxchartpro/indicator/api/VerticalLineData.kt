/*
 * Text, colour and customizability of a vertical line; only colour is mutable.
 */
package com.fenvetro.dxchartpro.indicator.api

import com.fenvetro.dxchartpro.theme.color.ChartColor

data class VerticalLineData(val text: String, var color: ChartColor? = null, val isColorCustomizable: Boolean)
