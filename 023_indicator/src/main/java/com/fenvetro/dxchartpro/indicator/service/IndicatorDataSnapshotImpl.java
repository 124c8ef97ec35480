/*
 * Holds one computed set of indicator outputs for a candle symbol, keyed by output id, and answers
 * per-candle lookups on them. Candle times and sequences are read from the shared CandleListInfo,
 * with indices checked against candleCount. Most drawing outputs come as pairs of maps, a base
 * list per real candle plus an expanded list for positions past the real candles, which
 * getOutputValue joins into one index range. Lombok generates the getters, setters and an all-args
 * constructor, and rejects null for every field marked NonNull.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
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
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * See {@link IndicatorDataSnapshot}
 */
@Getter
@Setter
@AllArgsConstructor
final class IndicatorDataSnapshotImpl implements IndicatorDataSnapshot {

    @NonNull
    private CandleSymbol candleSymbol;

    @NonNull
    private Instant fromTime;

    /**
     * Exclusive upper bound that the three candle lookups check an index against.
     */
    private int candleCount;

    @NonNull
    private CandleListInfo candlesInfo;

    @NonNull
    private Map<String, List<PlotPoint>> plots;

    @NonNull
    private Map<String, List<PlotPoint>> expandedPlots;

    /**
     * Keys are candle indices, as looked up by getTriggeredAlerts(int); values are the alert
     * identifiers for that candle.
     */
    @NonNull
    private Map<Integer, Set<String>> triggeredAlerts;

    @NonNull
    private List<ChartColor> priceColors;

    @NonNull
    private Map<String, List<DoublesPair>> cloudsBounds;
    @NonNull
    private Map<String, List<DoublesPair>> expandedCloudsBounds;

    @NonNull
    private Map<String, List<VerticalLineData>> verticalLines;
    @NonNull
    private Map<String, List<VerticalLineData>> expandedVerticalLines;

    @NonNull
    private Map<String, LabelData> labels;

    @NonNull
    private Map<String, List<ChartBubbleData>> chartBubbles;
    @NonNull
    private Map<String, List<ChartBubbleData>> expandedChartBubbles;

    @NonNull
    private Map<String, List<ChartProfileData>> chartProfiles;
    @NonNull
    private Map<String, List<ChartProfileData>> expandedChartProfiles;

    @NonNull
    private Map<String, List<ChartProfileData>> chartProfileVolumes;
    @NonNull
    private Map<String, List<ChartProfileData>> expandedChartProfileVolumes;

    @Override
    public @NotNull Instant getCandleTime(int candleIndex) {
        // The long from CandleListInfo is taken as epoch milliseconds; the false flag selects the
        // same value getCandleIndex returns, while getCandleSequence passes true.
        Preconditions.checkArgument(candleIndex < candleCount, "Invalid candle index = %d", candleIndex);

        return Instant.ofEpochMilli(candlesInfo.getCandleLong(candleIndex, false));
    }

    public long getCandleIndex(int candleIndex) {
        Preconditions.checkArgument(candleIndex < candleCount, "Invalid candle index = %d, candle count = %d",
                candleIndex, candleCount);

        // Returns the same raw long that getCandleTime converts into an Instant.
        return candlesInfo.getCandleLong(candleIndex, false);
    }

    public long getCandleSequence(int candleIndex) {
        Preconditions.checkArgument(candleIndex < candleCount, "Invalid candle index = %d candle count = %d",
                candleIndex, candleCount);

        return candlesInfo.getCandleLong(candleIndex, true);
    }

    private List<PlotPoint> getPlotPoints(@NotNull String plotId) {
        List<PlotPoint> result = plots.get(plotId);

        // An unknown plot id throws IllegalArgumentException instead of returning null, unlike
        // getLabel.
        Preconditions.checkArgument(result != null, "Unknown plot %s", plotId);

        return result;
    }

    @Nullable
    public PlotPoint getPlotPoint(@NotNull String plotId, int candleIndex) {
        List<PlotPoint> plotPoints = getPlotPoints(plotId);
        // Indices past the end give null
        if (candleIndex > plotPoints.size() - 1) {
            return null;
        }
        // Only indices past the end are caught above, so a negative index reaches List.get and
        // throws IndexOutOfBoundsException.
        return plotPoints.get(candleIndex);
    }

