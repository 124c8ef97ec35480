/*
 * Chooses how a chart candle index is turned into an index into an indicator snapshot whose candle
 * list may start earlier or later than the chart's, or may have gaps. choose compares candle
 * times: when both lists line up after a single shift it returns an offset mapper, otherwise it
 * builds a per-index table. Every mapper returns -1 when a chart candle has no matching indicator
 * candle. The shared NO_INDEX_MAPPER and DEFAULT_INDEX_MAPPER instances are reused instead of
 * allocating new ones.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.checkerframework.checker.index.qual.NonNegative;
import org.checkerframework.checker.signedness.qual.Signed;
import org.jetbrains.annotations.NotNull;

/**
 * Utility methods for creation the IndicatorDataSnapshotIndexMapper objects
 */
final class IndicatorDataSnapshotIndexMappers {

    /**
     * Used when there is nothing to match, so any chart index maps to -1.
     */
    static final IndicatorDataSnapshotIndexMapper NO_INDEX_MAPPER = new IndicatorDataSnapshotIndexMapper() {
        @Override
        @Signed
        public int map(@NonNegative int chartCandleIndex) {
            return -1;
        }

        @Override
        public String toString() {
            return "no mapping";
        }
    };

    /**
     * Offset 0 means chart index i reads indicator index i; choose returns this shared instance
     * instead of a new zero-offset mapper.
     */
    static final IndicatorDataSnapshotIndexMapper DEFAULT_INDEX_MAPPER = new DefaultIndexMapper(0);

    /**
     * Chooses the most optimal index mapper for the specified candles and indicator snapshot
     *
     * @param candles           The candles of the chart time frame, i.e. 1 minute, 1 hour.
     * @param indicatorSnapshot The snapshot of the indicator for the chart symbol and time frame. Lists of candles and
     *                          indicator values may be not aligned.
     * @return The index mapper for the specified candles and indicator snapshot.
     */
    @NotNull
    static IndicatorDataSnapshotIndexMapper choose(@NotNull List<? extends ChartCandle> candles,
            @NotNull IndicatorDataSnapshot indicatorSnapshot) {
        // With either list empty no candle can match, so the time comparisons below are skipped.
        if (candles.isEmpty() || indicatorSnapshot.getCandleCount() == 0) {
            return NO_INDEX_MAPPER;
        }

        @Signed int offset = 0;
        boolean isMappingEstablished = false;

        long chartFromTime = candles.get(0).getTime();
        long snapshotFromTime = indicatorSnapshot.getCandleTime(0).toEpochMilli();

        switch (Long.compare(chartFromTime, snapshotFromTime)) {
            case 0:
                isMappingEstablished = true;
                break;

            // The chart starts earlier, so the scan looks for the chart candle at the snapshot's
            // first time; if snapshot index 0 sits at chart index 3, offset is -3 and map(3) gives
            // 0.
            case -1:
                for (int chartIndex = 0; chartIndex < candles.size(); chartIndex++) {
                    long candleTime = candles.get(chartIndex).getTime();
                    if (candleTime == snapshotFromTime) {
                        offset = -chartIndex;
                        isMappingEstablished = true;
                        break;
                    }
                    // Stops once chart times pass the snapshot's start, which relies on candles
                    // being in ascending time order.
                    if (candleTime > snapshotFromTime) {
                        break;
                    }
                }
                break;

            // The chart starts later, so the scan looks for the snapshot candle at the chart's
            // first time; if it is at snapshot index 5, offset is 5 and map(0) gives 5.
            case 1:
                for (int snapshotIndex = 0; snapshotIndex < indicatorSnapshot.getCandleCount(); snapshotIndex++) {
                    long candleTime = indicatorSnapshot.getCandleTime(snapshotIndex).toEpochMilli();
                    if (candleTime == chartFromTime) {
                        offset = snapshotIndex;
                        isMappingEstablished = true;
                        break;
                    }
                    if (candleTime > chartFromTime) {
                        break;
                    }
                }
                break;
            default:
        }

        // If no equal start time was found, or the shift breaks down later in the lists, the
        // per-index mapper is built instead.
        if (isMappingEstablished && isSimpleMapping(candles, indicatorSnapshot, offset)) {
            return offset == 0 ? DEFAULT_INDEX_MAPPER : new DefaultIndexMapper(offset);
        } else {
            return createComplexMapper(candles, indicatorSnapshot);
        }
    }

