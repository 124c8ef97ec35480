/*
 * Rebuilds a candle symbol with another period and session, and checks that the price=bid
 * attribute survives and that the text form lists period, price and session in that order.
 */
package com.fenvetro.dxchartpro.dxfeed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;
import org.junit.jupiter.api.Test;

class CandleSymbolBuilderTest {
    @Test
    void rebuildsWithOtherPeriodAndSession() {
        CandleSymbol symbol = new CandleSymbolBuilder(CandleSymbol.valueOf("AAPL{=5m,price=bid}"))
                .period(CandlePeriod.parse("h")).session(CandleSession.REGULAR).build();

        assertEquals(CandleSymbol.valueOf("AAPL{=h,price=bid,session=regular}"), symbol);
        assertEquals("AAPL{=h,price=bid,session=regular}", symbol.toString());
    }
}
