/*
 * Base for symbol color models, where each subclass maps a tick type to a color and reloads its
 * colors from a theme. getFinalColor works out one candle's tick type from its open, its close and
 * the previous candle's close, after giving any per-element custom color priority;
 * getAxisBubbleColor reuses it unless a subclass overrides it. Theme updates end in
 * repaintAndTriggerColorChangeEvent, which notifies model listeners and then a single subscriber
 * kept in a static field shared by every instance.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.chart.settings.CustomThemeColorPickerChangeSubscriber;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SymbolSettingsModel extends SimpleModel<IndicatorEvent> {

    private static final Logger log = LoggerFactory.getLogger(SymbolSettingsModel.class);
    /**
     * Static and single-valued, so it is shared by all models and a later subscribeToColorChange
     * replaces the earlier subscriber; null means nobody is notified.
     */
    private static CustomThemeColorPickerChangeSubscriber customThemeColorPickerChangeSubscriber = null;

    private final OhlcRepresentation representation;

    public static void subscribeToColorChange(CustomThemeColorPickerChangeSubscriber subscriber) {
        SymbolSettingsModel.customThemeColorPickerChangeSubscriber = subscriber;
    }

    protected SymbolSettingsModel(OhlcRepresentation representation) {
        this.representation = representation;
    }

    /**
     * Note: can return null
     */
    @Nullable
    public abstract ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isVisible);

    /**
     * Note: can return null
     */
    @Nullable
    public final ChartColor getFinalColor(@NotNull ValueList<? extends Ohlc> ohlcs,
                                          int index,
                                          @NotNull OhlcTickCalculationStrategy ohlcTickCalculationStrategy,
                                          boolean isVisible)
    {
        // first check custom values provided by indicators
        ChartColor customColor = ohlcs.getCustomElementColor(index);
        // A custom color set by an indicator wins outright, and the tick strategy is not
        // consulted.
        if (customColor != null) {
            return customColor;
        }
        // if custom color is null we have to check user model

        double lastClose;
        Ohlc prevOhlc = ohlcs.getElement(index - 1);
        if (prevOhlc != null) {
            lastClose = prevOhlc.getClose();
        } else {
            // With no previous candle the strategy receives NaN as the last close and must decide
            // the tick type without it.
            lastClose = Double.NaN;
        }

        Ohlc ohlc = ohlcs.getElement(index);

        // A missing candle passes NaN for both open and close rather than returning early, which
        // leaves the choice to the strategy and to getColor.
        double open = ohlc != null ? ohlc.getOpen() : Double.NaN;
        double close = ohlc != null ? ohlc.getClose() : Double.NaN;

        OhlcTickType ohlcTickType = ohlcTickCalculationStrategy.getTickType(close, open, lastClose);

        return getColor(ohlcTickType, isVisible);
    }

    public ChartColor getAxisBubbleColor(ChartSettings chartSettings,
                                         PriceAxisConverter converter,
                                         @NotNull ValueList<? extends Ohlc> ohlcs,
                                         int index,
                                         @NotNull OhlcTickCalculationStrategy ohlcTickCalculationStrategy,
                                         boolean isVisible)
    {
        return getFinalColor(ohlcs, index, ohlcTickCalculationStrategy, isVisible);
    }

    public final void themeUpdated() {
        // Colors are reloaded before the repaint is fired, so listeners that repaint already see
        // the new theme's colors.
        setColorsFromTheme(ThemeLoader.getCurrentTheme());
        repaintAndTriggerColorChangeEvent();
    }

    /**
     * Requests a repaint for the changed appearance of this representation
     * and triggers color change event
     */
    protected final void repaintAndTriggerColorChangeEvent() {
        // Model listeners are notified first, and the external subscriber is called after them.
        fireModelChanged(IndicatorEvent.REPAINT);
        log.debug("Color change event triggered");
        // if a listener has been subscribed into this Model class, send the event to them
        if (customThemeColorPickerChangeSubscriber != null) {
            customThemeColorPickerChangeSubscriber.onColorPickerColorChange();
        }
    }

    protected abstract void setColorsFromTheme(Theme theme);

    public OhlcRepresentation getRepresentation() {
        return representation;
    }
}