    @Signed
    private static int getIndicatorCandleIndex(@NonNegative int chartCandleIndex, @Signed int offset) {
        return chartCandleIndex + offset;
    }

    /**
     * Confirms that the single offset holds for every chart candle whose shifted index falls
     * inside the snapshot; indices outside it are not checked, so a shorter list on either side
     * still counts as simple. Index 0 is skipped because choose has already matched the start.
     */
    private static boolean isSimpleMapping(@NotNull List<? extends ChartCandle> candles,
            @NotNull IndicatorDataSnapshot indicatorSnapshot, @Signed int offset) {
        for (int chartIndex = 1; chartIndex < candles.size(); chartIndex++) {
            int indicatorIndex = getIndicatorCandleIndex(chartIndex, offset);

            if (indicatorIndex >= 0 && indicatorIndex < indicatorSnapshot.getCandleCount()) {
                long chartCandleTime = candles.get(chartIndex).getTime();
                long indicatorCandleTime = indicatorSnapshot.getCandleTime(indicatorIndex).toEpochMilli();

                if (chartCandleTime != indicatorCandleTime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * In complex mapping, each chart index is mapped to a separate indicator index.
     */
    private static IndicatorDataSnapshotIndexMapper createComplexMapper(@NotNull List<? extends ChartCandle> candles,
            @NotNull IndicatorDataSnapshot indicatorSnapshot) {

        // Walks both lists in time order like a merge. Chart times [1,2,4] against indicator times
        // [2,3,4] give [-1,0,2]: 1 is older than the next indicator candle, 2 matches index 0, and
        // 4 skips past 3 to match index 2.
        int[] mapping = new int[candles.size()];
        int indicatorIndex = 0;
        boolean isMappingEstablished = false;

        chartCandles:
        for (int chartIndex = 0; chartIndex < candles.size(); chartIndex++) {
            while (indicatorIndex >= 0 && indicatorIndex < indicatorSnapshot.getCandleCount()) {
                long chartCandleTime = candles.get(chartIndex).getTime();
                long indicatorCandleTime = indicatorSnapshot.getCandleTime(indicatorIndex).toEpochMilli();

                if (chartCandleTime == indicatorCandleTime) {
                    mapping[chartIndex] = indicatorIndex;
                    isMappingEstablished = true;
                    // Each indicator candle is used by at most one chart candle.
                    indicatorIndex++;
                    continue chartCandles;

                } else if (chartCandleTime > indicatorCandleTime) {
                    indicatorIndex++;

                } else {
                    // The indicator index is not advanced, so the next chart candle is compared
                    // with the same indicator candle.
                    mapping[chartIndex] = -1;
                    break;
                }
            }
            // no indicator candle is left for this chart candle
            if (indicatorIndex < 0 || indicatorIndex >= indicatorSnapshot.getCandleCount()) {
                mapping[chartIndex] = -1;
                indicatorIndex++;
            }
        }
        // When not one time matched, a table of all -1 values would be useless, so the shared
        // no-mapping instance is returned instead.
        return isMappingEstablished ? new ComplexIndexMapper(mapping) : NO_INDEX_MAPPER;
    }

    private IndicatorDataSnapshotIndexMappers() {
        // Throwing here stops the class being created through reflection as well.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @AllArgsConstructor
    @Value
    static class DefaultIndexMapper implements IndicatorDataSnapshotIndexMapper {
        @Signed
        int offset;

        @Override
        @Signed
        public int map(@NonNegative int chartCandleIndex) {
            // No range check is done, so the result can be negative or past the snapshot's last
            // candle.
            return IndicatorDataSnapshotIndexMappers.getIndicatorCandleIndex(chartCandleIndex, offset);
        }
    }

    @RequiredArgsConstructor
    static class ComplexIndexMapper implements IndicatorDataSnapshotIndexMapper {

        private final int[] mapping;

        @Override
        @Signed
        public int map(@NonNegative int chartCandleIndex) {
            // Chart indices past the table give -1, the same as unmatched candles.
            if (chartCandleIndex < mapping.length) {
                return mapping[chartCandleIndex];
            }
            return -1;
        }

        @Override
        public String toString() {
            return "ComplexIndexMapper";
        }
    }
}
