package com.fenvetro.dxchartpro.model;

import org.checkerframework.checker.index.qual.NonNegative;
import org.checkerframework.checker.signedness.qual.Signed;

/**
 * {@code IndicatorDataSnapshotIndexMapper} maps a chart candle index to the indicator series index.
 */
interface IndicatorDataSnapshotIndexMapper {

    /**
     * Maps from {@code chartCandleIndex} to the index in the indicator series.
     *
     * @param chartCandleIndex candle index on the chart
     * @return index in the indicator series.
     */
    @Signed int map(@NonNegative int chartCandleIndex);

    /**
     * Maps from {@code chartCandleIndex} to the index in the indicator series.
     * Returns -1 if the result of {@link #map(int)} is not less than {@code indicatorCandleCount}.
     *
     * @param chartCandleIndex candle index on the chart
     * @param indicatorCandleCount number of candles in the indicator series
     * @return index in the indicator series, or -1.
     */
    default @Signed int map(@NonNegative int chartCandleIndex, @NonNegative int indicatorCandleCount) {
        // Only the upper bound is checked; a negative result from map is returned unchanged.
        int indicatorCandleIndex = map(chartCandleIndex);
        return indicatorCandleIndex < indicatorCandleCount ? indicatorCandleIndex : -1;
    }

}
