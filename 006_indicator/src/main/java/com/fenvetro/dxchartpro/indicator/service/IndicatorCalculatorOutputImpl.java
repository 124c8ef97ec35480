/*
 * Collects what an indicator calculation writes for each chart candle (plot and signal values,
 * price colors, triggered alerts, cloud bounds, vertical lines and chart bubbles), plus labels
 * that belong to the whole indicator, and turns them into a copied snapshot. The constructor
 * creates one storage slot per id declared in the indicator description. After that, resize must
 * run before any setter or captureSnapshot call, or the state check throws. Setters convert the
 * calculator's candle index into a chart index by subtracting the prefetch count, and they
 * silently drop candles that fall before it. reset returns everything to the uninitialized state
 * so that the next resize starts from empty sequences.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Value;
import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndicatorCalculatorOutputImpl implements IndicatorCalculatorOutput {

    /**
     * Only Double (plots) and Boolean (signals) plot types are accepted; the constructor throws
     * for any other declared type.
     */
    private static final Set<Class<?>> SUPPORTED_TYPES = Sets.newHashSet(Double.class, Boolean.class);

    /**
     * -1 marks the output as uninitialized; otherwise it holds the number of chart candles each
     * per-candle sequence is sized to.
     */
    private int size = -1;

    /**
     * Number of prefetched candles the calculator sees before the first chart candle; subtracted
     * from every incoming candle index.
     */
    private int indexOffset;

    /**
     * Keyed by the declared plot id; ids are matched exactly here, unlike the case-insensitive
     * lookup in extractPlotMarkerStyle.
     */
    private final Map<String, PlotOutput> plots = new HashMap<>();

    /**
     * One color per chart candle; null leaves the candle's price color unset.
     */
    private final ValueSequence<ChartColor> priceColors = new ValueSequence<>();

    // Maps candle index to a set of alert ids.
    private final Map<Integer, Set<String>> triggeredAlerts = new HashMap<>();

    // Alerts triggered for the last candle are kept separately.
    private final Set<String> lastCandleAlerts = new HashSet<>();

    /**
     * Only plot groups of type SCRIPT_CLOUD get an entry, so setCloudBounds rejects the ids of
     * other group types.
     */
    private final Map<String, ValueSequence<DoublesPair>> cloudsBounds = new HashMap<>();

    private final Map<String, ValueSequence<VerticalLineData>> verticalLines = new HashMap<>();

    private final Map<String, ValueSequence<ChartBubbleData>> chartBubbles = new HashMap<>();

    // Ids of the alerts declared by the indicator description.
    private final Set<String> supportedAlerts;

    /**
     * Ids of the labels declared by the indicator description; enableLabel and disableLabel reject
     * any other id.
     */
    private final Set<String> supportedLabels;

    /**
     * Labels are not tied to a candle, so resize leaves them in place and only reset clears them.
     */
    private final Map<String, LabelData> labels = new HashMap<>();

    /**
     * Kept so extractPlotMarkerStyle can look up a plot's marker style on every plot write.
     */
    private IndicatorDescription description;

    public IndicatorCalculatorOutputImpl(IndicatorDescription indicatorDescription, @NonNegative int expansionSize) {
        description = indicatorDescription;
        indicatorDescription.getPlots().forEach(plot -> {
            if (SUPPORTED_TYPES.contains(plot.getType())) {
                ValueSequence<PlotPoint> expandedValues = null;
                // Expansion storage is sized once here and is not changed by resize or reset, so
                // it keeps the same length for the object's whole life. Only Double plots get it,
                // and only when expansionSize is positive.
                if (expansionSize > 0 && supportExpansion(plot)) {
                    expandedValues = new ValueSequence<>();
                    expandedValues.resize(expansionSize);
                }

                plots.put(plot.getId(), new PlotOutput(plot.getType(), expandedValues));
            } else {
                throw new UnsupportedOperationException(String.format("Unsupported plot type: %s", plot));
            }
        });

        supportedAlerts = indicatorDescription.getAlerts().stream()
            .map(IndicatorMetadata::getId)
            .collect(Collectors.toSet());

        // Clouds are declared as plot groups; every other group type is ignored here.
        for (IndicatorPlotGroupDescription plotGroup : indicatorDescription.getPlotGroups()) {
            if (plotGroup.getType() == IndicatorPlotGroupType.SCRIPT_CLOUD) {
                cloudsBounds.put(plotGroup.getId(), new ValueSequence<>());
            }
        }

        for (IndicatorVerticalLineDescription verticalLine : indicatorDescription.getVerticalLines()) {
            verticalLines.put(verticalLine.getId(), new ValueSequence<>());
        }

        supportedLabels = indicatorDescription.getLabels().stream()
            .map(IndicatorMetadata::getId)
            .collect(Collectors.toSet());

        for (IndicatorChartBubbleDescription chartBubble : indicatorDescription.getChartBubbles()) {
            this.chartBubbles.put(chartBubble.getId(), new ValueSequence<>());
        }
    }

    /**
     * Signals (Boolean) never get expansion storage; only numeric plots can hold values past the
     * last chart candle.
     */
    private static boolean supportExpansion(@NotNull IndicatorPlotDescription plotDescription) {
        return plotDescription.getType().equals(Double.class);
    }

    /**
     * Every public setter and captureSnapshot passes through here, so all of them throw
     * IllegalStateException until resize has run.
     */
    private void validateInitialized() {
        Preconditions.checkState(size != -1, "Indicator output is not initialized");
    }

    /**
     * Does nothing when already uninitialized. Sequences are cleared rather than discarded, so the
     * next resize refills the same lists with nulls without reallocating them.
     */
    void reset() {
        if (size != -1) {
            size = -1;
            indexOffset = 0;
            plots.values().forEach(PlotOutput::reset);
            priceColors.reset();
            triggeredAlerts.clear();
            lastCandleAlerts.clear();
            cloudsBounds.values().forEach(ValueSequence::reset);
            verticalLines.values().forEach(ValueSequence::reset);
            labels.clear();
            chartBubbles.values().forEach(ValueSequence::reset);
        }
    }

    /**
     * Initializes or re-initializes the output for a new calculation pass. Example: prefetchSize
     * 20 and size 100 means indicator candle 20 maps to chart candle 0 and indicator candle 119 to
     * chart candle 99.
     */
    void resize(@NonNegative int prefetchSize, @NonNegative int size) {
        indexOffset = prefetchSize;
        int oldSize = this.size;
        this.size = size;
        // When the size is unchanged, the sequences keep their current contents; when it changes,
        // entries at surviving indices are kept and new slots start as null.
        if (oldSize != size) {
            plots.values().forEach(plotOutput -> plotOutput.getValues().resize(size));
            priceColors.resize(size);
            cloudsBounds.values().forEach(it -> it.resize(size));
            verticalLines.values().forEach(it -> it.resize(size));
            chartBubbles.values().forEach(it -> it.resize(size));
        }
        // Alerts are cleared on every resize, whether or not the size changed, so each pass
        // reports only the alerts it triggers itself.
        triggeredAlerts.clear();
        lastCandleAlerts.clear();
    }


    /**
     * Lombok's Value makes the fields final and adds getters, so the values sequence is created
     * once per plot and is never replaced.
     */
    @Value
    static class PlotOutput {
        Class<?> expectedType;
        ValueSequence<PlotPoint> values = new ValueSequence<>();
        /**
         * Null when the plot cannot be expanded; savePlotValue then writes every index into
         * values, where saveValue ignores indices past its end.
         */
        @Nullable ValueSequence<PlotPoint> expandedValues;

        void reset() {
            // Expanded values are not cleared here, so expansion points written earlier stay until
            // they are overwritten.
            values.reset();
        }
    }

    /**
     * A list indexed by chart candle, with null meaning no value for that candle, plus flags
     * recording whether any write has happened.
     */
    static class ValueSequence<T> {
        private ArrayList<T> points;
        /**
         * Set by any write that lands inside the list.
         */
        private boolean changed;
        /**
         * Set once a write lands on an index other than the last one, meaning earlier candles were
         * changed rather than only the newest.
         */
        private boolean historyChanged;

        void reset() {
            if (points != null) {
                points.clear(); // keep allocated memory for later use
            }
        }

        /**
         * Pads with nulls or trims from the end so the list holds exactly size entries; elements
         * at indices below the new size are kept.
         */
        void resize(@NonNegative int size) {
            if (points == null) {
                points = new ArrayList<>(size + 10); // preallocate capacity
            } else {
                points.ensureCapacity(size);
            }
            while (points.size() < size) {
                points.add(null); // expand the list to size
            }
            while (points.size() > size) {
                points.remove(points.size() - 1); // shrink the list to size
            }
        }
    }

    /**
     * Numeric plot write; a non-zero offset shifts the value onto an earlier candle (see
     * savePlotValue).
     */
    @Override
    public void setPlot(@NotNull String plotId, int indicatorCandleIndex, @Nullable Double value,
                        @Nullable ChartColor color, Boolean recomputeLastCandle, double offset) {
        savePlotValue(plotId, Double.class, indicatorCandleIndex, value, color, recomputeLastCandle, offset);
    }

    /**
     * Signals pass false for recomputeLastCandle, so the HORIZONTAL marker rule in savePlotValue
     * never blocks a signal write.
     */
    @Override
    public void setSignal(@NotNull String signalId, int indicatorCandleIndex, @Nullable Boolean value,
                          @Nullable ChartColor color, double offset) {
        savePlotValue(signalId, Boolean.class, indicatorCandleIndex, value, color, false, offset);
    }

    @Override
    public void setPriceColor(int indicatorCandleIndex, @Nullable ChartColor color) {
        validateInitialized();
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) { // calcContext not fetched candles
            return;
        }
        saveValue(priceColors, chartCandleIndex, color);
    }

    /**
     * The alert id is checked before the candle index, so an undeclared id throws even for
     * prefetched candles. Alerts on the last chart candle (size - 1) go to lastCandleAlerts, and
     * earlier candles get a set created on first use.
     */
    @Override
    public void addTriggeredAlert(@NotNull String alertId, int indicatorCandleIndex) {
        validateInitialized();
        Preconditions.checkArgument(supportedAlerts.contains(alertId), "Uknown alert %s", alertId);

        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) { // calcContext not fetched candles
            return;
        }

        Set<String> candleAlerts;
        if (chartCandleIndex == size - 1) { // last candle
            candleAlerts = lastCandleAlerts;
        } else {
            candleAlerts = triggeredAlerts.computeIfAbsent(chartCandleIndex, key -> new HashSet<>());
        }

        candleAlerts.add(alertId);
    }

    /**
     * An unknown cloud id throws even for prefetched candles, because the id is checked before the
     * index; a null cloudBounds clears the candle's entry.
     */
    @Override
    public void setCloudBounds(@NotNull String cloudId, int indicatorCandleIndex, @Nullable DoublesPair cloudBounds) {
        validateInitialized();
        ValueSequence<DoublesPair> valueSequence = this.cloudsBounds.get(cloudId);
        Preconditions.checkArgument(valueSequence != null, "Wrong cloud id: %s", cloudId);

        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) { // calcContext not fetched candles
            return;
        }
        saveValue(valueSequence, chartCandleIndex, cloudBounds);
    }

    @Override
    public void enableVerticalLine(@NotNull String verticalLineId, int indicatorCandleIndex, @NotNull String text,
                                   ChartColor color) {
        validateInitialized();
        ValueSequence<VerticalLineData> valueSequence = this.verticalLines.get(verticalLineId);
        Preconditions.checkArgument(valueSequence != null, "Wrong vertical line id: %s", verticalLineId);

        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) { // calcContext not fetched candles
            return;
        }
        saveValue(valueSequence, chartCandleIndex, new VerticalLineData(text, color));
    }

    /**
     * Disabling stores null at the candle, which is the same state as a line that was never
     * enabled.
     */
    @Override
    public void disableVerticalLine(@NotNull String verticalLineId, int indicatorCandleIndex) {
        validateInitialized();
        ValueSequence<VerticalLineData> valueSequence = this.verticalLines.get(verticalLineId);
        Preconditions.checkArgument(valueSequence != null, "Wrong vertical line id: %s", verticalLineId);

        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) { // calcContext not fetched candles
            return;
        }
        saveValue(valueSequence, chartCandleIndex, null);
    }

    /**
     * Replaces any existing label with the same id.
     */
    @Override
    public void enableLabel(@NotNull String labelId, @NotNull String text, @NotNull ChartColor color) {
        validateInitialized();
        Preconditions.checkArgument(supportedLabels.contains(labelId), "Uknown label %s", labelId);
        labels.put(labelId, new LabelData(text, color));
    }

    @Override
    public void disableLabel(@NotNull String labelId) {
        validateInitialized();
        Preconditions.checkArgument(supportedLabels.contains(labelId), "Uknown label %s", labelId);
        labels.remove(labelId);
    }

    /**
     * Unlike plots, a null value does not clear an existing bubble; the call is simply dropped.
     */
    @Override
    public void setChartBubble(@NotNull String bubbleId, int indicatorCandleIndex, @Nullable Double value,
                               @NotNull String text, @Nullable ChartColor color, double offset) {
        validateInitialized();
        ValueSequence<ChartBubbleData> valueSequence = this.chartBubbles.get(bubbleId);
        Preconditions.checkArgument(valueSequence != null, "Wrong chart bubble id: %s", bubbleId);

        // The offset is truncated toward zero to whole candles and subtracted from the index, so
        // offset 2.7 moves index 50 to 48. The full double is still stored in the bubble data.
        int ioffset = (int) offset;
        if (offset != 0) {
            indicatorCandleIndex -= ioffset;
        }
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0 || value == null) { // calcContext not fetched candles or no value
            return;
        }
        ChartBubbleData data = new ChartBubbleData(value, color, text, offset);
        saveValue(valueSequence, chartCandleIndex, data);
    }

    /**
     * Example: with indexOffset 20, indicator index 25 gives 5 and index 19 gives -1, which
     * callers treat as "skip".
     */
    private int getChartCandleIndex(int indicatorCandleIndex) {
        validateInitialized();
        // The upper bound is not checked here; saveValue ignores indices beyond the sequence size.
        if (indicatorCandleIndex < indexOffset) {
            return -1;
        }

        return indicatorCandleIndex - indexOffset;
    }

    /**
     * Writes that fall past the end of the list are silently ignored and leave both flags
     * untouched. Example: with 100 points, index 99 sets only changed, while index 40 also sets
     * historyChanged.
     */
    private static <T> void saveValue(@NotNull ValueSequence<T> plot, int chartCandleIndex, @Nullable T value) {
        int size = plot.points.size();
        if (chartCandleIndex < size) {
            plot.points.set(chartCandleIndex, value);
            plot.changed = true;
            if (!plot.historyChanged && chartCandleIndex != plot.points.size() - 1) {
                plot.historyChanged = true;
            }
        }
    }

    /**
     * Shared by plots and signals: it applies the offset, maps the index, chooses between regular
     * and expansion storage, and then writes.
     */
    private void savePlotValue(@NotNull String plotId, Class<?> valueType, int indicatorCandleIndex,
                               @Nullable Object value, @Nullable ChartColor color, Boolean recomputeLastCandle, double offset) {
        validateInitialized();

        // Same truncation as in setChartBubble: offset -1.5 becomes -1, so the value lands one
        // candle later.
        int ioffset = (int) offset;
        if (offset != 0) {
            indicatorCandleIndex = indicatorCandleIndex - ioffset;
        }
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) { // calcContext not fetched candles
            return;
        }

        // The plot id and type are validated only after the index check, so writes to prefetched
        // candles return before an unknown id or a wrong value type is detected.
        PlotOutput plot = plots.get(plotId);

        Preconditions.checkArgument(plot != null, "Uknown plot %s", plotId);
        Preconditions.checkArgument(plot.getExpectedType().equals(valueType), "Unexpected value type %s", valueType);

        // A null value stores null and erases any point already at that candle.
        PlotPoint newPoint = value != null ? new PlotPoint(value, color) : null;

        int sequenceIndex;
        ValueSequence<PlotPoint> valueSequence;
        // Indices inside the chart go to values; beyond it they spill into the expansion storage.
        // Example: with 100 chart candles, chart index 103 becomes expansion index 3, and indices
        // past the expansion length are dropped by saveValue.
        if (chartCandleIndex < plot.getValues().points.size() || plot.getExpandedValues() == null) {
            sequenceIndex = chartCandleIndex;
            valueSequence = plot.getValues();
        } else {
            sequenceIndex = chartCandleIndex - plot.getValues().points.size();
            valueSequence = plot.getExpandedValues();
        }

        // A plot whose default marker style is HORIZONTAL is not written at all when
        // recomputeLastCandle is true, so its stored value at that candle stays as it was.
        if (!(extractPlotMarkerStyle(plotId) == IndicatorPlotMarkerStyle.HORIZONTAL && recomputeLastCandle)) {
            saveValue(valueSequence, sequenceIndex, newPoint);
        }
    }

    /**
     * Every per-candle list and the label map are copied, so later writes to this output do not
     * show up in the returned snapshot.
     */
    @NotNull
    IndicatorDataSnapshot captureSnapshot(@NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime,
                                          @NotNull CandleListInfo candlesInfo) {
        validateInitialized();
        Map<String, List<PlotPoint>> plots = this.plots.entrySet().stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> {
                    PlotOutput plotOutput = e.getValue();
                    return new ArrayList<>(plotOutput.getValues().points);
                }));
        // Every plot gets a key here, with an empty list for plots that have no expansion storage.
        Map<String, List<PlotPoint>> expandedPlots = this.plots.entrySet().stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> {
                    PlotOutput plotOutput = e.getValue();
                    if (plotOutput.getExpandedValues() == null) {
                        return Collections.emptyList();
                    }
                    return new ArrayList<>(plotOutput.getExpandedValues().points);
                }));
        Map<Integer, Set<String>> triggeredAlertsSnapshot = getTriggeredAlertsSnapshot();
        Map<String, List<DoublesPair>> cloudsBounds = this.cloudsBounds.entrySet().stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> new ArrayList<>(entry.getValue().points)));

        Map<String, List<VerticalLineData>> verticalLines = this.verticalLines.entrySet().stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> new ArrayList<>(entry.getValue().points)));

        Map<String, LabelData> labelSnapshot = new HashMap<>(labels);

        Map<String, List<ChartBubbleData>> chartBubbles = this.chartBubbles.entrySet().stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> new ArrayList<>(entry.getValue().points)));

        // The price colors are copied as well, alongside the current size and the candle info
        // passed in by the caller.
        return new IndicatorDataSnapshotImpl(candleSymbol, fromTime, size, candlesInfo, plots, expandedPlots,
            triggeredAlertsSnapshot, new ArrayList<>(priceColors.points),
            cloudsBounds, verticalLines, labelSnapshot, chartBubbles);
    }

    // Merges last candle alerts (stored under index size - 1) with the alerts of earlier candles.
    private Map<Integer, Set<String>> getTriggeredAlertsSnapshot() {
        // With no alerts at all, a shared empty map is returned instead of allocating one.
        if (triggeredAlerts.isEmpty() && lastCandleAlerts.isEmpty()) {
            return Collections.emptyMap();
        }
        if (triggeredAlerts.isEmpty()) {
            return Collections.singletonMap(size - 1, takeSnapshot(lastCandleAlerts));
        }

        Map<Integer, Set<String>> result = new HashMap<>();
        if (!lastCandleAlerts.isEmpty()) {
            result.put(size - 1, takeSnapshot(lastCandleAlerts));
        }

        // Each candle's set is copied with Set.copyOf, so the snapshot's sets cannot be modified
        // and do not change with this object; the outer map is wrapped as unmodifiable.
        triggeredAlerts.forEach((candleIndex, candleAlerts) ->
            result.put(candleIndex, takeSnapshot(candleAlerts)));
        return Collections.unmodifiableMap(result);
    }

    private static <T> Set<T> takeSnapshot(Set<T> set) {
        return Set.copyOf(set);
    }

    /**
     * Matches plot ids ignoring case and returns the first match; it returns null when no declared
     * plot matches, and null never equals HORIZONTAL in savePlotValue.
     */
    private @Nullable IndicatorPlotMarkerStyle extractPlotMarkerStyle(@NotNull String plotId) {
        for (IndicatorPlotDescription plotWithStyle : description.getPlots()) {
            if (plotWithStyle.getId().equalsIgnoreCase(plotId)) {
                return plotWithStyle.getStyle().getDefaultMarkerStyle();
            }
        }
        return null;
    }
}
