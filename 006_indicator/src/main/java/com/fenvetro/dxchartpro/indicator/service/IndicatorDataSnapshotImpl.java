/*
 * Holds one computed indicator result for a candle symbol over a run of candles and answers
 * lookups by candle index. All data arrives at once through the generated constructor, and no
 * field is reassigned afterwards. Per-candle series are lists keyed by plot, cloud, line or bubble
 * id, where a list's position matches a candle index. Most unknown ids fail with
 * IllegalArgumentException from Guava's checkArgument. Out-of-range indexes either return null
 * (clouds, vertical lines, bubbles) or are left to List.get (plots, expanded plots, price colors).
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lombok builds a constructor taking every field in declaration order, with null checks for the
 * lombok NonNull fields, so moving a field reorders the parameters and breaks callers that pass
 * values positionally.
 */
@AllArgsConstructor
final class IndicatorDataSnapshotImpl implements IndicatorDataSnapshot {

    @Getter
    @NonNull
    private final CandleSymbol candleSymbol;

    @Getter
    @NonNull
    private final Instant fromTime;

    /**
     * Serves as the upper bound for getCandleTime; the other lookups are bounded by their own list
     * sizes instead.
     */
    @Getter
    private final int candleCount;

    @NonNull
    private final CandleListInfo candlesInfo;

    @NonNull
    private final Map<String, List<PlotPoint>> plots;

    @NonNull
    private final Map<String, List<PlotPoint>> expandedPlots;

    /**
     * Maps a candle index to the names of alerts triggered on it; a candle missing from the keys
     * is covered by getTriggeredAlerts returning an empty set.
     */
    @NonNull
    private final Map<Integer, Set<String>> triggeredAlerts;

    @NonNull
    private final List<ChartColor> priceColors;

    @SuppressWarnings("NullableProblems")
    @NotNull
    private final Map<String, List<DoublesPair>> cloudsBounds;

    /**
     * The indexes of the list fit the indexes of the parent list of candles data
     */
    @SuppressWarnings("NullableProblems")
    @NotNull
    private final Map<String, List<VerticalLineData>> verticalLines;

    /**
     * Map of labelId to LabelData
     */
    @NonNull
    private final Map<String, LabelData> labels;

    @NonNull
    private final Map<String, List<ChartBubbleData>> chartBubbles;

    @Override
    public @NotNull
    Instant getCandleTime(int candleIndex) {
        // Only the upper bound is checked here: with candleCount 3, index 3 throws
        // IllegalArgumentException, while index 2 passes on to candlesInfo, whose
        // epoch-millisecond value becomes the Instant.
        Preconditions.checkArgument(candleIndex < candleCount, "Invalid candle index %s", candleIndex);
        return Instant.ofEpochMilli(candlesInfo.getCandleTime(candleIndex));
    }

    private List<PlotPoint> getPlotPoints(@NotNull String plotId) {
        final List<PlotPoint> result = plots.get(plotId);
        // An unknown plot id is an error rather than a null result, so callers of getPlotPoint can
        // tell a missing plot from a null point.
        Preconditions.checkArgument(result != null, "Unknown plot %s", plotId);
        return result;
    }

    public @Nullable
    PlotPoint getPlotPoint(@NotNull String plotId, int candleIndex) {
        return getPlotPoints(plotId).get(candleIndex);
    }

    public int getExpandedPlotPointCount(@NotNull String plotId) {
        List<PlotPoint> plot = expandedPlots.get(plotId);
        // Returns 0 for a plot without expansion, so callers can test this first;
        // getExpandedPlotPoint throws for the same id.
        return plot != null ? plot.size() : 0;
    }

    public @Nullable
    PlotPoint getExpandedPlotPoint(@NotNull String plotId, int candleIndex) {
        List<PlotPoint> plot = expandedPlots.get(plotId);
        Preconditions.checkArgument(plot != null, "Plot %s does not support expansion", plotId);
        return plot.get(candleIndex);
    }

    @Override
    public @NotNull
    Set<Integer> getTriggeredAlertCandles() {
        return triggeredAlerts.keySet();
    }

    @Override
    public @NotNull
    Set<String> getTriggeredAlerts(int candleIndex) {
        // Returns an empty set for a candle with no alerts.
        return triggeredAlerts.getOrDefault(candleIndex, Collections.emptySet());
    }

    public @Nullable
    ChartColor getPriceColor(int candleIndex) {
        return priceColors.get(candleIndex);
    }

    public @Nullable
    DoublesPair getCloudBounds(@NotNull String cloudId, int candleIndex) {
        final List<DoublesPair> cloud = cloudsBounds.get(cloudId);

        Preconditions.checkArgument(cloud != null, "No cloud %s found", cloudId);

        // Out-of-range indexes, negatives included, give null instead of an exception: for a cloud
        // of 5 entries, indexes -1 and 5 both return null.
        if (candleIndex >= 0 && candleIndex < cloud.size())
            return cloud.get(candleIndex);
        else
            return null;
    }

    public @Nullable
    VerticalLineData getVerticalLine(@NotNull String verticalLineId, int candleIndex) {
        final List<VerticalLineData> lineSequence = verticalLines.get(verticalLineId);

        Preconditions.checkArgument(lineSequence != null, "No vertical line %s found", verticalLineId);

        // Follows the same rule as getCloudBounds: an unknown id throws, and an index outside the
        // list returns null.
        if (candleIndex >= 0 && candleIndex < lineSequence.size())
            return lineSequence.get(candleIndex);
        else
            return null;
    }

    public @Nullable
    LabelData getLabel(@NotNull String labelId) {
        // Unlike the per-candle lookups, an unknown label id is not checked and simply yields
        // null.
        return labels.get(labelId);
    }

    public @Nullable
    ChartBubbleData getChartBubble(@NotNull String chartBubbleId, int candleIndex) {
        final List<ChartBubbleData> chartBubble = chartBubbles.get(chartBubbleId);

        Preconditions.checkArgument(chartBubble != null, "No chart bubble %s found", chartBubbleId);

        if (candleIndex >= 0 && candleIndex < chartBubble.size())
            return chartBubble.get(candleIndex);
        else
            return null;
    }
}
