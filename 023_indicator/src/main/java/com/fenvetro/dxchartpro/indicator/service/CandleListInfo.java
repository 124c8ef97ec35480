/*
 * Reads a candle list by index as longs: the flag picks either the candle's sequence or its unique
 * value, and each call reads the list afresh.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.dxfeed.event.candle.Candle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface CandleListInfo {

    long getCandleLong(int index, boolean sequence);

    @NotNull
    static CandleListInfo fromCandles(@NotNull List<Candle> candles) {
        return (index, sequence) -> {
            Candle candle = candles.get(index);
            if (sequence) {
                return candle.getSequence();
            }
            return CandleUtils.getCandleUniqueValue(candle);
        };
    }
}
