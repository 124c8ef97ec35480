/*
 * Builds the generic loader for dxFeed Candle events, setting the event class and a filter that
 * drops candles with the remove flag or missing prices.
 */
package com.fenvetro.dxchartpro.dxfeed;

import com.dxfeed.event.candle.Candle;

import org.jetbrains.annotations.NotNull;

public final class DefaultCandleLoaderFactory<Symbol> implements CandleLoaderFactory<Symbol, Candle> {

    @Override
    public @NotNull CandleLoader<Symbol, Candle> createCandleLoader() {
        final CandleLoaderImpl<Symbol, Candle> candleLoader = new CandleLoaderImpl<>();
        candleLoader.setEventClass(Candle.class);
        candleLoader.setFilter(CandleUtils::isValidCandle);
        return candleLoader;
    }
}
