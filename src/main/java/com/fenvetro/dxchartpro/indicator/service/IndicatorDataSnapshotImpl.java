/*
 * Holds one computed indicator result for a candle symbol: candle identifiers, plot points,
 * alerts, price colors, per-drawing outputs such as clouds, vertical lines, bubbles, profiles and
 * plot candles, plus graphic primitives and script state. Most per-drawing outputs come as a pair
 * of maps keyed by drawing id: one list per id for real candles and an "expanded" list for
 * positions after them. The typed getters hand both maps to getOutputValue, which picks the list
 * and the index from the caller's nRealCandles. Candle identifier lookups delegate to
 * CandleListInfo after a bounds check against candleCount.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.CloudData;
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.Preconditions;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lombok generates a getter per field and one constructor taking every field in declaration order,
 * so reordering or adding fields changes that constructor's parameter list for all callers.
 */
@Getter
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
final class IndicatorDataSnapshotImpl implements IndicatorDataSnapshot {

  @NotNull
  UUID resetUUID;

  @NonNull
  CandleSymbol candleSymbol;

  @NonNull
  Instant fromTime;

  int candleCount;

  int expansionSize;

  OhlcRepresentation candleType;

  @NonNull
  CandleListInfo candlesInfo;

  @NonNull
  Map<String, List<PlotPoint>> plots;

  @NonNull
  Map<String, List<PlotPoint>> expandedPlots;

  @NonNull
  Map<Integer, Set<String>> triggeredAlerts;

  @NonNull
  List<ChartColor> priceColors;

  @NonNull
  Map<String, List<CloudData>> cloudsBounds;

  @NonNull
  Map<String, List<CloudData>> expandedCloudsBounds;

  @NonNull
  Map<String, List<VerticalLineData>> verticalLines;

  @NonNull
  Map<String, List<VerticalLineData>> expandedVerticalLines;

  @NonNull
  Map<String, LabelData> labels;

  @NonNull Map<String, List<ChartBubbleData>> chartBubbles;

  @NonNull Map<String, List<ChartBubbleData>> expandedChartBubbles;

  @NonNull Map<String, List<ChartProfileData>> chartProfiles;

  @NonNull Map<String, List<ChartProfileData>> expandedChartProfiles;

  @NonNull Map<String, List<ChartProfileData>> chartProfileVolumes;

  @NonNull Map<String, List<ChartProfileData>> expandedChartProfileVolumes;

  @NonNull Map<String, List<PlotCandleData>> plotCandles;

  @NonNull Map<String, List<PlotCandleData>> expandedPlotCandles;

  @NotNull
  Collection<IGraphicPrimitive> primitives;

  @NotNull
  Map<ExecutionStateCode, String> scriptState;

  public long getCandleIndex(int index, boolean isNonTimeBasedChartType) {
    // Only the upper bound is checked: with candleCount 100, index 100 throws
    // IllegalArgumentException while 99 goes through to candlesInfo.
    Preconditions.checkArgument(index < candleCount, "Invalid candle index = %d, candle count = %d",
        index, candleCount);
    // Passing false here and true in getCandleSequence is the only difference between the two
    // lookups; both read the same CandleListInfo.
    return candlesInfo.getCandleLong(index, false, isNonTimeBasedChartType);
  }

  public long getCandleSequence(int index, boolean isNonTimeBasedChartType) {
    Preconditions.checkArgument(index < candleCount, "Invalid candle index = %d candle count = %d",
        index, candleCount);
    return candlesInfo.getCandleLong(index, true, isNonTimeBasedChartType);
  }

  public PlotPoint getPlotPoint(@NotNull String plotId, int candleIndex) {
    List<PlotPoint> plotPoints = plots.get(plotId);
    // An unknown plot id is a caller error and throws, whereas a known plot that is merely short
    // returns null below.
    Preconditions.checkArgument(plotPoints != null, "Unknown plot %s", plotId);
    // an index past the stored points yields null
    if (candleIndex > plotPoints.size() - 1) {
      return null;
    }
    return plotPoints.get(candleIndex);
  }

