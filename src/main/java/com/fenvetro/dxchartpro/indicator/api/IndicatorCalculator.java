package com.fenvetro.dxchartpro.indicator.api;

import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collections;
import java.util.Set;

import org.checkerframework.checker.index.qual.NonNegative;
import org.checkerframework.checker.signedness.qual.Signed;
import org.jetbrains.annotations.NotNull;

/**
 * Core interface of an object that calculates indicator's plots on a given set of candles over time.
 */
public interface IndicatorCalculator {
    /**
     * Returns a number of candles that indicator wants to have "earlier then the earliest one requested".
     *
     * @return a number of additional candles "before the requested range" to be passed by {@link #compute compute} as
     *      part of input candle set.
     */
    @Signed
    int getAdditionalHistoryCandleCount();

    /**
     * Returns an extension of the current time range in time units.
     *
     * @return an extension of the current time range in time units.
     */
    default @NonNegative int getExpansionSize() {
        // No expansion unless overridden.
        return 0;
    }

    /**
     * Returns a set of {@link IndicatorSecondaryInstrumentDescription}-s which represent secondary instruments
     * used by {@code this}.
     *
     * @return secondary instruments used by {@code this}.
     */
    @NotNull
    default Set<IndicatorSecondaryInstrumentDescription> getSecondaryInstruments() {
        // No secondary instruments unless overridden.
        return Collections.emptySet();
    }

    /**
     * Resets the state of this indicator calculator with respect to the output produced earlier.
     * Does nothing by default.
     *
     * @param candleInput an immutable input provided by the chart into the indicator.
     */
    default void reset(@NotNull IndicatorCalculatorCandleInput candleInput) {}

    /**
     * Computes the resulting {@code output} for a particular indicator on a given set of {@code input} candles,
     * a specific {@code index} within that set, and input parameters set up during construction of this
     * indicator calculator instance.
     *
     * @param candleInput provided by the chart into the indicator.
     * @param candleIndex the index of candle within {@code candleInput} set.
     * @param output      the resulting output value that is eventually passed to the chart.
     */
    void compute(@NotNull IndicatorCalculatorCandleInput candleInput,
                 @NonNegative int candleIndex,
                 @NotNull IndicatorCalculatorOutput output);

    /**
     * Tells the index of the first visible candle in the candle list of the given symbol. Ignored by
     * default.
     */
    default void setFirstVisibleCandleIndex(@NotNull CandleSymbol symbol, int index) {}

    /**
     * Asks a running computation to stop. Ignored by default.
     */
    default void cancelComputation() {}

    /**
     * Drops the data the indicator keeps between computations. Nothing to drop by default.
     */
    default void cleanupUserCaches() {}

    /**
     * Drops the data the indicator keeps for one computation only. Nothing to drop by default.
     */
    default void cleanupShortLifeUserCaches() {}

    /**
     * When the indicator must be computed again.
     */
    default IndicatorUpdateMode getUpdateMode() {
        return IndicatorUpdateMode.DEFAULT_RECALCULATE;
    }
}
