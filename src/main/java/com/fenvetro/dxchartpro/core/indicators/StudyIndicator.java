/*
 * Keeps a study indicator's drawable entities (plots, plot groups, vertical lines, chart bubbles,
 * chart profiles with their volume counterparts, and plot candles) in step with the subscription's
 * description lists and the study selection model. It then uses those entities to compute price
 * ranges, a reference value and the painted output. init builds the entity maps in the constructor
 * and rebuilds them whenever the shared listener receives a recalculation event. Entities are
 * keyed by description and reused across init calls, and that listener is attached to their
 * settings objects. getMinMaxAt, getCalculatedReferenceValue and paint only iterate the maps, and
 * removeListeners detaches the listener again.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MarkerPlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.Plot;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.Subscribable;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubble;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubblePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudPlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcPlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.ScriptCloudPlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandle;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBoxPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLinePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitivePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfile;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileVolume;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLine;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.PaintersUtils;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeIndicator;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class StudyIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends SubgraphedIndicator<StudyModel, D, DS> {

    /**
     * Each entity map is keyed by its description, and insertion order fixes iteration order in
     * range, reference and paint passes. Because init walks descriptions from last to first, the
     * first init inserts the last description first. Re-putting a key that is already present
     * keeps its position.
     */
    private final Map<IndicatorPlotDescription, Plot> plotEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorPlotGroupDescription, PlotGroup<?, ?>> plotGroupsEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorVerticalLineDescription, VerticalLine> verticalLinesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorChartBubbleDescription, ChartBubble> chartBubblesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorChartProfileDescription, ChartProfile> chartProfilesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorChartProfileDescription, ChartProfileVolume> chartProfileVolumesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorPlotCandleDescription, PlotCandle> plotCandlesEntities = new LinkedHashMap<>(5);
    /**
     * Cleared at the start of every init and refilled from the selected plots, so it always
     * reflects the latest rebuild.
     */
    private final List<PriceAxisBubble> priceAxisBubbles = new ArrayList<>(5);

    private final IndicatorPainters<D> painters;

    /**
     * One shared painter per primitive type, built once by the static block and used by every
     * instance for painting and reference-price lookups.
     */
    public static final Map<GraphPrimitiveType, PrimitivePainter> PRIMITIVE_PAINTERS =
            new EnumMap<>(GraphPrimitiveType.class);

    static {
        PRIMITIVE_PAINTERS.put(GraphPrimitiveType.BOX, new PrimitiveBoxPainter());
        PRIMITIVE_PAINTERS.put(GraphPrimitiveType.LINE, new PrimitiveLinePainter());
        PRIMITIVE_PAINTERS.put(GraphPrimitiveType.LABEL, new PrimitiveLabelPainter());
    }

    /**
     * Shared listener added to every entity's settings. Recalculation events rebuild the entities,
     * passing true only for FORCED_RECALCULATE. The other known events need no work here, and any
     * event outside the listed cases throws.
     */
    protected final ModelListener<IndicatorEvent> listener = event -> {
        switch (event) {
            case RECALCULATE:
            case FORCED_RECALCULATE:
                init(event == IndicatorEvent.FORCED_RECALCULATE);
                break;
            case ACTIVE_DRAWING_CHANGE:
            case REPAINT:
            case CONFIGURE:
            case REMOVE:
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + event);
        }
    };

    public StudyIndicator(StudyModel model, ChartData<?> data, DS drawings, IndicatorPainters<D> factory, ChartSettings chartSettings) {
        super(model, data, drawings, chartSettings);
        this.painters = factory;
        // Runs after the superclass constructor, so data and model are set and entities exist
        // before the first range query or paint.
        init(true);
    }

    /**
     * Processes each entity type in a fixed order: plots, plot groups, vertical lines, chart
     * bubbles, chart profiles, plot candles. Chart profiles are handled inline instead of through
     * initEntities.
     */
    protected void init(boolean forced) {
        @NotNull ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        StudySelectionModel selectionModel = model.getSelectionModel();
        // Must run before the plot pass, whose post-processor appends to this list, or bubbles
        // would accumulate on each recalculation.
        priceAxisBubbles.clear();
        initEntities(
                subscription.getIndicator().getPlots(),
                plotEntities,
                subscription,
                selectionModel,
                description -> {
                    // Plots are the only type whose settings are created on demand and written
                    // back into the model. The other types assert their settings already exist.
                    PlotSettings settings = model.getPlotsSettings().get(description);
                    if (settings == null) {
                        settings = new PlotSettings(description);
                    }
                    Plot plot = new Plot(this.data, description, settings);
                    // Reached only when a new Plot is built, because the creator runs only when no
                    // entity exists for the description.
                    settings.addModelListener(listener);
                    model.getPlotsSettings().put(description, settings);
                    return plot;
                },
                entity -> {
                    // Runs for every selected plot, reused or new, which is what refills the
                    // bubble list cleared above.
                    if (entity.hasPriceAxisBubble()) {
                        priceAxisBubbles.add(entity.getPriceAxisBubble());
                    }
                }
        );

        initEntities(
                subscription.getIndicator().getPlotGroups(),
                plotGroupsEntities,
                subscription,
                selectionModel,
                description -> {
                    PlotGroupSettings settings = model.getPlotGroupsSettings().get(description);
                    // Only checked with assertions enabled; otherwise a missing entry passes null
                    // on to createPlotGroup.
                    assert settings != null;
                    PlotGroup<?, ?> plotGroup = createPlotGroup(description, settings);
                    settings.addModelListener(listener);
                    return plotGroup;
                },
                null
        );

        initEntities(
                subscription.getIndicator().getVerticalLines(),
                verticalLinesEntities,
                subscription,
                selectionModel,
                description -> {
                    VerticalLineSettings settings = model.getVerticalLinesSettings().get(description);
                    assert settings != null;
                    VerticalLine verticalLine = new VerticalLine(data, description, settings, painters.getVerticalLinePainter());
                    settings.addModelListener(listener);
                    return verticalLine;
                },
                null
        );

        initEntities(
                subscription.getIndicator().getChartBubbles(),
                chartBubblesEntities,
                subscription,
                selectionModel,
                description -> {
                    ChartBubbleSettings settings = model.getChartBubblesSettings().get(description);
                    assert settings != null;
                    ChartBubble chartBubble = new ChartBubble(data, description, settings);
                    settings.addModelListener(listener);
                    return chartBubble;
                },
                null
        );

        // A single profile description produces two entities, a ChartProfile and a
        // ChartProfileVolume, that share one settings object. That is why this loop mirrors
        // initEntities by hand.
        List<IndicatorChartProfileDescription> chartProfiles = subscription.getIndicator().getChartProfiles();
        for (int i = chartProfiles.size(); i > 0; i--) {
            IndicatorChartProfileDescription chartProfileDescription = chartProfiles.get(i - 1);

            // Deselection drops the description from both profile maps together, so neither can
            // outlive the other.
            if (!selectionModel.isSelected(chartProfileDescription)) {
                chartProfilesEntities.remove(chartProfileDescription);
                chartProfileVolumesEntities.remove(chartProfileDescription);
                continue;
            }
            ChartProfileSettings settings = model.getChartProfilesSettings().get(chartProfileDescription);
            assert settings != null;

            ChartProfile chartProfile = chartProfilesEntities.get(chartProfileDescription);
            if (chartProfile == null) {
                chartProfile = new ChartProfile(data, chartProfileDescription, settings, painters.getChartProfilePainter());
                // The listener is added once for each newly built entity, so the shared settings
                // object receives it twice when both entities are created in the same pass.
                settings.addModelListener(listener);
            }
            // Refreshed even on reused entities so they read from the current subscription.
            chartProfile.setSubscription(subscription);
            chartProfilesEntities.put(chartProfileDescription, chartProfile);

            ChartProfileVolume chartProfileVolume = chartProfileVolumesEntities.get(chartProfileDescription);
            if (chartProfileVolume == null) {
                chartProfileVolume = new ChartProfileVolume(data, chartProfileDescription, settings, painters.getChartProfileVolumePainter());
                settings.addModelListener(listener);
            }
            chartProfileVolume.setSubscription(subscription);
            chartProfileVolumesEntities.put(chartProfileDescription, chartProfileVolume);
        }

        initEntities(
                subscription.getIndicator().getPlotCandles(),
                plotCandlesEntities,
                subscription,
                selectionModel,
                description -> {
                    PlotCandleSettings settings = model.getPlotCandlesSettings().get(description);
                    assert settings != null;
                    PlotCandle plotCandle = new PlotCandle(data, description, settings, painters.getPlotCandlePainter());
                    settings.addModelListener(listener);
                    return plotCandle;
                },
                null
        );
    }

    /**
     * Walks descriptions from last to first. A deselected description's entity is removed from the
     * map. A selected one reuses its existing entity or builds one with creator, gets the current
     * subscription, is stored, and is then passed to postProcessor when one is given. For example,
     * with three descriptions where only the middle one is deselected, the third and first are
     * kept or created and the second is removed.
     */
    private static <Description extends IndicatorMetadata, Entity extends Subscribable> void initEntities(List<Description> descriptions,
                                                Map<Description, Entity> entities,
                                                ChartlessIndicatorSubscription subscription,
                                                StudySelectionModel selectionModel,
                                                Function<Description, Entity> creator,
                                                Consumer<Entity> postProcessor) {
        for (int i = descriptions.size(); i > 0; i--) {
            Description description = descriptions.get(i - 1);
            Entity entity = entities.get(description);
            if (!selectionModel.isSelected(description)) {
                entities.remove(description);
            } else {
                if (entity == null) {
                    entity = creator.apply(description);
                }
                // Applied to reused entities as well, so every kept entity points at the
                // subscription of this rebuild.
                entity.setSubscription(subscription);
                entities.put(description, entity);
                if (postProcessor != null) {
                    postProcessor.accept(entity);
                }
            }
        }
    }

    /**
     * Folds the price range of every entity over the inclusive bars startBar to endBar. It starts
     * from an empty pair with min +∞ and max -∞, so if nothing contributes, the returned pair
     * still has min greater than max.
     */
    @Override
    protected MinMaxPair getMinMaxAt(int startBar, int endBar, int startIndex) {
        MinMaxPair globalMinMax = MinMaxPair.create(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Integer.MIN_VALUE, Integer.MIN_VALUE, true);

        PlotPainter<Double, PaintingStrategySettings> markerPlotPainter = painters.getMarkerPlotPainter();
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();

        for(Plot plotEntity : plotEntities.values()) {
            PlotSettings plotSettings = plotEntity.getPlotSettings();
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            for (int bar = startBar; bar <= endBar; bar++) {
                // Line values count only where startIndex + bar is non-negative; for example,
                // startIndex -3 with bar 2 gives -1 and is skipped. Marker values below are taken
                // without this check.
                if ((startIndex + bar >= 0) && plotEntity.withLine()) {
                    updateMinMax(globalMinMax, linePlotPainter.getMinMaxAt(valueList, bar, plotSettings));
                }
                if (plotEntity.withMarkers()) {
                    MinMaxPair plotMinMax = markerPlotPainter.getMinMaxAt(valueList, bar, plotSettings);
                    if (Double.isFinite(plotMinMax.getMin())) {
                        double min = plotMinMax.getMin();
                        // Histogram markers are anchored at zero, so zero is pulled into the
                        // range: a histogram whose lowest value is 5 contributes min 0, and one
                        // whose highest is -2 contributes max 0.
                        if (plotSettings.getMarkerStyle() == IndicatorPlotMarkerStyle.HISTOGRAM) {
                            min = Math.min(0, plotMinMax.getMin());
                        }
                        if (min < globalMinMax.getMin()) {
                            // Records the loop's bar as the index, whereas updateMinMax records
                            // the index carried by the painter's pair.
                            globalMinMax.setMin(min, bar);
                        }
                    }
                    if (Double.isFinite(plotMinMax.getMax())) {
                        double max = plotMinMax.getMax();
                        if (plotSettings.getMarkerStyle() == IndicatorPlotMarkerStyle.HISTOGRAM) {
                            max = Math.max(0, max);
                        }
                        if (max > globalMinMax.getMax()) {
                            globalMinMax.setMax(max, bar);
                        }
                    }
                }
            }
        }

        for(PlotGroup<?, ?> cloud : plotGroupsEntities.values()) {
            for (int bar = startBar; bar <= endBar; bar++) {
                updateMinMax(globalMinMax, cloud.getMinMaxAt(bar));
            }
        }

        for (ChartBubble chartBubble : chartBubblesEntities.values()) {
            for (int bar = startBar; bar <= endBar; bar++) {
                updateMinMax(globalMinMax, ChartBubblePainter.getMinMaxAt(chartBubble, bar));
            }
        }

        PlotPainter<PlotCandleData, PlotCandleSettings> plotCandlePainter = painters.getPlotCandlePainter();
        for (PlotCandle plotCandle : plotCandlesEntities.values()) {
            PlotCandleSettings settings = plotCandle.getSettings();
            for (int bar = startBar; bar <= endBar; bar++) {
                updateMinMax(globalMinMax, plotCandlePainter.getMinMaxAt(plotCandle, bar, settings));
            }
        }

        PlotPainter<ChartProfileData, ChartProfileSettings> chartProfilePainter = painters.getChartProfilePainter();
        for (ChartProfile chartProfile : chartProfilesEntities.values()) {
            ChartProfileSettings settings = chartProfile.getSettings();
            // The painter reads the profile type from the settings, so it is copied from the
            // description before querying. paint repeats the same copy.
            settings.setProfileType(chartProfile.getDescription().getProfileType());
            for (int bar = startBar; bar <= endBar; bar++) {
                updateMinMax(globalMinMax, chartProfilePainter.getMinMaxAt(chartProfile, bar, settings));
            }
        }

        PlotPainter<ChartProfileData, ChartProfileSettings> chartProfileVolumePainter = painters.getChartProfileVolumePainter();
        for (ChartProfileVolume chartProfileVolume : chartProfileVolumesEntities.values()) {
            ChartProfileSettings settings = chartProfileVolume.getSettings();
            settings.setProfileType(chartProfileVolume.getDescription().getProfileType());
            for (int bar = startBar; bar <= endBar; bar++) {
                updateMinMax(globalMinMax, chartProfileVolumePainter.getMinMaxAt(chartProfileVolume, bar, settings));
            }
        }

        return globalMinMax;
    }

    /**
     * Tries sources in a fixed priority order (plots, plot groups, chart bubbles, graphic
     * primitives, plot candles) and returns the first non-NaN result. Zero is rejected when the
     * axis is relative, except in the primitive pass, which only requires a finite value.
     */
    @Override
    protected double getCalculatedReferenceValue() {
        boolean isZeroAcceptable = !isRelative();
        int totalCandlesCount = data.getTotalCandlesCount();

        // Reads the full value list rather than the visible one, so the reference can come from
        // bars outside the current view.
        double candidate = getReferenceValue(plotEntities, totalCandlesCount, isZeroAcceptable,
                                             (plot, bar) -> plot.getValueList().getElement(bar));
        if (!Double.isNaN(candidate)) {
            return candidate;
        }

        candidate = getReferenceValue(plotGroupsEntities, totalCandlesCount, isZeroAcceptable,
                                      PlotGroup::getReferenceValue);
        if (!Double.isNaN(candidate)) {
            return candidate;
        }

        candidate = getReferenceValue(chartBubblesEntities, totalCandlesCount, isZeroAcceptable,
                                      (chartBubble, bar) -> {
                                          ChartBubbleData element = chartBubble.getElement(bar);
                                          return element != null ? element.getValue() : Double.NaN;
                                      });
        if (!Double.isNaN(candidate)) {
            return candidate;
        }

        Collection<IGraphicPrimitive> primitives =
                getData().getPrimitives(model.getIndicatorSubscription());
        if (primitives != null) {
            // The bar bound shrinks to the earliest bar found so far, so later primitives are only
            // searched before it. For example, if primitive A is finite at bar 7 and primitive B
            // spans bars 2 to 10 with its first finite value at bar 4, B's value at bar 4 wins. On
            // a tie, the earlier primitive keeps its value.
            int foundBar = Integer.MAX_VALUE;
            for (IGraphicPrimitive primitive : primitives) {
                // Bars are clamped to the range from 0 up to the smaller of endBar + 1 and
                // totalCandlesCount.
                for (int i = Math.max(0, primitive.getStartBar());
                     i < Math.min(Math.min(primitive.getEndBar() + 1, totalCandlesCount), foundBar); i++) {
                    Double value = PRIMITIVE_PAINTERS.get(primitive.getType()).getReferencePrice(primitive, i);
                    if (Double.isFinite(value)) {
                        foundBar = i;
                        candidate = value;
                        break;
                    }
                }
            }
            // If no primitive yields a finite price, candidate is still the NaN left over from the
            // bubble pass, and the search falls through to plot candles.
            if (!Double.isNaN(candidate)) {
                return candidate;
            }
        }

        return getReferenceValue(
                plotCandlesEntities, totalCandlesCount, isZeroAcceptable,
                (plotCandle, bar) -> {
                    PlotCandleData element = plotCandle.getElement(bar);
                    // Missing or empty candles yield NaN, so getReferenceValue skips them;
                    // otherwise the candle's open is used.
                    return element != null && !PaintersUtils.isEmpty(element) ? element.getOpen() : Double.NaN;
                }
        );
    }

    /**
     * Scans each entity from bar 0 up to, but not including, the earliest bar already found, and
     * keeps the value at the earliest bar. Null, NaN and, when not acceptable, zero are skipped.
     * For example, if entity A is first valid at bar 3 and entity B at bar 1, B's value is
     * returned. Ties keep the earlier entity because the bound is exclusive.
     */
    private static <Entity> double getReferenceValue(Map<?, Entity> entities,
                                              int totalCandlesCount,
                                              boolean isZeroAcceptable,
                                              BiFunction<Entity, Integer, Double> extractor) {
        double candidate = Double.NaN;
        if (!entities.isEmpty()) {
            int foundCandle = Integer.MAX_VALUE;
            for (Entity plotCandle : entities.values()) {
                for (int i = 0; i < Math.min(totalCandlesCount, foundCandle); i++) {
                    Double value = extractor.apply(plotCandle, i);
                    if (value != null && !Double.isNaN(value) && (isZeroAcceptable || value != 0.0)) {
                        candidate = value;
                        foundCandle = i;
                        break;
                    }
                }
                // A hit at bar 0 cannot be beaten, so the remaining entities are not scanned.
                if (foundCandle == 0) {
                    return candidate;
                }
            }
        }

        return candidate;
    }

    /**
     * Paints in layers, each drawn over the previous: vertical lines, plot groups, plots, bubbles,
     * profiles, profile volumes, graphic primitives, then plot candles. Selection is rechecked for
     * every type except plots and primitives.
     */
    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        for (VerticalLine verticalLine : verticalLinesEntities.values()) {
            if (this.model.getSelectionModel().isSelected((verticalLine.getDescription()))) {
                verticalLine.paint(g, converter, priceAxisConverter, this);
            }
        }

        for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
            if (this.model.getSelectionModel().isSelected((plotGroup.getDescription()))) {
                plotGroup.paint(g, converter, priceAxisConverter, this);
            }
        }

        // The marker painter is reconfigured from the indicator inputs on every paint, before any
        // plot uses it.
        MarkerPlotPainter<Double, PaintingStrategySettings> markerPlotPainter = painters.getMarkerPlotPainter();
        setMarkerPlotPainterFields(markerPlotPainter);
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();

        for(Plot plotEntity : plotEntities.values()) {
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            PaintingStrategySettings plotSettings = plotEntity.getPlotSettings();
            if (plotEntity.withMarkers()) {
                // Marker-specific values are prepared before the line and marker passes for this
                // plot. Within each plot, the line is painted beneath its markers.
                markerPlotPainter.updateValuesForSpecificMarkers(plotSettings, valueList);
            }
            if (plotEntity.withLine()) {
                linePlotPainter.paint(g, valueList, converter, priceAxisConverter, plotSettings, this);
            }
            if (plotEntity.withMarkers()) {
                markerPlotPainter.paint(g, valueList, converter, priceAxisConverter, plotSettings, this);
            }
        }

        // A new map per paint call, shared by all chart bubbles in this call.
        Map<Long, Integer> bubblesData = new HashMap<>();
        for (ChartBubble chartBubble : chartBubblesEntities.values()) {
            if (this.model.getSelectionModel().isSelected(chartBubble.getDescription())) {
                chartBubble.paint(g, converter, priceAxisConverter, this, bubblesData);
            }
        }

        for (ChartProfile chartProfile : chartProfilesEntities.values()) {
            if (this.model.getSelectionModel().isSelected(chartProfile.getDescription())) {
                chartProfile.getSettings().setProfileType(chartProfile.getDescription().getProfileType());
                chartProfile.paint(g, converter, priceAxisConverter, this);
            }
        }

        for (ChartProfileVolume chartProfileVolume : chartProfileVolumesEntities.values()) {
            if (this.model.getSelectionModel().isSelected(chartProfileVolume.getDescription())) {
                chartProfileVolume.getSettings().setProfileType(chartProfileVolume.getDescription().getProfileType());
                chartProfileVolume.paint(g, converter, priceAxisConverter, this);
            }
        }

        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();

        Collection<IGraphicPrimitive> primitives = getData().getPrimitives(subscription);
        if (primitives != null) {
            primitives.forEach(p -> PRIMITIVE_PAINTERS.get(p.getType()).paint(p, g, converter, priceAxisConverter, this));
        }

        for (PlotCandle plotCandle : plotCandlesEntities.values()) {
            if (this.model.getSelectionModel().isSelected(plotCandle.getDescription())) {
                plotCandle.paint(g, converter, priceAxisConverter, this);
            }
        }
    }

    /**
     * Resets lastMarkers to -1, then applies aggregationPeriod and showLastMarkers from the
     * subscription's input values. When no values are set, it uses the inputs' defaults instead.
     * Ids match case-insensitively. When no aggregationPeriod input exists, the calendar period is
     * left as the painter already had it.
     */
    private void setMarkerPlotPainterFields(MarkerPlotPainter<Double, PaintingStrategySettings> markerPlotPainter) {
        Map<IndicatorInputDescription<?>, ?> inputValues = model.getIndicatorSubscription().getInputValues();
        markerPlotPainter.setLastMarkers(-1);
        if(inputValues.isEmpty()) {
            List<IndicatorInputDescription<?>> inputs = model
                    .getIndicatorSubscription()
                    .getIndicator()
                    .getInputs();
            for (IndicatorInputDescription<?> input : inputs) {
                String id = input.getId();
                if ("aggregationPeriod".equalsIgnoreCase(id)) {
                    // The cast requires a String; any other value type throws ClassCastException,
                    // as does a non-Integer for showLastMarkers.
                    String defaultValue = (String) input.getDefaultValue();
                    markerPlotPainterSetCalendarPeriod(markerPlotPainter, defaultValue);
                }
                if ("showLastMarkers".equalsIgnoreCase(id)) {
                    markerPlotPainter.setLastMarkers((Integer) input.getDefaultValue());
                }
            }
        }
        else {
            for (Map.Entry<IndicatorInputDescription<?>, ?> inputEntry : inputValues.entrySet()) {
                String id = inputEntry.getKey().getId();
                if ("aggregationPeriod".equalsIgnoreCase(id)) {
                    String defaultValue = (String) inputEntry.getValue();
                    markerPlotPainterSetCalendarPeriod(markerPlotPainter, defaultValue);
                }
                if ("showLastMarkers".equalsIgnoreCase(id)) {
                    markerPlotPainter.setLastMarkers((Integer) inputEntry.getValue());
                }
            }
        }
    }

    /**
     * Maps WEEK to WEEK_OF_YEAR and MONTH to MONTH. Every other string, for example DAY, falls
     * back to DAY_OF_YEAR.
     */
    private static void markerPlotPainterSetCalendarPeriod(MarkerPlotPainter<Double, PaintingStrategySettings> markerPlotPainter, String defaultValue) {
        switch (defaultValue) {
            case "WEEK" -> markerPlotPainter.setCalendarPeriod(Calendar.WEEK_OF_YEAR);
            case "MONTH" -> markerPlotPainter.setCalendarPeriod(Calendar.MONTH);
            default -> markerPlotPainter.setCalendarPeriod(Calendar.DAY_OF_YEAR);
        }
    }

    @Override
    public List<PriceAxisBubble> getPriceAxisBubbles() {
        // Returns the live list that init clears and refills, not a snapshot.
        return priceAxisBubbles;
    }

    @Override
    protected boolean hasLinePlots() {
        // True when at least one currently selected plot draws a line.
        return plotEntities.values().stream().anyMatch(Plot::withLine);
    }

    @Override
    public boolean isVisible() {
        // Depends only on the chart-wide hide-all-studies switch, not on this indicator's own
        // selection.
        return !chartSettings.getHideAllStudies();
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator, PriceAxisConverter subgraphPriceAxisConverter) {
        PriceAxisConfiguration configuration = subgraphPriceAxisConverter.getModel().getConfiguration();
        // When prices are not absolute, a volume indicator keeps its own converter.
        if (regulator instanceof VolumeIndicator && !configuration.isAbsolutePrices()) {
            return ((SubgraphedIndicator<?, ?, ?>) regulator).getConverter(false);
        }
        // Every other regulator, and volume indicators on absolute price axes, use the superclass
        // converter.
        return super.getIndicatorPriceAxisConverter(regulator, subgraphPriceAxisConverter);
    }

    @Override
    public double chooseTickSize() {
        // A fixed tick size of 1e-6, independent of the data's values.
        return 1e-6;
    }

    @Override
    public boolean isOverlapped() {
        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        // Overlapped when the study is built on volume or the subscription asks for individual
        // overlap.
        return subscription.isForVolume() || subscription.isOverlappedIndividually();
    }

    @Override
    public void removeListeners() {
        // The listener is removed from the settings of every entity type it was added to.
        plotEntities.values().forEach(plot -> plot.getPlotSettings().removeModelListener(listener));
        // Plot groups, vertical lines and chart bubbles find their settings through the model map
        // by description, so the model must still hold those entries when this runs.
        plotGroupsEntities.keySet().forEach(d -> model.getPlotGroupsSettings().get(d).removeModelListener(listener));
        verticalLinesEntities.keySet().forEach(d -> model.getVerticalLinesSettings().get(d).removeModelListener(listener));
        chartBubblesEntities.keySet().forEach(d -> model.getChartBubblesSettings().get(d).removeModelListener(listener));
        chartProfilesEntities.values().forEach(p -> p.getSettings().removeModelListener(listener));
        chartProfileVolumesEntities.values().forEach(p -> p.getSettings().removeModelListener(listener));
        plotCandlesEntities.values().forEach(p -> p.getSettings().removeModelListener(listener));
    }

    @Override
    protected PriceAxisConfiguration getPriceAxisConfiguration(boolean isMainGraph) {
        // The main graph always uses the overlapped configuration; a separate pane does so only
        // when the subscription is individually overlapped.
        if (model.getIndicatorSubscription().isOverlappedIndividually() || isMainGraph) {
            return PriceAxisConfiguration.OVERLAPPED;
        }
        return PriceAxisConfiguration.REGULAR;
    }

    /**
     * Builds the plot group class that matches the description's type. The settings must be the
     * matching subclass, OhlcSettings or CloudSettings, or the cast throws ClassCastException.
     * Both cloud kinds share the cloud painter, and any type outside the three cases throws after
     * the switch.
     */
    private PlotGroup<?, ?> createPlotGroup(IndicatorPlotGroupDescription plotGroupDescription, PlotGroupSettings settings) {
        IndicatorPlotGroupType type = plotGroupDescription.getType();
        switch (type) {
            case OHLC: {
                return new OhlcPlotGroup(this.data, plotGroupDescription, (OhlcSettings) settings, painters.getOhlcPainter());
            }
            case STUDY_CLOUD: {
                return new CloudPlotGroup(this.data, plotGroupDescription, (CloudSettings) settings, painters.getCloudPainter());
            }
            case SCRIPT_CLOUD: {
                return new ScriptCloudPlotGroup(this.data, plotGroupDescription, (CloudSettings) settings, painters.getCloudPainter());
            }
        }
        throw new IllegalArgumentException("Unexpected plot group type: " + type);
    }

    /**
     * Merges only finite values and uses strict comparisons, so on equal values the earlier index
     * is kept, and the stored index is the one carried by the new pair.
     */
    private static void updateMinMax(MinMaxPair toUpdate, MinMaxPair newPair) {
        if (Double.isFinite(newPair.getMin()) && newPair.getMin() < toUpdate.getMin()) {
            toUpdate.setMin(newPair.getMin(), newPair.getMinIndex());
        }
        if (Double.isFinite(newPair.getMax()) && newPair.getMax() > toUpdate.getMax()) {
            toUpdate.setMax(newPair.getMax(), newPair.getMaxIndex());
        }
    }
}