  public int getExpandedPlotPointCount(@NotNull String plotId) {
    List<PlotPoint> plot = expandedPlots.get(plotId);
    // A plot with no expanded list reports zero points instead of throwing, unlike
    // getExpandedPlotPoint, which rejects the same id.
    return plot != null ? plot.size() : 0;
  }

  @Nullable
  public PlotPoint getExpandedPlotPoint(@NotNull String plotId, int expandedPlotIndex) {
    List<PlotPoint> plot = expandedPlots.get(plotId);
    Preconditions.checkArgument(plot != null, "Plot %s does not support expansion", plotId);
    // an index past the stored points yields null
    if (expandedPlotIndex > plot.size() - 1) {
      return null;
    }
    return plot.get(expandedPlotIndex);
  }

  @NotNull
  public Set<Integer> getTriggeredAlertCandles() {
    // Returns the map's own key set, so it reflects the contents of the map held here.
    return triggeredAlerts.keySet();
  }

  @NotNull
  public Set<String> getTriggeredAlerts(int candle) {
    // A candle with no triggered alerts yields an empty set rather than null, so callers can
    // iterate without a check.
    return triggeredAlerts.getOrDefault(candle, Collections.emptySet());
  }

  @Nullable
  public ChartColor getPriceColor(int index) {
    // List.get throws for an index outside the list; null comes back only when the stored entry
    // itself is null.
    return priceColors.get(index);
  }

  @Nullable
  public CloudData getCloudBounds(@NotNull String cloudId, int candleIndex, int nRealCandles) {
    return getOutputValue(cloudsBounds, expandedCloudsBounds, cloudId, candleIndex, nRealCandles);
  }

  @Nullable
  public VerticalLineData getVerticalLine(
      @NotNull String superDrawingId,
      int candleIndex,
      int nRealCandles
  ) {
    return getOutputValue(verticalLines, expandedVerticalLines, superDrawingId, candleIndex, nRealCandles);
  }

  @Nullable
  public LabelData getLabel(@NotNull String drawingId) {
    return labels.get(drawingId);
  }

  @Nullable
  public ChartBubbleData getChartBubble(@NotNull String drawingId, int candleIndex, int nRealCandles) {
    return getOutputValue(chartBubbles, expandedChartBubbles, drawingId, candleIndex, nRealCandles);
  }

  @Nullable
  public ChartProfileData getChartProfile(@NotNull String drawingId, int candleIndex, int nRealCandles) {
    return getOutputValue(chartProfiles, expandedChartProfiles, drawingId, candleIndex, nRealCandles);
  }

  @Nullable
  public ChartProfileData getChartProfileVolume(@NotNull String drawingId, int candleIndex, int nRealCandles) {
    return getOutputValue(chartProfileVolumes, expandedChartProfileVolumes, drawingId, candleIndex, nRealCandles);
  }

  @Nullable
  public PlotCandleData getPlotCandle(@NotNull String drawingId, int candleIndex, int nRealCandles) {
    return getOutputValue(plotCandles, expandedPlotCandles, drawingId, candleIndex, nRealCandles);
  }

  /**
   * Shared lookup for every paired real/expanded drawing output. An unknown drawing id throws
   * IllegalArgumentException. Indices below nRealCandles read the real-candle list and give null
   * when outside [0, size). Any other index is shifted into the expanded list.
   */
  private static <T> T getOutputValue(
      Map<String, List<T>> values, Map<String, List<T>> expanded,
      String drawingId,
      int candleIndex,
      int nRealCandles
  ) {
    List<T> s = values.get(drawingId);
    Preconditions.checkArgument(s != null, "No drawing %s found", drawingId);

    if (candleIndex < nRealCandles) {
      return 0 <= candleIndex && candleIndex < s.size() ? s.get(candleIndex) : null;
    } else {
      List<T> expandedCloudBound = expanded.get(drawingId);
      // Example: with nRealCandles 100, candleIndex 103 maps to expanded index 3, which returns
      // null if the expanded list holds three or fewer entries.
      int expandedIndex = candleIndex - nRealCandles;
      return expandedIndex >= expandedCloudBound.size() ? null : expandedCloudBound.get(expandedIndex);
    }
  }
}
