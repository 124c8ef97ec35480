/*
 * Derives a new candle symbol from an existing one. The constructor copies the source's base
 * symbol, period, price and session, and chained setters replace the base symbol, period or
 * session. build() then combines the four values into a fresh symbol, leaving the source symbol
 * untouched.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a candle symbol from another one, keeping every attribute that is not replaced.
 */
public class CandleSymbolBuilder {
    private String baseSymbol;
    private CandlePeriod period;
    /**
     * Final, with no setter, so the price of the source symbol is always the one built.
     */
    private final CandlePrice price;
    private CandleSession session;

    public CandleSymbolBuilder(@NotNull CandleSymbol candleSymbol) {
        baseSymbol = candleSymbol.getBaseSymbol();
        period = candleSymbol.getPeriod();
        price = candleSymbol.getPrice();
        session = candleSymbol.getSession();
    }

    public CandleSymbolBuilder baseSymbol(@NotNull String baseSymbol) {
        this.baseSymbol = baseSymbol;
        return this;
    }

    public CandleSymbolBuilder period(@NotNull CandlePeriod period) {
        this.period = period;
        return this;
    }

    public CandleSymbolBuilder session(@NotNull CandleSession session) {
        this.session = session;
        return this;
    }

    /**
     * Only these four attributes reach valueOf.
     */
    public CandleSymbol build() {
        return CandleSymbol.valueOf(baseSymbol, period, price, session);
    }
}
