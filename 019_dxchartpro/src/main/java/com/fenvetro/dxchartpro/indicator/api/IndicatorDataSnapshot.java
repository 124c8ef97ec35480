package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.api.osub.TimeSeriesSubscriptionSymbol;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;
import java.util.Set;

import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains data that was calculated in current calculation cycle of an indicator. Each plot of
 * the {@link IndicatorPlotDescription} class has a corresponding {@link PlotPoint}s that comprise the {@link PlotSet}
 * and are used to create the {@link IndicatorDataSnapshot}. One plot contains data for each key
 * presented in the chart. Though some plots can contain null if the indicator is not ready
 * to do the calculations for this specific candlesticks point.
 * <p>
 * Here key is a {@link CandleSymbol} which uniquely identifies the chart candlesticks
 * and can be used to extract some essential parameters from it: {@link CandleSymbol#getBaseSymbol()},
 * {@link CandleSymbol#getPriceType()}, {@link CandleSymbol#getPeriod()} and so on.
 * </p>
 * @see IndicatorDataEvent
 * @see IndicatorOutputInterface#onIndicatorDataEvent
 */
public interface IndicatorDataSnapshot {

    /**
     * Returns {@link CandleSymbol} associated with this Indicator Data Snapshot
     */
    @NotNull CandleSymbol getCandleSymbol();

    /**
     * Start of the data window; its epoch milliseconds feed the chart subscription.
     */
    @NotNull Instant getFromTime();

    @NotNull Instant getCandleTime(int index);

    /**
     * A new subscription object is built on every call from the candle symbol and from time in
     * epoch millis, e.g. 1970-01-01T00:00:01Z gives 1000.
     */
    default @NotNull TimeSeriesSubscriptionSymbol<CandleSymbol> getChartSubscription() {
        return new TimeSeriesSubscriptionSymbol<>(getCandleSymbol(), getFromTime().toEpochMilli());
    }

    /**
     * Upper bound for index arguments of the per-candle getters; zero means no candles.
     */
    @NonNegative
    int getCandleCount();

    /**
     * Returns {@link PlotPoint} from the plot identified by the provided <tt>plotId</tt> and located
     * at the given integer <tt>index</tt>.
     *
     * <p>Note that the provided <tt>plotId</tt> should equal to any of the ids of plots
     * {@link IndicatorPlotDescription} declared in the {@link IndicatorDescription}
     * corresponding to this {@link IndicatorDataSnapshot}. {@code IllegalArgumentException}
     * is thrown otherwise. During indicator calculation all points of the plot are immutable,
     * so a caller should not try to modify them.</p>
     *
     * @param plotId An id of the plot registered in the {@link IndicatorDescription}.
     * @param index An index of the candlestick in the chart.
     */
    @Nullable PlotPoint getPlotPoint(@NotNull String plotId, int index);

    /**
     * Size of the expanded point range of a plot, counted apart from the candle count.
     */
    @NonNegative
    int getExpandedPlotPointCount(@NotNull String plotId);

    /**
     * The index here runs over the expanded points, not over candle indexes.
     */
    @Nullable PlotPoint getExpandedPlotPoint(@NotNull String plotId, int extendedIndex);

    /**
     * Candle indexes that have at least one triggered alert; can be used to skip calls to
     * getTriggeredAlerts.
     */
    @NotNull Set<Integer> getTriggeredAlertCandles();

    /**
     * Returns IDs of the alerts triggered at the given <tt>index</tt>.
     */
    @NotNull Set<String> getTriggeredAlerts(int index);

    /**
     * Null means no price color is set for that candle.
     */
    @Nullable ChartColor getPriceColor(int index);

    /**
     * Returns the cloud bounds bound to specified <tt>plotId</tt> and located at the given integer <tt>index</tt>
     */
    @Nullable DoublesPair getCloudBounds(@NotNull String plotId, int index);

    /**
     * Returns the vertical line bound by specified <tt>id</tt> at the given integer <tt>index</tt>
     */
    @Nullable VerticalLineData getVerticalLine(@NotNull String id, int index);

    /**
     * Labels are looked up by id only, with no candle index, unlike vertical lines and bubbles.
     */
    @Nullable LabelData getLabel(@NotNull String id);

    /**
     * Returns the chartBubbleData by the specified <tt>id</tt> and <tt>index</tt>
     *
     * @param id as in {@link IndicatorDescription#chartBubbles}
     * @param index candlestick index on which to retrieve data
     */
    @Nullable ChartBubbleData getChartBubble(@NotNull String id, int index);
}
