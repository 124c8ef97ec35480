package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileAlign;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.data.primitives.GraphPrimitivesHolder;
import com.fenvetro.dxchartpro.data.profile.IChartProfile;
import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;
import com.fenvetro.dxchartpro.data.profile.SimpleChartProfileValue;
import com.fenvetro.dxchartpro.data.profile.VolumeChartProfileValue;
import com.fenvetro.dxchartpro.data.profile.monkeybars.IMonkeyProfile;
import com.fenvetro.dxchartpro.data.profile.monkeybars.MonkeyBarsProfileValue;
import com.fenvetro.dxchartpro.indicator.api.CloudData;
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.PlotPointBoolean;
import com.fenvetro.dxchartpro.indicator.api.PlotPointDouble;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileColors;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ChartProfile;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyProfileWithVolume;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyVolumeShowStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a data holder for indicator calculation result.
 * Indicator's calculators write values to instance of this class, and readers take snapshots of it.
 * Thread safety:
 *      Writer and reader of output can be in different threads.
 */
class IndicatorCalculatorOutputImpl implements IndicatorCalculatorOutput {

    private static final Logger log = LoggerFactory.getLogger(IndicatorCalculatorOutputImpl.class);
    /**
     * Only these plot value types are accepted; the constructor throws for any other plot type, so
     * one of these two classes must be added here before a new value type can be written.
     */
    private static final Set<Class<?>> SUPPORTED_TYPES = Sets.newHashSet(Double.class, Boolean.class);

    /**
     * -1 marks "not yet sized"; every write checks it through validateInitialized, and reset()
     * returns to it, so writes between reset() and resize() fail fast.
     */
    private int size = -1;
    /**
     * Number of prefetched candles in front of the first visible one; subtracted from every
     * incoming candle index to get the chart index.
     */
    private int indexOffset;
    private final Map<String, PlotOutput> plots = new HashMap<>();
    private final ValueSequence<ChartColor> priceColors = new ValueSequence<>();
    /**
     * Alerts for candles other than the last, keyed by chart index; the last candle's alerts go to
     * lastCandleAlerts instead.
     */
    private final Map<Integer, Set<String>> triggeredAlerts = new HashMap<>();
    private final Set<String> lastCandleAlerts = new HashSet<>();
    private final Map<String, CloudOutput> cloudsBounds = new HashMap<>();
    private final Map<String, VerticalLineOutput> verticalLines = new HashMap<>();
    private final Map<String, ChartBubbleOutput> chartBubbles = new HashMap<>();
    private final Map<String, ChartProfileOutput> chartProfiles = new HashMap<>();
    /**
     * Kept in step with chartProfiles: the constructor adds an entry under the same id to both
     * maps, and setProfile requires both to be present.
     */
    private final Map<String, ChartProfileOutput> chartProfileVolumes = new HashMap<>();
    private final Map<String, PlotCandleOutput> plotCandles = new HashMap<>();
    private final Set<String> supportedAlerts;
    private final Set<String> supportedLabels;
    private final Map<String, LabelData> labels = new HashMap<>();
    private final Map<ExecutionStateCode, String> state = new EnumMap<>(ExecutionStateCode.class);

    @NotNull
    private final IndicatorDescription description;
    private final int expansionSize;
    @NotNull
    private UUID resetUUID = UUID.randomUUID();   // changes on every reset, passed to snapshots

