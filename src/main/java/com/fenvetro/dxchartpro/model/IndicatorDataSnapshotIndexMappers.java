/*
 * Builds mappers that turn a chart candle index into the matching index in an indicator data
 * snapshot, with -1 meaning no match. choose compares the unique values of the two series' first
 * candles to find a constant start offset. It returns an offset mapper when that offset exists and
 * isSimpleMapping finds no disagreeing pair. Otherwise createComplexMapper walks both series in
 * step and builds a per-index array. Unique values and sequences are read in a time-based or
 * non-time-based way, chosen from the first chart candle.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.dxfeed.event.candle.Candle;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for creating instances of {@link IndicatorDataSnapshotIndexMapper IndicatorDataSnapshotIndexMappers}.
 */
final class IndicatorDataSnapshotIndexMappers {

    /**
     * Maps every index to -1; choose returns it when either series is empty, and
     * createComplexMapper returns it when its walk paired nothing.
     */
    static final IndicatorDataSnapshotIndexMapper NO_INDEX_MAPPER = new IndicatorDataSnapshotIndexMapper() {
        @Override
        public int map(@NonNegative int chartCandleIndex) {
            return -1;
        }

        @Override
        public String toString() {
            return "no mapping";
        }
    };

    /**
     * Shared zero-offset mapper, returned when both series start on the same candle so no new
     * instance is created.
     */
    static final IndicatorDataSnapshotIndexMapper DEFAULT_INDEX_MAPPER = new DefaultIndexMapper(0);

    /**
     * Returns an instance of {@link IndicatorDataSnapshotIndexMapper IndicatorDataSnapshotIndexMapper} tuned for
     * mapping between given chart candle series and given indicator data snapshot.
     *
     * @param candles chart candle series
     * @param snapshot indicator data snapshot
     * @return an instance of {@link IndicatorDataSnapshotIndexMapper IndicatorDataSnapshotIndexMapper}
     * @throws NullPointerException if {@code candles} or {@code snapshot} is null
     */
    @NotNull
    static IndicatorDataSnapshotIndexMapper choose(
        @NotNull List<? extends ChartCandle> candles,
        @NotNull IndicatorDataSnapshot snapshot)
    {
        // An empty candle list or a snapshot with zero candles leaves nothing to pair, so the
        // no-mapping instance is returned.
        if (!candles.isEmpty() && snapshot.getCandleCount() != 0) {
            // compute the offset between the chart and indicator starts

            boolean offsetComputed = false;
            // Added to a chart index to get the snapshot index: negative when the chart starts
            // earlier, positive when the indicator starts earlier.
            int startOffset = 0;

            // assuming that the chart type is consistent across all candles - detect it only on the first one
            Candle ohlcCandle = candles.get(0).getOhlc();
            // Only the first candle decides how unique values and sequences are read for both
            // series.
            boolean isNonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(ohlcCandle);

            try {
                long chartFrom = getCandleUniqueValue(candles, isNonTimeBasedChartType, 0);
                long indicatorFrom = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType, 0);
                final int cmp = Long.compare(chartFrom, indicatorFrom);

                if (cmp != 0) {
                    // there is an offset between starts
                    if (cmp < 0) {
                        // candles start earlier

                        for (int candleIndex = 0; candleIndex < candles.size(); candleIndex++) {
                            // Scans chart candles for the indicator's first value; an ascending
                            // order is assumed, so passing it ends the search. With chart values
                            // 10, 11, 12 and indicator start 12, the match is at index 2, so
                            // startOffset is -2 and chart index 2 maps to 0.
                            long candleUniqueValue = getCandleUniqueValue(candles, isNonTimeBasedChartType,
                                candleIndex);

                            if (candleUniqueValue == indicatorFrom) {
                                startOffset = -candleIndex;
                                offsetComputed = true;
                                break;
                            }
                            if (candleUniqueValue > indicatorFrom) {
                                break; // no exact offset - fall back to the complex mapping
                            }
                        }
                    } else {
                        // indicator starts earlier

                        for (int candleIndex = 0; candleIndex < snapshot.getCandleCount(); candleIndex++) {
                            // Mirror case: with indicator values 5, 6, 7 and chart start 7, the
                            // match is at index 2, so startOffset is 2 and chart index 0 maps to
                            // snapshot index 2.
                            long candleUniqueValue = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType,
                                candleIndex);
                            if (candleUniqueValue == chartFrom) {
                                startOffset = candleIndex;
                                offsetComputed = true;
                                break;
                            }
                            if (candleUniqueValue > chartFrom) {
                                break; // no exact offset - fall back to the complex mapping
                            }
                        }
                    }
                } else {
                    // Identical first values need no search; the offset stays 0.
                    offsetComputed = true;
                }
            } catch (IndexOutOfBoundsException | NullPointerException ignored) {
                // (almost) impossible - both series are non-empty and all indices are bounded
            }

