/*
 * Holds the Heikin-Ashi coloring: fill colors sit in the base-class fields, and border colors and
 * the wick flag sit here. Color setters fire REPAINT and notify the shared color-change
 * subscriber, while the wick setter fires RECALCULATE. Besides the inherited getFinalColor, it
 * offers getHaFinalColor, which takes a custom element color from the source candles but decides
 * the tick type from a separate list of Heikin-Ashi candles. getHaRequiredFinalColor wraps that
 * method and rejects a null result.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HeikinAshiStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeikinAshiSettingsModel extends SymbolSettingsModel {
    private ChartColor uptickBorderColor;
    private ChartColor downtickBorderColor;
    private boolean showWicks;

    public HeikinAshiSettingsModel() {
        this(new HeikinAshiStyle());
    }

    /**
     * Border and wick values go through their setters. Construction therefore fires REPAINT twice,
     * RECALCULATE once and then the final REPAINT, and it calls a registered color-change
     * subscriber twice.
     */
    public HeikinAshiSettingsModel(HeikinAshiStyle style) {
        super(OhlcRepresentation.HEIKIN_ASHI, style.getUptickFillColor(), style.getDowntickFillColor(), style.getNeutralColor());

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
     * Fires RECALCULATE, not REPAINT, and does not call the color-change subscriber.
     */
    public void setShowWicks(boolean showWicks) {
        this.showWicks = showWicks;

        fireModelChanged(IndicatorEvent.RECALCULATE);
    }

    /**
     * UP and DOWN choose fill or border by isFill, NEUTRAL returns neutralColor either way, and
     * any other tick type gives null.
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

    /**
     * Takes the same inputs as getHaFinalColor. Throws IllegalStateException when that yields
     * null, as happens for a tick type that getColor does not map.
     */
    public @NotNull ChartColor getHaRequiredFinalColor(@NotNull ValueList<? extends Ohlc> candles, int i,
                                                       @NotNull OhlcTickCalculationStrategy tickStrategy, boolean isFill,
                                                       List<Ohlc> haList) {
        ChartColor color = getHaFinalColor(candles, i, tickStrategy, isFill, haList);
        if (color == null)
            throw new IllegalStateException();

        return color;
    }

    // Tick type is taken from the Heikin-Ashi candles, not from the source candles
    public final @Nullable ChartColor getHaFinalColor(@NotNull ValueList<? extends Ohlc> candles, int i,
                                                      @NotNull OhlcTickCalculationStrategy tickStrategy, boolean isFill,
                                                      List<Ohlc> haList) {
        // A custom color on the source candle at i wins over tick-based coloring, and haList is
        // not consulted at all in that case.
        ChartColor customElementColor = candles.getCustomElementColor(i);
        if (customElementColor != null) {
            return customElementColor;
        } else {
            // Indexes are bounds-checked against haList, so out-of-range positions become NaN.
            // Example: i = 0 leaves previousClose NaN, while i = haList.size() keeps previousClose
            // from the last element but sets open and close to NaN. haList is dereferenced for
            // every non-negative i, so it must not be null there.
            Ohlc prevOhlc = null;
            if (i - 1 >= 0 && i - 1 < haList.size()) {
                prevOhlc = haList.get(i - 1);
            }
            double previousClose = prevOhlc != null ? prevOhlc.getClose() : Double.NaN;
            Ohlc ohlc = null;
            if (i > -1 && i < haList.size()) {
                ohlc = haList.get(i);
            }
            double open = ohlc != null ? ohlc.getOpen() : Double.NaN;
            double close = ohlc != null ? ohlc.getClose() : Double.NaN;
            // Arguments go in the order close, open, previous close, and all three are Heikin-Ashi
            // values.
            OhlcTickType ohlcTickType = tickStrategy.getTickType(close, open, previousClose);
            return getColor(ohlcTickType, isFill);
        }
    }
}
