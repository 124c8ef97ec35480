/*
 * Decides whether a dxFeed candle carries usable data: it must not be flagged for removal, and its
 * open, high, low and close must all be numbers.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.event.IndexedEvent;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.NotNull;

public class CandleUtils {

    private CandleUtils() {
    }

    private static boolean isRemoveFlagAbsent(@NotNull IndexedEvent<CandleSymbol> candle) {
        // Bit test: any event whose flags include REMOVE_EVENT yields false, whatever the other
        // bits are.
        return (candle.getEventFlags() & IndexedEvent.REMOVE_EVENT) == 0;
    }

    private static boolean hasAllFields(@NotNull Candle candle) {
        return !(Double.isNaN(candle.getClose()) ||
                Double.isNaN(candle.getHigh()) ||
                Double.isNaN(candle.getLow()) ||
                Double.isNaN(candle.getOpen()));
    }

    /**
     * @return <code>true</code> if candle is valid, and <code>false</code> in otherwise
     */
    public static boolean isValidCandle(@NotNull Candle candle) {
        return isRemoveFlagAbsent(candle) && hasAllFields(candle);
    }
}
