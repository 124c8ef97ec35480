/*
 * Pairs the default style for script indicator plots with the one for signals.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle

data class ScriptIndicatorDefaultStyles(
    val defaultIndicatorPlotStyle: IndicatorPlotStyle,
    val defaultIndicatorSignalStyle: IndicatorPlotStyle
)
