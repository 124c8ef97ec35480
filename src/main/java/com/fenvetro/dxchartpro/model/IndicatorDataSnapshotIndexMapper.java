package com.fenvetro.dxchartpro.model;

import org.checkerframework.checker.index.qual.NonNegative;

/**
 * Converts chart bar indices into positions within an indicator's data.
 */
interface IndicatorDataSnapshotIndexMapper {

    /**
     * Maps chart index to indicator index.
     * <p>
     * Passed chart index must be non-negative ({@code chartIdx >= 0}). The returned value may be greater
     * than the last present index in indicator index scope, so the indicator length has to be checked
     * <strong>before</strong> accessing the returned index in order to avoid {@link IndexOutOfBoundsException}.
     * @param chartIdx non-negative index in wrapped {@code ChartData}
     * @return index in indicator scope
     */
    int map(@NonNegative int chartIdx);

    /**
     * Maps chart index to indicator index.
     * <p>
     * Does the same as {@link #map(int)} but returns -1 if the mapped index is not less than the indicator data size.
     * <p>
     * Passed chart index must be non-negative ({@code chartIdx >= 0}).
     * @param chartIdx non-negative index in wrapped {@code ChartData}
     * @param indicatorDataSize size of indicator data
     * @return index in indicator scope
     */
    default int map(@NonNegative int chartIdx, @NonNegative int indicatorDataSize) {
        // For example, with indicatorDataSize 10, a mapped index of 10 gives -1 and 9 is returned
        // as is. Negative mapped values are not filtered here.
        int indicatorIdx = map(chartIdx);
        return indicatorIdx < indicatorDataSize ? indicatorIdx : -1;
    }
}
