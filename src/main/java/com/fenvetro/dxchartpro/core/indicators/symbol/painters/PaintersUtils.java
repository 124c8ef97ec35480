/*
 * Tests whether a candle has no data: it is true for null or when open, close, low and high are
 * all NaN, so a candle with only some NaN prices is not empty. One overload takes Ohlc and the
 * other takes dxFeed's Candle.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.dxfeed.event.candle.Candle;

public class PaintersUtils {

    private PaintersUtils() {
    }

    public static boolean isEmpty(Ohlc candle) {
        return candle == null || Double.isNaN(candle.getOpen()) &&
                Double.isNaN(candle.getClose()) &&
                Double.isNaN(candle.getLow()) &&
                Double.isNaN(candle.getHigh());
    }

    public static boolean isEmpty(Candle candle) {
        return candle == null || Double.isNaN(candle.getOpen()) &&
                Double.isNaN(candle.getClose()) &&
                Double.isNaN(candle.getLow()) &&
                Double.isNaN(candle.getHigh());
    }
}
