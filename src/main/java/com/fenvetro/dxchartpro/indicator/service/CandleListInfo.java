/*
 * Gives a long key for a candle position: either the candle's sequence or its unique value,
 * depending on the flags passed in.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.dxfeed.event.candle.Candle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface CandleListInfo {
    long getCandleLong(int index, boolean isIndexBased, boolean isNonTimeBasedChartType);

    @NotNull
    static CandleListInfo fromCandles(@NotNull List<Candle> candles) {
        return (index, isIndexBased, isNonTimeBasedChartType) -> {
            // The captured list is read on every call, so later changes to it are seen; an index
            // outside it fails in List.get.
            Candle candle = candles.get(index);
            if (isIndexBased) {
                return candle.getSequence();
            } else {
                return CandleUtils.getCandleUniqueValue(candle, isNonTimeBasedChartType);
            }
        };
    }

}
