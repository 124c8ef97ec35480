/*
 * Enum constants naming chart types and symbol-settings labels; any MessageProvider can turn each
 * constant into display text.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum SymbolTunableMessageBundle {
    BAR,
    AREA,
    LINE,
    CANDLE,
    HLC_BAR,
    HEIKIN_ASHI,
    TUNE_TOOLTIP,
    CHART_SETTINGS,
    SEARCH_SYMBOL,
    HOLLOW,
    EQUIVOLUME,
    RANGE_BAR,
    RENKO,
    TICK,
    BASELINE,
    TREND,
    SCATTER,
    HISTOGRAM,

    BASELINE_SETTINGS,
    SCATTER_SETTINGS,
}
