package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.base.BaseModel;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Chart candle data model. Notifies of dataset and viewport changes:
 * <ul>
 * <li>{@link ChartRuntimeEvent.Type#NEW_DATA} &mdash; new event added to series</li>
 * <li>{@link ChartRuntimeEvent.Type#INSTRUMENT} &mdash; instrument symbol change</li>
 * <li>{@link ChartRuntimeEvent.Type#PIXEL_WIDTH} &mdash; viewport width change, in screen pixels</li>
 * <li>{@link ChartRuntimeEvent.Type#VIEWPORT_CHANGE} &mdash; viewport X or width change, in series points</li>
 * </ul>
 *
 * @param <C> type of price column user data
 */
public class ChartData<C> extends BaseModel<ChartRuntimeEvent.Type, ChartRuntimeEvent> {
    private static final Logger log = LoggerFactory.getLogger(ChartData.class);

    private final static AtomicInteger MARKER_ID_SEED = new AtomicInteger();
    /**
     * Each instance gets its own numbered marker so log lines from several charts can be told
     * apart.
     */
    private final Marker marker = MarkerFactory.getDetachedMarker(String.valueOf(MARKER_ID_SEED.incrementAndGet()));

    /**
     * Interface for value extraction from the particular {@link IndicatorDataSnapshot} by index.
     * Used in {@link #createDefaultValueExtractor}.
     *
     * @param <T> the type of the value to be extracted
     */
    interface IndexedValueExtractor<T> {

        /**
         * Returns the value of the {@code T} type from the particular {@link IndicatorDataSnapshot} by index.
         *
         * @param snapshot  indicator data snapshot.
         * @param index     index to get value.
         *
         * @return value of the requested type or {@code null} of the value is not defined.
         */
        @Nullable T extractValue(@NotNull IndicatorDataSnapshot snapshot, int index);
    }

    /**
     * Interface for value extraction from the particular {@link IndicatorDataSnapshot}.
     * Used in {@link #getIndicatorValue}.
     *
     * @param <T> the type of the value to be extracted
     */
    private interface IndicatorValueExtractor<T> {

        /**
         * Returns the value of the {@code T} type from the particular {@link IndicatorDataSnapshot}.
         * @param state state with indicator data snapshot
         * @return                    value of the requested type or {@code null} of the value is not defined.
         */
        @Nullable T extractValue(@NotNull IndicatorDataState state);
    }

    private final ExternalDrawingData externalDrawingData = new ExternalDrawingData();

    /**
     * Candle wrappers for real candles, supplied with {@link #addCandles}.
     */
    private final List<ChartCandleImpl> realCandles = new ArrayList<>();

    /**
     * Candle wrappers for fake candles.
     */
    private final List<ChartCandleImpl> fakeFutureCandles = new ArrayList<>();

    /**
     * A value list containing all (both real and fake) candle wrappers.
     */
    private final ValueList<ChartCandle> allCandles = new ValueList<ChartCandle>() {
        // One shared wrapper is reused for every getElement call, so a returned candle is only
        // valid until the next call; callers that keep several candles at once must copy their
        // values first.
        private final ChartCandleImpl2 currentCandle = new ChartCandleImpl2();

        @Override
        public int getCount() {
            return getTotalCandlesCount();
        }

        @Override
        public @Nullable ChartCandle getElement(int absoluteCandleIndex) {
            if (absoluteCandleIndex < 0 || absoluteCandleIndex >= getCount()) {
                return null;
            }
            ChartCandle candle;
            if (absoluteCandleIndex < realCandles.size()) {
                candle = realCandles.get(absoluteCandleIndex);
            } else {
                // Indexes past the real candles map into the fake list, e.g. with 100 real candles
                // index 103 is fake candle 3.
                int fakeCandleIndex = absoluteCandleIndex - realCandles.size();
                candle = fakeFutureCandles.get(fakeCandleIndex);
            }
            // Index and delegate are both reset on each call so plot lookups through the wrapper
            // use the absolute index of the candle just fetched.
            currentCandle.setCandleIndex(absoluteCandleIndex);
            currentCandle.setDelegate(candle);
            return currentCandle;
        }

        @Override
        public @Nullable ChartColor getCustomElementColor(int absoluteCandleIndex) {
            // Custom colors are suppressed entirely when studies are hidden, even if an indicator
            // overrides price color.
            if (absoluteCandleIndex < 0 || absoluteCandleIndex >= getCount() ||
                chartConfiguration.getChartSettings().getHideAllStudies()) {
                return null;
            }
            ChartlessIndicatorSubscription subscription = getSubscriptionWhichOverridesPriceColor();
            return subscription == null ? null : getPriceColor(subscription, absoluteCandleIndex);
        }
    };

    /**
     * A value list containing candle wrappers in current viewport.
     */
    private final ValueList<ChartCandle> visibleCandles = new ValueList<ChartCandle>() {
        @Override
        public int getCount() {
            return getVisibleIndexesCount();
        }

        @Override
        public @Nullable ChartCandle getElement(int i) {
            // The visible index is shifted by the viewport start, e.g. startIndex 40 and i 5 read
            // absolute candle 45; out-of-range results give null instead of throwing.
            int index = startIndex + i;
            return index < 0 || index >= allCandles.getCount() ? null : allCandles.getElement(index);
        }

        @Override
        public @Nullable ChartColor getCustomElementColor(int i) {
            return allCandles.getCustomElementColor(startIndex + i);
        }
    };

    /**
     * Cursor data.
     */
    private final CursorData<C> cursorData = new CursorData<>();

    private final boolean volumeEnabled;
    private ChartInstrument instrument;
    private int pixelWidth;
    private int startIndex;
    private int visibleCount;
    private boolean hasVolume;

    private final FutureExpansionHelper expansionHelper;
    private Integer manualExpansion; // user-set number of future candles, null if not set
    private ChartConfiguration chartConfiguration;

    private final Map<ChartlessIndicatorSubscription, IndicatorDataState> indicatorDataSnapshotMap = new HashMap<>();

    private final List<ChartlessIndicatorSubscription> subscriptionList = new ArrayList<>();

    public ChartData(ChartSpecification chartSpecification, ChartConfiguration chartConfiguration) {
        this.volumeEnabled = chartSpecification.isVolumeEnabled();
        this.expansionHelper = new FutureExpansionHelper();
        this.expansionHelper.setConfiguration(chartConfiguration);
        this.chartConfiguration = chartConfiguration;
        this.chartConfiguration.addModelListener(configurationListener);
        // Any change in external drawings may alter the needed future space, so the fake tail is
        // recalculated.
        this.externalDrawingData.addUpdateListeners(e -> { resetExpansion(); });
        this.externalDrawingData.addExternalDrawingListener(new ExternalDrawingListener() {
            @Override
            public void updated(Collection<ExternalDrawingModel<?>> updatedModels) {
                resetExpansion();
            }

            @Override
            public void removed(Collection<ExternalDrawingModel<?>> removedModels) {
                resetExpansion();
            }
        });
        // The initial call creates no fake candles because no real candle exists yet.
        resetExpansion();
    }

    public ExternalDrawingData getExternalDrawingData() {
        return externalDrawingData;
    }

    public void updateExternalDrawings(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> updatedDrawings, Collection<Object> removedIds) {
        externalDrawingData.update(drawingType, updatedDrawings, removedIds);
    }

    public void remove(DrawingType type) {
        externalDrawingData.remove(type);
    }

    public void resetExternalDrawings(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> allDrawings) {
        externalDrawingData.reset(drawingType, allDrawings);
    }

    public void addExternalDrawingListener(ExternalDrawingListener externalDrawingDataListener) {
        externalDrawingData.addExternalDrawingListener(externalDrawingDataListener);
    }

    private void traceIndexes(String prefix) {
        if (log.isTraceEnabled()) {
            log.trace(marker, prefix + ": startIndex = " + startIndex + ", visibleIndexesCount = " + getVisibleIndexesCount());
        }
    }

    public void clear() {
        realCandles.clear();
        fakeFutureCandles.clear();
        startIndex = 0;
        visibleCount = 0;
        hasVolume = false;
        traceIndexes("clear");
    }

    public void destroy() {
        // Clearing keeps indicator states, subscriptions and the manual expansion; only candles,
        // viewport and the volume flag are reset.
        clear();
        chartConfiguration.removeModelListener(configurationListener);
    }

    private int getRealCandleCount() {
        return realCandles.size();
    }

    public int getLastRealCandleIndex() {
        return realCandles.size() - 1;
    }

    /**
     * Adds given Candles to the model.
     * Fires {@link ChartRuntimeEvent.Type#NEW_DATA} on success.
     * <p>{@code candleCollection} is checked by actual event symbol </p>
     *
     * @param candleCollection collection of Candle.
     * @param candleSymbol event symbol.
     */
    public void addCandles(Collection<Candle> candleCollection, CandleSymbol candleSymbol) {
        if (candleCollection.isEmpty()) {
            return;
        }
        log.trace(marker, "addCandles: {}", candleCollection);
        List<ChartCandleImpl> candleWrappers = new ArrayList<>(candleCollection.size());
        for (Candle candle : candleCollection) {
            CandleSymbol currentEventSymbol = candle.getEventSymbol();
            // Candles whose event symbol differs from the requested one are dropped, so events
            // from a previous subscription cannot mix into this series.
            if (!Objects.equals(currentEventSymbol, candleSymbol)) {
                continue;
            }
            candleWrappers.add(new ChartCandleImpl(candle));
            // HAS_VOLUME fires at most once per data set, on the first candle with a non-NaN
            // volume; only clear resets the flag.
            if (volumeEnabled && !hasVolume && !Double.isNaN(candle.getVolumeAsDouble())) {
                hasVolume = true;
                fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.HAS_VOLUME, 0));
            }
        }
        if (candleWrappers.isEmpty()) {
            return;
        }
        int oldSize = allCandles.getCount();
        // Last real time is captured before and after applying changes because fake future candles
        // are timed from it; a changed last time makes every cached fake candle stale.
        Long oldLastTime = realCandles.isEmpty() ? null : realCandles.get(realCandles.size() - 1).getTime();
        // The result of applying changes is passed on as the NEW_DATA event value.
        int result = CandleUpdateApplier.applyChanges(realCandles, candleWrappers, true);
        Long currentLastTime = realCandles.isEmpty() ? null : realCandles.get(realCandles.size() - 1).getTime();
        if (!Objects.equals(oldLastTime, currentLastTime)) {
            fakeFutureCandles.clear(); // cleanup right-hand cached fake candles, if last time changed
        }
        // Indicator states are updated before resizing, since the fake tail length depends on
        // their expansion sizes.
        indicatorDataSnapshotMap.values().forEach(indicatorDataState -> indicatorDataState.updateState((List) realCandles));
        resizeCandleListToFitExtraContent();
        int newSize = allCandles.getCount();
        // Sizes are measured across real plus fake candles, so a grown fake tail also counts as
        // growth for viewport shifting.
        adjustViewportAfterResizing(oldSize, newSize);
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, result));
    }

    private void adjustViewportAfterResizing(int oldSize, int newSize) {
        // Shrinking never moves the viewport; only growth is handled.
        int d = newSize - oldSize;
        if (d > 0) {
            // new candle appear - shift viewport when Scrolled all way to the right
            if ((visibleCount == 0 || getEndIndexShift() == d) && startIndex != 0) {
                startIndex += d;
            }
            traceIndexes("adjustViewportAfterResizing");
        }
    }


    /**
     * Returns proposed viewport X index on chart, in series points.
     * @return proposed start index
     */
    public int getStartIndex() {
        return startIndex;
    }

    public int getAbsoluteIndex(int visibleCandleIndex) {
        return startIndex + visibleCandleIndex;
    }

    public int getEndIndexShift() {
        // Zero means the viewport ends at the last candle, real or fake.
        return allCandles.getCount() - startIndex - getVisibleIndexesCount();
    }

    /**
     * Returns proposed viewport width on chart, in series points
     * @return proposed candle count
     */
    public int getVisibleIndexesCount() {
        // A visible count of zero means the viewport is unbounded and spans from startIndex to the
        // end, e.g. 120 candles and start 20 give 100.
        return visibleCount != 0 ? visibleCount : allCandles.getCount() - startIndex;
    }

    /**
     * Sets position and width of the viewport, in series points.
     * Notifies model listeners with {@link ChartRuntimeEvent.Type#VIEWPORT_CHANGE} event.
     * @param start proposed X index
     * @param width proposed viewport width
     */
    public void setViewport(int start, int width) {
        // Start is clamped to 0 and width to the candles left after start, so the viewport never
        // passes the end; a width that becomes zero or less switches to the unbounded mode of
        // getVisibleIndexesCount.
        start = Math.max(0, start);
        width = Math.min(width, getTotalCandlesCount() - start);
        // Unchanged values fire no event.
        if (startIndex == start && visibleCount == width) {
            return;
        }
        startIndex = start;
        visibleCount = width;
        traceIndexes("setViewport");
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, start));
    }

    public void setZoom(int zoomValue) {
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_ZOOM_CHANGE, startIndex, zoomValue));
    }

    /**
     * @return instrument symbol as set with {@link #setInstrument}
     */
    public ChartInstrument getInstrument() {
        return instrument;
    }

    public void setInstrument(ChartInstrument instrument) {
        // First is true only for the move from no instrument to an instrument, so listeners can
        // tell the initial set apart from a switch.
        boolean first = Objects.isNull(this.instrument) && Objects.nonNull(instrument);
        this.instrument = instrument;
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.INSTRUMENT, 0, first));
        // A null instrument is still reported to listeners, but the trading schedule keeps its
        // previous value.
        if (instrument == null) {
            return;
        }
        // trading schedule
        this.expansionHelper.setSchedule(instrument.getTradingSchedule());
    }

    /**
     * @return current chart canvas width in pixels
     */
    public int getPixelWidth() {
        return pixelWidth;
    }

    /**
     * Sets chart canvas width in pixels
     * @param w chart canvas width
     */
    public void setPixelWidth(int w) {
        if (w < 0) {
            w = 0;
        }
        pixelWidth = w;
        fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.PIXEL_WIDTH, w));
    }

    public double getPixelPerBarRatio() {
        // With an unbounded viewport over no candles this divides by zero and yields infinity or
        // NaN.
        return (double)pixelWidth / visibleCandles.getCount();
    }

    /**
     * Returns cursor data
     * @return cursor data
     */
    public CursorData<C> getCursorData() {
        return cursorData;
    }

    /**
     * Trifle method for indicator data snapshot extractor access
     * to its current value.
     *
     * @param subscription      subscription.
     * @param valueExtractor    value extractor.
     * @param <T>               type of the value to be extracted.
     *
     * @return corresponding value or {@code null} of the value is not defined.
     */
    @Nullable
    private <T> T getIndicatorValue(
        @NotNull ChartlessIndicatorSubscription subscription,
        @NotNull IndicatorValueExtractor<T> valueExtractor)
    {
        IndicatorDataState indicatorDataState = indicatorDataSnapshotMap.get(subscription);
        if (indicatorDataState == null) {
            return null;
        }
        return valueExtractor.extractValue(indicatorDataState);
    }

    /**
     * Creates {@link IndicatorValueExtractor} instance from the custom {@link IndexedValueExtractor},
     * which is supplied by {@code absoluteCandleIndex} parameter.
     *
     * @param absoluteCandleIndex   absolute index of the candle.
     * @param ivx                   custom {@link IndexedValueExtractor} implementation instance.
     * @param <T>                   type of the value to be extracted with {@code ivx}.
     * @return corresponding {@link IndicatorValueExtractor} instance
     *         based on {@code absoluteCandleIndex} and {@code ivx}.
     *
     * @apiNote This is just the boilerplate method to create {@link IndicatorValueExtractor} instances
     *          from corresponding indexed-based extractors from {@link IndicatorDataSnapshot} interface,
     *          e.g. {@link IndicatorDataSnapshot#getPriceColor}
     */
    private static <T> IndicatorValueExtractor<T> createDefaultValueExtractor(
        int absoluteCandleIndex, @NotNull IndexedValueExtractor<T> ivx)
    {
        return (IndicatorDataState state) -> state.extractValue(absoluteCandleIndex, ivx);
    }

    /**
     * Returns the color to be applied to a bar at a given absoluteIndex
     *
     * @param subscription      subscription.
     * @param absoluteIndex     absolute index of the bar.
     *
     * @return Color
     */
    @Nullable
    private ChartColor getPriceColor(
        @NotNull ChartlessIndicatorSubscription subscription,
        int absoluteIndex)
    {
        return getIndicatorValue(subscription,
            createDefaultValueExtractor(absoluteIndex, IndicatorDataSnapshot::getPriceColor)
        );
    }

    /**
     * Return plot point value based on absolute index.
     * @param subscription      subscription.
     * @param id                plot point id.
     * @param absoluteIndex     absolute index to get value from.
     * @return                  plot point value.
     */
    @Nullable
    public PlotPoint getPlotPoint(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String id,
        @NonNegative int absoluteIndex)
    {
        return getIndicatorValue(subscription, indicatorDataState -> {
            int candleCount = getRealCandleCount();
            return indicatorDataState.getPlotPoint(id, absoluteIndex, candleCount);
        });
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
    
    private int getPrefferedChartSize() {
        int stateCandleCount = indicatorDataSnapshotMap.values().stream()
                .mapToInt(IndicatorDataState::getExpansionSize).max().orElse(0);
        int expandedTailCandleCount = stateCandleCount;
        if (manualExpansion != null) {
            // A manual expansion can only lengthen the tail past what indicators ask for, never
            // shorten it.
            expandedTailCandleCount = Math.max(stateCandleCount, manualExpansion);
        }
        int candleCount = getRealCandleCount();
        return candleCount + expandedTailCandleCount;
    }

    /**
     * Adds or removes fake future candles to match the preferred chart size
     * @return true if list changed
     */
    private boolean resizeCandleListToFitExtraContent() {
        // With no real candle there is no time to extend from, so no fake candles are made.
        if (realCandles.isEmpty()) {
            return false;
        }

        int preferredSize = getPrefferedChartSize();
        int realCandleSize = getRealCandleCount();
        int rightCount = preferredSize - realCandleSize;

        boolean changed = false;

        if (rightCount > fakeFutureCandles.size()) {
            // increase the size
            while (rightCount > fakeFutureCandles.size()) {
                // get last time
                ChartCandle lastWrapper = fakeFutureCandles.isEmpty() ?
                    realCandles.get(realCandles.size() - 1) :
                    fakeFutureCandles.get(fakeFutureCandles.size() - 1);
                // Each fake candle is timed from the previous one, real or fake, through the
                // trading schedule.
                long time = expansionHelper.computeNextCandleTime(lastWrapper.getTime());
                // A time equal to the previous one means the helper cannot produce a later candle,
                // so the tail stays shorter than requested and the loop cannot run forever.
                if (time == lastWrapper.getTime()) {
                    break;  // no further candle time
                }
                ChartCandleImpl imp = new ChartCandleImpl(time);
                fakeFutureCandles.add(imp);
                changed = true;
            }

        } else if (rightCount < fakeFutureCandles.size()) {
            // cut the size
            while (rightCount < fakeFutureCandles.size()) {
                // Candles are removed from the far end so the remaining fake times stay contiguous
                // with the real series.
                fakeFutureCandles.remove(fakeFutureCandles.size() - 1);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Trifle method for indicator data snapshot extractor access
     * to the cloud bounds based on visible index.
     *
     * @param subscription      subscription.
     * @param cloudId           cloud id, matches value of the plot point from retrieved indicator value container.
     * @param visibleIndex      visible index, offset by the viewport start index.
     *
     * @return {@link DoublesPair} or {@code null} if no indicator value is available.
     */
    @Nullable
    public DoublesPair getCloudBounds(ChartlessIndicatorSubscription subscription, String cloudId, int visibleIndex) {
        IndicatorDataState state = indicatorDataSnapshotMap.get(subscription);
        if (state == null) {
            return null;
        }
        // Cloud, vertical line and bubble lookups turn the visible index into an absolute one,
        // unlike getPlotPoint which already takes an absolute index.
        return state.snapshot.getCloudBounds(cloudId, visibleIndex + startIndex);
    }

    /**
     * Trifle method for indicator data snapshot extractor access
     * to the vertical line data by visible index.
     *
     * @param subscription      subscription.
     * @param id                id of the target vertical line object.
     * @param visibleIndex      visible index, offset by the viewport start index.
     *
     * @return {@link VerticalLineData} or {@code null} if no indicator value is available.
     */
    @Nullable
    public VerticalLineData getVerticalLine(ChartlessIndicatorSubscription subscription, String id, int visibleIndex) {
        IndicatorDataState state = indicatorDataSnapshotMap.get(subscription);
        if (state == null) {
            return null;
        }
        return state.snapshot.getVerticalLine(id, visibleIndex + startIndex);
    }

    /**
     * Trifle method for indicator data snapshot extractor access
     * to the chart bubble data by visible index.
     *
     * @param subscription      subscription.
     * @param id                id of the target chart bubble object.
     * @param visibleIndex      visible index, offset by the viewport start index.
     *
     * @return {@link ChartBubbleData} or {@code null} if no indicator value is available.
     */
    @Nullable
    public ChartBubbleData getChartBubble(ChartlessIndicatorSubscription subscription, String id, int visibleIndex) {
        IndicatorDataState state = indicatorDataSnapshotMap.get(subscription);
        if (state == null) {
            return null;
        }
        return state.snapshot.getChartBubble(id, visibleIndex + startIndex);
    }

    /**
     * Trifle method for indicator data snapshot extractor access
     * to the label data by id.
     *
     * @param subscription      subscription.
     * @param id                id of the target label object.
     *
     * @return {@link LabelData} or {@code null} if no indicator value is available.
     */
    @Nullable
    private LabelData getLabel(ChartlessIndicatorSubscription subscription, String id) {
        IndicatorDataState state = indicatorDataSnapshotMap.get(subscription);
        if (state == null) {
            return null;
        }
        return state.snapshot.getLabel(id);
    }

    /**
     * Consumes incoming indicator data.
     *
     * @param subscription      subscription.
     * @param snapshot indicator data.
     */
    public void addPlotValues(ChartlessIndicatorSubscription subscription, IndicatorDataSnapshot snapshot) {
        if (log.isDebugEnabled()) {
            // The snapshot is expected to hold at least one candle when debug logging is on,
            // because the last index is read here.
            long candleTime = snapshot.getCandleTime(snapshot.getCandleCount() - 1);

            log.debug(marker, "[{}] addIndicatorData: {}", subscription, candleTime);
        }
        
        IndicatorDataState state = indicatorDataSnapshotMap.computeIfAbsent(
                subscription,
                new Function<ChartlessIndicatorSubscription, IndicatorDataState>() {

                    @Override
                    public IndicatorDataState apply(ChartlessIndicatorSubscription ignored) {
                        // The per-indicator marker combines this chart's marker name with the
                        // subscription, so its log lines can be told apart by chart and indicator.
                        Marker indicatorMarker = MarkerFactory.getDetachedMarker(marker.getName());
                        indicatorMarker.add(MarkerFactory.getDetachedMarker(subscription.toString()));
                        return new IndicatorDataState(
                                indicatorMarker,
                                subscription.getPlots()
                                );
                    }
                }
        );
        state.setSnapshot(snapshot);

        if (!subscriptionList.contains(subscription)) {
            // An order of -1 means none was assigned; the first gap in the sorted orders from 1 is
            // taken, e.g. existing orders 1, 2, 4 give 3.
            if (subscription.getOrder() == -1) {
                // take the first free order number
                int counter = 1;
                for (ChartlessIndicatorSubscription existingSubscription : subscriptionList) {
                    if (existingSubscription.getOrder() != counter) {
                        break;
                    }
                    counter++;
                }
                subscription.setOrder(counter);
            }
            subscriptionList.add(subscription);
            // The list is kept sorted by order, which the gap search above and the first-match
            // price color lookup both rely on.
            subscriptionList.sort(Comparator.comparingInt(ChartlessIndicatorSubscription::getOrder));
        }

        // This is checked after the subscription is added, so a new color-overriding indicator
        // with the lowest order triggers a redraw.
        boolean reset = subscription.equals(getSubscriptionWhichOverridesPriceColor());
        boolean fireModelChanged = false;
        List<ChartCandle> realCandleWrappers = (List) realCandles;
        if (!realCandleWrappers.isEmpty()) {
            int oldStateExpansionSize = state.getExpansionSize();
            state.updateState(realCandleWrappers);

            int stateExpansionSize = state.getExpansionSize();
            // An event fires when plots are mapped, the expansion changed, or any expansion
            // exists, even without a size change.
            fireModelChanged = state.getHasPlotMapping() || oldStateExpansionSize != stateExpansionSize || stateExpansionSize > 0;
            // Fake candles are only resized when this indicator's expansion size changed.
            if (oldStateExpansionSize != stateExpansionSize) {
                // expand chart to the preferred size
                int oldSize = allCandles.getCount();
                resizeCandleListToFitExtraContent();
                int newSize = allCandles.getCount();
                adjustViewportAfterResizing(oldSize, newSize);
            }
        }

        if (fireModelChanged || reset) {
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, 0));
        }
    }

    public void removePlotValues(ChartlessIndicatorSubscription subscription, boolean resetOrder) {
        // The color-overriding subscription is read before removal so that losing it still
        // triggers a redraw.
        ChartlessIndicatorSubscription oldCandleColorIndicator = getSubscriptionWhichOverridesPriceColor();
        IndicatorDataState state = indicatorDataSnapshotMap.remove(subscription);
        subscriptionList.remove(subscription);
        // When requested, remaining subscriptions are renumbered 1..n in their sorted order,
        // closing any gaps.
        if (resetOrder) {
            for (int i = 0; i < subscriptionList.size(); i++) {
                subscriptionList.get(i).setOrder(i + 1);
            }
        }
        if (state != null && !realCandles.isEmpty()) {
            boolean reset = state.getHasPlotMapping() || subscription.equals(oldCandleColorIndicator);
            // Any change to the fake tail resets the viewport to full and unbounded, rather than
            // shifting it as adding data does.
            if (resizeCandleListToFitExtraContent()) {
                startIndex = 0;
                visibleCount = 0;
            }
            if (reset) {
                fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, 0));
            }
        }
    }


    public boolean isZoomed() {
        return getVisibleIndexesCount() < allCandles.getCount();
    }

    public boolean isHavingVolume() {
        return volumeEnabled && hasVolume;
    }

    public int getTotalCandlesCount() {
        return realCandles.size() + fakeFutureCandles.size();
    }

    /**
     * Sets user-defined temporal extension.
     *
     * @param expansionLimit number of future candles, null, zero or negative for default
     */
    public void setUserExpansionLimit(Integer expansionLimit) {
        // Zero and negative limits are stored as null, so they mean the same as no manual limit
        // and cause no reset if already unset.
        expansionLimit = expansionLimit == null || expansionLimit <= 0 ? null : expansionLimit;
        Integer oldValue = this.manualExpansion;
        if (!Objects.equals(expansionLimit, oldValue)) {
            this.manualExpansion = expansionLimit;
            resetExpansion();
        }
    }

    /**
     * Returns series highest price, for scaling purposes
     *
     * @return series highest price
     */
    public double getHighestPrice() {
        // NaN highs and lows are skipped; only fake candles or all-NaN data give NaN. Fake candles
        // are never scanned.
        return realCandles.stream().map(ChartCandle::getHigh)
                .filter(d -> !d.isNaN())
                .max(Double::compare)
                .orElse(Double.NaN);
    }

    /**
     * Returns series lowest price, for scaling purposes
     *
     * @return series lowest price
     */
    public double getLowestPrice() {
        return realCandles.stream().map(ChartCandle::getLow)
                .filter(d -> !d.isNaN())
                .min(Double::compare)
                .orElse(Double.NaN);
    }

    private void fireResetExpansionEvent(int firstUpdatedIndex) {
        // A negative index means nothing was updated and no event fires; otherwise the viewport
        // becomes unbounded first.
        if (firstUpdatedIndex >= 0) {
            visibleCount = 0;
            fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.NEW_DATA, firstUpdatedIndex));
        }
    }

    private final ModelListener<ConfigurationEvent> configurationListener = new ModelListener<ConfigurationEvent>() {

        @Override
        public void onModelChange(ConfigurationEvent param) {
            // Every configuration event updates the period used for future candle times, whatever
            // changed; the fake tail is not rebuilt here.
            long periodIntervalMillis = chartConfiguration.getTimeFrame().getAggregation().getPeriodIntervalMillis();
            expansionHelper.setPeriod(periodIntervalMillis);
        }
    };

    private void resetExpansion() {
        // modification of future candles
        if (resizeCandleListToFitExtraContent()) {
            fireResetExpansionEvent(0);
        }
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

    /**
     * ChartCandle wrapper.
     */
    class ChartCandleImpl2 implements ChartCandle {

        private ChartCandle delegate;

        private int candleIndex;

        @Override
        public long getTime() {
            return delegate.getTime();
        }

        @Override
        public @NotNull Candle getOhlc() {
            return delegate.getOhlc();
        }

        @Nullable
        public PlotPoint getPlotPoint(
            @NotNull ChartlessIndicatorSubscription subscription, @NotNull String plotId)
        {
            return ChartData.this.getPlotPoint(subscription, plotId, candleIndex);
        }

        @Nullable
        public LabelData getLabel(
            @NotNull ChartlessIndicatorSubscription subscription, @NotNull String id)
        {
            return ChartData.this.getLabel(subscription, id);
        }

        public void setDelegate(ChartCandle delegate) {
            this.delegate = delegate;
        }

        public void setCandleIndex(int candleIndex) {
            this.candleIndex = candleIndex;
        }

    }
}
