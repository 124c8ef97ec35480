/*
 * Static helpers that check dxFeed candles and derive the key the loaders use to order them. A
 * candle is valid when it lacks the remove flag and none of its open, high, low or close prices is
 * NaN. The key is the event index for price, Renko and tick periods and the candle time for all
 * other periods, and the comparator orders by that key.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.event.IndexedEvent;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class CandleUtils {
    /**
     * Orders ascending by unique value; candles with equal keys compare as equal.
     */
    private static final Comparator<Candle> CANDLE_COMPARATOR = Comparator.comparingLong(CandleUtils::getCandleUniqueValue);

    private CandleUtils() { /* static utils */ }

    /**
     * Any set remove bit makes this false, whatever other flags are present.
     */
    private static boolean isRemoveFlagAbsent(@NotNull IndexedEvent<CandleSymbol> candle) {
        return (candle.getEventFlags() & IndexedEvent.REMOVE_EVENT) == 0;
    }

    private static boolean hasAllFields(@NotNull Candle candle) {
        return !Double.isNaN(candle.getClose()) &&
                !Double.isNaN(candle.getHigh()) &&
                !Double.isNaN(candle.getLow()) &&
                !Double.isNaN(candle.getOpen());
    }

    public static boolean isValidCandle(@NotNull Candle candle) {
        return isRemoveFlagAbsent(candle) && hasAllFields(candle);
    }

    public static boolean isNonTimeBasedChartType(@NotNull Candle candle) {
        return isNonTimeBasedChartType(candle.getEventSymbol().getPeriod().getType());
    }

    /**
     * These three period types are keyed by index instead of time.
     */
    public static boolean isNonTimeBasedChartType(CandleType candleType) {
        return CandleType.PRICE_RENKO == candleType
                || CandleType.TICK == candleType
                || CandleType.PRICE == candleType;
    }

    public static long getCandleUniqueValue(@NotNull Candle candle) {
        return getCandleUniqueValue(candle, isNonTimeBasedChartType(candle));
    }

    /**
     * Example: a tick candle with index 7 and time 1000 yields 7, while a time-period candle with
     * the same fields yields 1000.
     */
    public static long getCandleUniqueValue(@NotNull Candle candle, boolean isNonTimeBasedChartType) {
        return isNonTimeBasedChartType ? candle.getIndex() : candle.getTime();
    }

    public static int compare(Candle candle1, Candle candle2) {
        return CANDLE_COMPARATOR.compare(candle1, candle2);
    }

}
