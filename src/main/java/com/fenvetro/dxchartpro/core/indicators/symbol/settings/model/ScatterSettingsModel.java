/*
 * Holds one color for scatter-style symbol points, taken from the scatter style. That color is
 * returned for every tick type, whether border or fill is requested. A theme update resets it to
 * the theme's neutral color.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.indicator.api.ohlc.ScatterStyle;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScatterSettingsModel extends SymbolSettingsModel {

    private ChartColor color;

    public ScatterSettingsModel(ScatterStyle scatterStyle) {
        super(OhlcRepresentation.SCATTER);
        this.color = scatterStyle.getColor();
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Assigns without an equality check, so every call repaints and notifies the shared
     * color-picker subscriber, even when the value is unchanged.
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
}