            // An offset alone is not enough: every later overlapping pair must also agree, or a
            // gap inside either series would shift the pairs.
            if (offsetComputed && isSimpleMapping(candles, snapshot, startOffset, isNonTimeBasedChartType)) {
                if (startOffset == 0) {
                    return DEFAULT_INDEX_MAPPER;
                } else {
                    return new DefaultIndexMapper(startOffset);
                }
            } else {
                return createComplexMapper(candles, snapshot);
            }

        } else {
            return NO_INDEX_MAPPER;
        }
    }

    /**
     * Plain addition with no bounds check, so the result can be negative or beyond the snapshot's
     * last index.
     */
    private static int getIndicatorCandleIndex(@NonNegative int chartCandleIndex, int offset) {
        return chartCandleIndex + offset;
    }

    private static long getSnapshotUniqueValue(@NotNull IndicatorDataSnapshot snapshot, boolean isNonTimeBasedChartType,
                                               int candleIndex) {
        return snapshot.getCandleIndex(candleIndex, isNonTimeBasedChartType);
    }

    private static long getCandleUniqueValue(@NotNull List<? extends ChartCandle> candles,
                                             boolean isNonTimeBasedChartType, int candleIndex) {
        return CandleUtils.getCandleUniqueValue(candles.get(candleIndex).getOhlc(), isNonTimeBasedChartType);
    }

    private static long getCandleSequence(@NotNull List<? extends ChartCandle> candles,
                                          boolean isNonTimeBasedChartType, int candleIndex) {
        // Long.MIN_VALUE marks an unknown sequence for time-based charts, so the sequence tests in
        // isSimpleMapping and createComplexMapper treat such candles as having no sequence.
        return isNonTimeBasedChartType ? candles.get(candleIndex).getOhlc().getSequence() : Long.MIN_VALUE;
    }

    private static long getSnapshotSequence(@NotNull IndicatorDataSnapshot snapshot,
                                            boolean isNonTimeBasedChartType, int candleIndex) {
        return isNonTimeBasedChartType ? snapshot.getCandleSequence(candleIndex, true) : Long.MIN_VALUE;
    }

    /**
     * Returns false on the first overlapping pair whose unique values differ, unless its sequences
     * both exist and are equal. Pairs that fall outside the snapshot are skipped.
     */
    private static boolean isSimpleMapping(@NotNull List<? extends ChartCandle> candles,
                                           @NotNull IndicatorDataSnapshot snapshot, int startOffset,
                                           boolean isNonTimeBasedChartType) {
        // index = 0 is pre-checked in computation start offset
        for (int chartCandleIndex = 1; chartCandleIndex < candles.size(); chartCandleIndex++) {
            int indicatorCandleIndex = getIndicatorCandleIndex(chartCandleIndex, startOffset);
            // Chart candles with no counterpart under this offset are skipped rather than counted
            // as mismatches.
            if (indicatorCandleIndex < 0 || indicatorCandleIndex >= snapshot.getCandleCount()) {
                continue;
            }
            try {
                long candleUniqueValue = getCandleUniqueValue(candles, isNonTimeBasedChartType, chartCandleIndex);
                long snapshotUniqueValue = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType, indicatorCandleIndex);
                long candleSequence = getCandleSequence(candles, isNonTimeBasedChartType, chartCandleIndex);
                long snapshotSequence = getSnapshotSequence(snapshot, isNonTimeBasedChartType, indicatorCandleIndex);
                // Differing unique values count as a mismatch unless both sequences are known
                // and equal.
                if (candleUniqueValue != snapshotUniqueValue && (candleSequence == Long.MIN_VALUE ||
                    snapshotSequence == Long.MIN_VALUE || candleSequence != snapshotSequence))
                {
                    // One disagreeing pair is enough to reject the constant offset and send choose
                    // to the complex mapper.
                    return false;
                }
            } catch (IndexOutOfBoundsException | NullPointerException ignored) {
                // impossible: all checks and array manipulations are safe
            }
        }
        // Also reached when the chart has a single candle or no chart candle past the first
        // overlaps the snapshot.
        return true;
    }

    private static IndicatorDataSnapshotIndexMapper createComplexMapper(
        @NotNull List<? extends ChartCandle> candles,
        @NotNull IndicatorDataSnapshot snapshot)
    {

        // One slot per chart candle, each set to a snapshot index or -1; the index starts at 0 and
        // only grows, so it never goes negative.
        int[] mapping = new int[candles.size()];
        int indicatorCandleIndex = 0;
        boolean matchFound = false;

        if (!candles.isEmpty()) {
            try {
                boolean nonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(candles.get(0).getOhlc());

                for (int chartCandleIndex = 0; chartCandleIndex < candles.size(); ) {
                    // Once the snapshot is exhausted, each remaining chart candle gets -1 and both
                    // indexes advance.
                    if (indicatorCandleIndex < 0 || indicatorCandleIndex >= snapshot.getCandleCount()) {
                        mapping[chartCandleIndex++] = -1;
                        indicatorCandleIndex++;
                        continue;
                    }

                    long candleUniqueValue = getCandleUniqueValue(candles, nonTimeBasedChartType, chartCandleIndex);
                    long snapshotUniqueValue = getSnapshotUniqueValue(snapshot, nonTimeBasedChartType,
                        indicatorCandleIndex);

                    if (candleUniqueValue == snapshotUniqueValue) {
                        mapping[chartCandleIndex++] = indicatorCandleIndex++;
                        matchFound = true;
                    } else if (candleUniqueValue > snapshotUniqueValue) {
                        // The chart is ahead, so this snapshot candle has no chart counterpart and
                        // only the snapshot index moves.
                        indicatorCandleIndex++;
                    } else {
                        // It may be because of different sequences in 'tick' type charts
                        long candleSequence = getCandleSequence(candles, nonTimeBasedChartType, chartCandleIndex);
                        long snapshotSequence = getSnapshotSequence(snapshot, nonTimeBasedChartType,
                            indicatorCandleIndex);

                        // The chart is behind. With unknown or equal sequences the chart candle is
                        // unmatched, so it gets -1 and only the chart index moves. Known,
                        // differing sequences pair the two anyway. Time-based trace: chart 1, 2, 4
                        // and snapshot 1, 3, 4 give the mapping [0, -1, 2].
                        if (candleSequence == Long.MIN_VALUE || snapshotSequence == Long.MIN_VALUE ||
                            candleSequence == snapshotSequence)
                        {
                            mapping[chartCandleIndex++] = -1;
                        } else {
                            mapping[chartCandleIndex++] = indicatorCandleIndex++;
                            matchFound = true;
                        }
                    }
                }
            } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                // impossible: all checks are executed before arrays manipulation
            }
        }

        // A mapping made only of -1 entries would act like NO_INDEX_MAPPER, so that shared
        // instance is returned instead.
        if (matchFound) {
            return new ComplexIndexMapper(mapping);
        } else {
            return NO_INDEX_MAPPER;
        }
    }

    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    static final class DefaultIndexMapper implements IndicatorDataSnapshotIndexMapper {

        @Getter private final int offset;

        @Override
        public int map(@NonNegative int chartCandleIndex) {
            // Offset is applied blindly; callers must handle results outside the snapshot's range.
            return getIndicatorCandleIndex(chartCandleIndex, offset);
        }
    }

    @RequiredArgsConstructor
    static class ComplexIndexMapper implements IndicatorDataSnapshotIndexMapper {

        private final int[] mapping;

        @Override
        public int map(@NonNegative int chartCandleIndex) {
            // Chart indexes beyond the array, such as candles added after the mapper was built,
            // map to -1.
            if (chartCandleIndex < mapping.length) {
                return mapping[chartCandleIndex];
            } else {
                return -1;
            }
        }

        @Override
        public String toString() {
            return "ComplexIndexMapper";
        }
    }

    /**
     * Throwing here also blocks instantiation through reflection, not only through ordinary calls.
     */
    private IndicatorDataSnapshotIndexMappers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
