package com.fenvetro.dxchartpro.indicator.api.ohlc;

/**
 * Direction of a candle.
 */
public enum OhlcTickType {
    UP,
    DOWN,
    /**
     * The third state, for candles that are neither UP nor DOWN.
     */
    NEUTRAL
}
