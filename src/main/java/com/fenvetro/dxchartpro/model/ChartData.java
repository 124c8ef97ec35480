/*
 * Keeps the candle data behind one chart: real candles in raw and Heikin-Ashi form, time-only fake
 * candles appended after the last real one, and a viewport given by startIndex and visibleCount.
 * addCandles merges incoming candles, rebuilds the Heikin-Ashi list, re-syncs every indicator
 * state, resizes the fake tail and shifts the viewport before firing NEW_DATA. Indicator
 * snapshots, keyed by subscription id, back the plot, cloud, label and price-colour lookups, and
 * their expansion sizes decide how many fake candles exist. The allCandles and visibleCandles
 * views hand out one shared CurrentCandle, so a returned element stays valid only until the next
 * getElement call.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.base.BaseModel;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.CloudData;
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * The type parameter C is only passed on to the CursorData this model owns.
 */
public class ChartData<C> extends BaseModel<ChartRuntimeEvent.Type, ChartRuntimeEvent> {

    private static final Logger log = LoggerFactory.getLogger(ChartData.class);
    /**
     * Shared by all instances, so each ChartData gets its own numeric marker name, starting at 1.
     */
    private static final AtomicInteger MARKER_ID_SEED = new AtomicInteger();

    /**
     * Tags this instance's trace and debug logging, and its name is reused for the per-indicator
     * markers made in addPlotValues.
     */
    private final Marker marker = MarkerFactory.getDetachedMarker(String.valueOf(MARKER_ID_SEED.incrementAndGet()));
    private final ExternalDrawingData externalDrawingData = new ExternalDrawingData();

    /**
     * Not final because shrinkRealCandles replaces both lists with subList views; both are cut
     * with the same bounds.
     */
    private List<ChartCandleImpl> realCandles = new ArrayList<>();
    private List<ChartCandleImpl> realHaCandles = new ArrayList<>();
    /**
     * Carry only a time and sit after the last real candle; they are dropped whenever the last
     * real candle's unique value changes and are then rebuilt from the new last time.
     */
    private final List<ChartCandleImpl> fakeFutureCandles = new ArrayList<>();

    /**
     * Absolute index space: [0, realCount) comes from getRealCandles and [realCount, total) from
     * fakeFutureCandles; with 100 real and 5 fake candles, index 102 maps to fake index 2.
     */
    private final ValueList<ChartCandle> allCandles = new ValueList<ChartCandle>() {

        // One wrapper is reused for every getElement call instead of allocating a new one per
        // lookup.
        private final CurrentCandle currentCandle = new CurrentCandle();

        @Override
        public int getCount() {
            return getTotalCandlesCount();
        }

        @Override
        @Nullable
        public ChartCandle getElement(int absoluteCandleIndex) {
            // Any index outside [0, total) yields null rather than an exception.
            if (absoluteCandleIndex >= 0 && absoluteCandleIndex < getCount()) {
                ChartCandle candle;
                List<ChartCandleImpl> visibleCandles = getRealCandles();
                if (absoluteCandleIndex < visibleCandles.size()) {
                    // Real candle:
                    candle = visibleCandles.get(absoluteCandleIndex);
                } else {
                    // Fake candle:
                    int fakeCandleIndex = absoluteCandleIndex - visibleCandles.size();
                    candle = fakeFutureCandles.get(fakeCandleIndex);
                }
                // Mutating the shared wrapper changes every element previously returned by this
                // list.
                currentCandle.setCandleIndex(absoluteCandleIndex);
                currentCandle.setDelegate(candle);
                return currentCandle;
            }
            return null;
        }

        @Override
        @Nullable
        public ChartColor getCustomElementColor(int absoluteCandleIndex) {
            // No custom colour while studies are hidden or for an index outside the list, so the
            // default candle colour is used.
            if (absoluteCandleIndex < 0 || absoluteCandleIndex >= getCount() || chartConfiguration.getChartSettings().getHideAllStudies()) {
                return null;
            }
            // Only the first overriding subscription in subscriptionList order supplies colours;
            // without one, null is returned.
            ChartlessIndicatorSubscription subscription = getSubscriptionWhichOverridesPriceColor();
            return (subscription != null) ? getPriceColor(subscription, absoluteCandleIndex) : null;
        }
    };

