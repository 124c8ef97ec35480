/*
 * Builds and keeps current the drawable pieces of a study indicator (plots, plot groups, vertical
 * lines, chart bubbles, chart profiles and their volume counterparts), one per description that
 * the study's selection model marks as selected. init runs once from the constructor and again
 * whenever settings send a RECALCULATE event to the shared listener, reusing existing entities and
 * creating missing ones. The entity maps are then read by getMinMaxAt for price-axis scaling, by
 * getCalculatedReferenceValue and by paint. Graphic primitives are not held here; they are fetched
 * by subscription id from GraphPrimitivesHolder on each call.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.Plot;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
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
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfile;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileVolume;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLine;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.data.primitives.GraphPrimitivesHolder;
import com.fenvetro.dxchartpro.data.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Study indicator whose entity maps are rebuilt by init and read by the scaling, reference-value
 * and paint methods; the maps are not synchronized, so all calls are expected on one thread.
 */
public class StudyIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends Indicator<StudyModel, D, DS> {
    /**
     * Keyed by plot description. LinkedHashMap iteration follows first insertion, and init walks
     * descriptions from last to first, so on the first pass plots end up in reverse description
     * order; later re-puts of an existing key keep its place.
     */
    private final Map<IndicatorPlotDescription, Plot> plotEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorPlotGroupDescription, PlotGroup<?, ?>> plotGroupsEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorVerticalLineDescription, VerticalLine> verticalLinesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorChartBubbleDescription, ChartBubble> chartBubblesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorChartProfileDescription, ChartProfile> chartProfilesEntities = new LinkedHashMap<>(5);
    /**
     * Uses the same description keys as chartProfilesEntities, and init builds both entries from
     * one shared ChartProfileSettings object.
     */
    private final Map<IndicatorChartProfileDescription, ChartProfileVolume> chartProfileVolumesEntities = new LinkedHashMap<>(5);
    /**
     * Rebuilt by each init pass from the selected plots that have a price-axis bubble;
     * getPriceAxisBubbles hands out this same list.
     */
    private final List<PriceAxisBubble> priceAxisBubbles = new ArrayList<>(5);
    /**
     * Painters are shared by all entities of a type, so painter state set during paint (such as
     * marker fields) carries over between plots and calls.
     */
    private final IndicatorPainters<D> painters;
    /**
     * Null when the four-argument constructor is used; passed to the lazily built converter and
     * read by isVisible.
     */
    private final ChartSettings chartSettings;
    /**
     * Created on first call to getConverter and reused afterwards.
     */
    private PriceAxisConverter converter;


