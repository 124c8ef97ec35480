/*
 * Adapts the generic calculator callback to one that takes a plain list of candles.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.dxfeed.event.candle.Candle;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;

public interface SimpleIndicatorCalculator extends IndicatorCalculator {

    @Override
    default void compute(@NotNull IndicatorCalculatorCandleInput candleInput,
                         @NonNegative int newCandleCount,
                         @NotNull IndicatorCalculatorOutput output) {
        // Copies the primary key's default-period candles into a list presized to their count, in
        // index order from 0, then passes that list and newCandleCount unchanged to the abstract
        // overload.
        CandleListKey key = candleInput.getPrimaryCandleListKey();
        List<Candle> candles = new ArrayList<>(candleInput.getCandleDefaultPeriodCount());
        for (int i = 0; i < candleInput.getCandleDefaultPeriodCount(); i++) {
            candles.add(candleInput.getDefaultPeriodCandle(key, i));
        }
        compute(candles, newCandleCount, output);
    }

    void compute(@NotNull List<Candle> candles,
                 @NonNegative int newCandleCount,
                 @NotNull IndicatorCalculatorOutput output);
}
