/*
 * Tests that HeikinAshiUtils.updateHaCandlesByRawCandles fills the second list from the raw list,
 * starting at the given index. Two candles are built, then the last is rebuilt after it changes,
 * then a gap and one more candle are added.
 */
package com.fenvetro.dxchartpro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dxfeed.event.candle.Candle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class HeikinAshiUtilsTest {
    private static ChartCandleImpl candle(long time, double open, double high, double low, double close) {
        Candle candle = new Candle();
        candle.setTime(time);
        candle.setOpen(open);
        candle.setHigh(high);
        candle.setLow(low);
        candle.setClose(close);
        return new ChartCandleImpl(candle);
    }

    private static void assertOhlc(ChartCandleImpl candle, double open, double high, double low, double close) {
        assertEquals(open, candle.getOpen(), 1e-9);
        assertEquals(high, candle.getHigh(), 1e-9);
        assertEquals(low, candle.getLow(), 1e-9);
        assertEquals(close, candle.getClose(), 1e-9);
    }

    @Test
    void buildsHeikinAshiCandlesFromRawCandles() {
        List<ChartCandleImpl> raw = new ArrayList<>(List.of(candle(1, 10, 12, 9, 11), candle(2, 11, 13, 10, 12)));
        List<ChartCandleImpl> ha = new ArrayList<>();
        HeikinAshiUtils.updateHaCandlesByRawCandles(raw, ha, 0);
        // Close is the raw average (10+12+9+11)/4 = 10.5; with no earlier candle, the open stays
        // at the raw 10.
        assertOhlc(ha.get(0), 10, 12, 9, 10.5);
        // Open is (10+10.5)/2 = 10.25 from the previous Heikin-Ashi candle, and close is
        // (11+13+10+12)/4 = 11.5.
        assertOhlc(ha.get(1), 10.25, 13, 10, 11.5);
        assertEquals(2, ha.get(1).getTime());

        // An updated last candle rebuilds it from the previous Heikin-Ashi candle only.
        raw.set(1, candle(2, 11, 14, 8, 13));
        HeikinAshiUtils.updateHaCandlesByRawCandles(raw, ha, 1);
        // Close is (11+14+8+13)/4 = 11.5 again, the open still comes from ha[0], and high and low
        // follow the new raw 14 and 8.
        assertOhlc(ha.get(1), 10.25, 14, 8, 11.5);

        // A gap candle has no Heikin-Ashi value, and neither has the candle after it.
        raw.add(new ChartCandleImpl(3));
        raw.add(candle(4, 11, 12, 10, 11));
        HeikinAshiUtils.updateHaCandlesByRawCandles(raw, ha, 2);
        // ha.get(3) not throwing shows that the list is padded with null entries to match raw.
        assertNull(ha.get(2));
        assertNull(ha.get(3));
    }
}
