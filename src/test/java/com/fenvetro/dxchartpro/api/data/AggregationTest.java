/*
 * Checks the short text names that Aggregation gives to periods built from a count and a candle
 * type.
 */
package com.fenvetro.dxchartpro.api.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.CandleType;

import org.junit.jupiter.api.Test;

class AggregationTest {
    @Test
    void namesSingleUnitAndDayPeriods() {
        assertEquals("1m", Aggregation.valueOf(1, CandleType.MINUTE).toString());
        // A single month prints as a plain M, without the count that a single minute keeps as 1m.
        assertEquals("M", Aggregation.valueOf(1, CandleType.MONTH).toString());
        assertEquals("2D", Aggregation.valueOf(2, CandleType.DAY).toString());
        assertEquals("5m", Aggregation.valueOf(5, CandleType.MINUTE).toString());
    }
}