    public int getExpandedPlotPointCount(@NotNull String plotId) {
        List<PlotPoint> plot = expandedPlots.get(plotId);
        // A plot without expanded points counts as zero here, while getExpandedPlotPoint throws
        // for the same id.
        return plot != null ? plot.size() : 0;
    }

    @Nullable
    public PlotPoint getExpandedPlotPoint(@NotNull String plotId, int candleIndex) {
        List<PlotPoint> plot = expandedPlots.get(plotId);

        Preconditions.checkArgument(plot != null, "Plot %s does not support expansion", plotId);

        // Indices past the end give null
        if (candleIndex > plot.size() - 1) {
            return null;
        }

        return plot.get(candleIndex);
    }

    @Override
    public @NotNull Set<Integer> getTriggeredAlertCandles() {
        // A view of the map's keys rather than a copy, so it reflects later changes to that map.
        return triggeredAlerts.keySet();
    }

    @Override
    public @NotNull Set<String> getTriggeredAlerts(int candleIndex) {
        // Returns an empty set for a candle with no alerts.
        return triggeredAlerts.getOrDefault(candleIndex, Collections.emptySet());
    }

    @Nullable
    public ChartColor getPriceColor(int candleIndex) {
        // Unlike the plot lookups, an index outside priceColors throws from List.get; null comes
        // back only if the list holds null.
        return priceColors.get(candleIndex);
    }

    @Nullable
    public DoublesPair getCloudBounds(@NotNull String cloudId, int candleIndex, int realCandlesCount) {
        // realCandlesCount comes from the caller, not from candleCount, and decides where base
        // values end and expanded values begin.
        return getOutputValue(cloudsBounds, expandedCloudsBounds, cloudId, candleIndex, realCandlesCount);
    }

    @Nullable
    public VerticalLineData getVerticalLine(@NotNull String verticalLineId, int candleIndex, int realCandlesCount) {
        return getOutputValue(verticalLines, expandedVerticalLines, verticalLineId, candleIndex, realCandlesCount);
    }

    @Nullable
    public LabelData getLabel(@NotNull String labelId) {
        // An unknown label id gives null rather than an exception.
        return labels.get(labelId);
    }

    @Nullable
    public ChartBubbleData getChartBubble(@NotNull String chartBubbleId, int candleIndex, int realCandlesCount) {
        return getOutputValue(chartBubbles, expandedChartBubbles, chartBubbleId, candleIndex, realCandlesCount);
    }

    @Nullable
    public ChartProfileData getChartProfile(@NotNull String chartProfileId, int candleIndex, int realCandlesCount) {
        return getOutputValue(chartProfiles, expandedChartProfiles, chartProfileId, candleIndex, realCandlesCount);
    }

    @Nullable
    public ChartProfileData getChartProfileVolume(@NotNull String chartProfileId, int candleIndex, int realCandlesCount) {
        return getOutputValue(chartProfileVolumes, expandedChartProfileVolumes, chartProfileId, candleIndex, realCandlesCount);
    }

    /**
     * Treats base and expanded lists as one range of realCandlesCount plus expanded size
     * positions. Example with realCandlesCount 10, 8 base values and 3 expanded: index 7 gives
     * values.get(7), index 9 gives null because the base list is short, index 11 gives
     * expandedValues.get(1), and index 13 or -1 gives null.
     */
    private static <T> T getOutputValue(Map<String, List<T>> map, Map<String, List<T>> expandedMap, String outputId,
                                        int candleIndex, int realCandlesCount) {
        List<T> values = map.get(outputId);
        // The bounds check reads expandedValues.size() right away, so an output id needs an entry
        // in the expanded map as well as the base map.
        List<T> expandedValues = expandedMap.get(outputId);

        // Only the base map is checked here; a missing base entry throws IllegalArgumentException.
        Preconditions.checkArgument(values != null, "No drawing %s found", outputId);

        // Out of bounds
        if (candleIndex < 0 || candleIndex >= realCandlesCount + expandedValues.size())
            return null;

        // A base list may be shorter than realCandlesCount; real positions past its end give null
        // instead of reaching List.get.
        if (candleIndex < realCandlesCount) {
            if (candleIndex >= values.size()) {
                return null;
            }
        }

        return candleIndex < realCandlesCount ? values.get(candleIndex) :
                // Indices past the real candles address the expanded values
                expandedValues.get(candleIndex - realCandlesCount);
    }
}
