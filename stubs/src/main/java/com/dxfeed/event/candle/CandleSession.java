/*
 * Stand-in for the market data API's candle session attribute (outside code that can't be had here):
 * candles of any session or of the regular session only. In a symbol it is written as
 * {@code session=regular}; ANY is the default and is not written.
 */
package com.dxfeed.event.candle;

import java.util.Locale;

/**
 * dxFeed writes this attribute as tho=true.
 */
public enum CandleSession implements CandleSymbolAttribute {
    ANY, REGULAR;

    /** Parses the symbol form, in any letter case, e.g. "regular". */
    public static CandleSession parse(String s) {
        return valueOf(s.toUpperCase(Locale.ROOT));
    }
}
