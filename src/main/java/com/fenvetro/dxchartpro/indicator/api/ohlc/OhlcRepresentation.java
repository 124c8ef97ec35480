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
    HISTOGRAM;

    /**
     * Whether the candles of this representation are aggregated by the time frame's period;
     * range and Renko bars are built by a price range and tick bars by a tick count.
     */
    public boolean hasAggregationPeriod() {
        return this != RANGE_BAR && this != RENKO && this != TICK;
    }
}
