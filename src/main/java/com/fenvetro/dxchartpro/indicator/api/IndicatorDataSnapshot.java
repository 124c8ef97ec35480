package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.api.osub.TimeSeriesSubscriptionSymbol;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a snapshot of indicator data. This interface provides read-only access to the various types of data
 * that an indicator can produce.
 * <p>
 * The {@code IndicatorDataSnapshot} contains time-series data such as plot lines (e.g., "Close Price"), visual
 * annotations (clouds, segments), and text labels, all indexed to correspond with the underlying candle data.
 *
 * <h2>Understanding the Data Model</h2>
 * <p>
 * The fundamental concept for this interface is the <strong>candle index</strong> (also referred to as {@code candleDelta}).
 * This is a simple integer representing the sequential number of a candle.
 * All time-series data in this snapshot is indexed by this value.
 * <p>
 * The snapshot can contain two parallel representations of the time-series data:
 * <ul>
 *     <li><b>Latest Data:</b> The most recent set of values for the current time frame.</li>
 *     <li><b>Expanded Data:</b> A history of past values for a larger number of candles.</li>
 * </ul>
 * <p>
 * <strong>Index Range:</strong>
 * <ul>
 *   <li>Current candles indices start at 0 and increases with time.</li>
 *   <li>History candle indices start at -1 and decreases for older candles.</li>
 * </ul>
 */
public interface IndicatorDataSnapshot {
    /**
     * Gets the UUID that identifies the current reset of the indicator data.
     */
    @org.jetbrains.annotations.NotNull
    UUID getResetUUID();

    /**
     * Gets key for this indicator snapshot.
     *
     * @return the snapshot key
     */
    @org.jetbrains.annotations.NotNull
    CandleSymbol getCandleSymbol();

    /**
     * Gets the starting time for the "latest" data (i.e. non-expanded data).
     *
     * @return the starting time for latest data
     */
    @org.jetbrains.annotations.NotNull
    Instant getFromTime();

    /**
     * A new subscription object is built on every call from the candle symbol and from time in
     * epoch millis.
     */
    default @NotNull TimeSeriesSubscriptionSymbol<CandleSymbol> getChartSubscription() {
        return new TimeSeriesSubscriptionSymbol<>(getCandleSymbol(), getFromTime().toEpochMilli());
    }

    /**
     * Gets the candle index for a given delta.
     *
     * @param from     the delta
     * @param expanded {@code true} for the expanded data, or {@code false} otherwise
     * @return the candle index
     */
    long getCandleIndex(int from, boolean expanded);

    /**
     * Gets the candle sequence for a given delta.
     *
     * @param from     the delta
     * @param expanded {@code true} for the expanded data, or {@code false} otherwise
     * @return the candle sequence
     */
    long getCandleSequence(int from, boolean expanded);

    /**
     * Gets the OHLC representation of the candles this snapshot was built for.
     */
    OhlcRepresentation getCandleType();

    /**
     * Gets the number of candles in the "latest" dataset.
     *
     * @return the candle count for latest data
     */
    @NonNegative int getCandleCount();

    /**
     * Gets the number of candles in the "expanded" dataset. This can be larger than {@link #getCandleCount()}, if
     * indicator is configured to return expanded values.
     *
     * @return the candle count for expanded data
     */
    @NonNegative int getExpansionSize();

    /**
     * Gets the value of the plot at a specific location in the data. The {@code deltaIndex} is relative to the start
     * of the visible range.
     * <ul>
     * <li>Deltas for {current} candles are: [0 .. {current}-1].</li>
     * <li>Deltas for {history} candles are [-1 .. -{history}].</li>
     * </ul>
     *
     * @param plotName   the name of the plot
     * @param deltaIndex the delta index
     * @return the plot value, or {@code null} if not available
     */
    @Nullable PlotPoint getPlotPoint(@NotNull String plotName, int deltaIndex);

