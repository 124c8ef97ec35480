/*
 * Builds the default plot and signal styles for script indicators from whichever theme is current
 * when defaultStyles is read. Both styles take their colors from the theme and use no markers. The
 * plot style draws a solid line, while the signal style uses IndicatorPlotLineStyle.NO.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle
import com.fenvetro.dxchartpro.theme.ThemeLoader

class DefaultScriptIndicatorLoaderDefaultStylesProvider : ScriptIndicatorLoaderDefaultStylesProvider {

    /**
     * The theme is fetched again on every read and nothing is cached, so a theme change shows up
     * on the next read.
     */
    override val defaultStyles: ScriptIndicatorDefaultStyles get() {
        val theme = ThemeLoader.getCurrentTheme()

        return ScriptIndicatorDefaultStyles(
            defaultIndicatorPlotStyle = IndicatorPlotStyle(
                theme.indicatorDefaultPlotStyleColor,
                1,
                IndicatorPlotMarkerStyle.NO,
                IndicatorPlotLineStyle.SOLID
            ),
            defaultIndicatorSignalStyle = IndicatorPlotStyle(
                theme.indicatorDefaultSignalStyleColor,
                1,
                IndicatorPlotMarkerStyle.NO,
                IndicatorPlotLineStyle.NO
            )
        )
    }

}
