/*
 * Maps the three tick types to their own colors, for representations that draw each bar in a
 * single color. getColor picks a color by tick type and ignores the fill flag. Each setter stores
 * a changed color and fires a repaint plus the shared color-picker notice. A theme refresh through
 * themeUpdated in the base class overwrites all three colors.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SymbolSettings3ColorsModel extends SymbolSettingsModel {
    protected ChartColor uptickColor;
    protected ChartColor downtickColor;
    protected ChartColor neutralColor;

    protected SymbolSettings3ColorsModel(OhlcRepresentation representation, ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor) {
        super(representation);
        this.neutralColor = neutralColor;
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
    }

    /**
     * The fill flag is ignored, so border and fill requests for the same tick get one color. A
     * tick type other than UP, DOWN and NEUTRAL returns null, and so does an unset field.
     */
    @Nullable
    @Override
    public ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill) {

        return switch (ohlcTickType) {
            case UP -> uptickColor;
            case DOWN -> downtickColor;
            case NEUTRAL -> neutralColor;
            default -> null;
        };
    }

    /**
     * Objects.equals tolerates null on either side, so setting the same color again, including
     * null over null, fires nothing.
     */
    public void setUptickColor(ChartColor colorSample) {
        if (!Objects.equals(this.uptickColor, colorSample)) {
            this.uptickColor = colorSample;
            repaintAndTriggerColorChangeEvent();
        }
    }

    public void setDowntickColor(ChartColor colorSample) {
        if (!Objects.equals(this.downtickColor, colorSample)) {
            this.downtickColor = colorSample;
            repaintAndTriggerColorChangeEvent();
        }
    }

    public void setNeutralColor(ChartColor colorSample) {
        if (!Objects.equals(this.neutralColor, colorSample)) {
            this.neutralColor = colorSample;
            repaintAndTriggerColorChangeEvent();
        }
    }

    /**
     * Only assigns the fields. The caller, themeUpdated, fires the repaint and the notification
     * afterwards, so no event fires per field.
     */
    @Override
    protected void setColorsFromTheme(Theme theme) {
        uptickColor = theme.getUpTickColor();
        downtickColor = theme.getDownTickColor();
        neutralColor = theme.getNeutralColor();
    }

    public ChartColor getUptickColor() {
        return uptickColor;
    }

    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }
}
