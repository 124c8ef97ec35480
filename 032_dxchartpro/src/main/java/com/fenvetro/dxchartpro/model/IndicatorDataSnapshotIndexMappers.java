/*
 * Picks the rule that turns a chart candle index into an index in an indicator data snapshot,
 * where -1 means the chart candle has no indicator candle. choose compares the key of the first
 * chart candle with the key of the first snapshot candle to find a start offset. The key is the
 * candle index on non-time-based charts and the epoch millisecond time otherwise. If every
 * overlapping position then agrees under that offset, a constant-offset mapper is returned.
 * Otherwise createComplexMapper walks both lists in step and fills a per-candle array. Index and
 * null exceptions raised while reading candles are swallowed, and the code falls back to the more
 * general path.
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
import lombok.ToString;
import org.checkerframework.checker.index.qual.NonNegative;
import org.checkerframework.checker.signedness.qual.Signed;
import org.jetbrains.annotations.NotNull;

/**
 * Stores logic, choose and implementation of {@link IndicatorDataSnapshotIndexMapper} for indicators mapping.
 */
final class IndicatorDataSnapshotIndexMappers {

    /**
     * Used when either side is empty or no chart candle matches any snapshot candle; every chart
     * index maps to -1.
     */
    static final IndicatorDataSnapshotIndexMapper NO_INDEX_MAPPER = new IndicatorDataSnapshotIndexMapper() {
        @Override
        public @Signed int map(@NonNegative final int chartCandleIndex) {
            return -1;
        }

        @Override
        public String toString() {
            return "no mapping";
        }
    };

    /**
     * Shared zero-offset instance, reused whenever chart and snapshot start on the same candle.
     */
    static final IndicatorDataSnapshotIndexMapper DEFAULT_INDEX_MAPPER = new DefaultIndexMapper(0);

