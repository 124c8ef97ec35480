/*
 * Values a plot painter reads: colour, width, line and marker style, and an optional text label.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public interface PaintingStrategySettings {
    /**
     * Upper bound for width values.
     */
    int MAX_WIDTH = 5;

    ChartColor getColor();
    int getWidth();
    IndicatorPlotLineStyle getLineStyle();
    IndicatorPlotMarkerStyle getMarkerStyle();
    String getPlotLabel();
}
