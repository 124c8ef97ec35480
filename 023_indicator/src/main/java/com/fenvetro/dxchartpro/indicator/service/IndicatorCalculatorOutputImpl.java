/*
 * Collects one indicator's per-candle results (plot and signal points, price colors, alerts, cloud
 * bounds, vertical lines, labels, chart bubbles and chart profiles) and copies them into a
 * snapshot for the chart. Each id from the indicator description gets an Output holding a main
 * sequence with one cell per chart candle and, where allowed, an expansion sequence for cells past
 * the last candle. Callers must call resize with the prefetch count and candle count first; until
 * then validateInitialized throws, and reset puts the object back into that uninitialized state.
 * Setters convert the indicator's candle index to a chart index by subtracting the prefetch count
 * and drop earlier candles. captureSnapshot then copies every list into a new or reused
 * IndicatorDataSnapshotImpl, while setProfile lays the intervals of a profile, looked up by uuid,
 * across chart cells.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileAlign;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.data.profile.IChartProfile;
import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;
import com.fenvetro.dxchartpro.data.profile.SimpleChartProfileValue;
import com.fenvetro.dxchartpro.data.profile.VolumeChartProfileValue;
import com.fenvetro.dxchartpro.data.profile.monkeybars.IMonkeyProfile;
import com.fenvetro.dxchartpro.data.profile.monkeybars.MonkeyBarsProfileValue;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileColors;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ChartProfile;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyProfileWithVolume;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyVolumeShowStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for passing calculated data from indicator to the chart.
 *
 * Indicator is required to calculate output data using {@link #setPlot(String, int, Double, ChartColor, Boolean, double)},
 * {@link #setSignal(String, int, Boolean, ChartColor, double)} and {@link #setPriceColor(int, ChartColor)} methods.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class IndicatorCalculatorOutputImpl implements IndicatorCalculatorOutput {
    // Used only to trace when checkExpansionSize recreates an expansion list.
    private static final Logger log = LoggerFactory.getLogger(IndicatorCalculatorOutputImpl.class);

    // Only these plot value types are accepted: the constructor throws
    // UnsupportedOperationException for a plot of any other type, and each PlotOutput stores its
    // type so setPlot (Double) and setSignal (Boolean) can be checked against it.
    private static final Set<Class<?>> SUPPORTED_TYPES = Sets.newHashSet(Double.class, Boolean.class);

    // Pairs a main sequence, sized by resize to one cell per chart candle, with an optional
    // expansion sequence of expansionSize cells placed after the last candle; the expansion
    // sequence is null when expansionSize is zero or the output kind does not support it.
    @Data
    public static class Output<T> {
        ValueSequence<T> values = new ValueSequence<>();
        @Nullable ValueSequence<T> expandedValues = null;

        Output() {
        }

        Output(@Nullable ValueSequence<T> expandedValues) {
            this.expandedValues = expandedValues;
        }

        /**
         * The main list is emptied and must be resized again before use, while the expansion list
         * keeps its length and only has its cells set to null, so it stays sized to expansionSize
         * across resets.
         */
        void reset() {
            values.reset();
            if (expandedValues != null) {
                expandedValues.fillTillEnd(0, null);
            }
        }

    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class PlotOutput extends Output<PlotPoint> {
        /**
         * Double or Boolean, taken from the plot description; savePlotValue rejects a value whose
         * type differs, so a signal id passed to setPlot fails with IllegalArgumentException.
         */
        final Class<?> expectedType;

        PlotOutput(Class<?> expectedType, @Nullable ValueSequence<PlotPoint> expandedValues) {
            super(expandedValues);
            this.expectedType = expectedType;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class CloudOutput extends Output<DoublesPair> {
        CloudOutput(@Nullable ValueSequence<DoublesPair> expandedValues) {
            super(expandedValues);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class VerticalLineOutput extends Output<VerticalLineData> {
        VerticalLineOutput(@Nullable ValueSequence<VerticalLineData> expandedValues) {
            super(expandedValues);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class ChartBubbleOutput extends Output<ChartBubbleData> {
        ChartBubbleOutput(@Nullable ValueSequence<ChartBubbleData> expandedValues) {
            super(expandedValues);
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class ChartProfileOutput extends Output<ChartProfileData> {
        ChartProfileOutput(@Nullable ValueSequence<ChartProfileData> expandedValues) {
            super(expandedValues);
        }
    }

    // Holds the cells of one output; the list is created on the first resize, and the static
    // saveValue sets changed on every accepted write and historyChanged once a cell other than the
    // last one is written.
    @NoArgsConstructor
    static class ValueSequence<T> {
        private ArrayList<T> points;
        private boolean changed;
        private boolean historyChanged;

        /**
         * A sequence that was never resized has no list, so resetting it does nothing.
         */
        synchronized void reset() {
            if (points != null) {
                points.clear();
            }
        }

        /**
         * Pads with nulls up to size, then truncates anything beyond it. For example a list of 5
         * resized to 3 loses cells 3 and 4, and a list of 1 resized to 3 gains two nulls; the
         * first call allocates 10 spare slots.
         */
        synchronized void resize(@NonNegative int size) {
            if (points == null) {
                points = new ArrayList<>(size + 10);
            } else {
                points.ensureCapacity(size);
            }
            while (points.size() < size) {
                points.add(null);
            }
            points.subList(size, points.size()).clear();
        }

        // fills collection from index to the end
        synchronized void fillTillEnd(int index, T value) {
            // Needs the list to exist, so it may only run after resize; an index at or past the
            // length writes nothing. For example index 3 on a list of 5 sets cells 3 and 4.
            int length = points.size();
            assert index >= 0;
            for (int i = index; i < length; i++) {
                points.set(i, value);
            }
        }

        // fills collection from index to the beginning
        synchronized void fillTillBegin(int index, T value) {
            // Walks from index down to 0; a negative index writes nothing, which happens when a
            // profile starts at the first expansion cell and the caller passes destFrom - size - 1
            // = -1.
            int length = points.size();
            assert index < length;
            for (int i = index; i >= 0; i--) {
                points.set(i, value);
            }
        }
    }

    // -1 marks the uninitialized state that validateInitialized rejects; resize sets a real candle
    // count and reset restores -1.
    private int size = -1;

    // number of candles requested for prefetch
    private int indexOffset;

    // Plots
    private final Map<String, PlotOutput> plots = new HashMap<>();

    // Price colors
    private final ValueSequence<ChartColor> priceColors = new ValueSequence<>();

    // Set of alerts triggered at each candle
    private final Map<Integer, Set<String>> triggeredAlerts = new HashMap<>();

    // Alerts on the last chart candle (index size - 1) are kept apart from triggeredAlerts and are
    // merged back under that index by getTriggeredAlertsSnapshot.
    private final Set<String> lastCandleAlerts = new HashSet<>();

    // Cloud outputs
    private final Map<String, CloudOutput> cloudsBounds = new HashMap<>();

    // Vertical lines outputs
    private final Map<String, VerticalLineOutput> verticalLines = new HashMap<>();

    // One bubble sequence per chart bubble id from the description, always with expansion when
    // expansionSize is positive.
    private final Map<String, ChartBubbleOutput> chartBubbles = new HashMap<>();

    // Bars or regular profile values for each profile id; the volume parts of VOLUME and
    // MONKEY_PROFILE_WITH_VOLUME profiles go to chartProfileVolumes, which uses the same ids.
    private final Map<String, ChartProfileOutput> chartProfiles = new HashMap<>();
    // Written only for profiles whose type is VOLUME or MONKEY_PROFILE_WITH_VOLUME; for other
    // types syncProfile leaves these sequences untouched.
    private final Map<String, ChartProfileOutput> chartProfileVolumes = new HashMap<>();

    // Supported alerts
    private final Set<String> supportedAlerts;

    // Labels
    private final Set<String> supportedLabels;
    // Labels are not per candle: each id holds at most one LabelData, replaced by enableLabel and
    // removed by disableLabel. resize keeps them, and only reset clears them.
    private final Map<String, LabelData> labels = new HashMap<>();

    // Read to find plot marker styles, and changed by setProfile, which writes the live profile
    // type into the matching profile description.
    private final IndicatorDescription description;

    // Number of cells past the last chart candle; zero or less means no output gets an expansion
    // list.
    private final int expansionSize;

    // Builds one output per id in the description. Plots get an expansion list only when they are
    // numeric, while clouds, vertical lines, bubbles and profiles get one whenever expansionSize
    // is positive. Profile outputs are resized to 0 at once so their main lists exist before the
    // first resize call.
    public IndicatorCalculatorOutputImpl(IndicatorDescription indicatorDescription, @NonNegative int expansionSize) {
        this.description = indicatorDescription;
        this.expansionSize = expansionSize;
        // Any plot type other than Double or Boolean aborts construction with
        // UnsupportedOperationException.
        indicatorDescription.getPlots().forEach(plot -> {
            if (SUPPORTED_TYPES.contains(plot.getType()))
                plots.put(plot.getId(),
                    new PlotOutput(plot.getType(), getExpandedValues(expansionSize,
                        supportExpansion(plot))));
            else
                throw new UnsupportedOperationException(
                    String.format("Unsupported plot type: %s", plot));
        });
        supportedAlerts = indicatorDescription.getAlerts().stream()
            .map(IndicatorMetadata::getId)
            .collect(Collectors.toSet());
        indicatorDescription.getPlotGroups().forEach(cloud ->
            cloudsBounds.put(cloud.getId(), new CloudOutput(getExpandedValues(expansionSize, true))));
        indicatorDescription.getVerticalLines().forEach(verticalLine ->
            verticalLines.put(verticalLine.getId(), new VerticalLineOutput(getExpandedValues(expansionSize, true))));
        supportedLabels = indicatorDescription.getLabels().stream()
            .map(IndicatorMetadata::getId)
            .collect(Collectors.toSet());
        indicatorDescription.getChartBubbles().forEach(chartBubble ->
            chartBubbles.put(chartBubble.getId(), new ChartBubbleOutput(getExpandedValues(expansionSize, true))));
        indicatorDescription.getChartProfiles().forEach(chartProfile -> {
            ChartProfileOutput profileOutput = new ChartProfileOutput(getExpandedValues(expansionSize, true));
            profileOutput.getValues().resize(0);
            ChartProfileOutput profileVolumeOutput = new ChartProfileOutput(getExpandedValues(expansionSize, true));
            profileVolumeOutput.getValues().resize(0);
            chartProfiles.put(chartProfile.getId(), profileOutput);
            chartProfileVolumes.put(chartProfile.getId(), profileVolumeOutput);
        });
    }

    // Returns a sequence pre-filled with expansionSize null cells, or null when expansion is
    // disabled or not supported for the output.
    @Nullable
    private static <T> ValueSequence<T> getExpandedValues(@NonNegative int expansionSize, boolean expansionSupported) {
        if (expansionSize <= 0 || !expansionSupported) {
            return null;
        }
        ValueSequence<T> expandedValues = new ValueSequence<>();
        expandedValues.resize(expansionSize);
        return expandedValues;
    }

    private static boolean supportExpansion(@NotNull IndicatorPlotDescription plotDescription) {
        //only numeric plots support expansion
        return plotDescription.getType().equals(Double.class);
    }

    // Throws IllegalStateException via checkState while size is -1, that is, before the first
    // resize or after reset.
    private void validateInitialized() {
        Preconditions.checkState(size != -1, "Indicator output is not initialized");
    }

    // Resets output data and sets next index offset
    void reset() {
        // Acts only when initialized; afterwards every setter that validates throws until resize
        // is called again. Main lists become empty, while expansion lists keep their length and
        // only have their cells set to null.
        if (size != -1) {
            size = -1;
            indexOffset = 0;
            plots.values().forEach(Output::reset);
            priceColors.reset();
            triggeredAlerts.clear();
            lastCandleAlerts.clear();
            cloudsBounds.values().forEach(Output::reset);
            verticalLines.values().forEach(Output::reset);
            labels.clear();
            chartBubbles.values().forEach(Output::reset);
            chartProfiles.values().forEach(Output::reset);
            chartProfileVolumes.values().forEach(Output::reset);
        }
    }

    // Sets next calculated data size and sets next index offset
    void resize(@NonNegative int prefetchSize, @NonNegative int size) {
        // The offset is always updated, but lists are resized only when the candle count changes,
        // so with an unchanged size the old cells stay until the indicator overwrites them.
        // Because reset sets size to -1, the first call after construction or reset always
        // resizes. For example prefetch 20 and size 100 maps indicator indices 20..119 to chart
        // cells 0..99.
        indexOffset = prefetchSize;
        int oldSize = this.size;
        this.size = size;
        // Resize arrays if changed
        if (oldSize != size) {
            plots.values().forEach(plotOutput -> plotOutput.getValues().resize(size));
            priceColors.resize(size);
            cloudsBounds.values().forEach(cloudOutput -> cloudOutput.getValues().resize(size));
            verticalLines.values().forEach(verticalLineOutput -> verticalLineOutput.getValues().resize(size));
            chartBubbles.values().forEach(chartBubbleOutput -> chartBubbleOutput.getValues().resize(size));
            chartProfiles.values().forEach(chartProfileOutput -> chartProfileOutput.getValues().resize(size));
            chartProfileVolumes.values().forEach(chartProfileOutput -> chartProfileOutput.getValues().resize(size));
        }
        // alerts
        triggeredAlerts.clear();
        lastCandleAlerts.clear();
    }

    // returns index of candle on the chart for given candle index of the indicator,
    // or -1 for candles before the prefetch offset
    private int getChartCandleIndex(int indicatorCandleIndex) {
        // With indexOffset 20, indicator index 25 gives chart index 5 and index 19 gives -1, which
        // callers treat as "drop the value".
        validateInitialized();
        if (indicatorCandleIndex < indexOffset) {
            return -1;
        }
        return indicatorCandleIndex - indexOffset;
    }

    // A write at or past the end of the list is silently ignored. With 100 cells, writing cell 99
    // sets only changed, while writing cell 50 also sets historyChanged, which then stays set.
    private static <T> void saveValue(@NotNull ValueSequence<T> plot, int chartCandleIndex, @Nullable T value) {
        int size = plot.points.size();
        if (chartCandleIndex < size) {
            plot.points.set(chartCandleIndex, value);
            plot.changed = true;
            //if we haven't modified history for the candle sequence yet
            //and we modify not the last element
            if (!plot.historyChanged && chartCandleIndex != plot.points.size() - 1) {
                plot.historyChanged = true;
            }
        }
    }

    // A fractional offset is truncated toward zero and subtracted from the index, so a positive
    // offset moves the value to an earlier candle and a negative one to a later candle. For
    // example with indexOffset 0 and size 100, index 99 with offset -3.5 becomes chart index 102,
    // which is expansion cell 2.
    private <T> void saveValue(@NotNull Output<T> output, int indicatorCandleIndex, double offset, T data) {
        validateInitialized();
        int intOffset = (int) offset;
        if (offset != 0) {
            indicatorCandleIndex -= intOffset;
        }
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) return;

        int sequenceIndex;
        ValueSequence<T> valueSequence;
        // The expansion list is used only for indices past the main list, and only when it exists;
        // otherwise the index stays on the main list and the static saveValue drops it if it is
        // out of range.
        if (chartCandleIndex >= output.getValues().points.size() && output.getExpandedValues() != null) {
            sequenceIndex = chartCandleIndex - output.getValues().points.size();
            valueSequence = output.getExpandedValues();
        } else {
            sequenceIndex = chartCandleIndex;
            valueSequence = output.getValues();
        }
        saveValue(valueSequence, sequenceIndex, data);
    }

    // Sets plot point
    private void savePlotValue(@NotNull String plotId, Class<?> valueType, int indicatorCandleIndex,
                               @Nullable Object value, @Nullable ChartColor color,
                               Boolean recomputeLastCandle, double offset) {
        // Unknown ids and mismatched value types both fail with IllegalArgumentException from
        // checkArgument.
        PlotOutput plot = plots.get(plotId);
        Preconditions.checkArgument(plot != null, "Uknown plot %s", plotId);
        Preconditions.checkArgument(plot.getExpectedType().equals(valueType), "Unexpected value type %s", valueType);
        // horizontal plots are not updated while the last candle is being recomputed
        if(extractPlotMarkerStyle(plotId) != IndicatorPlotMarkerStyle.HORIZONTAL || !recomputeLastCandle) {
            // A null value stores a null cell, clearing the point together with its color.
            PlotPoint newPoint = value != null ? new PlotPoint(value, color) : null;
            saveValue(plot, indicatorCandleIndex, offset, newPoint);
        }
    }

    // Writes a numeric plot point; recomputeLastCandle only matters for plots whose default marker
    // style is HORIZONTAL.
    @Override
    public void setPlot(@NotNull String plotId, int indicatorCandleIndex, @Nullable Double value,
                        @Nullable ChartColor color, Boolean recomputeLastCandle, double offset) {
        savePlotValue(plotId, Double.class, indicatorCandleIndex, value, color, recomputeLastCandle, offset);
    }

    @Override
    public void setSignal(@NotNull String signalId, int indicatorCandleIndex, @Nullable Boolean value, @Nullable ChartColor color, double offset) {
        // Signals always pass false for recomputeLastCandle, so horizontal signals are never
        // skipped.
        savePlotValue(signalId, Boolean.class, indicatorCandleIndex, value, color, false, offset);
    }

    @Override
    public void setPriceColor(int indicatorCandleIndex, @Nullable ChartColor color) {
        // Price colors have no offset and no expansion list, so a color for an index past the last
        // candle is dropped by the static saveValue.
        validateInitialized();
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) return;
        saveValue(priceColors, chartCandleIndex, color);
    }

    @Override
    public void addTriggeredAlert(@NotNull String alertId, int indicatorCandleIndex) {
        // An unknown alert id throws IllegalArgumentException. An alert on the last chart candle
        // goes to lastCandleAlerts, and any other index, including one past the last candle, gets
        // its own set in triggeredAlerts.
        validateInitialized();
        Preconditions.checkArgument(supportedAlerts.contains(alertId), "Uknown alert %s", alertId);
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) return;
        Set<String> candleAlerts;
        if (chartCandleIndex == size - 1) {
            candleAlerts = lastCandleAlerts;
        } else {
            candleAlerts = triggeredAlerts.computeIfAbsent(chartCandleIndex, HashSet::new);
        }
        candleAlerts.add(alertId);
    }

    @Override
    public void setCloudBounds(@NotNull String cloudId, int indicatorCandleIndex, @Nullable DoublesPair cloudBounds) {
        // Cloud bounds use offset 0, so they are stored at the candle itself, or in the expansion
        // list when the index is past the last candle.
        CloudOutput cloud = this.cloudsBounds.get(cloudId);
        Preconditions.checkArgument(cloud != null, "Wrong cloud id: %s", cloudId);
        saveValue(cloud, indicatorCandleIndex, 0, cloudBounds);
    }

    @Override
    public void enableVerticalLine(@NotNull String verticalLineId, int indicatorCandleIndex, @NotNull String text, ChartColor color) {
        // Enabling stores the text and color at the candle, and disabling stores null, which
        // clears that candle's line.
        setVerticalLineData(verticalLineId, indicatorCandleIndex, new VerticalLineData(text, color));
    }

    @Override
    public void disableVerticalLine(@NotNull String verticalLineId, int indicatorCandleIndex) {
        setVerticalLineData(verticalLineId, indicatorCandleIndex, null);
    }

    private void setVerticalLineData(@NotNull String verticalLineId, int indicatorCandleIndex, VerticalLineData data) {
        VerticalLineOutput verticalLine = this.verticalLines.get(verticalLineId);
        Preconditions.checkArgument(verticalLine != null, "Wrong vertical line id: %s", verticalLineId);
        saveValue(verticalLine, indicatorCandleIndex, 0, data);
    }

    @Override
    public void enableLabel(@NotNull String labelId, @NotNull String text, @NotNull ChartColor color) {
        // Although labels are not per candle, this still requires resize to have been called; an
        // unknown label id throws IllegalArgumentException.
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

    @Override
    public void setChartBubble(@NotNull String bubbleId, int indicatorCandleIndex, @Nullable Double value,
                               @NotNull String text, @Nullable ChartColor color, double offset,
                               @Nullable IndicatorChartBubblePlacement placement) {
        // A null value stores null and so removes the bubble at that candle. The offset is both
        // kept in the bubble data and used to shift the candle the bubble is stored at.
        ChartBubbleOutput chartBubble = this.chartBubbles.get(bubbleId);
        Preconditions.checkArgument(chartBubble != null, "Wrong chart bubble id: %s", bubbleId);
        ChartBubbleData data = value != null ? new ChartBubbleData(value, color, text, offset, placement) : null;
        saveValue(chartBubble, indicatorCandleIndex, offset, data);
    }

    @Override
    public void setProfile(@NotNull String profileId, int candleIndex, @NotNull IntFunction<Candle> candleGetter,
                           @NotNull String uuid, double opacity, @NotNull ChartProfileColors colors) {
        // Both the profile output and its volume output must exist for the id. The profile itself
        // is looked up by uuid in ChartProfilesHolder, and when it returns null the call does
        // nothing. A profile drawn on expansion needs a positive expansionSize, which makes the
        // check equivalent to "not on expansion, or expansionSize > 0". The first description with
        // the same id then takes the profile's current type before syncProfile writes the cells.
        ChartProfileOutput profile = this.chartProfiles.get(profileId);
        Preconditions.checkArgument(profile != null, "Wrong profile id: %s", profileId);
        ChartProfileOutput profileVolume = this.chartProfileVolumes.get(profileId);
        Preconditions.checkArgument(profileVolume != null, "Wrong profile volume id: %s", profileId);
        IChartProfile profileInstance = ChartProfilesHolder.getProfile(uuid);
        if (profileInstance == null) return;
        Preconditions.checkArgument(!profileInstance.isOnExpansion() || (profileInstance.isOnExpansion() && expansionSize > 0),
            "Can't draw on expansion as the expansion size isn't positive. Profile id: %s", profileId);
        for (IndicatorChartProfileDescription desc : description.getChartProfiles()) {
            if (Objects.equals(desc.getId(), profileId)) {
                desc.setProfileType(profileInstance.getProfileType());
                break;
            }
        }
        syncProfile(profileId, profileInstance, candleGetter, opacity, colors);
    }

    // Creates snapshot of current data
    @NotNull IndicatorDataSnapshot captureSnapshot(@NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime,
                                                   @NotNull CandleListInfo candlesInfo, IndicatorDataSnapshot oldSnapshot) {
        // Each list is copied into a new ArrayList, so later writes to the outputs do not change
        // the snapshot lists, although the point objects inside are shared. Outputs without an
        // expansion list yield an empty list.
        validateInitialized();
        Map<String, List<PlotPoint>> plots = this.plots.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, e -> {
                PlotOutput plotOutput = e.getValue();
                return new ArrayList<>(plotOutput.getValues().points);
            }));
        Map<String, List<PlotPoint>> expandedPlots = this.plots.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, e -> {
                PlotOutput plotOutput = e.getValue();
                if (plotOutput.getExpandedValues() == null)
                    return Collections.emptyList();
                return new ArrayList<>(plotOutput.getExpandedValues().points);
            }));
        Map<Integer, Set<String>> triggeredAlertsSnapshot = getTriggeredAlertsSnapshot();
        Map<String, List<DoublesPair>> cloudsBounds = this.cloudsBounds.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, entry -> {
                CloudOutput cloudOutput = entry.getValue();
                return new ArrayList<>(cloudOutput.getValues().points);
            }));
        Map<String, List<DoublesPair>> expandedCloudsBounds = this.cloudsBounds.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, entry -> {
                CloudOutput cloudOutput = entry.getValue();
                if (cloudOutput.getExpandedValues() == null)
                    return Collections.emptyList();
                return new ArrayList<>(cloudOutput.getExpandedValues().points);
            }));
        Map<String, List<VerticalLineData>> verticalLines = this.verticalLines.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, entry -> {
                VerticalLineOutput verticalLineOutput = entry.getValue();
                return new ArrayList<>(verticalLineOutput.getValues().points);
            }));
        Map<String, List<VerticalLineData>> expandedVerticalLines = this.verticalLines.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, entry -> {
                VerticalLineOutput verticalLineOutput = entry.getValue();
                if (verticalLineOutput.getExpandedValues() == null)
                    return Collections.emptyList();
                return new ArrayList<>(verticalLineOutput.getExpandedValues().points);
            }));
        Map<String, LabelData> labelSnapshot = new HashMap<>(labels);
        ArrayList<ChartColor> chartColors = new ArrayList<>(priceColors.points);
        Map<String, List<ChartBubbleData>> chartBubbles = this.chartBubbles.entrySet().stream()
                .collect(Collectors.toMap(Entry::getKey, entry -> {
                    ChartBubbleOutput chartBubbleOutput = entry.getValue();
                    return new ArrayList<>(chartBubbleOutput.getValues().points);
                }));
        Map<String, List<ChartBubbleData>> expandedChartBubbles = this.chartBubbles.entrySet().stream()
                .collect(Collectors.toMap(Entry::getKey, entry -> {
                    ChartBubbleOutput chartBubbleOutput = entry.getValue();
                    if (chartBubbleOutput.getExpandedValues() == null)
                        return Collections.emptyList();
                    return new ArrayList<>(chartBubbleOutput.getExpandedValues().points);
                }));
        Map<String, List<ChartProfileData>> chartProfiles = this.chartProfiles.entrySet().stream()
                .collect(Collectors.toMap(Entry::getKey, entry -> {
                    ChartProfileOutput chartProfileOutput = entry.getValue();
                    return new ArrayList<>(chartProfileOutput.getValues().points);
                }));
        Map<String, List<ChartProfileData>> expandedChartProfiles = this.chartProfiles.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, entry -> {
                ChartProfileOutput chartProfileOutput = entry.getValue();
                if (chartProfileOutput.getExpandedValues() == null)
                    return Collections.emptyList();
                return new ArrayList<>(chartProfileOutput.getExpandedValues().points);
            }));
        Map<String, List<ChartProfileData>> chartProfileVolumes = this.chartProfileVolumes.entrySet().stream()
                .collect(Collectors.toMap(Entry::getKey, entry -> {
                    ChartProfileOutput chartProfileOutput = entry.getValue();
                    return new ArrayList<>(chartProfileOutput.getValues().points);
                }));
        Map<String, List<ChartProfileData>> expandedChartProfileVolumes = this.chartProfileVolumes.entrySet().stream()
            .collect(Collectors.toMap(Entry::getKey, entry -> {
                ChartProfileOutput chartProfileOutput = entry.getValue();
                if (chartProfileOutput.getExpandedValues() == null)
                    return Collections.emptyList();
                return new ArrayList<>(chartProfileOutput.getExpandedValues().points);
            }));

        // An existing IndicatorDataSnapshotImpl is updated in place and returned; any other value,
        // including null, leads to a new snapshot.
        if (oldSnapshot instanceof IndicatorDataSnapshotImpl) {
            IndicatorDataSnapshotImpl newOldSnapshot = (IndicatorDataSnapshotImpl) oldSnapshot;
            newOldSnapshot.setCandleSymbol(candleSymbol);
            newOldSnapshot.setFromTime(fromTime);
            newOldSnapshot.setCandleCount(size);
            newOldSnapshot.setCandlesInfo(candlesInfo);
            newOldSnapshot.setPlots(plots);
            newOldSnapshot.setExpandedPlots(expandedPlots);
            newOldSnapshot.setTriggeredAlerts(triggeredAlertsSnapshot);
            newOldSnapshot.setPriceColors(chartColors);
            newOldSnapshot.setCloudsBounds(cloudsBounds);
            newOldSnapshot.setExpandedCloudsBounds(expandedCloudsBounds);
            newOldSnapshot.setVerticalLines(verticalLines);
            newOldSnapshot.setExpandedVerticalLines(expandedVerticalLines);
            newOldSnapshot.setLabels(labelSnapshot);
            newOldSnapshot.setChartBubbles(chartBubbles);
            newOldSnapshot.setExpandedChartBubbles(expandedChartBubbles);
            newOldSnapshot.setChartProfiles(chartProfiles);
            newOldSnapshot.setExpandedChartProfiles(expandedChartProfiles);
            newOldSnapshot.setChartProfileVolumes(chartProfileVolumes);
            newOldSnapshot.setExpandedChartProfileVolumes(expandedChartProfileVolumes);
            return newOldSnapshot;
        }

        return new IndicatorDataSnapshotImpl(candleSymbol, fromTime, size, candlesInfo, plots, expandedPlots,
            triggeredAlertsSnapshot, chartColors, cloudsBounds, expandedCloudsBounds, verticalLines, expandedVerticalLines, labelSnapshot,
            chartBubbles, expandedChartBubbles, chartProfiles, expandedChartProfiles, chartProfileVolumes, expandedChartProfileVolumes
        );
    }

    // Returns thin snapshot of current set of outputs
    private Map<Integer, Set<String>> getTriggeredAlertsSnapshot() {
        // Returns an empty map when nothing fired, a single entry when only the last candle fired,
        // and otherwise an unmodifiable merge. For example with size 100, last-candle alerts {a}
        // and triggeredAlerts {5: {b}}, the result is {99: {a}, 5: {b}}.
        if (triggeredAlerts.isEmpty() && lastCandleAlerts.isEmpty()) {
            // None
            return Collections.emptyMap();
        }
        if (triggeredAlerts.isEmpty()) {
            // Only in last candle
            return Collections.singletonMap(size - 1, takeSnapshot(lastCandleAlerts));
        }
        // Some set of alerts fired at some point of history
        Map<Integer, Set<String>> result = new HashMap<>();
        if (!lastCandleAlerts.isEmpty()) {
            result.put(size - 1, takeSnapshot(lastCandleAlerts));
        }
        triggeredAlerts.forEach((candleIndex, candleAlerts) -> {
            result.put(candleIndex, takeSnapshot(candleAlerts));
        });
        return Collections.unmodifiableMap(result);
    }

    // Set.copyOf gives an unmodifiable copy, so the snapshot does not change when alerts are added
    // later.
    private static <T> Set<T> takeSnapshot(Set<T> set) {
        return Set.copyOf(set);
    }

    // Returns the default marker style of the first plot whose id matches, ignoring case, or null
    // when no plot matches.
    @Nullable
    private IndicatorPlotMarkerStyle extractPlotMarkerStyle(@NotNull String plotId) {
        for (IndicatorPlotDescription plotWithStyle: description.getPlots()) {
            if (plotWithStyle.getId().equalsIgnoreCase(plotId)) {
                return plotWithStyle.getStyle().getDefaultMarkerStyle();
            }
        }
        return null;
    }

    // A null output, the volume output of a profile without volume, is ignored. A missing or
    // too-short expansion list is replaced by a fresh list of nulls, which drops its old contents.
    private void checkExpansionSize(Output<?> output) {
        if (output == null) return;
        if (output.expandedValues == null || output.expandedValues.points.size() < expansionSize) {
            log.trace("Recreated expansion values list with size {}", expansionSize);
            output.expandedValues = getExpandedValues(expansionSize, true);
        }
    }

    // Expansion profiles start 5% of the expansion length past the last candle, truncated. For
    // example size 100 with 40 expansion cells gives 102, while 10 expansion cells give 100 +
    // (int) 0.5 = 100.
    @SuppressWarnings({"NumericCastThatLosesPrecision"})
    private int getProfileStartOnExpansion(Output<?> output) {
        return size + (output.expandedValues == null ? 0 : (int) (output.expandedValues.points.size() * 0.05));
    }

    // A null interval, which is also the case whenever the volume is hidden, writes nothing.
    // Otherwise the full volume profile goes into cell destFrom, and every later cell gets a
    // filler value with one bar, opacity 0 and no colors. On expansion, earlier expansion cells
    // and the whole main list are nulled; on the main list, the expansion cells are nulled and the
    // cells before destFrom are kept.
    private void fillVolumeProfile(IChartProfile srcVolume, Output<ChartProfileData> output, int srcFrom,
                                   IChartProfileInterval volumeInterval, int destFrom, int volumeItemsCount,
                                   double opacity, ChartProfileColors colors, int dataHighVaIndex, int dataLowVaIndex,
                                   ChartProfileAlign align) {
        if (volumeInterval != null) {
            double min = volumeInterval.getMinPrice();
            double max = volumeInterval.getMaxPrice();
            int barCount = volumeInterval.getBarsCount();
            VolumeChartProfileValue destProfile = new VolumeChartProfileValue(min, max, barCount,
                opacity, volumeItemsCount, colors.getVolumeColor(), colors.getVolumePOCColor(), colors.getVolumeVAColor(),
                srcVolume.getYStep(), srcVolume.getYMin(srcFrom), align,
                dataHighVaIndex, dataLowVaIndex, colors.getVaColor());
            destProfile.fill(volumeInterval, srcVolume, srcFrom, srcVolume.getPercentVA());
            SimpleChartProfileValue fillingValue = new SimpleChartProfileValue(
                min, max, 1, 0, volumeItemsCount, null, null, null, srcVolume.getYStep(), srcVolume.getYMin(srcFrom));
            // destFrom at or past size addresses the expansion list, so it is rebased by size; for
            // example destFrom 102 with size 100 writes expansion cell 2.
            if (destFrom >= size) {
                output.expandedValues.points.set(destFrom - size, new ChartProfileData(srcVolume.isOnExpansion(), destProfile));
                output.expandedValues.fillTillEnd(destFrom - size + 1, new ChartProfileData(true, fillingValue));
                output.expandedValues.fillTillBegin(destFrom - size - 1, null);
                output.values.fillTillEnd(0, null);
            } else {
                output.values.points.set(destFrom, new ChartProfileData(srcVolume.isOnExpansion(), destProfile));
                // Filling to the end and letting the next interval overwrite from its own start
                // leaves each interval's filler only up to where the next interval begins.
                output.values.fillTillEnd(destFrom + 1, new ChartProfileData(false, fillingValue));
                if (output.expandedValues != null) output.expandedValues.fillTillEnd(0, null);
            }
        }
    }

    // Builds the bars value for one interval, using the open price of the candle at srcFrom from
    // candleGetter. It lays the cells out like fillVolumeProfile and returns the value so the
    // caller can pass its value-area indices on to the volume part.
    private MonkeyBarsProfileValue fillValuesFromProfileInterval(IMonkeyProfile profile,
                                                                 Output<ChartProfileData> output,
                                                                 IntFunction<Candle> candleGetter,
                                                                 int srcFrom, IChartProfileInterval profileInterval,
                                                                 int itemsCount, int valuesStart,
                                                                 double opacity, ChartProfileColors colors) {
        double min = profileInterval.getMinPrice();
        double max = profileInterval.getMaxPrice();
        int barsCount = profileInterval.getBarsCount();
        double open = FundamentalType.OPEN.getValue(candleGetter.apply(srcFrom));
        MonkeyBarsProfileValue destValuesProfile = new MonkeyBarsProfileValue(
            min, max, itemsCount, barsCount, open, opacity,
            colors.getOpenColor(), colors.getCloseColor(), colors.getPocColor(), colors.getVaColor(),
            colors.getIbColor(), profile.getYStep(), profile.getYMin(srcFrom),
            profileInterval.getLastProcessedIndex());
        destValuesProfile.fill(profileInterval, profile, candleGetter, srcFrom, profile.isEmphasizeFirstDigit(),
            profile.isShowInitialBalance(), profile.getInitialBalanceRange(), profile.getPercentVA());
        SimpleChartProfileValue fillingValue = new SimpleChartProfileValue(
            min, max, 1, 0, itemsCount, null, null, null, profile.getYStep(), profile.getYMin(srcFrom));
        // valuesStart at or past size means the bars go into the expansion list, and every cell
        // there, the filler included, is flagged as on expansion.
        if (valuesStart >= size) {
            output.expandedValues.points.set(valuesStart - size, new ChartProfileData(true, destValuesProfile));
            output.expandedValues.fillTillEnd(valuesStart - size + 1, new ChartProfileData(true, fillingValue));
            output.expandedValues.fillTillBegin(valuesStart - size - 1, null);
            output.values.fillTillEnd(0, null);
        } else {
            output.values.points.set(valuesStart, new ChartProfileData(false, destValuesProfile));
            output.values.fillTillEnd(valuesStart + 1, new ChartProfileData(false, fillingValue));
            if (output.expandedValues != null) output.expandedValues.fillTillEnd(0, null);
        }
        return destValuesProfile;
    }

    // ALL shows volume for every interval and LAST only for the final one; any other style, such
    // as NONE, never shows it.
    private static boolean shouldShowVolume(MonkeyVolumeShowStyle style, boolean isLastProfile) {
        return style == MonkeyVolumeShowStyle.ALL
            || (style == MonkeyVolumeShowStyle.LAST && isLastProfile);
    }

    // Copies the profile intervals into a TreeMap keyed by start candle, so they are walked in
    // ascending order. Each interval that is not skipped is written from its start cell to the
    // end, and the next interval then overwrites from its own start. For profiles on expansion,
    // the expansion lists are first ensured to be full length.
    private void syncProfile(@NotNull String profileId, @NotNull IChartProfile profile,
                             @NotNull IntFunction<Candle> candleGetter, double opacity, @NotNull ChartProfileColors colors) {
        NavigableMap<Integer, IChartProfileInterval> intervalsMap = new TreeMap<>(profile.getIntervals());
        boolean isVolumeProfile = profile.getProfileType() == ChartProfileType.VOLUME ||
                profile.getProfileType() == ChartProfileType.MONKEY_PROFILE_WITH_VOLUME;
        ChartProfileOutput output = this.chartProfiles.get(profileId);
        ChartProfileOutput volumeOutput = isVolumeProfile ? this.chartProfileVolumes.get(profileId) : null;
        boolean onExpansion = profile.isOnExpansion();
        if (onExpansion) {
            checkExpansionSize(output);
            checkExpansionSize(volumeOutput);
        }
        // End boundary of the last interval: the candle count, plus the expansion length when
        // drawing on expansion. For example size 100 with 40 expansion cells gives 140.
        int lastTo = size + (onExpansion ? output.expandedValues.points.size() : 0);
        int skipIntervalsCount = calculateSkipIntervalsCount(profile, intervalsMap.size());
        int intervalIndex = 0;
        for (Iterator<Entry<Integer, IChartProfileInterval>> cpiIterator = intervalsMap.entrySet().iterator();
             cpiIterator.hasNext();) {
            Map.Entry<Integer, IChartProfileInterval> entry = cpiIterator.next();
            if (intervalIndex++ < skipIntervalsCount)
                continue;
            int srcFrom = entry.getKey();
            // Since keys ascend, once one interval starts at or past the last candle, all later
            // ones do too, so main-list profiles stop here.
            if (!onExpansion && srcFrom >= size)
                break;
            NavigableMap<Integer, IChartProfileInterval> remainingIntervals = intervalsMap.tailMap(srcFrom, false);
            boolean isLastProfile = remainingIntervals.isEmpty();
            // For example intervals starting at 10 and 40 with size 100 give lengths 30 (10..39)
            // and 60 (40..99).
            int destTo = isLastProfile ? lastTo : remainingIntervals.firstKey();
            // On expansion the start is fixed by getProfileStartOnExpansion; because
            // calculateSkipIntervalsCount then skips all but the last interval, only one interval
            // is drawn there.
            int destFrom = onExpansion ? getProfileStartOnExpansion(output) : srcFrom;
            int totalProfileLength = destTo - destFrom;
            switch (profile.getProfileType()) {
                case VOLUME: {
                    IChartProfileInterval interval = profile.getChartProfileInterval(srcFrom);
                    fillVolumeProfile(profile, volumeOutput, srcFrom, interval, destFrom, totalProfileLength,
                        opacity, colors, -1, -1, ChartProfileAlign.LEFT_ALIGN);
                    break;
                }
                case MONKEY_PROFILE:
                case MONKEY_PROFILE_WITH_VOLUME: {
                    // Only the with-volume type is cast to MonkeyProfileWithVolume; plain
                    // MONKEY_PROFILE gets NONE, so its volume width is 0 and no volume interval is
                    // fetched.
                    MonkeyVolumeShowStyle volumeShowStyle = isVolumeProfile ? ((MonkeyProfileWithVolume) profile).getState() : MonkeyVolumeShowStyle.NONE;
                    boolean showVolume = shouldShowVolume(volumeShowStyle, isLastProfile);
                    // When volume is shown, the width is split and the volume takes the larger
                    // half first. For example a length of 31 gives 15 bar cells and 16 volume
                    // cells, with the bars starting at destFrom + 16.
                    int itemsCount = showVolume ? totalProfileLength / 2 : totalProfileLength;
                    int volumeItemsCount = showVolume ? totalProfileLength - itemsCount : 0;
                    int valuesStart = showVolume ? (destFrom + volumeItemsCount) : destFrom;
                    IChartProfileInterval profileInterval = entry.getValue();
                    MonkeyBarsProfileValue value = fillValuesFromProfileInterval((IMonkeyProfile) profile,
                        output, candleGetter, srcFrom, profileInterval, itemsCount, valuesStart,
                        opacity, colors);
                    ChartProfile srcVolume = isVolumeProfile ? ((MonkeyProfileWithVolume) profile).getVolumeProfile() : null;
                    IChartProfileInterval volumeInterval = srcVolume != null && showVolume ? srcVolume.getChartProfileInterval(srcFrom) : null;
                    // The volume is drawn right-aligned from destFrom, using the bars' value-area
                    // indices; a null volumeInterval makes this a no-op.
                    fillVolumeProfile(srcVolume, volumeOutput, srcFrom, volumeInterval, destFrom, volumeItemsCount,
                        opacity, colors, value.getHighVaIndex(), value.getLowVaIndex(), ChartProfileAlign.RIGHT_ALIGN);
                    break;
                }
                case REGULAR: {
                    IChartProfileInterval cpi = entry.getValue();
                    double min = cpi.getMinPrice();
                    double max = cpi.getMaxPrice();
                    // A single value spans the whole interval width, destTo - destFrom, and is
                    // written from destFrom to the end of the main or expansion list; the next
                    // interval overwrites from its own start.
                    SimpleChartProfileValue chartProfileValue = new SimpleChartProfileValue(min, max, cpi.getBarsCount(),
                            opacity, destTo - destFrom, colors.getColor(), colors.getPocColor(), colors.getVaColor(), profile.getYStep(), profile.getYMin(srcFrom));
                    chartProfileValue.fill(cpi, profile, srcFrom, profile.getPercentVA());
                    if (onExpansion) {
                        output.expandedValues.fillTillEnd(destFrom - size, new ChartProfileData(true, chartProfileValue));
                    } else {
                        output.values.fillTillEnd(destFrom, new ChartProfileData(false, chartProfileValue));
                    }
                    break;
                }
            }
        }
    }

    // On expansion, all intervals but the last are skipped. Otherwise, when the requested number
    // of profiles is positive and smaller than the number available, only the newest ones are
    // kept; for example 10 intervals with 3 requested skip 7. An empty map on expansion gives -1,
    // and the loop then has nothing to skip or draw.
    private static int calculateSkipIntervalsCount(IChartProfile src, int size) {
        int expectedCount = src.getNumberOfProfiles();
        int skipProfilesCount = 0;
        if (src.isOnExpansion()) {
            skipProfilesCount = size - 1;
        } else if (expectedCount > 0 && expectedCount < size) {
            skipProfilesCount = size - expectedCount;
        }
        return skipProfilesCount;
    }

}