    /**
     * Gets the total number of available indices for an indicator's plot. This represents the count of possible
     * indices, which can range from -1 down to -M (where M is the number of data points in the expanded plot).
     * This method does not return a sequence size.
     * <p>
     * This information is useful for iterating over all available historical data points.
     *
     * @param plotName the name of the plot
     * @return the total count of available indices for the plot
     */
    @NonNegative int getExpandedPlotPointCount(@NotNull String plotName);

    /**
     * Gets the value of an "expanded" plot at a specific location in the data. The {@code deltaIndex} is relative to
     * the start of the visible range.
     * <ul>
     * <li>Deltas for {current} candles are: [0 .. {current}-1].</li>
     * <li>Deltas for {history} candles are [-1 .. -{history}].</li>
     * </ul>
     *
     * @param plotName   the name of the plot
     * @param deltaIndex the delta index
     * @return the plot value, or {@code null} if not available
     */
    @Nullable PlotPoint getExpandedPlotPoint(@NotNull String plotName, int deltaIndex);

    /**
     * Gets a set of candle indices where the indicator has triggered an alert.
     *
     * @return the set of indices with triggered alerts
     */
    @NotNull
    Set<Integer> getTriggeredAlertCandles();

    /**
     * Gets the set of triggered alert subjects for a given candle index.
     *
     * @param candleIndex the candle index
     * @return the set of triggered alert subjects, or an empty set if no alerts for this candle.
     */
    @NotNull
    Set<String> getTriggeredAlerts(int candleIndex);

    /**
     * Gets the color for the main price chart representation.
     *
     * @param deltaIndex the delta index
     * @return the price color, or {@code null} if not applicable
     */
    @Nullable ChartColor getPriceColor(int deltaIndex);

    /**
     * Gets data for a "cloud" plot, which is a filled area between two price lines.
     *
     * @param plotName the name of the cloud plot
     * @param version the version relative to which the diff should be returned
     * @return the cloud data, or {@code null} if not available
     */
    @Nullable CloudData getCloudBounds(@NotNull String plotName, int selector, int version);

    /**
     * Gets data for a vertical line plot. A vertical line spans the entire chart panel.
     *
     * @param plotName        the name of the vertical line plot
     * @param verticalLineIds the IDs present in the indicator data
     * @param version         the version relative to which the diff should be returned
     * @return the vertical line data, or {@code null} if not available
     */
    @Nullable VerticalLineData getVerticalLine(@NotNull String plotName, int verticalLineIds, int version);

    /**
     * Gets data for a "label" plot, which is a text label placed on the chart at certain index.
     *
     * @param plotName the name of the label plot
     * @return the label data, or {@code null} if not available
     */
    @Nullable LabelData getLabel(@NotNull String plotName);

    /**
     * Gets data for a chart bubble plot; bubbleIds selects the bubbles and version is the one
     * relative to which the diff should be returned. Returns null if not available.
     */
    @Nullable ChartBubbleData getChartBubble(@NotNull String plotName, int bubbleIds, int version);

    /**
     * Gets data for a "profile" plot, which are horizontal bars on the left or right side of the price panel.
     *
     * @param plotName the name of the profile plot
     * @param version the version relative to which the diff should be returned
     * @return the profile data, or {@code null} if not available
     */
    @Nullable ChartProfileData getChartProfile(@NotNull String plotName, int selector, int version);

    /**
     * Gets the volume part of a profile plot, with the same selector and version rules as
     * getChartProfile; returns null if not available.
     */
    @Nullable ChartProfileData getChartProfileVolume(@NotNull String plotName, int selector, int version);

    /**
     * Gets data for a plot drawn as candles; version is the one relative to which the diff should
     * be returned. Returns null if not available.
     */
    @Nullable PlotCandleData getPlotCandle(@NotNull String plotName, int selector, int version);

    /**
     * Gets the final list of primitives to be rendered.
     *
     * @return the collection of primitives
     */
    @NotNull
    Collection<IGraphicPrimitive> getPrimitives();

    /**
     * Gets the information about the script state when collecting data for this snapshot.
     *
     * @return the script state, empty map means script not broken.
     */
    @NotNull
    Map<ExecutionStateCode, String> getScriptState();
}