    /**
     * One listener instance is registered on every settings object init attaches, so
     * removeListeners can detach the same reference. Only RECALCULATE does work, by re-running
     * init; REPAINT and ACTIVE_DRAWING_CHANGE are accepted and ignored, and any other constant
     * throws.
     */
    protected final ModelListener<IndicatorEvent> listener = event -> {
        switch (event) {
            case RECALCULATE:
                init();
                break;
            case REPAINT:
                break;
            case ACTIVE_DRAWING_CHANGE:
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + event);
        }
    };

    /**
     * Same as the five-argument constructor with no chart settings.
     */
    public StudyIndicator(StudyModel model, ChartData<?> data, DS drawings, IndicatorPainters<D> factory) {
        this(model, data, drawings, factory, null);
    }

    /**
     * Field initializers (the maps and the listener) run after super returns and before this body,
     * and painters is assigned before init, which needs them to build vertical lines, profiles and
     * plot groups.
     */
    public StudyIndicator(StudyModel model, ChartData<?> data, DS drawings, IndicatorPainters<D> factory, ChartSettings chartSettings) {
        super(model, data, drawings);
        this.chartSettings = chartSettings;
        this.painters = factory;
        init();
    }

    /**
     * Reconciles each entity map with the current subscription: for every description, an
     * unselected one has its entity dropped, while a selected one keeps or gets an entity,
     * receives the current subscription and is stored. Settings objects stay in the model when
     * their entity is dropped, so re-selecting reuses them. The listener is added only when an
     * entity is newly built, which keeps reused entities from registering again.
     */
    protected void init() {
        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        StudySelectionModel selectionModel = model.getSelectionModel();
        // Cleared first so the list holds only bubbles from plots selected in this pass.
        priceAxisBubbles.clear();
        // plots
        List<IndicatorPlotDescription> allPlots = subscription.getIndicator().getPlots();
        // Counts down from size to 1 and reads index i - 1, walking descriptions last to first.
        for (int i = allPlots.size(); i > 0; i--) {
            IndicatorPlotDescription plotDescription = allPlots.get(i - 1);
            Plot plot = plotEntities.get(plotDescription);
            if (!selectionModel.isSelected(plotDescription)) {
                // Removes by value; if no plot was ever built for this description, plot is null,
                // and since no entry maps to null, nothing changes.
                plotEntities.values().remove(plot);
            } else {
                // Plots are the only type whose settings may be created here; the other types
                // require settings already present in the model.
                if (plot == null) {
                    PlotSettings settings = model.getPlotsSettings().get(plotDescription);
                    // Default settings derived from the description are used when the model has
                    // none, then stored back so later init passes and removeListeners see the same
                    // object.
                    if (settings == null) {
                        settings = new PlotSettings(plotDescription);
                    }
                    plot = new Plot(data, plotDescription, settings);
                    settings.addModelListener(listener);
                    model.getPlotsSettings().put(plotDescription, settings);
                }
                // Applied on every pass, including reused plots, so each entity refers to the
                // current subscription object.
                plot.setSubscription(subscription);
                // For an existing key this replaces the value in place without moving it in
                // iteration order.
                plotEntities.put(plotDescription, plot);
                // Only plots that report a bubble contribute, e.g. three selected plots with one
                // bubble-bearing plot leave one entry.
                if (plot.hasPriceAxisBubble()) {
                    priceAxisBubbles.add(plot.getPriceAxisBubble());
                }
            }
        }
        // plot groups
        List<IndicatorPlotGroupDescription> plotGroups = subscription.getIndicator().getPlotGroups();
        for (int i = plotGroups.size(); i > 0; i--) {
            IndicatorPlotGroupDescription plotGroupDescription = plotGroups.get(i - 1);
            PlotGroup<?, ?> plotGroup = plotGroupsEntities.get(plotGroupDescription);
            if (!selectionModel.isSelected(plotGroupDescription)) {
                plotGroupsEntities.values().remove(plotGroup);
            } else {
                if (plotGroup == null) {
                    // The cast requires the model to store PlotGroupSettings for plot-group
                    // descriptions; the assert below only runs when assertions are enabled.
                    PlotGroupSettings settings = (PlotGroupSettings) model.getPlotGroupsSettings().get(plotGroupDescription);
                    assert settings != null;
                    // Concrete group class and painter are chosen from the description's type.
                    plotGroup = createPlotGroup(plotGroupDescription, settings);
                    settings.addModelListener(listener);
                }
                plotGroup.setSubscription(subscription);
                plotGroupsEntities.put(plotGroupDescription, plotGroup);
            }
        }
        // vertical lines
        List<IndicatorVerticalLineDescription> verticalLines = subscription.getIndicator().getVerticalLines();
        for (int i = verticalLines.size(); i > 0; i--) {
            IndicatorVerticalLineDescription verticalLineDescription = verticalLines.get(i - 1);
            VerticalLine verticalLine = verticalLinesEntities.get(verticalLineDescription);
            if (!selectionModel.isSelected(verticalLineDescription)) {
                // Removal here is by key, unlike the plot and plot-group sections, which remove by
                // value.
                verticalLinesEntities.remove(verticalLineDescription);
            } else {
                if (verticalLine == null) {
                    VerticalLineSettings settings = (VerticalLineSettings) model.getVerticalLinesSettings().get(verticalLineDescription);
                    assert settings != null;
                    // The vertical-line painter comes from the factory and is shared with any
                    // other vertical lines.
                    verticalLine = new VerticalLine(data, verticalLineDescription, settings, painters.getVerticalLinePainter());
                    settings.addModelListener(listener);
                }
                verticalLine.setSubscription(subscription);
                verticalLinesEntities.put(verticalLineDescription, verticalLine);
            }
        }
        // chart bubbles
        List<IndicatorChartBubbleDescription> chartBubbles = subscription.getIndicator().getChartBubbles();
        for (int i = chartBubbles.size(); i > 0; i--) {
            IndicatorChartBubbleDescription chartBubbleDescription = chartBubbles.get(i - 1);
            ChartBubble chartBubble = chartBubblesEntities.get(chartBubbleDescription);
            if (!selectionModel.isSelected(chartBubbleDescription)) {
                chartBubblesEntities.remove(chartBubbleDescription);
            } else {
                if (chartBubble == null) {
                    ChartBubbleSettings settings = (ChartBubbleSettings) model.getChartBubblesSettings().get(chartBubbleDescription);
                    assert settings != null;
                    // Unlike vertical lines and profiles, a chart bubble gets no painter; its
                    // min/max is computed through the static ChartBubblePainter method.
                    chartBubble = new ChartBubble(data, chartBubbleDescription, settings);
                    settings.addModelListener(listener);
                }
                chartBubble.setSubscription(subscription);
                chartBubblesEntities.put(chartBubbleDescription, chartBubble);
            }
        }
        // chart profiles
        List<IndicatorChartProfileDescription> chartProfiles = subscription.getIndicator().getChartProfiles();
        for (int i = chartProfiles.size(); i > 0; i--) {
            IndicatorChartProfileDescription chartProfileDescription = chartProfiles.get(i - 1);
            // Both the profile and its volume counterpart are dropped together, since they share
            // one description key.
            if (!selectionModel.isSelected(chartProfileDescription)) {
                chartProfilesEntities.remove(chartProfileDescription);
                chartProfileVolumesEntities.remove(chartProfileDescription);
            } else {
                // Fetched before either entity is built because the profile and its volume
                // counterpart use this one settings object.
                ChartProfileSettings settings = (ChartProfileSettings) model.getChartProfilesSettings().get(chartProfileDescription);
                assert settings != null;

                ChartProfile chartProfile = chartProfilesEntities.get(chartProfileDescription);
                if (chartProfile == null) {
                    chartProfile = new ChartProfile(data, chartProfileDescription, settings, painters.getChartProfilePainter());
                    // Each of the two entities registers the listener on the shared settings when
                    // it is newly built, matching the two removals in removeListeners.
                    settings.addModelListener(listener);
                }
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
        }
    }

    /**
     * Folds the minimum and maximum at one bar over every entity type and every graphic primitive
     * of the subscription. Each source's NaN min or max is skipped, so if nothing contributes the
     * result is created from positive and negative infinity. Plot, group, bubble and profile
     * sources are queried at bar, while primitives are queried at startIndex + bar.
     */
    @Override
    protected MinMaxPair getMinMaxAt(int bar, int startIndex) {
        double globalMin = Double.POSITIVE_INFINITY;
        double globalMax = Double.NEGATIVE_INFINITY;

        PlotPainter<Double, PaintingStrategySettings> markerPlotPainter = painters.getMarkerPlotPainter();
        // Both painters are obtained once and reused for every plot in the loop.
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();
        for (Plot plotEntity : plotEntities.values()) {
            // Visible values are used here, while getCalculatedReferenceValue reads the full value
            // list.
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            PlotSettings plotSettings = plotEntity.getPlotSettings();

            // The line painter is only asked for non-negative bars, whereas the marker painter
            // below is asked for any bar.
            if (bar >= 0 && plotEntity.withLine()) {
                MinMaxPair plotMinMax = linePlotPainter.getMinMaxAt(valueList, bar, plotSettings);
                if (!Double.isNaN(plotMinMax.getMin())) {
                    globalMin = Math.min(globalMin, plotMinMax.getMin());
                }
                if (!Double.isNaN(plotMinMax.getMax())) {
                    globalMax = Math.max(globalMax, plotMinMax.getMax());
                }
            }
            // Plots without markers stop here after the optional line contribution.
            if (!plotEntity.withMarkers()) {
                continue;
            }

            MinMaxPair plotMinMax = markerPlotPainter.getMinMaxAt(valueList, bar, plotSettings);
            if (!Double.isNaN(plotMinMax.getMin())) {
                // Histogram markers stretch the range to include zero: markers spanning 5 to 12
                // give 0 to 12, and -3 to -1 give -3 to 0. setMin and setMax change the pair
                // returned by the painter.
                if (plotSettings.getMarkerStyle() == IndicatorPlotMarkerStyle.HISTOGRAM) {
                    plotMinMax.setMin(Math.min(0, plotMinMax.getMin()));
                }
                globalMin = Math.min(globalMin, plotMinMax.getMin());
            }
            if (!Double.isNaN(plotMinMax.getMax())) {
                if (plotSettings.getMarkerStyle() == IndicatorPlotMarkerStyle.HISTOGRAM) {
                    plotMinMax.setMax(Math.max(0, plotMinMax.getMax()));
                }
                globalMax = Math.max(globalMax, plotMinMax.getMax());
            }
        }

        for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
            MinMaxPair plotMinMax = plotGroup.getMinMaxAt(bar);
            if (!Double.isNaN(plotMinMax.getMin())) {
                globalMin = Math.min(plotMinMax.getMin(), globalMin);
            }
            if (!Double.isNaN(plotMinMax.getMax())) {
                globalMax = Math.max(plotMinMax.getMax(), globalMax);
            }
        }

        for (ChartBubble chartBubble : chartBubblesEntities.values()) {
            // Static helper, so no painter instance from the factory is needed for bubbles.
            MinMaxPair plotMinMax = ChartBubblePainter.getMinMaxAt(chartBubble, bar);
            if (!Double.isNaN(plotMinMax.getMin())) {
                globalMin = Math.min(plotMinMax.getMin(), globalMin);
            }
            if (!Double.isNaN(plotMinMax.getMax())) {
                globalMax = Math.max(plotMinMax.getMax(), globalMax);
            }
        }

        PlotPainter<ChartProfileData, ChartProfileSettings> chartProfilePainter = painters.getChartProfilePainter();
        for (ChartProfile chartProfile : chartProfilesEntities.values()) {

            ChartProfileSettings settings = chartProfile.getSettings();
            // The description's profile type is written into the settings before asking the
            // painter, as paint also does, so both see the same type.
            settings.setProfileType(chartProfile.getDescription().getProfileType());
            MinMaxPair plotMinMax = chartProfilePainter.getMinMaxAt(chartProfile, bar, settings);
            if (!Double.isNaN(plotMinMax.getMin())) {
                globalMin = Math.min(plotMinMax.getMin(), globalMin);
            }
            if (!Double.isNaN(plotMinMax.getMax())) {
                globalMax = Math.max(plotMinMax.getMax(), globalMax);
            }
        }

        PlotPainter<ChartProfileData, ChartProfileSettings> chartProfileVolumePainter = painters.getChartProfileVolumePainter();
        for (ChartProfileVolume chartProfileVolume : chartProfileVolumesEntities.values()) {
            ChartProfileSettings settings = chartProfileVolume.getSettings();
            // Volume profiles share settings with their profile, and the profile type is rewritten
            // here for the same reason.
            settings.setProfileType(chartProfileVolume.getDescription().getProfileType());
            MinMaxPair plotMinMax = chartProfileVolumePainter.getMinMaxAt(chartProfileVolume, bar, settings);
            if (!Double.isNaN(plotMinMax.getMin())) {
                globalMin = Math.min(plotMinMax.getMin(), globalMin);
            }
            if (!Double.isNaN(plotMinMax.getMax())) {
                globalMax = Math.max(plotMinMax.getMax(), globalMax);
            }
        }

        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        // Primitives are looked up by subscription id on each call rather than kept in a field.
        Collection<IGraphicPrimitive> primitives = GraphPrimitivesHolder.get(subscription.getId());
        for (IGraphicPrimitive p : primitives) {
            // Primitives use an absolute bar index, so the relative bar is offset by startIndex;
            // e.g. startIndex 100 and bar 5 query index 105.
            MinMaxPair primitiveMinMax = p.getMinMaxPrices(startIndex + bar);
            if (!Double.isNaN(primitiveMinMax.getMin())) {
                globalMin = Math.min(primitiveMinMax.getMin(), globalMin);
            }
            if (!Double.isNaN(primitiveMinMax.getMax())) {
                globalMax = Math.max(primitiveMinMax.getMax(), globalMax);
            }
        }

        // With no contributions at all this yields the infinities set at the start.
        return MinMaxPair.create(globalMin, globalMax);
    }

    // first non-NaN value of plots, then plot groups, bubbles and graphic primitives
    @Override
    protected double getCalculatedReferenceValue() {

        // Scans bars from 0 upward and, at each bar, plots in map order; e.g. plots that are NaN
        // at bars 0 to 2 and hold 7.5 at bar 3 give 7.5, even if a plot group has a value at bar
        // 0, because groups are only tried once no plot has a value anywhere.
        if (!plotEntities.isEmpty()) {
            for (int i = 0; i < data.getTotalCandlesCount(); i++) {
                for (Plot plot : plotEntities.values()) {
                    Double value = plot.getValueList().getElement(i);
                    // Elements are boxed Doubles, so a missing element is null and is skipped like
                    // NaN.
                    if (value != null && !Double.isNaN(value)) {
                        return value;
                    }
                }
            }
        }

        if (!plotGroupsEntities.isEmpty()) {
            for (int i = 0; i < data.getTotalCandlesCount(); i++) {
                for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
                    // Each group decides its own reference value per bar; NaN means none at that
                    // bar.
                    double value = plotGroup.getReferenceValue(i);
                    if (!Double.isNaN(value)) {
                        return value;
                    }
                }
            }
        }

        if (!chartBubblesEntities.isEmpty()) {
            for (int i = 0; i < data.getTotalCandlesCount(); i++) {
                for (ChartBubble chartBubble : chartBubblesEntities.values()) {
                    ChartBubbleData element = chartBubble.getElement(i);
                    // Bars without a bubble yield null and are skipped.
                    if (element != null && !Double.isNaN(element.getValue())) {
                        return element.getValue();
                    }
                }
            }
        }

        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        Collection<IGraphicPrimitive> primitives = GraphPrimitivesHolder.get(subscription.getId());
        // Primitives are scanned bar by bar across all candles, using absolute indexes.
        for (int i = 0; i < data.getTotalCandlesCount(); i++) {
            for (IGraphicPrimitive p : primitives) {
                MinMaxPair primitiveMinMax = p.getMinMaxPrices(i);
                // At the same bar a primitive's minimum is preferred over its maximum.
                if (!Double.isNaN(primitiveMinMax.getMin())) {
                    return primitiveMinMax.getMin();
                }
                if (!Double.isNaN(primitiveMinMax.getMax())) {
                    return primitiveMinMax.getMax();
                }
            }
        }

        // Reached when no source has any value, including when there are zero candles.
        return Double.NaN;
    }

    /**
     * Paints in a fixed order: vertical lines, plot groups, plots, bubbles, profiles, profile
     * volumes, then graphic primitives. All types except plots re-check the selection model here;
     * plots rely on init having dropped unselected ones.
     */
    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        for (VerticalLine verticalLine : verticalLinesEntities.values()) {
            if (model.getSelectionModel().isSelected(verticalLine.getDescription())) {
                verticalLine.paint(g, converter, priceAxisConverter, this);
            }
        }

        for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
            if (model.getSelectionModel().isSelected(plotGroup.getDescription())) {
                plotGroup.paint(g, converter, priceAxisConverter, this);
            }
        }

        PlotPainter<Double, PaintingStrategySettings> markerPlotPainter = painters.getMarkerPlotPainter();
        // Marker fields must be set before the plot loop because the one marker painter instance
        // is shared by every plot.
        setMarkerPlotPainterFields(markerPlotPainter);
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();
        for (Plot plotEntity : plotEntities.values()) {
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            PaintingStrategySettings plotSettings = plotEntity.getPlotSettings();
            if (plotEntity.withLine()) {
                linePlotPainter.paint(g, valueList, converter, priceAxisConverter, plotSettings, this);
            }
            if (plotEntity.withMarkers()) {
                markerPlotPainter.paint(g, valueList, converter, priceAxisConverter, plotSettings, this);
            }
        }

        // One map per paint call, shared by every bubble painted in this call and discarded
        // afterwards.
        Map<Long, Integer> bubblesData = new HashMap<>();
        for (ChartBubble chartBubble : chartBubblesEntities.values()) {
            if (model.getSelectionModel().isSelected(chartBubble.getDescription())) {
                chartBubble.paint(g, converter, priceAxisConverter, this, bubblesData);
            }
        }

        for (ChartProfile chartProfile : chartProfilesEntities.values()) {
            if (model.getSelectionModel().isSelected(chartProfile.getDescription())) {
                // Profile type is copied from the description before painting, matching
                // getMinMaxAt.
                chartProfile.getSettings().setProfileType(chartProfile.getDescription().getProfileType());
                chartProfile.paint(g, converter, priceAxisConverter, this);
            }
        }

        for (ChartProfileVolume chartProfileVolume : chartProfileVolumesEntities.values()) {
            if (model.getSelectionModel().isSelected(chartProfileVolume.getDescription())) {
                chartProfileVolume.getSettings().setProfileType(chartProfileVolume.getDescription().getProfileType());
                chartProfileVolume.paint(g, converter, priceAxisConverter, this);
            }
        }

        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        Collection<IGraphicPrimitive> primitives = GraphPrimitivesHolder.get(subscription.getId());
        // Primitives for this subscription are painted after every entity type.
        primitives.forEach(p -> p.paint(g, converter, priceAxisConverter, this));

    }

    /**
     * Configures the shared marker painter from the inputs: last markers is reset to -1 on every
     * call, then the aggregationPeriod and showLastMarkers inputs, matched by id ignoring case,
     * override it. When the subscription holds no input values, the indicator's input defaults are
     * used; otherwise only the subscription's values are read. If no aggregationPeriod input is
     * found, the calendar period is left as the painter last had it.
     */
    private void setMarkerPlotPainterFields(PlotPainter<Double, PaintingStrategySettings> markerPlotPainter) {
        Map<IndicatorInputDescription<?>, ?> inputValues = model.getIndicatorSubscription().getInputValues();
        markerPlotPainter.setLastMarkers(-1);
        if (inputValues.isEmpty()) {
            List<IndicatorInputDescription<?>> inputs = model.getIndicatorSubscription().getIndicator().getInputs();
            for (IndicatorInputDescription<?> input : inputs) {
                String id = input.getId();
                if ("aggregationPeriod".equalsIgnoreCase(id)) {
                    // The aggregationPeriod value must be a String and showLastMarkers an Integer,
                    // or the casts throw ClassCastException.
                    String defaultValue = (String) input.getDefaultValue();
                    markerPlotPainterSetCalendarPeriod(markerPlotPainter, defaultValue);
                }
                if ("showLastMarkers".equalsIgnoreCase(id)) {
                    markerPlotPainter.setLastMarkers((Integer) input.getDefaultValue());
                }
            }

        } else {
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
     * Maps the period name to a painter code: "WEEK" gives 3, "MONTH" gives 2 and any other name
     * gives 6. A null name throws NullPointerException, since switching on a String dereferences
     * it.
     */
    private static void markerPlotPainterSetCalendarPeriod(PlotPainter<Double, PaintingStrategySettings> markerPlotPainter, String defaultValue) {
        switch (defaultValue) {
            case "WEEK":
                markerPlotPainter.setCalendarPeriod(3);
                break;
            case "MONTH":
                markerPlotPainter.setCalendarPeriod(2);
                break;
            default:
                markerPlotPainter.setCalendarPeriod(6);
                break;
        }
    }

    @Override
    public List<PriceAxisBubble> getPriceAxisBubbles() {
        // Returns the live list, which the next init pass clears and refills.
        return priceAxisBubbles;
    }

    @Override
    protected boolean hasLinePlots() {
        // False when there are no plots at all.
        return plotEntities.values().stream().anyMatch(Plot::withLine);
    }

    @Override
    public boolean isVisible() {
        // Reads the chart settings given to the constructor; studies are visible unless the chart
        // hides all of them.
        return !chartSettings.getHideAllStudies();
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator, PriceAxisConverter subgraphPriceAxisConverter) {
        // The subgraph converter is used when the regulator equals this indicator or is not a
        // study; otherwise the other study's own lazily built converter is returned.
        boolean condition = equals(regulator) || !(regulator instanceof StudyIndicator);
        return condition ? subgraphPriceAxisConverter : ((StudyIndicator<?,?>) regulator).getConverter();
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators) {
        // Any other visible regulator in the list switches marks to percentage; an empty list, or
        // one holding only this indicator or hidden ones, keeps normal marks.
        if (regulators.stream().anyMatch(regulator -> this != regulator && regulator.isVisible())) {
            return PriceAxisMarksGeneratorLogic.PERCENTAGE;
        }
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    @Override
    public double chooseTickSize() {
        // Constant tick size, independent of the data or settings.
        return 1e-6;
    }

    @Override
    public boolean isOverlapped() {
        // Overlap follows whether the subscription is for volume.
        return model.getIndicatorSubscription().isForVolume();
    }

    /**
     * The listener is removed from the settings of every entity type it was added to.
     */
    @Override
    public void removeListeners() {
        // Plot settings are read from the entities, while the other types look theirs up in the
        // model by description key; only entities currently in the maps are covered.
        plotEntities.values().forEach(plot -> plot.getPlotSettings().removeModelListener(listener));
        plotGroupsEntities.keySet().forEach(d -> ((PlotGroupSettings) model.getPlotGroupsSettings().get(d)).removeModelListener(listener));
        verticalLinesEntities.keySet().forEach(d -> ((VerticalLineSettings) model.getVerticalLinesSettings().get(d)).removeModelListener(listener));
        chartBubblesEntities.keySet().forEach(d -> ((ChartBubbleSettings) model.getChartBubblesSettings().get(d)).removeModelListener(listener));
        chartProfilesEntities.keySet().forEach(d -> ((ChartProfileSettings) model.getChartProfilesSettings().get(d)).removeModelListener(listener));
        // Profile settings are shared with chartProfilesEntities, so this removes the second
        // registration made in init.
        chartProfileVolumesEntities.keySet().forEach(d -> ((ChartProfileSettings) model.getChartProfilesSettings().get(d)).removeModelListener(listener));
    }

    /**
     * Built once with the regular configuration and the chart settings, then reused; other studies
     * reach it through getIndicatorPriceAxisConverter.
     */
    public PriceAxisConverter getConverter() {
        if (converter == null) {
            converter = new PriceAxisConverter(PriceAxisConfiguration.REGULAR, chartSettings);
        }
        return converter;
    }

    /**
     * Chooses the group class by description type, and the settings must match that type: OHLC
     * needs OhlcSettings, both cloud types need CloudSettings and share the cloud painter, and any
     * other type throws IllegalArgumentException.
     */
    private PlotGroup<?, ?> createPlotGroup(IndicatorPlotGroupDescription plotGroupDescription, PlotGroupSettings settings) {
        IndicatorPlotGroupType type = plotGroupDescription.getType();
        switch (type) {
            case OHLC:
                return new OhlcPlotGroup(data, plotGroupDescription, (OhlcSettings) settings, painters.getOhlcPainter());
            case STUDY_CLOUD:
                return new CloudPlotGroup(data, plotGroupDescription, (CloudSettings) settings, painters.getCloudPainter());
            case SCRIPT_CLOUD:
                return new ScriptCloudPlotGroup(data, plotGroupDescription, (CloudSettings) settings, painters.getCloudPainter());
            default:
                throw new IllegalArgumentException("Unexpected plot group type: " + type);
        }
    }
}