    private IndicatorDataSnapshotIndexMappers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @NotNull
    static IndicatorDataSnapshotIndexMapper choose(
        @NotNull final List<? extends ChartCandle> candles,
        @NotNull final IndicatorDataSnapshot snapshot
    ) {
        // Besides meaning there is nothing to map, this guard keeps candles.get(0) below from
        // throwing on an empty list.
        if (candles.isEmpty() || snapshot.getCandleCount() == 0) {
            return NO_INDEX_MAPPER;
        }
        // The offset is added to a chart index to get the snapshot index, so a negative value
        // means the chart starts earlier.
        @Signed int startOffset = 0;
        boolean offsetComputed = false;
        final boolean isNonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(candles.get(0).getOhlc());
        try {
            final long chartFrom = getCandleUniqueValue(candles, 0);
            final long indicatorFrom = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType, 0);
            final int cmp = Long.compare(chartFrom, indicatorFrom);
            // Equal first keys: both lists start on the same candle and the offset stays 0.
            if (cmp == 0) {
                offsetComputed = true;
            } else if (cmp < 0) {
                // The chart starts earlier, so scan chart candles for the snapshot's first key; if
                // chart candle 3 matches, the offset is -3 and chart 3 maps to snapshot 0. The
                // break on a larger key assumes keys ascend.
                for (int i = 0; i < candles.size(); i++) {
                    final long candleUniqueValue = getCandleUniqueValue(candles, i);
                    if (candleUniqueValue == indicatorFrom) {
                        startOffset = -i;
                        offsetComputed = true;
                        break;
                    }
                    if (candleUniqueValue > indicatorFrom) {
                        break;
                    }
                }
            } else { // cmp > 0
                // The chart starts later, so scan the snapshot for the chart's first key; if
                // snapshot candle 2 matches, the offset is 2 and chart 0 maps to snapshot 2.
                for (int i = 0; i < snapshot.getCandleCount(); i++) {
                    final long snapshotUniqueValue = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType, i);
                    if (snapshotUniqueValue == chartFrom) {
                        startOffset = i;
                        offsetComputed = true;
                        break;
                    }
                    if (snapshotUniqueValue > chartFrom) {
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {
        }

        // if offset found...
        if (offsetComputed) {
            // if there is offset between datasets but all positions match,
            // then use default indicator mapper
            if (isSimpleMapping(candles, snapshot, startOffset)) {
                // A zero offset reuses the shared instance instead of allocating a new one.
                if (startOffset == 0) {
                    return DEFAULT_INDEX_MAPPER;
                } else {
                    return new DefaultIndexMapper(startOffset);
                }
            }
        }

        // Reached when no start offset was found or some overlapping position disagreed under it.
        return createComplexMapper(candles, snapshot);
    }

    private static @Signed int getIndicatorCandleIndex(@NonNegative final int chartCandleIndex, @Signed final int offset) {
        return chartCandleIndex + offset;
    }

    private static long getSnapshotUniqueValue(
        @NotNull final IndicatorDataSnapshot snapshot,
        final boolean isNonTimeBasedChartType,
        final int candleIndex
    ) {
        return isNonTimeBasedChartType ?
            snapshot.getCandleIndex(candleIndex) :
            snapshot.getCandleTime(candleIndex).toEpochMilli();
    }

    private static long getCandleUniqueValue(@NotNull final List<? extends ChartCandle> candles, final int candleIndex) {
        return CandleUtils.getCandleUniqueValue(candles.get(candleIndex).getOhlc());
    }

    private static long getCandleSequence(@NotNull final List<? extends ChartCandle> candles, final int candleIndex) {
        final Candle ohlcCandle = candles.get(candleIndex).getOhlc();
        // Long.MIN_VALUE stands for "no sequence" on time-based charts, and the comparisons below
        // test for it.
        return CandleUtils.isNonTimeBasedChartType(ohlcCandle) ? ohlcCandle.getSequence() : Long.MIN_VALUE;
    }

    private static long getSnapshotSequence(@NotNull final IndicatorDataSnapshot snapshot, final boolean isNonTimeBasedChartType, final int candleIndex) {
        return isNonTimeBasedChartType ? snapshot.getCandleSequence(candleIndex) : Long.MIN_VALUE;
    }

    private static boolean isSimpleMapping(
        @NotNull final List<? extends ChartCandle> candles,
        @NotNull final IndicatorDataSnapshot snapshot,
        @Signed final int startOffset
    ) {
        // Starts at 1 because position 0 was already matched while the offset was found. Chart
        // positions that fall outside the snapshot are skipped, so a partial overlap can still
        // count as simple.
        final boolean isNonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(candles.get(0).getOhlc());
        for (int i = 1; i < candles.size(); i++) {
            final int indicatorCandleIndex = getIndicatorCandleIndex(i, startOffset);
            if (indicatorCandleIndex < 0 || indicatorCandleIndex >= snapshot.getCandleCount()) {
                continue;
            }
            try {
                final long candleUniqueValue = getCandleUniqueValue(candles, i);
                final long snapshotUniqueValue = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType, indicatorCandleIndex);

                final long candleSequence = getCandleSequence(candles, i);
                final long snapshotSequence = getSnapshotSequence(snapshot, isNonTimeBasedChartType, indicatorCandleIndex);

                // A position rejects the offset only when the keys differ and both sides carry
                // different real sequences. On time-based charts both sequences are the sentinel,
                // so a differing time never rejects it here.
                if (candleUniqueValue != snapshotUniqueValue &&
                    candleSequence != Long.MIN_VALUE && snapshotSequence != Long.MIN_VALUE &&
                    candleSequence != snapshotSequence) {
                    return false;
                }
            } catch (IndexOutOfBoundsException | NullPointerException ignored) {
            }
        }
        return true;
    }

    private static IndicatorDataSnapshotIndexMapper createComplexMapper(
        @NotNull final List<? extends ChartCandle> candles,
        @NotNull final IndicatorDataSnapshot snapshot
    ) {
        // One slot per chart candle; every slot the walk reaches gets either a snapshot index or
        // -1.
        final int[] mapping = new int[candles.size()];
        int indicatorCandleIndex = 0;
        boolean matchFound = false;

        try {
            if (!candles.isEmpty()) {
                final boolean isNonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(candles.get(0).getOhlc());
                // Two-pointer walk in which the chart index only advances inside the body, so a
                // pass can move the snapshot pointer alone. Example on a time-based chart with
                // chart keys [10,20,30] and snapshot keys [20,30]: 10 is below 20 with no
                // sequences, so it gets -1; then 20 maps to 0 and 30 maps to 1, giving [-1,0,1].
                for (int chartCandleIndex = 0; chartCandleIndex < candles.size(); ) {
                    // Once the snapshot runs out, each remaining chart candle gets -1.
                    if (indicatorCandleIndex < 0 || indicatorCandleIndex >= snapshot.getCandleCount()) {
                        mapping[chartCandleIndex++] = -1;
                        indicatorCandleIndex++;
                        continue;
                    }
                    final long candleUniqueValue = getCandleUniqueValue(candles, chartCandleIndex);
                    final long snapshotUniqueValue = getSnapshotUniqueValue(snapshot, isNonTimeBasedChartType, indicatorCandleIndex);
                    if (candleUniqueValue == snapshotUniqueValue) {
                        mapping[chartCandleIndex++] = indicatorCandleIndex;
                        indicatorCandleIndex++;
                        matchFound = true;
                        continue;
                    }
                    if (candleUniqueValue > snapshotUniqueValue) { // indicator candle is behind, advance it
                        indicatorCandleIndex++;
                        continue;
                    }
                    // The chart key is below the snapshot key. With no sequences, or equal
                    // sequences, the chart candle gets -1 and the snapshot pointer stays put.
                    final long candleSequence = getCandleSequence(candles, chartCandleIndex);
                    final long snapshotSequence = getSnapshotSequence(snapshot, isNonTimeBasedChartType, indicatorCandleIndex);
                    if (candleSequence == Long.MIN_VALUE || snapshotSequence == Long.MIN_VALUE ||
                        candleSequence == snapshotSequence) {
                        // no match found for chartCandleIndex
                        mapping[chartCandleIndex++] = -1;
                        if (chartCandleIndex < candles.size()) {
                            continue;
                        }
                    }
                    // Reached when both sequences exist and differ: the chart candle is paired
                    // with the current snapshot candle, and both pointers advance.
                    mapping[chartCandleIndex] = indicatorCandleIndex;
                    indicatorCandleIndex++;
                    chartCandleIndex++;
                    matchFound = true;
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
        }
        // Without a single paired candle, the array would hold nothing useful.
        if (matchFound) {
            return new ComplexIndexMapper(mapping);
        } else {
            return NO_INDEX_MAPPER;
        }
    }

    /**
     * Lombok equality by offset, so two mappers with the same offset are equal. map does no range
     * check, and the result can be negative or past the end of the snapshot.
     */
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    @Getter
    static final class DefaultIndexMapper implements IndicatorDataSnapshotIndexMapper {

        private final @Signed int offset;

        @Override
        public @Signed int map(@NonNegative final int chartCandleIndex) {
            return getIndicatorCandleIndex(chartCandleIndex, offset);
        }
    }

    @AllArgsConstructor
    static class ComplexIndexMapper implements IndicatorDataSnapshotIndexMapper {

        private final int[] mapping;

        @Override
        public @Signed int map(@NonNegative final int chartCandleIndex) {
            // Chart indices beyond the array built at choose time map to -1.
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
}
