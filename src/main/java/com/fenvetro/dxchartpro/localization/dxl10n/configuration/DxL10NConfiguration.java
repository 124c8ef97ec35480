/*
 * Holds fixed localization settings: the list of supported locales and a map from a class to a
 * bundle name string. Both are built once when the class is initialized, and the getters hand out
 * those same stored objects rather than copies. Changes made through a returned list or map are
 * therefore seen by every later caller. The class has no instances and is used only through its
 * static methods.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.configuration;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartContextMenuMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ColorSettingsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMarketStyleMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingModePluralsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorVerticalLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.PriceAxisMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ThemesMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.TradingPaintersMessageBundle;
import com.dxfeed.event.candle.CandlePrice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DXL10N project configuration.
 */
public final class DxL10NConfiguration {

    /**
     * `Arrays.asList` gives a fixed-size list. `add` and `remove` throw
     * `UnsupportedOperationException`, while `set` still replaces an entry in place. The order is
     * English first, then Japanese.
     */
    private static final List<Locale> SUPPORTED_LOCALES = Arrays.asList(
            Locale.ENGLISH, Locale.JAPANESE);

    /**
     * Keyed by `Class` objects, which compare by identity, so only the exact class given matches.
     * A `HashMap` has no defined iteration order. The map is filled by the static block below
     * before any getter can return it.
     */
    private static final Map<Class<?>, String> OVERRIDES = new HashMap<>();
    static {
        // The key class names "market style", but its value is "drawing_marker_style". The value
        // string is what a lookup gets, whatever the class is called.
        OVERRIDES.put(DrawingMarketStyleMessageBundle.class, "drawing_marker_style");
        OVERRIDES.put(DrawingPaintersMessageBundle.class, "drawing_painters");
        OVERRIDES.put(CrosshairMode.class, "crosshair_mode");
        OVERRIDES.put(DrawingMode.class, "drawing_mode");
        OVERRIDES.put(ThemesMessageBundle.class, "themes");
        OVERRIDES.put(DrawingModePluralsMessageBundle.class, "drawing_mode_plurals");
        OVERRIDES.put(IndicatorPlotLineStyle.class, "indicator_plot_line_style");
        OVERRIDES.put(IndicatorVerticalLineStyle.class, "indicator_vertical_line_style");
        OVERRIDES.put(IndicatorChartBubblePlacement.class, "indicator_chart_bubble_placement");
        OVERRIDES.put(ColorSettingsMessageBundle.class, "color_settings");
        OVERRIDES.put(ChartControlsMessageBundle.class, "chart_controls");
        OVERRIDES.put(IndicatorsMessageBundle.class, "indicators");
        OVERRIDES.put(IndicatorTunableMessageBundle.class, "indicator_tunable");
        OVERRIDES.put(SettingsPanelMessageBundle.class, "settings_panel");
        OVERRIDES.put(PriceAxisMessageBundle.class, "price_axis");
        OVERRIDES.put(DrawingMessageBundle.class, "drawing");
        OVERRIDES.put(TradingPaintersMessageBundle.class, "trading");
        OVERRIDES.put(SymbolTunableMessageBundle.class, "symbol_tunable");
        // `CandlePrice` comes from the dxfeed API rather than from this package's own enums.
        // Because this class literal is resolved while the class initializes, that API must be
        // loadable before either getter can be used.
        OVERRIDES.put(CandlePrice.class, "candle_price");
        OVERRIDES.put(ChartContextMenuMessageBundle.class, "chart_context_menu");
    }


    /**
     * Returns the same list object on every call.
     */
    public static List<Locale> getSupportedLocales() {
        return SUPPORTED_LOCALES;
    }

    /**
     * Returns the live map itself, with its 20 entries put in by the static block unless a caller
     * has changed it since.
     */
    public static Map<Class<?>, String> getOverrides() {
        return OVERRIDES;
    }


    /**
     * The constructor is private, and it also throws if reached through reflection, so no instance
     * can ever be made.
     */
    private DxL10NConfiguration() {
        throw new AssertionError("This class cannot be instantiated");
    }
}
