/*
 * Base for per-representation symbol settings: it stores the representation and the uptick,
 * downtick and neutral colors that subclasses set and fire events about. Coloring flows from
 * getRequiredFinalColor to getFinalColor, which prefers a custom element color. Otherwise
 * getFinalColor asks the tick strategy for a tick type and maps it through the overridable
 * getColor. A single static subscriber, shared by every instance, is notified by
 * triggerColorChangeEvent when subclasses change colors.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.CustomThemeColorPickerChangeSubscriber;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymbolSettingsModel extends SimpleModel<IndicatorEvent> {
    private static final Logger log = LoggerFactory.getLogger(SymbolSettingsModel.class);

    /**
     * One slot serves all models. subscribeToColorChange replaces any previous subscriber, and
     * passing null turns notification off.
     */
    private static CustomThemeColorPickerChangeSubscriber customThemeColorPickerChangeSubscriber;

    public static void subscribeToColorChange(CustomThemeColorPickerChangeSubscriber subscriber) {
        customThemeColorPickerChangeSubscriber = subscriber;
    }

    protected static void triggerColorChangeEvent() {
        log.debug("Color change event triggered");
        if (customThemeColorPickerChangeSubscriber != null) {
            customThemeColorPickerChangeSubscriber.onColorPickerColorChange();
        }
    }

    /**
     * Final and set only by the constructors. The three colors stay null where the shorter
     * constructors leave them unset.
     */
    private final OhlcRepresentation representation;
    protected ChartColor uptickColor;
    protected ChartColor downtickColor;
    protected ChartColor neutralColor;

    protected SymbolSettingsModel(OhlcRepresentation representation) {
        this.representation = representation;
    }

    protected SymbolSettingsModel(OhlcRepresentation representation, ChartColor neutralColor) {
        this(representation);
        this.neutralColor = neutralColor;
    }

    protected SymbolSettingsModel(OhlcRepresentation representation, ChartColor uptickColor, ChartColor downtickColor,
                                  ChartColor neutralColor) {
        this.representation = representation;
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
    }

    /**
     * The default mapping ignores isFill, and subclasses that draw borders override it. A tick
     * type outside UP, DOWN and NEUTRAL gives null.
     */
    protected @Nullable ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill) {
        switch (ohlcTickType) {
        case UP: return uptickColor;
        case DOWN: return downtickColor;
        case NEUTRAL: return neutralColor;
        default: return null;
        }
    }

    public final @Nullable ChartColor getFinalColor(@NotNull ValueList<? extends Ohlc> candles, int i, @NotNull OhlcTickCalculationStrategy tickStrategy, boolean isFill) {
        ChartColor customElementColor = candles.getCustomElementColor(i);
        if (customElementColor != null) {
            return customElementColor;
        } else {
            // A null from getElement for i - 1 or i becomes NaN for the missing prices, so the
            // strategy still receives three values. At i = 0 the previous close is looked up with
            // getElement(-1).
            Ohlc prevOhlc = candles.getElement(i - 1);
            double previousClose = prevOhlc != null ? prevOhlc.getClose() : Double.NaN;
            Ohlc ohlc = candles.getElement(i);
            double open = ohlc != null ? ohlc.getOpen() : Double.NaN;
            double close = ohlc != null ? ohlc.getClose() : Double.NaN;
            OhlcTickType ohlcTickType = tickStrategy.getTickType(close, open, previousClose);
            return getColor(ohlcTickType, isFill);
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when there is no custom color and
     * getColor has no color for the computed tick type.
     */
    public final @NotNull ChartColor getRequiredFinalColor(@NotNull ValueList<? extends Ohlc> candles, int i, @NotNull OhlcTickCalculationStrategy tickStrategy, boolean isFill) {
        ChartColor color = getFinalColor(candles, i, tickStrategy, isFill);
        if (color == null)
            throw new IllegalStateException();

        return color;
    }

    public OhlcRepresentation getRepresentation() {
        return representation;
    }
}
