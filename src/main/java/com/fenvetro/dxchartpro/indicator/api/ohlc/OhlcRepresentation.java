package com.fenvetro.dxchartpro.indicator.api.ohlc;

/**
 * Which of the style objects in IndicatorOHLCStyle applies.
 */
public enum OhlcRepresentation {
    AREA,
    BAR,
    CANDLE,
    HEIKIN_ASHI,
    HLC_BAR,
    LINE,
    EQUIVOLUME,
    RANGE_BAR,
    RENKO,
    TICK,
    HOLLOW,
    BASELINE,
    TREND,
    SCATTER,
    HISTOGRAM
}
