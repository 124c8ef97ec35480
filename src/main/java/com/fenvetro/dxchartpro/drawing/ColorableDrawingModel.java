/*
 * A drawing whose color is either set on the drawing itself or, when unset, taken from the chart
 * settings through the subclass hook, falling back to the current theme palette when there are no
 * settings. Changing the color or the settings fires REPAINT only when the shown color may change.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

public abstract class ColorableDrawingModel extends DrawingModel implements Colorable {

    protected ChartSettings chartSettings;

    @OriginatorState(group = "STYLE")
    protected ChartColor color;

    public ColorableDrawingModel(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    public void setChartSettings(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
        // Only a drawing without its own color draws from the settings, so only then can new
        // settings change what is shown.
        if (color == null) {
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    @Override
    public ChartColor getColor() {
        if (color != null) {
            return color;
        }
        if (chartSettings == null) {
            return ThemeLoader.getCurrentTheme().getPalette0Color();
        }
        return getSettingsColor();
    }

    protected abstract ChartColor getSettingsColor();

    /**
     * The color set on this drawing, or null when it follows the settings.
     */
    public ChartColor getPureColor() {
        return color;
    }

    @Override
    public void setColor(ChartColor color) {
        // Objects.equals skips the event when the value is unchanged, null included; passing null
        // makes the drawing follow the settings again.
        if (!Objects.equals(this.color, color)) {
            this.color = color;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    @Override
    public ColorableDrawingModel clone() throws CloneNotSupportedException {
        ColorableDrawingModel result = (ColorableDrawingModel) super.clone();
        // Hands the copy the same settings object, which fires REPAINT on it when it has no color
        // of its own.
        result.setChartSettings(chartSettings);
        return result;
    }

    public ColorableDrawingModel() {}
}
