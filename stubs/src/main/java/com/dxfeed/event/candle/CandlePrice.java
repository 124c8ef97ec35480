/*
 * Stand-in for the market data API's candle price attribute (outside code that can't be had here):
 * the price kind a candle is built from.
 */
package com.dxfeed.event.candle;

public enum CandlePrice {
    LAST, BID, ASK, MARK, SETTLEMENT;

    public static final CandlePrice DEFAULT = LAST;
}
