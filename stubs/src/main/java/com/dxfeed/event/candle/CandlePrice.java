/*
 * Stand-in for the market data API's candle price attribute (outside code that can't be had here):
 * the price kind a candle is built from. In a symbol it is written as {@code price=bid}.
 */
package com.dxfeed.event.candle;

import java.util.Locale;

public enum CandlePrice implements CandleSymbolAttribute {
    LAST, BID, ASK, MARK, SETTLEMENT;

    public static final CandlePrice DEFAULT = LAST;

    /** Parses the symbol form, in any letter case, e.g. "bid". */
    public static CandlePrice parse(String s) {
        return valueOf(s.toUpperCase(Locale.ROOT));
    }
}
