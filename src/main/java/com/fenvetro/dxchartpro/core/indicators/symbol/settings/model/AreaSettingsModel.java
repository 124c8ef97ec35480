/*
 * Holds the single color used to paint an area-style symbol series. The color comes from the given
 * style, and the same color is returned for every tick type and for both border and fill requests.
 * A theme update replaces it with the theme's neutral color.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AreaSettingsModel extends SymbolSettingsModel {
    private ChartColor color;

    public AreaSettingsModel(AreaStyle style) {
        super(OhlcRepresentation.AREA);
        this.color = style.getColor();
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Assigns without comparing to the current color, so every call repaints and notifies the
     * shared color-picker subscriber, even when the value is unchanged.
     */
    public void setColor(ChartColor color) {
        this.color = color;
        repaintAndTriggerColorChangeEvent();
    }

    @Nullable
    @Override
    public ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill) {
        return color;
    }

    @Override
    protected void setColorsFromTheme(Theme theme) {
        this.color = theme.getNeutralColor();
    }

    public ChartColor getColor() {
        return color;
    }
}
