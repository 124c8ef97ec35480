/*
 * Checks how each OHLC tick strategy classifies a bar as UP, DOWN or NEUTRAL from the three prices
 * passed to getTickType. The cases show that candles compare the first price with the second, and
 * lines compare the first price with the third.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import static com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType.DOWN;
import static com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType.NEUTRAL;
import static com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickType.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OhlcTickCalculationStrategyTest {
    @Test
    void candleComparesCloseWithOpen() {
        assertEquals(UP, OhlcTickCalculationStrategy.CANDLE.getTickType(11, 10, 12));
        assertEquals(DOWN, OhlcTickCalculationStrategy.CANDLE.getTickType(9, 10, 8));
        // A NaN first price gives NEUTRAL rather than DOWN, since NaN compares neither above nor
        // below 10.
        assertEquals(NEUTRAL, OhlcTickCalculationStrategy.CANDLE.getTickType(Double.NaN, 10, 8));
    }

    @Test
    void lineComparesWithPreviousCloseAndFirstBarIsNeutral() {
        assertEquals(UP, OhlcTickCalculationStrategy.LINE.getTickType(11, 12, 10));
        // A NaN third price stands for a bar with nothing before it.
        assertEquals(NEUTRAL, OhlcTickCalculationStrategy.LINE.getTickType(11, 12, Double.NaN));
    }

    @Test
    void hollowFallsBackToOpenAndTreatsUnchangedAsDown() {
        assertEquals(UP, OhlcTickCalculationStrategy.HOLLOW.getTickType(10, 9, 10));
        // With all three prices at 10 there is no rise from either side, and the expected result
        // is DOWN, not NEUTRAL.
        assertEquals(DOWN, OhlcTickCalculationStrategy.HOLLOW.getTickType(10, 10, 10));
        // AREA is expected to give NEUTRAL even though 11 is above both 10 and 9.
        assertEquals(NEUTRAL, OhlcTickCalculationStrategy.AREA.getTickType(11, 10, 9));
    }
}
