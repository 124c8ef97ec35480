/*
 * Keeps the candle series behind one chart: real candles from the feed, future candles generated
 * after them, the viewport, and per-indicator data states, and reports each change to listeners as
 * a ChartRuntimeEvent. Feed data goes through addCandles, which keeps only candles for the
 * requested symbol and merges them into realCandles. It then updates every indicator state, grows
 * or trims the future candles to the largest expansion asked for, and shifts the viewport.
 * allCandles and visibleCandles show real and future candles as one indexed list, where a visible
 * index is an absolute index minus startIndex. Indicator snapshots come in through addPlotValues,
 * keyed by subscription id. Configuration changes, drawing changes and the manual expansion limit
 * each make the future candles be sized again.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.base.BaseModel;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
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

public class ChartData<C> extends BaseModel<ChartRuntimeEvent.Type, ChartRuntimeEvent> {

    private static final Logger log = LoggerFactory.getLogger(ChartData.class);
    /**
     * Shared across instances so each ChartData gets its own number for its log marker.
     */
    private static final AtomicInteger MARKER_ID_SEED = new AtomicInteger();

    /**
     * Tags this chart's trace and debug lines so output from several charts can be told apart;
     * addPlotValues also builds indicator markers from its name.
     */
    private final Marker marker = MarkerFactory.getDetachedMarker(String.valueOf(MARKER_ID_SEED.incrementAndGet()));

    private final boolean volumeEnabled;
    private final FutureExpansionHelper expansionHelper;
    /**
     * Indicator data states keyed by subscription id, filled by addPlotValues and emptied by
     * removePlotValues; their expansion sizes decide how many future candles exist.
     */
    private final Map<UUID, IndicatorDataState> indicatorDataSnapshotMap = new HashMap<>();
    /**
     * Subscriptions in the order they first sent data; getSubscriptionWhichOverridesPriceColor
     * takes the first match in this order.
     */
    private final List<ChartlessIndicatorSubscription> subscriptionList = new ArrayList<>();

    private ChartInstrument instrument;
    private int pixelWidth;
    /**
     * Absolute index of the first visible candle.
     */
    private int startIndex;
    /**
     * Number of visible candles; 0 means everything from startIndex to the end, as
     * getVisibleIndexesCount reads it.
     */
    private int visibleCount;
    private boolean hasVolume;
    /**
     * -1 and NaN are the starting values; only the setters below change them.
     */
    private int frameStartIndex = -1;
    private double frameStartPrice = Double.NaN;

    private List<ChartCandleImpl> realCandles = new ArrayList<>();
    /**
     * Generated candles after the last real one, which carry only a time;
     * resizeCandleListToFitExtraContent builds and trims them.
     */
    private final List<ChartCandleImpl> fakeFutureCandles = new ArrayList<>();

    /**
     * Real candles followed by the future candles as one list, where index 0 is the first real
     * candle.
     */
    private final ValueList<ChartCandle> allCandles = new ValueList<ChartCandle>() {
        // The single wrapper that every getElement call reuses, so a returned candle is only valid
        // until the next call.
        private final ChartData<C>.ChartCandleImpl2 currentCandle = new ChartCandleImpl2();

        @Override
        public int getCount() {
            return getTotalCandlesCount();
        }

        @Override
        @Nullable
        public ChartCandle getElement(int absoluteCandleIndex) {
            // Indexes outside real plus future candles give null instead of throwing.
            if (absoluteCandleIndex < 0 || absoluteCandleIndex >= getCount()) {
                return null;
            }
            final ChartCandle candle;

            // With 200 real candles, index 199 is the last real candle and index 203 is future
            // candle 203 - 200 = 3.
            if (absoluteCandleIndex < realCandles.size()) {
                candle = realCandles.get(absoluteCandleIndex);
            } else {
                int fakeCandleIndex = absoluteCandleIndex - realCandles.size();
                candle = fakeFutureCandles.get(fakeCandleIndex);
            }
            // The absolute index is stored with the delegate so ChartCandleImpl2.getPlotPoint can
            // look up indicator data for this candle.
            currentCandle.setCandleIndex(absoluteCandleIndex);
            currentCandle.setDelegate(candle);
            return currentCandle;
        }

        @Nullable
        @Override
        public ChartColor getCustomElementColor(int absoluteCandleIndex) {
            // No custom color when the index is out of range or the chart settings hide all
            // studies.
            if (absoluteCandleIndex < 0 || absoluteCandleIndex >= getCount() ||
                    chartConfiguration.getChartSettings().getHideAllStudies()) {
                return null;
            }
            // Only the first subscription whose indicator overrides color settings decides the
            // candle color; if there is none, the default color is kept.
            final var subscription = getSubscriptionWhichOverridesPriceColor();
            if (subscription != null) {
                return getPriceColor(subscription, absoluteCandleIndex);
            }
            return null;
        }

    };

    /**
     * A window over allCandles that starts at startIndex, so element i is absolute candle
     * startIndex + i.
     */
    private final ValueList<ChartCandle> visibleCandles = new ValueList<ChartCandle>() {
        @Override
        public int getCount() {
            return getVisibleIndexesCount();
        }

        @Override
        public ChartCandle getElement(int i) {
            int index = startIndex + i;
            // Positions past the end of allCandles give null, which can happen when the visible
            // count runs past the data.
            return index >= 0 && index < allCandles.getCount() ? allCandles.getElement(index) : null;
        }

        @Nullable
        @Override
        public ChartColor getCustomElementColor(int i) {
            return allCandles.getCustomElementColor(startIndex + i);
        }
    };

    private final CursorData<C> cursorData = new CursorData<>();

    private final ExternalDrawingData externalDrawingData = new ExternalDrawingData();

    private final ChartConfiguration chartConfiguration;
    /**
     * Any configuration event re-reads the aggregation period so future candle times are spaced by
     * the current timeframe.
     */
    private final ModelListener<ConfigurationEvent> configurationListener = new ModelListener<>() {
        @Override
        public void onModelChange(ConfigurationEvent event) {
            final long periodIntervalMillis = chartConfiguration.getTimeFrame().getAggregation().getPeriodIntervalMillis();
            expansionHelper.setPeriod(periodIntervalMillis);
        }
    };

    private Integer manualExpansion;

    /**
     * Registers the configuration listener and the drawing listeners, so destroy must run later to
     * detach the configuration listener.
     */
    public ChartData(ChartSpecification specification, ChartConfiguration configuration) {
        volumeEnabled = specification.isVolumeEnabled();
        expansionHelper = new FutureExpansionHelper();
        expansionHelper.setCandleSessionType(configuration.getCandleSessionType());
        chartConfiguration = configuration;
        chartConfiguration.addModelListener(configurationListener);
        // Each drawing update or removal sizes the future candles again and, if their count
        // changes, fires NEW_DATA.
        externalDrawingData.addUpdateListeners(externalDrawingModelBaseEvent -> resetExpansion());
        externalDrawingData.addExternalDrawingListener(
                new ExternalDrawingListener() {
                    @Override
                    public void updated(Collection<ExternalDrawingModel<?>> drawing) {
                        resetExpansion();
                    }

                    @Override
                    public void removed(Collection<ExternalDrawingModel<?>> removedData) {
                        resetExpansion();
                    }
                }
        );
        // No real candles exist yet, so this call leaves the future candles as they are and fires
        // nothing.
        resetExpansion();
    }

    public ExternalDrawingData getExternalDrawingData() {
        return externalDrawingData;
    }

    /**
     * Hands the drawing change to externalDrawingData, whose listeners then call resetExpansion.
     */
    public void updateExternalDrawings(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> externalDrawing,
                                       Collection<Object> removedData) {
        externalDrawingData.update(drawingType, externalDrawing, removedData);
    }

    public void remove(DrawingType drawingType) {
        externalDrawingData.remove(drawingType);
    }

    public void resetExternalDrawings(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> resetData) {
        externalDrawingData.reset(drawingType, resetData);
    }

    public void addExternalDrawingListener(ExternalDrawingListener externalDrawingListener) {
        externalDrawingData.addExternalDrawingListener(externalDrawingListener);
    }

    /**
     * Builds the message only when trace logging is on, so the string concatenation costs nothing
     * otherwise.
     */
    private void traceIndexes(String methodName) {
        if (log.isTraceEnabled()) {
            log.trace(marker, methodName + ": startIndex = " + startIndex +
                    ", visibleIndexesCount = " + getVisibleIndexesCount());
        }
    }

    /**
     * Empties both candle lists and resets the viewport to show everything from index 0; indicator
     * states, subscriptions and the instrument are kept.
     */
    public void clear() {
        realCandles.clear();
        fakeFutureCandles.clear();
        startIndex = 0;
        visibleCount = 0;
        // Cleared so the next batch containing volume can fire HAS_VOLUME again.
        hasVolume = false;
        traceIndexes("clear");
    }

    /**
     * Detaches from the configuration after clearing, so configuration events no longer reach this
     * instance.
     */
    public void destroy() {
        clear();
        chartConfiguration.removeModelListener(configurationListener);
    }

    /**
     * If size() throws ConcurrentModificationException, the count is taken from a fresh copy of
     * the list instead.
     */
    public int getRealCandleCount() {
        try {
            return realCandles.size();
        } catch (ConcurrentModificationException cme) {
            return new ArrayList<>(realCandles).size();
        }
    }

    public int getLastRealCandleIndex() {
        // -1 when there are no real candles.
        return realCandles.size() - 1;
    }

    /**
     * Candles whose event symbol differs from eventSymbol are dropped; if none are left, nothing
     * changes and no event fires.
     */
    public void addCandles(Collection<Candle> newCandles, CandleSymbol eventSymbol) {
        if (newCandles.isEmpty()) {
            return;
        }
        log.trace(marker, "addCandles: {}", newCandles);

        List<ChartCandleImpl> newWrappers = getChartCandles(newCandles, eventSymbol);
        if (newWrappers.isEmpty())
            return;

        // The size is taken before the merge so adjustViewportAfterResizing can tell how many
        // candles were added.
        final int oldSize = allCandles.getCount();
        // The last candle's unique value before and after the merge shows whether the last real
        // candle changed; an empty list gives null, so the first batch always counts as a change.
        final Long previousLastCandleUniqueValue = getCandleUniqueValue();
        // The index returned by applyChanges is the first candle that changed, and the NEW_DATA
        // event below carries it.
        final int firstNewWrapperIndex = CandleUpdateApplier.applyChanges(realCandles, newWrappers, true);
        final Long currentLastCandleUniqueValue = getCandleUniqueValue();

        if (!Objects.equals(previousLastCandleUniqueValue, currentLastCandleUniqueValue)) {
            // The last real candle changed, so the future candles are rebuilt from it
            fakeFutureCandles.clear();
        }

        // Indicator states are updated on real candles only
        indicatorDataSnapshotMap.values().forEach(indicatorDataState -> indicatorDataState.updateState((List) realCandles));

        // Rebuilds future candles after the last real candle if they were cleared above, or adds
        // and trims them to the current expansion.
        resizeCandleListToFitExtraContent();

        final int newSize = allCandles.getCount();
        adjustViewportAfterResizing(oldSize, newSize);
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, firstNewWrapperIndex));
    }

    @Nullable
    private Long getCandleUniqueValue() {
        if (!realCandles.isEmpty()) {
            return CandleUtils.getCandleUniqueValue(realCandles.get(realCandles.size() - 1).getOhlc());
        }
        return null;
    }

    /**
     * Moves startIndex forward by the growth so a viewport at the right edge stays at the right
     * edge; shrinking or no growth leaves it alone.
     */
    private void adjustViewportAfterResizing(int oldSize, int newSize) {
        int d = newSize - oldSize;
        if (d <= 0) {
            return;
        }
        // The shift is measured after growth, so 0 or d means the viewport ended at the last
        // candle before. Example: total 100 to 103, startIndex 20, visibleCount 80 gives shift 103
        // - 20 - 80 = 3 = d, so startIndex becomes 23.
        int endIndexShift = getEndIndexShift();
        // A viewport starting at 0 is not moved.
        if ((endIndexShift == 0 || endIndexShift == d) && startIndex != 0) {
            startIndex += d; // keep the viewport attached to the end of the chart
        }
        traceIndexes("adjustViewportAfterResizing");
    }

    // visible -> absolute
    public int getAbsoluteIndex(int visibleIndex) {
        // With startIndex 40, visible index 5 is absolute index 45.
        return startIndex + visibleIndex;
    }

    // absolute -> visible
    public int getVisibleIndex(int absoluteIndex) {
        return absoluteIndex - startIndex;
    }

    public int getEndIndexShift() {
        // Number of candles after the visible window; 0 means the window reaches the last candle.
        // Example: 120 total, startIndex 20, 100 visible gives 0.
        return allCandles.getCount() - startIndex - getVisibleIndexesCount();
    }

    public int getVisibleIndexesCount() {
        // With visibleCount 0 the window runs to the end: 120 total and startIndex 20 give 100.
        return visibleCount != 0 ? visibleCount :
                allCandles.getCount() - startIndex;
    }

    /**
     * Clamps the start to 0 or more and the count to the candles left after the start, and fires
     * VIEWPORT_CHANGE only when either value changes.
     */
    public void setViewport(int startIndex, int visibleCount) {
        int newStart = Math.max(0, startIndex);
        // Example: startIndex -5, visibleCount 50 and 30 total candles give newStart 0 and
        // newCount 30. A result of 0 is read as everything from the start onward.
        int newCount = Math.min(visibleCount, getTotalCandlesCount() - newStart);
        if (this.startIndex != newStart || this.visibleCount != newCount) {
            this.startIndex = newStart;
            this.visibleCount = newCount;
            traceIndexes("setViewport");
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, this.startIndex));
        }
    }

    /**
     * Only fires VIEWPORT_ZOOM_CHANGE with the current start; the viewport itself is left
     * unchanged.
     */
    public void setZoom(int zoomValue) {
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE, startIndex, zoomValue));
    }

    public ChartInstrument getInstrument() {
        return instrument;
    }

    public void setInstrument(ChartInstrument instrument) {
        // True only when going from no instrument to an instrument, so listeners can tell the
        // first assignment from a switch.
        final var instrumentInitialized = Objects.isNull(this.instrument) && Objects.nonNull(instrument);
        this.instrument = instrument;
        // The event fires before the schedule is given to expansionHelper, so listeners run while
        // it still holds the previous schedule.
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.INSTRUMENT, 0, instrumentInitialized));
        // Without an instrument there is no trading schedule to apply
        if (instrument == null) {
            return;
        }
        expansionHelper.setSchedule(instrument.getTradingSchedule());
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    /**
     * Negative widths are stored as 0; the PIXEL_WIDTH event fires even when the width is the
     * same.
     */
    public void setPixelWidth(int w) {
        if (w < 0)
            w = 0;
        pixelWidth = w;
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.PIXEL_WIDTH, w));
    }

    public double getPixelPerBarRatio() {
        // Horizontal space per visible bar: 800 pixels over 100 visible candles gives 8.0.
        return (double) pixelWidth / visibleCandles.getCount();
    }

    @Nullable
    private <T> T getIndicatorValue(@NotNull ChartlessIndicatorSubscription subscription, @NotNull IndicatorValueExtractor<T> extractor) {
        final var indicatorSnapshotState = indicatorDataSnapshotMap.get(subscription.getId());
        if (indicatorSnapshotState == null) {
            return null;
        }
        return extractor.extractValue(indicatorSnapshotState);
    }

    @Nullable
    private ChartColor getPriceColor(@NotNull ChartlessIndicatorSubscription subscription, int absoluteCandleIndex) {
        // Reads the snapshot's price color for one absolute candle index through the shared
        // extractor path.
        return getIndicatorValue(subscription, createDefaultValueExtractor(absoluteCandleIndex, IndicatorDataSnapshot::getPriceColor));
    }

    @Nullable
    private ChartlessIndicatorSubscription getSubscriptionWhichOverridesPriceColor() {
        for (final var subscription : subscriptionList) {
            if (subscription.getIndicator().isDoesIndicatorOverrideColorSettings()) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * Real candle count plus the largest expansion size plus offset over all indicator states. The
     * manual expansion only raises this. Example: 200 real, indicator expansions 6+4 and 3+0,
     * manual 25 gives 200 + max(10, 25) = 225.
     */
    private int getPrefferedChartSize() {
        final int expansionSize = indicatorDataSnapshotMap.values().stream()
                .mapToInt(item -> item.getExpansionSize() + item.getExpansionOffset())
                .max()
                .orElse(0);
        int additionalCandleCount = expansionSize;
        if (manualExpansion != null)
            additionalCandleCount = Math.max(expansionSize, manualExpansion);
        return getRealCandleCount() + additionalCandleCount;
    }

    /**
     * Makes the number of future candles equal the preferred size minus the real candle count and
     * returns whether it changed. With no real candles it does nothing, because future times are
     * counted from the last real candle.
     */
    private boolean resizeCandleListToFitExtraContent() {
        if (realCandles.isEmpty()) {
            return false; //do nothing if chart is empty
        }
        boolean chartSizeAdjusted = false;
        int preferredFakeCandleCount = getPrefferedChartSize() - getRealCandleCount();

        if (preferredFakeCandleCount > fakeFutureCandles.size()) {
            while (preferredFakeCandleCount > fakeFutureCandles.size()) {
                // Each new candle's time follows the last future candle, or the last real candle
                // when there are none yet, so times move forward one step at a time.
                ChartCandle lastCandle = fakeFutureCandles.isEmpty() ?
                        realCandles.get(realCandles.size() - 1) //use last real candle if no future candles
                        : fakeFutureCandles.get(fakeFutureCandles.size() - 1);
                long nextCandleTime = expansionHelper.computeNextCandleTime(lastCandle.getTime());
                // If the helper cannot move time forward, generation stops early, keeping whatever
                // was added so far rather than looping forever.
                if (nextCandleTime == lastCandle.getTime()) {
                    return chartSizeAdjusted; // infinite loop prevention
                }
                ChartCandleImpl candle = new ChartCandleImpl(nextCandleTime);
                fakeFutureCandles.add(candle);
                chartSizeAdjusted = true;
            }
        } else if (preferredFakeCandleCount < fakeFutureCandles.size()) {
            // Trims from the end so the candles nearest the real data are kept.
            while (preferredFakeCandleCount < fakeFutureCandles.size() && !fakeFutureCandles.isEmpty()) {
                fakeFutureCandles.remove(fakeFutureCandles.size() - 1);
                chartSizeAdjusted = true;
            }
        }
        return chartSizeAdjusted;
    }

    /**
     * Binds the candle index into an extractor so callers only have to supply the state.
     */
    private static <T> IndicatorValueExtractor<T> createDefaultValueExtractor(
            int absoluteCandleIndex,
            @NotNull IndexedValueExtractor<T> valueExtractor
    ) {
       return state -> state.extractValue(absoluteCandleIndex, valueExtractor);
    }

    @Nullable
    public PlotPoint getPlotPoint(
            @NotNull ChartlessIndicatorSubscription subscription,
            @NotNull String regionId,
            @NonNegative int absoluteCandleIndex
    ) {
        // The real candle count is passed so the state gets the absolute index together with where
        // the real candles end.
        return getIndicatorValue(
                subscription,
                state -> state.getPlotPoint(regionId, absoluteCandleIndex, getRealCandleCount())
        );
    }

    @Nullable
    public DoublesPair getCloudBounds(ChartlessIndicatorSubscription chartlessSubscription, String id, int visibleIndex) {
        final var indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        return  indicatorDataState == null ? null :
                indicatorDataState.snapshot.getCloudBounds(id, visibleIndex + startIndex, getRealCandleCount());
    }

    @Nullable
    public VerticalLineData getVerticalLine(ChartlessIndicatorSubscription chartlessSubscription, String id, int visibleIndex) {
        final var indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        return indicatorDataState == null ? null :
                indicatorDataState.snapshot.getVerticalLine(id, visibleIndex + startIndex, getRealCandleCount());
    }

    /**
     * Labels are looked up by id only and are not tied to a candle index.
     */
    public @Nullable LabelData getLabel(ChartlessIndicatorSubscription chartlessSubscription, String id) {
        final var indicatorDataState = indicatorDataSnapshotMap.get(chartlessSubscription.getId());
        return indicatorDataState == null ? null :
                indicatorDataState.snapshot.getLabel(id);
    }

    public IndicatorDataState getIndicatorDataState(ChartlessIndicatorSubscription chartlessSubscription){
        return indicatorDataSnapshotMap.get(chartlessSubscription.getId());
    }

    /**
     * Stores the newest snapshot for a subscription, updates its state against the real candles,
     * resizes future candles when its expansion changed, and fires events only when the chart may
     * look different.
     */
    public void addPlotValues(ChartlessIndicatorSubscription chartlessSubscription, IndicatorDataSnapshot snapshot) {
        // Reads the last candle time only when debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug(marker, "[{}] addIndicatorData: {}", chartlessSubscription, snapshot.getCandleTime(snapshot.getCandleCount() - 1));
        }
        // A subscription seen for the first time always counts as changed data.
        boolean indicatorDataChanged = !indicatorDataSnapshotMap.containsKey(chartlessSubscription.getId());
        final var indicatorDataState = indicatorDataSnapshotMap.computeIfAbsent(chartlessSubscription.getId(), ignored -> {
            // The indicator's marker combines the chart marker's name with the subscription, so
            // its log lines show both the chart and the indicator.
            final var indicatorMarker = MarkerFactory.getDetachedMarker(marker.getName());
            indicatorMarker.add(MarkerFactory.getDetachedMarker(chartlessSubscription.toString()));
            return new IndicatorDataState(indicatorMarker, chartlessSubscription.getPlots());
        });

        if (!indicatorDataChanged) {
            // For a known subscription, a different candle symbol or start time in the snapshot
            // also counts as changed data; this check must run before setSnapshot replaces the old
            // snapshot.
            indicatorDataChanged = !snapshot.getCandleSymbol().equals(indicatorDataState.getSnapshot().getCandleSymbol()) ||
                    !snapshot.getFromTime().equals(indicatorDataState.getSnapshot().getFromTime());
        }

        indicatorDataState.setSnapshot(snapshot);
        // The list is kept free of duplicates so each subscription appears once in price color
        // lookup.
        if (!subscriptionList.contains(chartlessSubscription)) {
            subscriptionList.add(chartlessSubscription);
        }
        // Whether this subscription is the one overriding the price color
        final var colorOverridingIndicatorHaveChanged = chartlessSubscription.equals(getSubscriptionWhichOverridesPriceColor());
        var chartSizeChanged = false;
        // With no real candles the state is not updated here; the next addCandles updates every
        // state.
        if (!realCandles.isEmpty()) {
            // Expansion is read before and after updateState because the update can change how
            // many future candles this indicator wants.
            final var oldIndicatorExpansionSize = indicatorDataState.getExpansionSize() + indicatorDataState.getExpansionOffset();
            indicatorDataState.updateState((List) realCandles);
            final var newIndicatorExpansionSize = indicatorDataState.getExpansionSize() + indicatorDataState.getExpansionOffset();
            // The chart size is considered changed if the expansion differs from the old one
            // or the new expansion size is positive
            chartSizeChanged = oldIndicatorExpansionSize != newIndicatorExpansionSize || newIndicatorExpansionSize > 0;
            // Resizing and the viewport event happen only when this indicator's expansion actually
            // changed.
            if (oldIndicatorExpansionSize != newIndicatorExpansionSize) {
                final var oldSize = allCandles.getCount();
                resizeCandleListToFitExtraContent();
                final var newSize = allCandles.getCount();
                adjustViewportAfterResizing(oldSize, newSize);
                fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, getStartIndex()));
            }
        }

        // At most one NEW_DATA event, from index 0, covers all three reasons.
        if (chartSizeChanged || colorOverridingIndicatorHaveChanged || indicatorDataChanged) {
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, 0));
        }
    }

    public void removePlotValues(ChartlessIndicatorSubscription subscription) {
        // Taken before removal so it can be checked whether the removed subscription was the one
        // coloring prices.
        final var priceColorSubscription = getSubscriptionWhichOverridesPriceColor();
        final var indicatorDataState = indicatorDataSnapshotMap.remove(subscription.getId());
        subscriptionList.remove(subscription);
        // Nothing more is done if the subscription never sent data or the chart has no real
        // candles.
        if (indicatorDataState == null) {
            return;
        }
        if (realCandles.isEmpty()) {
            return;
        }
        final var chartDataChanged = indicatorDataState.getHasPlotMapping() || subscription.equals(priceColorSubscription);
        // Without this state the largest expansion may be smaller, so future candles may be
        // trimmed.
        final var chartSizeChanged = resizeCandleListToFitExtraContent();
        if (chartSizeChanged) {
            // Any change in size resets the viewport to index 0 with no count limit, so the whole
            // chart is shown.
            startIndex = 0; // Chart size has changed -> jumping to 0 index
            visibleCount = 0;
        }
        if (chartDataChanged) {
            // The index is the real candle count minus the visible count, floored at 0. After the
            // reset above the visible count is the whole chart, so 200 real and 210 total give 0;
            // without a reset, 200 real and 80 visible give 120.
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, Math.max(0, realCandles.size() - visibleCandles.getCount())));
        }
    }

    public boolean isZoomed() {
        // True when the window shows fewer candles than exist, counting future candles.
        return getVisibleIndexesCount() < allCandles.getCount();
    }

    public boolean isHavingVolume() {
        // Both the chart specification must allow volume and at least one received candle must
        // have a volume that is not NaN.
        return volumeEnabled && hasVolume;
    }

    public int getTotalCandlesCount() {
        return getRealCandleCount() + fakeFutureCandles.size();
    }

    public void setUserExpansionLimit(Integer expansionLimit) {
        // Null, 0 and negative limits all mean no manual expansion, so they compare equal and
        // trigger no resize between each other.
        expansionLimit = expansionLimit == null || expansionLimit <= 0 ? null : expansionLimit;

        final var oldValue = this.manualExpansion;
        if (!Objects.equals(expansionLimit, oldValue)) {
            this.manualExpansion = expansionLimit;
            resetExpansion();
        }
    }

    public double getHighestPrice() {
        // Only real candles are scanned, skipping NaN highs; the result is NaN when no candle has
        // a high.
        return realCandles.stream()
                .map(ChartCandle::getHigh)
                .filter(it -> !Double.isNaN(it))
                .max(Double::compare)
                .orElse(Double.NaN);
    }

    public double getLowestPrice() {
        return realCandles.stream()
            .map(ChartCandle::getLow)
            .filter(it -> !Double.isNaN(it))
            .min(Double::compare)
            .orElse(Double.NaN);
    }

    /**
     * A negative index fires nothing; otherwise the visible count is cleared so the window runs to
     * the end before NEW_DATA is sent.
     */
    private void fireResetExpansionEvent(int firstUpdatedIndex) {
        if (firstUpdatedIndex >= 0) {
            visibleCount = 0; // make infinite visibility
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, firstUpdatedIndex));
        }
    }

    /**
     * Sizes future candles again and fires NEW_DATA from index 0 only if their count changed.
     */
    private void resetExpansion() {
        if (resizeCandleListToFitExtraContent()) {
            fireResetExpansionEvent(0);
        }
    }

    @NotNull
    private List<ChartCandleImpl> getChartCandles(Collection<Candle> candles, CandleSymbol eventSymbol) {
        List<ChartCandleImpl> newWrappers = new ArrayList<>(candles.size());
        for (Candle candle : candles){
            CandleSymbol candleSymbol = candle.getEventSymbol();
            if (Objects.equals(candleSymbol, eventSymbol)) {
                newWrappers.add(new ChartCandleImpl(candle));
                // HAS_VOLUME fires once, on the first candle with a volume that is not NaN, and
                // again only after clear resets hasVolume.
                if (volumeEnabled && !hasVolume && !Double.isNaN(candle.getVolumeAsDouble())) {
                    hasVolume = true;
                    fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.HAS_VOLUME, 0));
                }

            }
        }
        return newWrappers;
    }

    /**
     * A reusable view of one candle that passes time and OHLC to the wrapped candle and keeps its
     * absolute index for indicator lookups.
     */
    public class ChartCandleImpl2 implements  ChartCandle {

        private ChartCandle delegate;

        @Override
        public long getTime() {
            return delegate.getTime();
        }

        @Override
        @NotNull
        public Candle getOhlc() {
            return delegate.getOhlc();
        }

        @Nullable
        public PlotPoint getPlotPoint(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String regionId) {
            // Uses the absolute index set by allCandles.getElement, so the result belongs to the
            // candle last returned there.
            return ChartData.this.getPlotPoint(subscription, regionId, candleIndex);
        }

        public @Nullable LabelData getLabel(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String labelId) {
            return ChartData.this.getLabel(subscription, labelId);
        }

        private int candleIndex;

        public void setDelegate(ChartCandle delegate) {
            this.delegate = delegate;
        }

        public void setCandleIndex(int candleIndex) {
            this.candleIndex = candleIndex;
        }
    }

    /**
     * Reads a value from the whole data state of a subscription.
     */
    private interface IndicatorValueExtractor<T> {
        @Nullable
        T extractValue(@NotNull IndicatorDataState state);
    }

    /**
     * Reads a value from a snapshot at one absolute candle index; getPriceColor uses it through
     * createDefaultValueExtractor.
     */
    interface IndexedValueExtractor<T> {
        @Nullable
        T extractValue(@NotNull IndicatorDataSnapshot state, int absoluteCandleIndex);
    }

    /**
     * Sends PIXEL_WIDTH again with the current width so time axis listeners redraw without any
     * width change.
     */
    public void refreshTimeAxis() {
        // Make refresh time-axis
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.PIXEL_WIDTH, this.getPixelWidth()));
    }

    public List<ChartCandleImpl> getRealCandles() {
        // Returns the live list, so changes to it go straight into the series without events.
        return realCandles;
    }

    public void setRealCandles(List<ChartCandleImpl> realCandles) {
        // Replaces the list reference only; future candles, indicator states and the viewport are
        // left as they are and no event fires.
        this.realCandles = realCandles;
    }

    public ValueList<ChartCandle> getAllCandles() {
        return allCandles;
    }

    public ValueList<ChartCandle> getVisibleCandles() {
        return visibleCandles;
    }

    FutureExpansionHelper getExpansionHelper() {
        return expansionHelper;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        // Unlike setViewport, the value is not clamped and no event fires.
        this.startIndex = startIndex;
    }

    public int getFrameStartIndex() {
        return frameStartIndex;
    }

    public void setFrameStartIndex(int frameStartIndex) {
        this.frameStartIndex = frameStartIndex;
    }

    public double getFrameStartPrice() {
        return frameStartPrice;
    }

    public void setFrameStartPrice(double frameStartPrice) {
        this.frameStartPrice = frameStartPrice;
    }

    public CursorData<C> getCursorData() {
        return cursorData;
    }

    public ChartConfiguration getChartConfiguration() {
        return chartConfiguration;
    }
}
