/*
 * Base for built-in drawings whose default color comes from the current theme. getSettingsColor
 * looks the theme up on every call, so later calls see a theme switch.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public abstract class InternalDrawingModel extends ColorableDrawingModel {

    public InternalDrawingModel() {
    }

    public InternalDrawingModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    protected ChartColor getSettingsColor() {
        return ThemeLoader.getCurrentTheme().getDefaultInternalDrawingsColor();
    }
}