    public IndicatorCalculatorOutputImpl(@NotNull IndicatorDescription indicatorDescription,
                                         @NonNegative int expansionSize) {
        this.description = indicatorDescription;
        this.expansionSize = expansionSize;

        // Only Double plots get an expansion sequence (see supportExpansion); Boolean plots keep
        // expandedValues null and drop values beyond the visible candles.
        indicatorDescription.getPlots().forEach(plot -> {
            if (SUPPORTED_TYPES.contains(plot.getType())) {
                plots.put(plot.getId(), new PlotOutput(plot.getType(),
                    getExpandedValues(expansionSize, supportExpansion(plot))));
            } else {
                throw new UnsupportedOperationException(String.format("Unsupported plot type: %s", plot));
            }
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

        // Profile value lists start empty and only grow on resize(); the expansion list, if any,
        // already has expansionSize null slots.
        indicatorDescription.getChartProfiles().forEach(chartProfile -> {
            ChartProfileOutput profileOutput = new ChartProfileOutput(getExpandedValues(expansionSize, true));
            profileOutput.values.resize(0);
            ChartProfileOutput profileVolumeOutput = new ChartProfileOutput(getExpandedValues(expansionSize, true));
            profileVolumeOutput.values.resize(0);
            chartProfiles.put(chartProfile.getId(), profileOutput);
            chartProfileVolumes.put(chartProfile.getId(), profileVolumeOutput);
        });

        indicatorDescription.getPlotCandles().forEach(plotCandle ->
            plotCandles.put(plotCandle.getId(), new PlotCandleOutput(getExpandedValues(expansionSize, true))));
    }

    /**
     * If systemExpansionSize <= 0, method will always return null for expandedValues.
     * @param isDataExpansionSupported if false, method will return null for expandedValues,
     *                                 e. g. if data is not 'double'.
     */
    private static <T> ValueSequence<T> getExpandedValues(@NonNegative  int systemExpansionSize,
                                                          boolean isDataExpansionSupported) {
        if (systemExpansionSize > 0 && isDataExpansionSupported) {
            ValueSequence<T> expandedValues = new ValueSequence<>();
            expandedValues.resize(systemExpansionSize);
            return expandedValues;
        }
        return null;
    }

    /**
     * Only Double plots may draw into the expansion area.
     */
    private static boolean supportExpansion(@NotNull IndicatorPlotDescription plotDescription) {
        return plotDescription.getType().equals(Double.class);
    }

    /**
     * Guards every write and the snapshot against use before the first resize().
     */
    private void validateInitialized() {
        Preconditions.checkState(size != -1, "Indicator output is not initialized");
    }

    /**
     * Does nothing when already reset. Sequences are emptied, while expansion sequences keep their
     * length and are only overwritten with nulls; a new resetUUID is issued.
     */
    void reset() {
        if (size != -1) {
            size = -1;
            indexOffset = 0;

            plots.values().forEach(IndicatorCalculatorOutputImpl.Output::reset);
            priceColors.reset();
            triggeredAlerts.clear();
            lastCandleAlerts.clear();
            cloudsBounds.values().forEach(CloudOutput::reset);
            verticalLines.values().forEach(VerticalLineOutput::reset);
            labels.clear();
            chartBubbles.values().forEach(ChartBubbleOutput::reset);
            chartProfiles.values().forEach(ChartProfileOutput::reset);
            chartProfileVolumes.values().forEach(ChartProfileOutput::reset);
            plotCandles.values().forEach(PlotCandleOutput::reset);
            resetUUID = UUID.randomUUID();
        }
    }

    /**
     * Resize arrays in plots and clear alerts.
     *
     * @param prefetchSize amount of candles which are took before first visible
     * @param size full amount of displayed candles
     */
    void resize(@NonNegative int prefetchSize, @NonNegative int size) {
        indexOffset = prefetchSize;
        int oldSize = this.size;
        this.size = size;

        // Each sequence is padded with nulls or cut down to the new size; expansion sequences are
        // never resized here.
        if (oldSize != size) {
            plots.values().forEach(plotOutput -> plotOutput.getValues().resize(size));
            priceColors.resize(size);
            cloudsBounds.values().forEach(cloudOutput -> cloudOutput.getValues().resize(size));
            verticalLines.values().forEach(verticalLineOutput -> verticalLineOutput.getValues().resize(size));
            // roughly resize chart bubbles (chart bubble contains offset)
            chartBubbles.values().forEach(chartBubbleOutput -> chartBubbleOutput.getValues().resize(size));
            // roughly resize chart profiles (chart profile holds profiles or volumes assigned for every candle)
            chartProfiles.values().forEach(chartProfileOutput -> chartProfileOutput.getValues().resize(size));
            chartProfileVolumes.values().forEach(chartProfileOutput -> chartProfileOutput.getValues().resize(size));
            // roughly resize plot candles (plot candle contains offset)
            plotCandles.values().forEach(plotCandleOutput -> plotCandleOutput.getValues().resize(size));
        }

        triggeredAlerts.clear();
        lastCandleAlerts.clear();
    }

    /**
     * For plot and other primitives there are two types of values.
     *  - First is values, which correspond to visible candles.
     *  - Second is values, which correspond to the expansion area to the right of the last candle.
     *    A value whose chart index is beyond the visible candles is stored there, shifted by the visible size.
     * expandedValues are null when expansion size is not positive or the data does not support expansion.
     */
    @Data
    public static class Output<T> {
        ValueSequence<T> values = new ValueSequence<>();
        @Nullable
        ValueSequence<T> expandedValues;

        Output() {
            this.expandedValues = null;
        }

        Output(@Nullable ValueSequence<T> expandedValues) {
            this.expandedValues = expandedValues;
        }

        /**
         * Values are cleared to length 0, but expandedValues keep their length and are nulled,
         * since their size is fixed by the expansion size and not by resize().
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
        final Class<?> expectedType;

        PlotOutput(Class<?> expectedType, @Nullable ValueSequence<PlotPoint> expandedValues) {
            super(expandedValues);
            this.expectedType = expectedType;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class CloudOutput extends Output<CloudData> {
        CloudOutput(@Nullable ValueSequence<CloudData> expandedValues) {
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

    @Data
    @EqualsAndHashCode(callSuper = true)
    static class PlotCandleOutput extends Output<PlotCandleData> {
        PlotCandleOutput(@Nullable ValueSequence<PlotCandleData> expandedValues) {
            super(expandedValues);
        }
    }

    /**
     * <p>This class holds some list of values.
     * Before resize we don't know the amount of displayed candles in a chart.
     * Because of this reason list size will be corrected when we know the amount. Corresponding this the size can be 0 before calculation.
     * </p>
     *
     * @param <T> type of values, @Nullable null means no value for drawing
     */
    static class ValueSequence<T> {

        private ArrayList<T> points;

        /**
         * Set once any slot other than the last is written; it is never cleared in the shown code.
         */
        private boolean historyChanged;

        synchronized void reset() {
            if (points != null) {
                points.clear();
            }
        }

        /**
         * Capacity starts at size + 10 so that a few more candles can be added without
         * reallocation. Shrinking removes the tail, so values at or above the new size are lost.
         */
        synchronized void resize(@NonNegative int size) {
            if (points == null) {
                points = new ArrayList<>(size + 10);
            } else {
                points.ensureCapacity(size);
            }
            // fill nulls so that every index below size can be set
            while (points.size() < size) {
                points.add(null);
            }
            points.subList(size, points.size()).clear();
        }

        /**
         * Writes value from index to the end inclusive; an index at or past the end changes
         * nothing.
         */
        synchronized void fillTillEnd(int index, T value) {
            int length = points.size();
            assert index >= 0;
            for (int i = index; i < length; ++i) {
                points.set(i, value);
            }
        }

        /**
         * Writes value from index down to 0 inclusive; index -1 changes nothing, which callers
         * rely on when a profile starts at expansion slot 0.
         */
        synchronized void fillTillBegin(int index, T value) {
            int length = points.size();
            assert index < length;
            for (int i = index; i >= 0; --i) {
                points.set(i, value);
            }
        }
    }

    /**
     * Returns index translated to local chart (on canvas) coordinates. For example, if indicatorCandleIndex is 5 and
     * offset is 2 then real index in the chart with be 3.
     *
     * @param indicatorCandleIndex candle index
     * @return candle index in chart (that can be changed because of fetched candles)
     */
    private int getChartCandleIndex(int indicatorCandleIndex) {
        validateInitialized();
        if (indicatorCandleIndex < indexOffset) {
            // truncated superfluous incoming and historical data
            return -1;
        }
        return indicatorCandleIndex - indexOffset;
    }

    /**
     * Indices past the end are silently ignored, so values for candles beyond the visible range
     * (or beyond the expansion area) never grow the list.
     */
    private static <T> void saveValue(@NotNull ValueSequence<T> plot, int chartCandleIndex, @Nullable T value) {
        final int size = plot.points.size();
        if (chartCandleIndex < size) {
            plot.points.set(chartCandleIndex, value);
            // Writing only the last slot is the usual live-update case; any other index marks the
            // history as changed.
            if (!plot.historyChanged && chartCandleIndex != size - 1) {
                plot.historyChanged = true;
            }
        }
        // ok, ignore values for non-visible candles
    }

    /**
     * Try to resolve where value should be saved (in primary values or expandedValues), and save it there.
     */
    private <T> void saveValue(@NotNull Output<T> output, int indicatorCandleIndex, double offset, T data) {
        validateInitialized();

        int intOffset = (int) offset;
        if (intOffset != 0) {
            indicatorCandleIndex = indicatorCandleIndex - intOffset;
        }
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) {
            return;
        }
        int valuesSize = output.getValues().points.size();

        int sequenceIndex;
        ValueSequence<T> valueSequence;
        // Without an expansion sequence the index stays in values and the out-of-range write is
        // ignored by the overload below.
        if (chartCandleIndex >= valuesSize && output.getExpandedValues() != null) {
            sequenceIndex = chartCandleIndex - valuesSize;
            valueSequence = output.getExpandedValues();
        } else {
            sequenceIndex = chartCandleIndex;
            valueSequence = output.getValues();
        }
        saveValue(valueSequence, sequenceIndex, data);
    }

    /**
     * valueType must match the plot's declared type exactly, so a Double cannot be written into a
     * Boolean signal plot or the other way round.
     */
    private void savePlotValue(@NotNull String plotId, Class<?> valueType, int indicatorCandleIndex, @Nullable Object value,
                               @Nullable ChartColor color, Boolean recomputeLastCandle, double offset) {
        PlotOutput plot = plots.get(plotId);
        Preconditions.checkArgument(plot != null, "Unknown plot %s", plotId);
        Preconditions.checkArgument(plot.getExpectedType().equals(valueType), "Unexpected value type %s", valueType);

        // The style is looked up ignoring case while the plots map is keyed by exact id, so the
        // first description whose id matches ignoring case decides the style.
        IndicatorPlotMarkerStyle plotStyle = extractPlotMarkerStyle(plotId);
        // recomputeLastCandle is a boxed Boolean and is unboxed here only for horizontal-marker
        // plots.
        if (plotStyle == IndicatorPlotMarkerStyle.HORIZONTAL && recomputeLastCandle) {
            // For horizontal line markers the plot is not updated when only the last candle is recomputed
            return;
        }

        // A null value stores null, which clears that candle's point instead of leaving the
        // earlier one.
        PlotPoint newPoint = value != null ? createPlotPoint(value, color) : null;
        saveValue(plot, indicatorCandleIndex, offset, newPoint);
    }

    @SuppressWarnings("ConstantConditions")
    private static PlotPoint createPlotPoint(Object value, ChartColor color) {
        // Returns null for any type other than Double and Boolean; savePlotValue has already
        // rejected such types through the expected-type check.
        return value instanceof Double
                ? new PlotPointDouble((Double) value, color)
                : value instanceof Boolean
                ? new PlotPointBoolean((Boolean) value, color)
                : null;
    }

    @Override
    public void setPlot(@NotNull String plotId, int indicatorCandleIndex, @Nullable Double value,
                        @Nullable ChartColor color, Boolean recomputeLastCandle, double offset) {
        savePlotValue(plotId, Double.class, indicatorCandleIndex, value, color, recomputeLastCandle, offset);
    }

    @Override
    public void setSignal(@NotNull String signalId, int indicatorCandleIndex, @Nullable Boolean value, @Nullable ChartColor color, double offset) {
        // Signal plot is just like regular plot, the difference is that it's value can be only true or false
        savePlotValue(signalId, Boolean.class, indicatorCandleIndex, value, color, false, offset);
    }

    @Override
    public void setPriceColor(int indicatorCandleIndex, @Nullable ChartColor color) {
        // Price colors use no offset and have no expansion area, so only visible candles can be
        // colored.
        validateInitialized();
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) {
            return;
        }
        saveValue(priceColors, chartCandleIndex, color);
    }

    @Override
    public void addTriggeredAlert(@NotNull String alertId, int indicatorCandleIndex) {
        validateInitialized();
        Preconditions.checkArgument(supportedAlerts.contains(alertId), "Unknown alert %s", alertId);
        int chartCandleIndex = getChartCandleIndex(indicatorCandleIndex);
        if (chartCandleIndex < 0) {
            return;
        }
        final Set<String> candleAlerts;
        // Alerts on the last visible chart index are kept apart; the snapshot puts them back under
        // key size - 1.
        if (chartCandleIndex == size - 1) {
            // Optimization:
            // In most cases alert will be registered only for the last candle and everything else will be viewed by the
            // user in history, so it's possible to usa a special case for optimization
            candleAlerts = lastCandleAlerts;
        } else {
            candleAlerts = triggeredAlerts.computeIfAbsent(chartCandleIndex, HashSet::new);
        }
        candleAlerts.add(alertId);
    }

    @Override
    public void setCloudBounds(@NotNull String cloudId, int indicatorCandleIndex, @Nullable CloudData cloudBounds) {
        // Clouds take no offset, so bounds are always stored at the given candle after the
        // prefetch shift.
        CloudOutput cloud = cloudsBounds.get(cloudId);
        Preconditions.checkArgument(cloud != null, "Wrong cloud id: %s", cloudId);
        saveValue(cloud, indicatorCandleIndex, 0, cloudBounds);
    }

    @Override
    public void enableVerticalLine(@NotNull String verticalLineId, int indicatorCandleIndex,
                                   @NotNull String text, ChartColor color, boolean colorCustomizable) {
        setVerticalLineData(verticalLineId, indicatorCandleIndex, new VerticalLineData(text, color, colorCustomizable));
    }

    @Override
    public void disableVerticalLine(@NotNull String verticalLineId, int indicatorCandleIndex) {
        setVerticalLineData(verticalLineId, indicatorCandleIndex, null);
    }

    private void setVerticalLineData(@NotNull String verticalLineId, int indicatorCandleIndex, VerticalLineData data) {
        VerticalLineOutput verticalLine = verticalLines.get(verticalLineId);
        Preconditions.checkArgument(verticalLine != null, "Wrong vertical line id: %s", verticalLineId);
        saveValue(verticalLine, indicatorCandleIndex, 0, data);
    }

    @Override
    public void enableLabel(@NotNull String labelId, @NotNull String text, @Nullable ChartColor color,  boolean isVisible) {
        // Labels are not bound to a candle: a later enableLabel with the same id replaces the
        // earlier one.
        validateInitialized();
        Preconditions.checkArgument(supportedLabels.contains(labelId), "Unknown label %s", labelId);
        this.labels.put(labelId, new LabelData(text, color, isVisible));
    }

    @Override
    public void disableLabel(@NotNull String labelId) {
        validateInitialized();
        Preconditions.checkArgument(supportedLabels.contains(labelId), "Unknown label %s", labelId);
        this.labels.remove(labelId);
    }

    @Override
    public void setChartBubble(@NotNull String bubbleId, int indicatorCandleIndex, @Nullable Double value, @NotNull String text,
                               @Nullable ChartColor color, double offset, @Nullable IndicatorChartBubblePlacement placement, @Nullable IndicatorBarAlignment alignment) {
        ChartBubbleOutput chartBubble = chartBubbles.get(bubbleId);
        Preconditions.checkArgument(chartBubble != null, "Wrong chart bubble id: %s", bubbleId);
        // A null value clears the bubble at that position even when text is given.
        ChartBubbleData data = value != null ? new ChartBubbleData(value, color, text, offset, placement, alignment) : null;
        // The same offset both moves the stored position and is kept inside the bubble data.
        saveValue(chartBubble, indicatorCandleIndex, offset, data);
    }

    @Override
    public void setProfile(@NotNull String profileId, int candleIndex, @NotNull IntFunction<Candle> candleGetter, @NotNull String uuid,
                           double opacity, @NotNull ChartProfileColors colors) {
        ChartProfileOutput profile = chartProfiles.get(profileId);
        Preconditions.checkArgument(profile != null, "Wrong profile id: %s", profileId);
        ChartProfileOutput profileVolume = chartProfileVolumes.get(profileId);
        Preconditions.checkArgument(profileVolume != null, "Wrong profile volume id: %s", profileId);

        // Profiles are looked up by uuid in a shared holder; when none is registered the call does
        // nothing.
        IChartProfile profileInstance = ChartProfilesHolder.getProfile(uuid);
        if (profileInstance == null) {
            return;
        }
        // An expansion profile needs a positive expansion size, since its output is placed only in
        // the expansion area.
        Preconditions.checkArgument(!profileInstance.isOnExpansion() || (profileInstance.isOnExpansion() && expansionSize > 0),
            "Can't draw on expansion as the expansion size isn't positive. Profile id: %s", profileId);

        // Updates the shared description object in place, so the profile type becomes visible to
        // every holder of this description.
        for (IndicatorChartProfileDescription desc : description.getChartProfiles()) {
            if (Objects.equals(desc.getId(), profileId)) {
                desc.setProfileType(profileInstance.getProfileType());
                break;
            }
        }

        syncProfile(profileId, profileInstance, candleGetter, opacity, colors);
    }

    @Override
    public void setPlotCandle(@NotNull String plotCandleId, int candleIndex, @Nullable Double open, @Nullable Double high,
                              @Nullable Double low, @Nullable Double close, @Nullable ChartColor color,
                              @Nullable ChartColor wickColor, @Nullable ChartColor borderColor, double offset) {
        PlotCandleOutput plotCandle = plotCandles.get(plotCandleId);
        Preconditions.checkArgument(plotCandle != null, "Wrong plot candle id: %s", plotCandleId);
        PlotCandleData data = open != null && close != null && high != null && low != null ?
            new PlotCandleData(open, high, low, close, color, wickColor, borderColor, offset) : null;
        saveValue(plotCandle, candleIndex, offset, data);
    }

    @Override
    public void setScriptState(@NotNull Map<ExecutionStateCode, String> state) {
        // Replaces the whole state; codes absent from the new map are dropped.
        this.state.clear();
        this.state.putAll(state);
    }



    /**
     * Capture current state of the data
     *
     * @param candleSymbol for which candles this snapshot was done
     * @param fromTime     computation start time (from event was received)
     * @param candlesInfo  the candle list info
     * @param indicatorId  id used to look up the indicator's graphic primitives
     * @return snapshot of data
     */
    @NotNull
    IndicatorDataSnapshot captureSnapshot(@NotNull CandleSymbol candleSymbol, @NotNull Instant fromTime,
                                          @NotNull CandleListInfo candlesInfo, OhlcRepresentation candleType, UUID indicatorId) {
        // All lists and sets are copied here so that later writes do not alter the snapshot; the
        // state map itself is passed in without a copy.
        validateInitialized();
        Map<String, List<PlotPoint>> plots = getValues(this.plots);
        Map<String, List<PlotPoint>> expandedPlots = getExpandedValues(this.plots);
        Map<Integer, Set<String>> triggeredAlertsSnapshot = getTriggeredAlertsSnapshot();
        Map<String, List<CloudData>> cloudsBounds = getValues(this.cloudsBounds);
        Map<String, List<CloudData>> expandedCloudsBounds = getExpandedValues(this.cloudsBounds);
        Map<String, List<VerticalLineData>> verticalLines = getValues(this.verticalLines);
        Map<String, List<VerticalLineData>> expandedVerticalLines = getExpandedValues(this.verticalLines);
        Map<String, LabelData> labelSnapshot = new HashMap<>(this.labels);
        ArrayList<ChartColor> chartColors = new ArrayList<>(priceColors.points);
        Map<String, List<ChartBubbleData>> chartBubbles = getValues(this.chartBubbles);
        Map<String, List<ChartBubbleData>> expandedChartBubbles = getExpandedValues(this.chartBubbles);
        Map<String, List<ChartProfileData>> chartProfiles = getValues(this.chartProfiles);
        Map<String, List<ChartProfileData>> expandedChartProfiles = getExpandedValues(this.chartProfiles);
        Map<String, List<ChartProfileData>> chartProfileVolumes = getValues(this.chartProfileVolumes);
        Map<String, List<ChartProfileData>> expandedChartProfileVolumes = getExpandedValues(this.chartProfileVolumes);
        Map<String, List<PlotCandleData>> plotCandles = getValues(this.plotCandles);
        Map<String, List<PlotCandleData>> expandedPlotCandles = getExpandedValues(this.plotCandles);

        Collection<IGraphicPrimitive> primitives = GraphPrimitivesHolder.get(indicatorId);
        // Each primitive is cloned so that the snapshot does not share mutable primitive objects
        // with the calculator.
        Collection<IGraphicPrimitive> primitiveClones = new ArrayList<>(primitives.size());
        for (IGraphicPrimitive primitive : primitives) {
            primitiveClones.add(primitive.clone());
        }

        return new IndicatorDataSnapshotImpl(resetUUID, candleSymbol, fromTime, size, expansionSize, candleType, candlesInfo,
            plots, expandedPlots, triggeredAlertsSnapshot, chartColors, cloudsBounds, expandedCloudsBounds,
            verticalLines, expandedVerticalLines, labelSnapshot, chartBubbles, expandedChartBubbles, chartProfiles,
            expandedChartProfiles, chartProfileVolumes, expandedChartProfileVolumes, plotCandles, expandedPlotCandles,
            primitiveClones, state);
    }

    /**
     * Snapshot should be immutable, to make sure that there are no references to internal arrays, we create new for snapshot
     */
    @NotNull
    private static <T> Map<String, List<T>> getValues(Map<String, ? extends Output<T>> values) {
        return values.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                Output<T> output = entry.getValue();
                return new ArrayList<>(output.getValues().points);
            }));
    }

    /**
     * Outputs without an expansion area are given an empty list, so the snapshot map always has a
     * key for every output id.
     */
    private static <T> Map<String, List<T>> getExpandedValues(Map<String, ? extends Output<T>> values) {
        return values.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                Output<T> output = entry.getValue();
                if (output.getExpandedValues() == null) {
                    return Collections.emptyList();
                } else {
                    return new ArrayList<>(output.getExpandedValues().points);
                }
            }));
    }

    private Map<Integer, Set<String>> getTriggeredAlertsSnapshot() {
        // Alert keys are chart indices; the last candle's alerts are filed under size - 1 to match
        // the index used in addTriggeredAlert.
        if (triggeredAlerts.isEmpty() && lastCandleAlerts.isEmpty()) {
            // Likely case: there are no any captured alerts
            return Collections.emptyMap();
        }
        if (triggeredAlerts.isEmpty()) {
            // Common case: we don't have any alerts beyond last candle, so we can use a simple wrapper
            return Collections.singletonMap(size - 1, takeSnapshot(lastCandleAlerts));
        }
        Map<Integer, Set<String>> result = new HashMap<>();
        if (!lastCandleAlerts.isEmpty()) {
            result.put(size - 1, takeSnapshot(lastCandleAlerts));
        }
        // Entries from triggeredAlerts are put after the last-candle entry and would replace it if
        // they share the key size - 1.
        triggeredAlerts.forEach((candleIndex, candleAlerts) -> result.put(candleIndex, takeSnapshot(candleAlerts)));
        // prevent modifications
        return Collections.unmodifiableMap(result);
    }

    /**
     * Snapshot should be immutable, to make sure that there are no references to internal sets, we create new for snapshot
     */
    private static <T> Set<T> takeSnapshot(Set<T> set) {
        // Set.copyOf gives an unmodifiable copy and rejects null elements.
        return Set.copyOf(set);
    }

    @Nullable
    private IndicatorPlotMarkerStyle extractPlotMarkerStyle(@NotNull String plotId) {
        for (IndicatorPlotDescription plotWithStyle : description.getPlots()) {
            if (plotWithStyle.getId().equalsIgnoreCase(plotId)) {
                return plotWithStyle.getStyle().getDefaultMarkerStyle();
            }
        }
        return null;
    }

    /**
     * Recreates the expansion sequence when it is missing or shorter than expansionSize; the new
     * one is all nulls, so any earlier expansion content is dropped. Nothing happens for a null
     * output.
     */
    private void checkExpansionSize(Output<?> output) {
        if (output != null && (output.expandedValues == null || output.expandedValues.points.size() < expansionSize)) {
            log.trace("Recreated expansion values list with size {}", expansionSize);
            output.expandedValues = getExpandedValues(expansionSize, true);
        }
    }

    //we add 5% of carriage return on the right on expansion side for easy scrolling between profiles
    private int getProfileStartOnExpansion(Output<?> output) {
        return size + (output.expandedValues == null ? 0 : (int) (output.expandedValues.points.size() * 0.05));
    }

    /**
     * Does nothing when volumeInterval is null, which is how a hidden volume part for a period is
     * skipped.
     */
    private void fillVolumeProfile(IChartProfile srcVolume, ChartProfileOutput appVolumeOutput, int srcFrom,
                                   IChartProfileInterval volumeInterval, int destFrom, int volumeItemsCount, double opacity,
                                   ChartProfileColors colors, int dataHighVaIndex, int dataLowVaIndex, ChartProfileAlign align) {
        if (volumeInterval != null) {
            double min = volumeInterval.getMinPrice();
            double max = volumeInterval.getMaxPrice();
            int barCount = volumeInterval.getBarsCount();
            VolumeChartProfileValue destProfile = new VolumeChartProfileValue(min, max, barCount, opacity, volumeItemsCount, colors.getVolumeColor(),
                colors.getVolumePOCColor(), colors.getVolumeVAColor(), srcVolume.getYStep(), srcVolume.getYMin(srcFrom), align, dataHighVaIndex, dataLowVaIndex, colors.getVaColor());
            destProfile.fill(volumeInterval, srcVolume, srcFrom, srcVolume.getPercentVA());

            SimpleChartProfileValue fillingValue = new SimpleChartProfileValue(min, max, 1, 0, volumeItemsCount, null,
                null, null, srcVolume.getYStep(), srcVolume.getYMin(srcFrom));
            assert appVolumeOutput.expandedValues != null;
            //if destFrom is less than size, we should write destProfile into values list, write down next profiles into values list
            // and clear expandedValues list (except the case when the profile starts on expansion and passes to non-expansion side)
            if (destFrom >= size) {
                appVolumeOutput.expandedValues.points.set(destFrom - size, new ChartProfileData(srcVolume.isOnExpansion(), destProfile));

                appVolumeOutput.expandedValues.fillTillEnd(destFrom - size + 1, new ChartProfileData(true, fillingValue));
                appVolumeOutput.expandedValues.fillTillBegin(destFrom - size - 1, null);

                appVolumeOutput.values.fillTillEnd(0, null);
            } else {
                // A profile starting among the visible candles owns every later visible slot
                // through the filler value and clears the expansion area; the next profile in the
                // loop then overwrites from its own start.
                appVolumeOutput.values.points.set(destFrom, new ChartProfileData(srcVolume.isOnExpansion(), destProfile));
                appVolumeOutput.values.fillTillEnd(destFrom + 1, new ChartProfileData(false, fillingValue));

                if (appVolumeOutput.expandedValues != null) {
                    appVolumeOutput.expandedValues.fillTillEnd(0, null);
                }
            }
        }
    }

    private MonkeyBarsProfileValue fillValuesFromProfileInterval(IMonkeyProfile srcProfile, ChartProfileOutput appProfileOutput,
                                              IntFunction<Candle> candleGetter, int srcFrom, IChartProfileInterval valuesInterval,
                                              int itemsCount, int valuesStart, double opacity, ChartProfileColors colors) {
        double min = valuesInterval.getMinPrice();
        double max = valuesInterval.getMaxPrice();
        int barsCount = valuesInterval.getBarsCount();
        // The open of the candle at srcFrom is the anchor price of this monkey bars period.
        double open = FundamentalType.OPEN.getValue(candleGetter.apply(srcFrom));

        MonkeyBarsProfileValue destValuesProfile = new MonkeyBarsProfileValue(min, max, itemsCount, barsCount, open, opacity,
            colors.getOpenColor(), colors.getCloseColor(), colors.getPocColor(), colors.getVaColor(), colors.getIbColor(),
            srcProfile.getYStep(), srcProfile.getYMin(srcFrom), valuesInterval.getLastProcessedIndex());
        destValuesProfile.fill(valuesInterval, srcProfile, candleGetter, srcFrom, srcProfile.isEmphasizeFirstDigit(),
            srcProfile.isShowInitialBalance(), srcProfile.getInitialBalanceRange(), srcProfile.getPercentVA());

        SimpleChartProfileValue fillingValue = new SimpleChartProfileValue(min, max, 1, 0, itemsCount, null,
            null, null, srcProfile.getYStep(), srcProfile.getYMin(srcFrom));
        assert appProfileOutput.expandedValues != null;
        //if valuesStart is less than size, we should write destValuesProfile into values list, write down next profiles into values list
        // and clear expandedValues list (except the case when the profile starts on expansion and passes to non-expansion side)
        if (valuesStart >= size) {
            appProfileOutput.expandedValues.points.set(valuesStart - size, new ChartProfileData(true, destValuesProfile));

            appProfileOutput.expandedValues.fillTillEnd(valuesStart - size + 1, new ChartProfileData(true, fillingValue));
            appProfileOutput.expandedValues.fillTillBegin(valuesStart - size - 1, null);

            appProfileOutput.values.fillTillEnd(0, null);
        } else {
            appProfileOutput.values.points.set(valuesStart, new ChartProfileData(false, destValuesProfile));
            appProfileOutput.values.fillTillEnd(valuesStart + 1, new ChartProfileData(false, fillingValue));

            if (appProfileOutput.expandedValues != null) {
                appProfileOutput.expandedValues.fillTillEnd(0, null);
            }
        }
        return destValuesProfile;
    }

    /**
     * LAST shows volume only on the final profile; NONE never shows it.
     */
    private static boolean shouldShowVolume(MonkeyVolumeShowStyle style, boolean isLastProfile) {
        return style == MonkeyVolumeShowStyle.ALL ||
            style == MonkeyVolumeShowStyle.LAST && isLastProfile;
    }

    /**
     * Set ChartProfileData on every candle index, on which the profile lasts
     *
     * @param profileId id to set ChartProfileData
     * @param profile ChartProfileData's container (holds intervals map)
     * @param candleGetter function returning a candle by its index
     * @param opacity settings which we set for ChartProfileData
     * @param colors settings which we set for ChartProfileData
     */
    private void syncProfile(@NotNull String profileId, @NotNull IChartProfile profile,
                             @NotNull IntFunction<Candle> candleGetter, double opacity, @NotNull ChartProfileColors colors) {


        // A sorted copy of the intervals, keyed by source candle index, so each interval can find
        // the start of the next one with tailMap.
        NavigableMap<Integer, IChartProfileInterval> intervalsMap = new TreeMap<>(profile.getIntervals());
        boolean isVolumeProfile = profile.getProfileType() == ChartProfileType.VOLUME || profile.getProfileType() == ChartProfileType.MONKEY_PROFILE_WITH_VOLUME;

        ChartProfileOutput output = chartProfiles.get(profileId);
        // volume output is used only for profiles with volumes
        ChartProfileOutput volumeOutput = isVolumeProfile ? chartProfileVolumes.get(profileId) : null;
        boolean onExpansion = profile.isOnExpansion();
        if (onExpansion) {
            checkExpansionSize(output);
            checkExpansionSize(volumeOutput);
        }

        // The last profile runs to the end of the visible candles, or also through the whole
        // expansion area when drawn on expansion; with 100 candles and 40 expansion slots that is
        // 140.
        int lastTo = size + (!onExpansion ? 0 : Objects.requireNonNull(output.expandedValues).points.size());

        // On expansion only the last interval is drawn; otherwise only the newest
        // getNumberOfProfiles intervals are drawn when that number is positive and smaller than
        // the interval count.
        int skipIntervalsCount = calculateSkipIntervalsCount(profile, intervalsMap.size());
        int intervalIndex = 0;
        Iterator<Map.Entry<Integer, IChartProfileInterval>> cpiIterator = intervalsMap.entrySet().iterator();

        // The profile interval contains its appearance index. When the next interval arrives, the previous
        // interval is closed with equapse between the current interval index and the next interval index.
        // In other words, every next interval closes the current interval.
        // The last interval continues lasts until the end of the viewport
        while (cpiIterator.hasNext()) {
            Map.Entry<Integer, IChartProfileInterval> entry = cpiIterator.next();

            // ignore skipped first profiles (intervals)
            if (intervalIndex++ < skipIntervalsCount) {
                continue;
            }

            int srcFrom = entry.getKey();
            // Keys are sorted, so once one interval starts beyond the visible candles all later
            // ones do too and the loop can stop.
            if (!onExpansion && srcFrom >= size) {
                // reached the end of chart ranges
                return;
            }

            // the profile lasts until the next interval, or until the end if it's the last profile
            NavigableMap<Integer, IChartProfileInterval> remainingIntervals = intervalsMap.tailMap(srcFrom, false);
            boolean isLastProfile = remainingIntervals.isEmpty();
            int destTo = isLastProfile ? lastTo : remainingIntervals.firstKey();

            // Align expandedProfile from start of output expandedValues, cause every output.expandedValues fills only after previous one.
            // We only align expandedProfiles, not non-expanded to draw them well (non-expandedProfiles will never be
            // greater than currentIndex)
            int destFrom = onExpansion ? getProfileStartOnExpansion(output) : srcFrom;

            int totalProfileLength = destTo - destFrom;
            switch (profile.getProfileType()) {
                case MONKEY_PROFILE:
                case MONKEY_PROFILE_WITH_VOLUME:
                    // figure out volume show style
                    MonkeyVolumeShowStyle volumeShowStyle = isVolumeProfile ?
                        ((MonkeyProfileWithVolume) profile).getState() : MonkeyVolumeShowStyle.NONE;
                    // determine if we should show volume for this period
                    boolean showVolume = shouldShowVolume(volumeShowStyle, isLastProfile);

                    // With volume shown the width is split, extra column to volume: a length of 9
                    // gives 4 items and 5 volume columns, and the values start 5 columns after
                    // destFrom.
                    int itemsCount = showVolume ? totalProfileLength / 2 : totalProfileLength;
                    int volumeItemsCount = showVolume ? totalProfileLength - itemsCount : 0;
                    // the monkey profile is drawn from the profile anchor (candle when profile started)
                    // the volume profile is drawn from the end of the whole profile (right/left corner)
                    int valuesStart = showVolume ? destFrom + volumeItemsCount : destFrom;

                    IChartProfileInterval valuesInterval = entry.getValue();
                    MonkeyBarsProfileValue value = fillValuesFromProfileInterval((IMonkeyProfile) profile, output, candleGetter, srcFrom, valuesInterval,
                        itemsCount, valuesStart, opacity, colors);
                    ChartProfile srcVolume = isVolumeProfile ? ((MonkeyProfileWithVolume) profile).getVolumeProfile() : null;
                    IChartProfileInterval volumeInterval = srcVolume != null && showVolume ?
                        srcVolume.getChartProfileInterval(srcFrom) : null;
                    // volume profiles(monkey with volume or regular volume profiles) fill from left to right (from end of the whole profile)
                    fillVolumeProfile(srcVolume, volumeOutput, srcFrom, volumeInterval, destFrom, volumeItemsCount,
                        opacity, colors, value.getHighVaIndex(), value.getLowVaIndex(), ChartProfileAlign.RIGHT_ALIGN);
                    break;
                case VOLUME:
                    // A plain volume profile has the whole width for volume, aligned to the left,
                    // and no value area indices.
                    IChartProfileInterval volumeProfileInterval = profile.getChartProfileInterval(srcFrom);
                    //regular volume profile is directly the 'volumeProfile', so we pass 'profile' param instead of 'srcVolume' (see 'profile' param in fillVolumeProfile)
                    fillVolumeProfile(profile, volumeOutput, srcFrom, volumeProfileInterval, destFrom, totalProfileLength,
                        opacity, colors, -1, -1, ChartProfileAlign.LEFT_ALIGN);
                    break;
                case REGULAR:
                    IChartProfileInterval cpi = entry.getValue();
                    double min = cpi.getMinPrice();
                    double max = cpi.getMaxPrice();
                    // The bar width is the number of columns from this interval's start to the
                    // next interval's start, or to lastTo for the last one.
                    SimpleChartProfileValue chartProfileValue = new SimpleChartProfileValue(min, max, cpi.getBarsCount(), opacity, destTo - destFrom, colors.getColor(),
                        colors.getPocColor(), colors.getVaColor(), profile.getYStep(), profile.getYMin(srcFrom));
                    chartProfileValue.fill(cpi, profile, srcFrom, profile.getPercentVA());
                    // Fill every candle index from destFrom to the end with current value;
                    // the next profile overwrites the values from its own start.
                    if (onExpansion) {
                        // destFrom - size is the expansion slot of the profile start, e.g. 102 -
                        // 100 = slot 2; slots before it are left as they are.
                        output.expandedValues.fillTillEnd(destFrom - size, new ChartProfileData(true, chartProfileValue));
                    } else {
                        output.values.fillTillEnd(destFrom, new ChartProfileData(false, chartProfileValue));
                    }
                    break;
            }
        }
    }

    /**
     * With 5 intervals and 3 expected profiles, 2 intervals are skipped; on expansion 4 are
     * skipped so only the last remains. A count of 0 or not smaller than the interval count skips
     * nothing.
     */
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
