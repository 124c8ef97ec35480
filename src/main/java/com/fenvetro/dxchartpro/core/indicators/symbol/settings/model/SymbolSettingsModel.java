/*
 * Base class of the symbol color models. It keeps the representation, leaves the
 * tick-type-to-color mapping and theme loading to subclasses, and resolves one bar's final color
 * from a value list. A custom element color wins; otherwise the bar's open, its close and the
 * previous close go to the tick strategy, whose tick type selects the subclass color. Color
 * changes repaint and then notify one subscriber shared by all instances.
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
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Symbol settings model to manage ohlc styles
 */
public abstract class SymbolSettingsModel extends SimpleModel<IndicatorEvent> {
    private static final Logger log = LoggerFactory.getLogger(SymbolSettingsModel.class);
    /**
     * A single static slot shared by every model instance; a later subscription replaces the
     * earlier one, and passing null turns notifications off.
     */
    private static CustomThemeColorPickerChangeSubscriber customThemeColorPickerChangeSubscriber;
    private final OhlcRepresentation representation;

    public static void subscribeToColorChange(CustomThemeColorPickerChangeSubscriber subscriber) {
        customThemeColorPickerChangeSubscriber = subscriber;
    }

    protected SymbolSettingsModel(OhlcRepresentation representation) {
        this.representation = representation;
    }

    @Nullable
    public abstract ChartColor getColor(@NotNull OhlcTickType ohlcTickType, boolean isFill);

    /**
     * Use to get final color of a candle for current tick calculation strategy.
     */
    @Nullable
    public final ChartColor getFinalColor(@NotNull ValueList<? extends Ohlc> ohlcList, int position, @NotNull OhlcTickCalculationStrategy tickStrategy, boolean fill) {
        // A per-element custom color, when set, overrides tick-based coloring for both border and
        // fill.
        ChartColor color = ohlcList.getCustomElementColor(position);
        if (color != null) {
            return color;
        }
        // A missing previous or current element becomes NaN prices, and the tick strategy is left
        // to classify those prices rather than this method failing.
        Ohlc prev = ohlcList.getElement(position - 1);
        double prevClosePrice = (prev != null ? prev.getClose() : Double.NaN);
        Ohlc current = ohlcList.getElement(position);
        double currentOpen = (current != null ? current.getOpen() : Double.NaN);
        double currentClose = (current != null ? current.getClose() : Double.NaN);
        OhlcTickType ohlcTickType = tickStrategy.getTickType(currentClose, currentOpen, prevClosePrice);
        return getColor(ohlcTickType, fill);
    }

    /**
     * Throws {@link java.lang.IllegalStateException} if there is no suitable color
     */
    @NotNull
    public final ChartColor getRequiredFinalColor(@NotNull ValueList<? extends Ohlc> ohlcList, int position, @NotNull OhlcTickCalculationStrategy tickStrategy, boolean fill) {
        // Null comes back when the subclass has no color for the resolved tick type, for example
        // an unset field or an unmapped tick type.
        ChartColor color = getFinalColor(ohlcList, position, tickStrategy, fill);
        if (color == null) {
            throw new IllegalStateException();
        }
        return color;
    }

    public OhlcRepresentation getRepresentation() {
        return representation;
    }

    /**
     * Reads the current theme, lets the subclass overwrite its color fields, then fires a single
     * repaint and color-change notice.
     */
    public final void themeUpdated() {
        setColorsFromTheme(ThemeLoader.getCurrentTheme());
        repaintAndTriggerColorChangeEvent();
    }

    /**
     * The repaint goes out before the subscriber is told, and the subscriber step is skipped when
     * none is registered.
     */
    protected final void repaintAndTriggerColorChangeEvent() {
        fireModelChanged(IndicatorEvent.REPAINT);
        log.debug("Color change event triggered");
        if (customThemeColorPickerChangeSubscriber != null)
            customThemeColorPickerChangeSubscriber.onColorPickerColorChange();
    }

    protected abstract void setColorsFromTheme(Theme theme);
}