    /**
     * Visible index i maps to absolute index startIndex + i, and its size follows
     * getVisibleIndexesCount.
     */
    private final ValueList<ChartCandle> visibleCandles = new ValueList<ChartCandle>() {

        @Override
        public int getCount() {
            return getVisibleIndexesCount();
        }

        @Override
        public ChartCandle getElement(int i) {
            int index = startIndex + i;
            // Returns null past the end: with startIndex 90, i = 20 and 105 candles in all, index
            // 110 is out of range.
            return index >= 0 && index < allCandles.getCount() ? allCandles.getElement(index) : null;
        }

        @Override
        @Nullable
        public ChartColor getCustomElementColor(int i) {
            // The range and hide-all-studies checks happen in allCandles.getCustomElementColor.
            return allCandles.getCustomElementColor(startIndex + i);
        }
    };

    private final CursorData<C> cursorData = new CursorData<>();

    /**
     * Set from the specification; hasVolume can become true only when this is true.
     */
    private final boolean volumeEnabled;
    private final FutureExpansionHelper expansionHelper;
    private final ChartConfiguration chartConfiguration;
    /**
     * Lookup store for each subscription's latest snapshot and derived state, keyed by
     * subscription id; subscriptionList keeps insertion order, which decides the price-colour
     * overrider.
     */
    private final Map<UUID, IndicatorDataState> indicatorDataSnapshotMap = new HashMap<>();
    private final List<ChartlessIndicatorSubscription> subscriptionList = new ArrayList<>();

    private ChartInstrument instrument;
    private int pixelWidth;
    private int startIndex;
    private int visibleCount;
    private boolean hasVolume;
    /**
     * Either null or positive, as setUserExpansionLimit normalises it; it acts as a minimum count
     * of fake candles.
     */
    private Integer manualExpansion;
    /**
     * -1 and NaN are the initial "unset" values; this class only stores and returns these two
     * fields.
     */
    private int frameStartX = -1;
    private double frameStartPrice = Double.NaN;

    /**
     * Ignores the event content and re-reads the configured time frame, keeping the expansion
     * helper's period in step with the current aggregation.
     */
    private final ModelListener<ConfigurationEvent> configurationListener = new ModelListener<ConfigurationEvent>() {
        @Override
        public void onModelChange(ConfigurationEvent event) {
            long periodIntervalMillis = chartConfiguration.getTimeFrame().getAggregation().getPeriodIntervalMillis();
            expansionHelper.setPeriod(periodIntervalMillis);
        }
    };

    /**
     * Wires the configuration listener and the drawing listeners before the first resetExpansion;
     * with no candles yet, that call changes nothing and fires no event.
     */
    public ChartData(ChartSpecification specification, ChartConfiguration configuration) {
        this.volumeEnabled = specification.isVolumeEnabled();
        this.expansionHelper = new FutureExpansionHelper();
        expansionHelper.setConfiguration(configuration);
        this.chartConfiguration = configuration;

        this.chartConfiguration.addModelListener(configurationListener);
        // Any update or removal of external drawings re-runs resetExpansion, which scrolls to the
        // end only if the fake tail changed.
        externalDrawingData.addUpdateListeners(v -> resetExpansion());
        externalDrawingData.addExternalDrawingListener(new ExternalDrawingListener() {
            @Override
            public void updated(Collection<ExternalDrawingModel<?>> models) {
                resetExpansion();
            }

            @Override
            public void removed(Collection<ExternalDrawingModel<?>> models) {
                resetExpansion();
            }
        });
        resetExpansion();
    }

    public void updateExternalDrawings(DrawingType drawingType,
                                       Collection<? extends ExternalDrawingModel<?>> upserts,
                                       Collection<Object> deletes) {
        externalDrawingData.update(drawingType, upserts, deletes);
    }

    public void remove(DrawingType drawingType) {
        externalDrawingData.remove(drawingType);
    }

    public void resetExternalDrawings(DrawingType drawingType,
                                      Collection<? extends ExternalDrawingModel<?>> drawings) {
        externalDrawingData.reset(drawingType, drawings);
    }

    public void addExternalDrawingListener(ExternalDrawingListener listener) {
        externalDrawingData.addExternalDrawingListener(listener);
    }

    /**
     * Trace absolute candle indexes
     */
    private void traceIndexes(String methodName) {
        // The guard avoids building the message string when trace logging is off.
        if (log.isTraceEnabled()) {
            log.trace(marker, methodName + ": startIndex = " + startIndex + ", visibleIndexesCount = " + getVisibleIndexesCount());
        }
    }

