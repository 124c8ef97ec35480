/*
 * Builds default plot and signal styles for script indicators, using colors from whichever theme
 * is current when asked.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle
import com.fenvetro.dxchartpro.theme.ThemeLoader

class DefaultScriptIndicatorLoaderDefaultStylesProvider : ScriptIndicatorLoaderDefaultStylesProvider {
  override fun getDefaultStyles(): ScriptIndicatorDefaultStyles {
    // The theme is read on every call and nothing is cached, so a theme switch shows up in later
    // results.
    val theme = ThemeLoader.getCurrentTheme()
    // The first style draws a solid line; the signal style gets line style NO.
    return ScriptIndicatorDefaultStyles(
        IndicatorPlotStyle(theme.indicatorDefaultPlotStyleColor, 1, IndicatorPlotMarkerStyle.NO, IndicatorPlotLineStyle.SOLID),
        IndicatorPlotStyle(theme.indicatorDefaultSignalStyleColor, 1, IndicatorPlotMarkerStyle.NO, IndicatorPlotLineStyle.NO)
    )
  }
}
