/*
 * Checks that the computed start time for prefetching candles scales with the period's multiplier.
 * It does this by comparing symbols whose total look-back spans are equal.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.CandleSymbol;
import java.time.Instant;
import org.junit.jupiter.api.Test;

class IndicatorSubscriptionFromTimeUtilsTest {
    /**
     * Fixes the end moment and passes null for the remaining arguments, so only the symbol and the
     * candle count vary between calls.
     */
    private static Instant fromTime(String symbol, int prefetchSize) {
        return IndicatorSubscriptionFromTimeUtils.getFromTime(Instant.parse("2024-06-12T18:00:00Z"),
            CandleSymbol.valueOf(symbol), null, prefetchSize, null);
    }

    @Test
    void lookBackCountsThePeriodMultiplier() {
        // 10 two-day candles span as many days as 20 daily ones, 300 five-minute candles as 1500 minutes.
        assertEquals(fromTime("AAPL{=d}", 20), fromTime("AAPL{=2d}", 10));
        assertEquals(fromTime("AAPL{=m}", 1500), fromTime("AAPL{=5m}", 300));
    }
}
