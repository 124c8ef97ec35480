/*
 * Maps a candle index to its time; fromCandles reads the captured list on each call, so later
 * changes to that list are visible.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.dxfeed.event.candle.Candle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides candle times by candle index.
 */
interface CandleListInfo {

    long getCandleTime(int candleIndex);

    static @NotNull CandleListInfo fromCandles(@NotNull List<Candle> candles) {
        return candleIndex -> candles.get(candleIndex).getTime();
    }
}
