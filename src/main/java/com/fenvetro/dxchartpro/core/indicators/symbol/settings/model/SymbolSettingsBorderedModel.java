/*
 * Extends the three-color mapping with separate fill colors for up and down ticks, so bar bodies
 * and borders can differ. The inherited up, down and neutral colors act as border colors, and
 * getColor picks border or fill by the flag. A theme refresh sets the inherited three first and
 * then both fill colors.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymbolSettingsBorderedModel extends SymbolSettings3ColorsModel {
    /**
     * These are fill colors only; the neutral tick has no fill color of its own.
     */
    protected ChartColor uptickFillColor;
    protected ChartColor downtickFillColor;

    protected SymbolSettingsBorderedModel(OhlcRepresentation representation,
                                          ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor,
                                          ChartColor uptickFillColor, ChartColor downtickFillColor
    ) {
        super(representation, uptickColor, downtickColor, neutralColor);
        this.uptickFillColor = uptickFillColor;
        this.downtickFillColor = downtickFillColor;
    }

    public void setUptickFillColor(ChartColor colorSample) {
        if (!Objects.equals(this.uptickFillColor, colorSample)) {
            this.uptickFillColor = colorSample;
            repaintAndTriggerColorChangeEvent();
        }
    }

    public void setDowntickFillColor(ChartColor colorSample) {
        if (!Objects.equals(this.downtickFillColor, colorSample)) {
            this.downtickFillColor = colorSample;
            repaintAndTriggerColorChangeEvent();
        }
    }

    /**
     * For example, an UP tick asked with isFill true returns uptickFillColor, and with false
     * returns uptickColor. NEUTRAL returns neutralColor either way, and any other tick type
     * returns null.
     */
    @Nullable
    @Override
    public ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill) {

        return switch (ohlcTickType) {
            case UP -> isFill ? uptickFillColor : uptickColor;
            case DOWN -> isFill ? downtickFillColor : downtickColor;
            case NEUTRAL -> neutralColor;
            default -> null;
        };
    }

    /**
     * Calls the parent first, so all five colors come from the same theme before themeUpdated
     * fires a single repaint.
     */
    @Override
    protected void setColorsFromTheme(Theme theme) {
        super.setColorsFromTheme(theme);
        uptickFillColor = theme.getUpTickFillColor();
        downtickFillColor = theme.getDownTickFillColor();
    }

    public ChartColor getUptickFillColor() {
        return uptickFillColor;
    }

    public ChartColor getDowntickFillColor() {
        return downtickFillColor;
    }
}