    /**
     * Resets candles, indicator snapshots, viewport and the volume flag; the instrument, pixel
     * width, manual expansion and listeners stay as they were.
     */
    public void clear() {
        realCandles.clear();
        realHaCandles.clear();
        fakeFutureCandles.clear();
        indicatorDataSnapshotMap.clear();

        startIndex = 0;
        visibleCount = 0;
        hasVolume = false;

        traceIndexes("clear");
    }

    /**
     * Detaches the configuration listener as well, so the period is no longer updated after this
     * call.
     */
    public void destroy() {
        clear();
        chartConfiguration.removeModelListener(configurationListener);
    }

    public int getRealCandleCount() {
        // After shrinkRealCandles the list is a subList view, whose size() throws
        // ConcurrentModificationException if the backing list was structurally changed outside the
        // view.
        try {
            return getRealCandles().size();
        } catch (ConcurrentModificationException cme) {
            return new ArrayList<>(getRealCandles()).size();
        }
    }

    /**
     * Returns -1 when there are no real candles.
     */
    public int getLastRealCandleIndex() {
        return getRealCandles().size() - 1;
    }

    /**
     * A no-op, firing no event, when the batch is empty or when none of its candles belongs to
     * eventSymbol.
     */
    public void addCandles(Collection<Candle> newCandles, CandleSymbol eventSymbol) {
        if (newCandles.isEmpty()) {
            return;
        }
        log.trace(marker, "addCandles: {}", newCandles);
        List<ChartCandleImpl> newWrappers = getChartCandles(newCandles, eventSymbol);
        if (newWrappers.isEmpty()) {
            return;
        }

        // Counts include fake candles, so the viewport shift below reflects fakes that were
        // dropped and re-added too.
        int oldSize = allCandles.getCount();
        Long previousLastCandleUniqueValue = getCandleUniqueValue();
        // applyChanges returns the first index it touched; the Heikin-Ashi list is updated from
        // that index and the same index is reported in the NEW_DATA event.
        int firstNewWrapperIndex = CandleUpdateApplier.applyChanges(realCandles, newWrappers, true);
        HeikinAshiUtils.updateHaCandlesByRawCandles(realCandles, realHaCandles, firstNewWrapperIndex);
        Long currentLastCandleUniqueValue = getCandleUniqueValue();
        // If CandleUtils gives a different unique value for the last candle, the fake tail is
        // anchored to a stale time and is cleared here, then rebuilt by
        // resizeCandleListToFitExtraContent below.
        if (!Objects.equals(previousLastCandleUniqueValue, currentLastCandleUniqueValue)) {
            fakeFutureCandles.clear();
        }

        // Indicator states are re-synced first because their expansion sizes feed
        // getPrefferedChartSize during the resize.
        indicatorDataSnapshotMap.values().forEach(indicatorDataState -> indicatorDataState.updateState(getRealCandles()));
        resizeCandleListToFitExtraContent();

        int newSize = allCandles.getCount();
        adjustViewportAfterResizing(oldSize, newSize);

        // Fired after all state, including the viewport, is consistent, so listeners see the final
        // indexes.
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, firstNewWrapperIndex));
    }

    @Nullable
    private Long getCandleUniqueValue() {
        List<ChartCandleImpl> realCandles = getRealCandles();
        if (!realCandles.isEmpty()) {
            // Reads the Heikin-Ashi or raw list, whichever getRealCandles returns under the
            // current configuration.
            return CandleUtils.getCandleUniqueValue(realCandles.get(realCandles.size() - 1).getOhlc());
        }
        return null;
    }

    /**
     * When the list grew by d and the window ends at the tail (shift 0) or stopped exactly d short
     * of it, startIndex moves by d so the tail stays in view; with 100 to 103 candles, startIndex
     * 40 and visibleCount 60, the shift is 3, so startIndex becomes 43. A startIndex of 0 is never
     * moved.
     */
    private void adjustViewportAfterResizing(int oldSize, int newSize) {
        int d = newSize - oldSize;
        if (d > 0) {
            int endIndexShift = getEndIndexShift();
            if ((endIndexShift == 0 || endIndexShift == d) && startIndex != 0) {
                startIndex += d;
            }
            traceIndexes("adjustViewportAfterResizing");
        }
    }

    /**
     * Convert relative visible index to absolute candles list index
     */
    public int getAbsoluteIndex(int visibleIndex) {
        return startIndex + visibleIndex;
    }

    /**
     * Convert absolute list index to relative (visible candles) index
     */
    public int getVisibleIndex(int absoluteIndex) {
        return absoluteIndex - startIndex;
    }

    /**
     * How many candles, fakes included, lie after the visible window; 0 when the window reaches
     * the end.
     */
    public int getEndIndexShift() {
        return allCandles.getCount() - startIndex - getVisibleIndexesCount();
    }

    /**
     * A visibleCount of 0 means "everything from startIndex to the end": with 120 candles and
     * startIndex 20 that gives 100.
     */
    public int getVisibleIndexesCount() {
        return visibleCount != 0 ? visibleCount : allCandles.getCount() - startIndex;
    }

    /**
     * Clamps start at 0 and trims the count to what remains: with 100 candles, (-5, 50) becomes
     * (0, 50) and (80, 50) becomes (80, 20). No event fires if nothing changed.
     */
    public void setViewport(int startIndex, int visibleCount) {
        int newStart = Math.max(0, startIndex);
        int newCount = Math.min(visibleCount, getTotalCandlesCount() - newStart);
        if (this.startIndex == newStart && this.visibleCount == newCount) {
            return;
        }
        this.startIndex = newStart;
        this.visibleCount = newCount;
        traceIndexes("setViewport");
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, this.startIndex));
    }

    /**
     * Stores nothing; it only forwards the zoom value and current startIndex to listeners.
     */
    public void setZoom(float zoomValue) {
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE, startIndex, zoomValue));
    }

    public void setInstrument(ChartInstrument instrument) {
        // True only on the first change from no instrument to an instrument, so listeners can tell
        // initial setup from a switch.
        boolean instrumentInitialized = Objects.isNull(this.instrument) && Objects.nonNull(instrument);
        this.instrument = instrument;
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.INSTRUMENT, 0, instrumentInitialized));
        // The event is fired before the schedule is set; a null instrument leaves the helper's
        // previous schedule in place.
        if (instrument == null) {
            return;
        }
        expansionHelper.setSchedule(instrument.getTradingSchedule());
    }

    public void setPixelWidth(int w) {
        // Negative widths are clamped to 0, and the event fires only when the stored width
        // actually changes.
        if (w < 0) {
            w = 0;
        }
        if (this.pixelWidth != w) {
            this.pixelWidth = w;
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.PIXEL_WIDTH, w));
        }
    }

    /**
     * Double division, e.g. 800 px over 100 visible candles gives 8.0; zero visible candles gives
     * Infinity, or NaN when the width is also 0.
     */
    public double getPixelPerBarRatio() {
        return (double) pixelWidth / visibleCandles.getCount();
    }

    /**
     * @return indicator value for the subscription that was used to get {@code subscription} from {@link ChartData#indicatorDataSnapshotMap}
     */
    @Nullable
    private <T> T getIndicatorValue(@NotNull ChartlessIndicatorSubscription subscription,
                                    @NotNull IndicatorValueExtractor<T> valueExtractor) {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(subscription.getId());
        if (indicatorDataState == null) {
            return null;
        }
        return valueExtractor.extractValue(indicatorDataState);
    }

    /**
     * @return extractor that gets the indicator value by calling {@code valueExtractor}
     * with the snapshot and the converted absoluteCandleIndex.
     */
    private static <T> IndicatorValueExtractor<T> createDefaultValueExtractor(int absoluteCandleIndex,
                                                                              @NotNull IndexedValueExtractor<T> valueExtractor) {
        return state -> state.extractValue(absoluteCandleIndex, valueExtractor);
    }

    @Nullable
    private ChartColor getPriceColor(@NotNull ChartlessIndicatorSubscription subscription,
                                     int absoluteCandleIndex) {
        // Looks up the snapshot's price colour at the absolute index via the default extractor.
        return getIndicatorValue(subscription, createDefaultValueExtractor(absoluteCandleIndex, IndicatorDataSnapshot::getPriceColor));
    }

    @Nullable
    public PlotPoint getPlotPoint(@NotNull ChartlessIndicatorSubscription subscription,
                                  @NotNull String plotId,
                                  @NonNegative int absoluteCandleIndex) {
        // The index is absolute and may fall in the fake range, which starts at the real candle
        // count passed alongside it.
        return getIndicatorValue(subscription, state -> state.getPlotPoint(plotId, absoluteCandleIndex, getRealCandleCount()));
    }

    @Nullable
    public PlotCandleData getPlotCandle(@NotNull ChartlessIndicatorSubscription subscription,
                                        @NotNull String plotCandleId,
                                        @NonNegative int absoluteCandleIndex) {
        return getIndicatorValue(subscription, state -> state.getSnapshot().getPlotCandle(plotCandleId, absoluteCandleIndex, getRealCandleCount()));
    }

    @Nullable
    private ChartlessIndicatorSubscription getSubscriptionWhichOverridesPriceColor() {
        for (ChartlessIndicatorSubscription subscription : subscriptionList) {
            if (subscription.getIndicator().isDoesIndicatorOverrideColorSettings()) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * Preferred size is the real count plus the larger of the biggest indicator expansion (size +
     * offset) and manualExpansion; e.g. 200 real, indicators needing 10 and 25, manual 15 gives
     * 225. With neither, there are no fake candles.
     */
    private int getPrefferedChartSize() {
        int indicatorExpansionSize = indicatorDataSnapshotMap.values()
            .stream()
            .mapToInt(it -> it.getExpansionSize() + it.getExpansionOffset())
            .max()
            .orElse(0);

        int rightMargin = indicatorExpansionSize;
        if (manualExpansion != null) {
            rightMargin = Math.max(indicatorExpansionSize, manualExpansion);
        }

        return getRealCandleCount() + rightMargin;
    }

    /**
     * @return whether fake future candles were added or removed to fit the preferred chart size
     */
    private boolean resizeCandleListToFitExtraContent() {
        // Without a real candle there is no time to extend from, so the fake list is left as it
        // is.
        if (getRealCandles().isEmpty()) {
            return false;
        }
        int preferredFakeCandleCount = getPrefferedChartSize() - getRealCandleCount();

        boolean chartSizeAdjusted = false;
        if (preferredFakeCandleCount > fakeFutureCandles.size()) {
            while (preferredFakeCandleCount > fakeFutureCandles.size()) {
                // Each new fake candle's time is computed from the latest fake candle, or from the
                // last real candle when there are no fakes yet.
                ChartCandle lastCandle = fakeFutureCandles.isEmpty()
                        ? getRealCandles().get(getRealCandles().size() - 1)
                        : fakeFutureCandles.get(fakeFutureCandles.size() - 1);

                long nextCandleTime = expansionHelper.computeNextCandleTime(lastCandle.getTime());
                // If the helper cannot advance the time, growth stops early, leaving fewer fakes
                // than preferred; the result still reports whether any were added.
                if (nextCandleTime == lastCandle.getTime()) {
                    // next candle time did not advance, stop expanding
                    return chartSizeAdjusted;
                }

                ChartCandleImpl candle = new ChartCandleImpl(nextCandleTime);
                fakeFutureCandles.add(candle);
                chartSizeAdjusted = true;
            }
            return chartSizeAdjusted;
        }

        if (preferredFakeCandleCount < fakeFutureCandles.size()) {
            // Trims from the tail; the isEmpty check ends the loop if the preferred count is
            // negative.
            while (preferredFakeCandleCount < fakeFutureCandles.size() && !fakeFutureCandles.isEmpty()) {
                fakeFutureCandles.remove(fakeFutureCandles.size() - 1);
                chartSizeAdjusted = true;
            }
        }
        return chartSizeAdjusted;
    }

    @Nullable
    public CloudData getCloudBounds(ChartlessIndicatorSubscription chartlessSubscription, String id, int visibleIndex) {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        // Unlike getPlotPoint, this takes a visible index and adds startIndex to make it absolute.
        return indicatorDataState == null ? null : indicatorDataState.snapshot.getCloudBounds(id, visibleIndex + startIndex, getRealCandleCount());
    }

    @Nullable
    public VerticalLineData getVerticalLine(ChartlessIndicatorSubscription chartlessSubscription, String id, int visibleIndex) {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        // Takes a visible index as well, converted to absolute with startIndex.
        return indicatorDataState == null ? null : indicatorDataState.snapshot.getVerticalLine(id, visibleIndex + startIndex, getRealCandleCount());
    }

    @Nullable
    public LabelData getLabel(ChartlessIndicatorSubscription chartlessSubscription, String id) {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        // Labels are not tied to a candle index, so no index conversion is done.
        return indicatorDataState == null ? null : indicatorDataState.snapshot.getLabel(id);
    }

    @Nullable
    public Map<ExecutionStateCode, String> getScriptState(ChartlessIndicatorSubscription chartlessSubscription) {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        // Returns null when no snapshot has been stored for this subscription id.
        return indicatorDataState == null ? null : indicatorDataState.snapshot.getScriptState();
    }

    public IndicatorDataState getIndicatorDataState(ChartlessIndicatorSubscription chartlessSubscription) {
        // Returns null for a subscription that has not delivered a snapshot yet or has been
        // removed.
        return indicatorDataSnapshotMap.get(chartlessSubscription.getId());
    }

    public void addPlotValues(ChartlessIndicatorSubscription chartlessSubscription, IndicatorDataSnapshot snapshot) {
        if (log.isDebugEnabled()) {
            // The logged index is that of the snapshot's last candle, computed differently for
            // non-time-based chart types.
            log.debug(marker, "[{}] addIndicatorData: {}", chartlessSubscription, snapshot.getCandleIndex(
                    snapshot.getCandleCount() - 1,
                    CandleUtils.isNonTimeBasedChartType(snapshot.getCandleSymbol().getPeriod().getType())
            ));
        }
        // The first snapshot for an id always counts as changed data.
        boolean indicatorDataChanged = !indicatorDataSnapshotMap.containsKey(chartlessSubscription.getId());

        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.computeIfAbsent(chartlessSubscription.getId(), k -> {
            // Each indicator's marker carries the chart marker's name plus the subscription's
            // string form as a reference, so its logs can be told apart per chart.
            Marker indicatorMarker = MarkerFactory.getDetachedMarker(marker.getName());
            indicatorMarker.add(MarkerFactory.getDetachedMarker(chartlessSubscription.toString()));
            return new IndicatorDataState(indicatorMarker, chartlessSubscription.getPlots());
        });

        if (!indicatorDataChanged) {
            log.trace("Reset UUID: {}", snapshot.getResetUUID());
            IndicatorDataSnapshot dxchartDataState = indicatorDataState.getSnapshot();
            // An existing state counts as changed when the reset UUID, candle symbol, start time
            // or candle type differ from the previous snapshot; otherwise the snapshot is treated
            // as an update of the same series.
            indicatorDataChanged = !snapshot.getResetUUID().equals(dxchartDataState.getResetUUID())
                || !snapshot.getCandleSymbol().equals(dxchartDataState.getCandleSymbol())
                || !snapshot.getFromTime().equals(dxchartDataState.getFromTime())
                || snapshot.getCandleType() != dxchartDataState.getCandleType();
        }

        indicatorDataState.setSnapshot(snapshot);

        // The subscription is added once, judged by equals, which keeps the price-colour search in
        // first-seen order.
        if (!subscriptionList.contains(chartlessSubscription)) {
            subscriptionList.add(chartlessSubscription);
        }

        // True whenever this subscription is currently the price-colour overrider, whether or not
        // that role just changed.
        boolean colorOverridingIndicatorHaveChanged = chartlessSubscription.equals(getSubscriptionWhichOverridesPriceColor());
        boolean expansionSizeChanged = false;
        int startUpdateIndex = 0;
        // With no real candles the state is not re-synced, the expansion counts as unchanged and
        // startUpdateIndex stays 0.
        if (!getRealCandles().isEmpty()) {
            int oldIndicatorExpansionSize = indicatorDataState.getExpansionSize() + indicatorDataState.getExpansionOffset();
            indicatorDataState.updateState(getRealCandles());
            int newIndicatorExpansionSize = indicatorDataState.getExpansionSize() + indicatorDataState.getExpansionOffset();
            // Also true for any positive expansion, so an indicator with a fake tail fires
            // NEW_DATA on every snapshot.
            expansionSizeChanged = oldIndicatorExpansionSize != newIndicatorExpansionSize || newIndicatorExpansionSize > 0;

            // Resizing, viewport shift and ADJUST_ZOOM happen only when the expansion actually
            // changed.
            if (oldIndicatorExpansionSize != newIndicatorExpansionSize) {
                int oldSize = allCandles.getCount();
                resizeCandleListToFitExtraContent();

                int newSize = allCandles.getCount();
                adjustViewportAfterResizing(oldSize, newSize);

                fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.ADJUST_ZOOM, 0));
            }
        }
        // When only the expansion triggered the event, listeners refresh from the last real candle
        // (299 for 300 candles); otherwise they refresh from 0.
        if (expansionSizeChanged && !colorOverridingIndicatorHaveChanged && !indicatorDataChanged) {
            startUpdateIndex = Math.max(0, getRealCandleCount() - 1);
        }

        if (expansionSizeChanged || colorOverridingIndicatorHaveChanged || indicatorDataChanged) {
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, startUpdateIndex));
        }
    }

    public void removePlotValues(ChartlessIndicatorSubscription chartlessSubscription) {
        // Captured before removal so it can be told whether the removed subscription was the one
        // colouring prices.
        ChartlessIndicatorSubscription priceColorSubscription = getSubscriptionWhichOverridesPriceColor();
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.remove(chartlessSubscription.getId());
        subscriptionList.remove(chartlessSubscription);

        // An unknown subscription, or one removed while there are no candles, fires nothing.
        if (indicatorDataState == null || getRealCandles().isEmpty()) {
            return;
        }

        // Only an indicator with plot mapping or one that coloured prices needs a redraw after
        // removal.
        boolean chartDataChanged = indicatorDataState.getHasPlotMapping() || chartlessSubscription.equals(priceColorSubscription);
        // Removing the indicator may shrink the fake tail; if it changed, the window is moved back
        // to the tail.
        if (resizeCandleListToFitExtraContent()) {
            // changes happened after removing
            scrollToEnd();
        }
        if (chartDataChanged) {
            // Refresh starts at the real count minus the visible count, floored at 0: 500 real
            // with 100 visible gives 400.
            fireModelChanged(new ChartRuntimeEvent(
                    ChartRuntimeEvent.Type.NEW_DATA, Math.max(0, getRealCandles().size() - this.visibleCandles.getCount())
            ));
        }
    }

    private void scrollToEnd() {
        // Fires no event; callers fire their own.
        int totalCandles = getTotalCandlesCount();
        // Keeps the current visible count, clipped to the total, and puts the window at the tail;
        // a count of 0 keeps all candles visible.
        visibleCount = Math.min(visibleCount, totalCandles);
        startIndex = visibleCount != 0 ? totalCandles - visibleCount : 0;
    }

    public boolean isZoomed() {
        // Fake candles count toward the total, so a window covering only the real candles still
        // counts as zoomed.
        return getVisibleIndexesCount() < allCandles.getCount();
    }

    public int getTotalCandlesCount() {
        return getRealCandleCount() + fakeFutureCandles.size();
    }

    public void setUserExpansionLimit(Integer expansionLimit) {
        // Null, zero and negative values all mean "no manual margin", stored as null.
        expansionLimit = expansionLimit == null || expansionLimit <= 0 ? null : expansionLimit;
        Integer oldValue = this.manualExpansion;
        // An unchanged limit skips the resize, so no event is fired.
        if (!Objects.equals(expansionLimit, oldValue)) {
            this.manualExpansion = expansionLimit;
            resetExpansion();
        }
    }

    public double getHighestPrice() {
        // Only real candles are scanned, Heikin-Ashi or raw per the configuration; NaN highs are
        // skipped and the result is NaN if none remain.
        return getRealCandles().stream()
                .map(ChartCandle::getHigh)
                .filter(it -> !Double.isNaN(it))
                .max(Double::compare)
                .orElse(Double.NaN);
    }

    public double getLowestPrice() {
        // Same as getHighestPrice but over lows, with NaN for an empty list or all-NaN lows.
        return getRealCandles().stream()
                .map(ChartCandle::getLow)
                .filter(it -> !Double.isNaN(it))
                .min(Double::compare)
                .orElse(Double.NaN);
    }

    public List<ChartCandleImpl> getRealCandles() {
        // Every count, index and price query follows this switch, so toggling Heikin-Ashi changes
        // what the views return without reloading data.
        return chartConfiguration.isHeikinAshiEnabled() ? this.realHaCandles : this.realCandles;
    }

    /**
     * Truncates real candles array
     */
    public void shrinkRealCandles(int from, int to) {
        // Both lists become subList views with from inclusive and to exclusive; fake candles and
        // the viewport are not adjusted here.
        this.realCandles = this.realCandles.subList(from, to);
        this.realHaCandles = this.realHaCandles.subList(from, to);
    }

    private void fireResetExpansionEvent(int firstUpdatedIndex) {
        // A negative index is a no-op; resetExpansion always passes 0.
        if (firstUpdatedIndex >= 0) {
            scrollToEnd();
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, firstUpdatedIndex));
        }
    }

    /**
     * Resizes fake future candles and, if they changed, scrolls to the end and notifies listeners
     */
    private void resetExpansion() {
        // Only a real change in the fake tail scrolls to the end and fires NEW_DATA from index 0.
        if (resizeCandleListToFitExtraContent()) {
            fireResetExpansionEvent(0);
        }
    }

    /**
     * Wraps candles of the given symbol into {@link ChartCandleImpl}
     */
    @NotNull
    private List<ChartCandleImpl> getChartCandles(Collection<Candle> candles, CandleSymbol eventSymbol) {
        // Candles whose event symbol differs from eventSymbol are dropped, so one subscription's
        // batch cannot mix in another symbol.
        List<ChartCandleImpl> newWrappers = new ArrayList<>(candles.size());
        for (Candle candle : candles) {
            CandleSymbol candleSymbol = candle.getEventSymbol();
            if (Objects.equals(candleSymbol, eventSymbol)) {
                newWrappers.add(new ChartCandleImpl(candle));
                // hasVolume flips at most once between clears, so HAS_VOLUME fires once, and
                // before the new candles are merged.
                if (volumeEnabled && !hasVolume && !Double.isNaN(candle.getVolumeAsDouble())) {
                    hasVolume = true;
                    fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.HAS_VOLUME, 0));
                }
            }
        }

        return newWrappers;
    }

    public void refreshTimeAxis() {
        // Unlike setPixelWidth, this fires PIXEL_WIDTH with the current width even when it has not
        // changed.
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.PIXEL_WIDTH, getPixelWidth()));
    }

    public Collection<IGraphicPrimitive> getPrimitives(ChartlessIndicatorSubscription chartlessSubscription) {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        // Returns null when there is no snapshot for this subscription id.
        return indicatorDataState == null ? null : indicatorDataState.snapshot.getPrimitives();
    }

    public ExternalDrawingData getExternalDrawingData() {
        return externalDrawingData;
    }

    public ValueList<ChartCandle> getAllCandles() {
        return allCandles;
    }

    public ValueList<ChartCandle> getVisibleCandles() {
        return visibleCandles;
    }

    public CursorData<C> getCursorData() {
        return cursorData;
    }

    FutureExpansionHelper getExpansionHelper() {
        return expansionHelper;
    }

    public ChartInstrument getInstrument() {
        return instrument;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Sets the value directly, with no clamping, trace or event, unlike setViewport.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public Integer getManualExpansion() {
        return manualExpansion;
    }

    public int getFrameStartX() {
        return frameStartX;
    }

    public void setFrameStartX(int frameStartX) {
        this.frameStartX = frameStartX;
    }

    public double getFrameStartPrice() {
        return frameStartPrice;
    }

    public void setFrameStartPrice(double frameStartPrice) {
        this.frameStartPrice = frameStartPrice;
    }

    public ChartConfiguration getChartConfiguration() {
        return chartConfiguration;
    }

    /**
     * Shared delegate filled in by allCandles.getElement; candleIndex is the absolute index, which
     * getPlotPoint passes on.
     */
    public class CurrentCandle implements ChartCandle {

        private ChartCandle delegate;
        private int candleIndex;

        @Override
        public long getTime() {
            return delegate.getTime();
        }

        @NotNull
        @Override
        public Candle getOhlc() {
            return delegate.getOhlc();
        }

        @Nullable
        public PlotPoint getPlotPoint(@NotNull ChartlessIndicatorSubscription subscription,
                                      @NotNull String plotId) {
            // Uses the absolute index stored by allCandles, so the lookup matches the candle this
            // wrapper currently delegates to.
            return ChartData.this.getPlotPoint(subscription, plotId, candleIndex);
        }

        public void setDelegate(ChartCandle delegate) {
            this.delegate = delegate;
        }

        public void setCandleIndex(int candleIndex) {
            this.candleIndex = candleIndex;
        }
    }

    /**
     * Reads a value from a snapshot at an absolute candle index; IndicatorDataState.extractValue
     * calls it.
     */
    public interface IndexedValueExtractor<T> {
        @Nullable
        T extractValue(@NotNull IndicatorDataSnapshot dataSnapshot, int absoluteCandleIndex);
    }

    /**
     * Works on the whole indicator state, so callers like getPlotPoint can pass extra arguments
     * such as the real candle count.
     */
    private interface IndicatorValueExtractor<T> {
        @Nullable
        T extractValue(@NotNull IndicatorDataState indicatorDataState);
    }
}
