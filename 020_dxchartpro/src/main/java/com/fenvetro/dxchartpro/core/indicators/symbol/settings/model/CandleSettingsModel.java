/*
 * Holds the coloring and wick option of the candle representation: fill colors per tick type live
 * in the base-class fields, while border colors and the wick flag live in this class. Color
 * setters fire REPAINT and notify the shared color-change subscriber, while setShowWicks fires
 * RECALCULATE. The getColor override is what the base final-color lookup calls, and it lets the
 * fill flag choose between body and border colors.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CandleSettingsModel extends SymbolSettingsModel {
    private ChartColor uptickBorderColor;
    private ChartColor downtickBorderColor;
    private boolean showWicks;

    public CandleSettingsModel() {
        this(new CandleStyle());
    }

    /**
     * The border and wick values go through their setters. Building a model therefore fires
     * REPAINT twice and RECALCULATE once before the final REPAINT, and it calls a registered
     * color-change subscriber twice.
     */
    public CandleSettingsModel(CandleStyle style) {
        super(OhlcRepresentation.CANDLE, style.getUptickFillColor(), style.getDowntickFillColor(), style.getNeutralColor());

        setUptickBorderColor(style.getUptickBorderColor());
        setDowntickBorderColor(style.getDowntickBorderColor());
        setShowWicks(style.isShowWicks());

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getUptickBorderColor() {
        return uptickBorderColor;
    }

    public void setUptickBorderColor(ChartColor uptickBorderColor) {
        this.uptickBorderColor = uptickBorderColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    public ChartColor getDowntickBorderColor() {
        return downtickBorderColor;
    }

    public void setDowntickBorderColor(ChartColor downtickBorderColor) {
        this.downtickBorderColor = downtickBorderColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    public ChartColor getUptickColor() {
        return uptickColor;
    }

    public void setUptickColor(ChartColor uptickColor) {
        this.uptickColor = uptickColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    public void setDowntickColor(ChartColor downtickColor) {
        this.downtickColor = downtickColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    public void setNeutralColor(ChartColor neutralColor) {
        this.neutralColor = neutralColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    public boolean isShowWicks() {
        return showWicks;
    }

    /**
     * Fires RECALCULATE rather than REPAINT and does not notify the color-change subscriber.
     */
    public void setShowWicks(boolean showWicks) {
        this.showWicks = showWicks;

        fireModelChanged(IndicatorEvent.RECALCULATE);
    }

    /**
     * Example: UP with isFill false yields uptickBorderColor. NEUTRAL ignores isFill. Any other
     * tick type yields null, which getRequiredFinalColor turns into an IllegalStateException.
     */
    @Override
    protected @Nullable ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill) {
        switch (ohlcTickType) {
        case UP: return isFill ? uptickColor : uptickBorderColor;
        case DOWN: return isFill ? downtickColor : downtickBorderColor;
        case NEUTRAL: return neutralColor;
        default: return null;
        }
    }

}
