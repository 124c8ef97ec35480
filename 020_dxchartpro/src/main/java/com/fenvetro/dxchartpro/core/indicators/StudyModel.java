/*
 * Builds and holds the settings of one study: an indicator subscription tied to settings objects
 * for its plots, plot groups, vertical lines and chart bubbles, plus a selection model and drawing
 * models. The maps are keyed by the description objects of the subscription's indicator. Saved
 * settings arrive keyed by string id and are resolved against those descriptions, and ids the
 * indicator lacks are dropped. Each settings object adopted this way gets this model registered as
 * its listener. The static helpers build defaults from the indicator alone, and create uses only
 * those defaults.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.ohlc.IndicatorOHLCStyle;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class encapsulates study settings (study subscription, its selection state, color and line type preferences) and
 * handles its changing.
 */

public class StudyModel extends TunableIndicatorModel {
    private static final Logger log = LoggerFactory.getLogger(StudyModel.class);

    /**
     * Rebuilds a study from saved plot settings and drawings only, while selection, plot groups,
     * vertical lines and chart bubbles all get defaults derived from the indicator; a null
     * subscription leaves every inherited field unassigned.
     */
    @Deprecated
    public StudyModel(ChartlessIndicatorSubscription indicatorSubscription,
        Map<String, PlotSettings> linePlotsSettings,
        Map<String, List<DrawingModel>> drawingModels) {
        if (indicatorSubscription == null) {
            return; // without a subscription the model stays empty
        }
        this.indicatorSubscription = indicatorSubscription;
        // The maps are created here because fillPlotsSettings puts entries into plotsSettings
        // directly instead of going through a setter, so it needs the map to exist first.
        plotsSettings = new HashMap<>();
        plotGroupsSettings = new HashMap<>();
        verticalLinesSettings = new HashMap<>();
        chartBubblesSettings = new HashMap<>();
        IndicatorDescription indicator = indicatorSubscription.getIndicator();
        fillPlotsSettings(linePlotsSettings, indicator);

        setDrawingModels(drawingModels);
        setSelectionModel(createDefaultSelectionModel(indicator));
        setPlotGroupsSettings(createDefaultPlotGroupsSettings(indicator));
        setVerticalLinesSettings(createDefaultVerticalLinesSettings(indicator));
        setChartBubblesSettings(createDefaultChartBubbleSettings(indicator));
    }

    /**
     * Delegates to the full constructor with no saved vertical line settings, so every vertical
     * line falls back to a fresh VerticalLineSettings.
     */
    @Deprecated
    public StudyModel(ChartlessIndicatorSubscription indicatorSubscription,
        Map<String, PlotSettings> linePlotsSettings,
        Map<String, PlotGroupSettings> plotGroupsSettings,
        StudySelectionModel selectionModel,
        Map<String, List<DrawingModel>> drawingModels,
        Map<String, ChartBubbleSettings> chartBubbleSettings) {
        this(indicatorSubscription, linePlotsSettings, plotGroupsSettings,
            Collections.emptyMap(), selectionModel, drawingModels, chartBubbleSettings);
    }

    /**
     * Restores a study from saved settings keyed by string id, skipping and logging ids it cannot
     * resolve. Then every vertical line and chart bubble still lacking settings gets a new object,
     * so those two maps cover the whole indicator. Plot groups without a saved entry stay absent.
     */
    @Deprecated
    public StudyModel(ChartlessIndicatorSubscription indicatorSubscription,
        Map<String, PlotSettings> linePlotsSettings,
        Map<String, PlotGroupSettings> plotGroupsSettings,
        Map<String, VerticalLineSettings> verticalLinesSettings,
        StudySelectionModel selectionModel,
        Map<String, List<DrawingModel>> drawingModels,
        Map<String, ChartBubbleSettings> chartBubblesSettings) {
        if (indicatorSubscription == null) {
            return; // without a subscription the model stays empty
        }
        this.indicatorSubscription = indicatorSubscription;
        this.plotsSettings = new HashMap<>();
        this.plotGroupsSettings = new HashMap<>();
        this.verticalLinesSettings = new HashMap<>();
        this.chartBubblesSettings = new HashMap<>();
        // The selection model comes from the caller here, not from createDefaultSelectionModel.
        setSelectionModel(selectionModel);
        IndicatorDescription indicator = indicatorSubscription.getIndicator();
        fillPlotsSettings(linePlotsSettings, indicator);

        // Unlike plots in fillPlotsSettings, an unknown group id is logged before it is skipped.
        for (Map.Entry<String, PlotGroupSettings> e : plotGroupsSettings.entrySet()) {
            IndicatorPlotGroupDescription plotGroup = indicator.findPlotGroup(e.getKey());
            if (plotGroup == null) {
                log.warn("Plot group with id: {} was not found!", e.getKey());
                continue;
            }
            PlotGroupSettings value = e.getValue();
            value.addModelListener(this);
            this.plotGroupsSettings.put(plotGroup, value);
        }
        // setting up vertical lines settings
        for (Map.Entry<String, VerticalLineSettings> e : verticalLinesSettings.entrySet()) {
            // Vertical lines have no lookup method on the indicator, so the first description
            // whose id equals the key is taken.
            IndicatorVerticalLineDescription verticalLine =
                indicator.getVerticalLines().stream()
                    .filter(it -> it.getId().equals(e.getKey()))
                    .findFirst()
                    .orElse(null);
            if (verticalLine == null) {
                log.warn("Vertical line with id {} was not found!", e.getKey());
                continue;
            }
            VerticalLineSettings settings = e.getValue();
            settings.addModelListener(this);
            this.verticalLinesSettings.put(verticalLine, settings);
        }
        // setting up default value for remaining vertical lines
        for (IndicatorVerticalLineDescription description : indicator.getVerticalLines()) {
            this.verticalLinesSettings.computeIfAbsent(
                description,
                unused -> new VerticalLineSettings()
            ).addModelListener(this);
        }
        // setting up chart bubbles settings
        for (Map.Entry<String, ChartBubbleSettings> e : chartBubblesSettings.entrySet()) {
            IndicatorChartBubbleDescription chartBubble =
                indicator.getChartBubbles().stream()
                    .filter(it -> it.getId().equals(e.getKey()))
                    .findFirst()
                    .orElse(null);
            if (chartBubble == null) {
                log.warn("Chart bubble with id {} was not found!", e.getKey());
                continue;
            }
            ChartBubbleSettings settings = e.getValue();
            settings.addModelListener(this);
            this.chartBubblesSettings.put(chartBubble, settings);
        }
        // setting up default chart bubbles settings
        for (IndicatorChartBubbleDescription description : indicator.getChartBubbles()) {
            this.chartBubblesSettings.computeIfAbsent(
                description,
                unused -> new ChartBubbleSettings()
            ).addModelListener(this);
        }

        setDrawingModels(drawingModels);
    }

    /**
     * Builds a study holding only defaults, with one PlotSettings per plot. The plots come from
     * subscription.getPlots() rather than from the indicator. This method itself registers no
     * listener.
     */
    public static StudyModel create(ChartlessIndicatorSubscription subscription) {
        StudyModel study = new StudyModel();
        study.setIndicatorSubscription(subscription);

        Map<IndicatorPlotDescription, PlotSettings> plotSettings = new HashMap<>();
        for (IndicatorPlotDescription plot : subscription.getPlots()) {
            plotSettings.put(plot, new PlotSettings(plot));
        }
        study.setPlotsSettings(plotSettings);

        IndicatorDescription indicator = subscription.getIndicator();
        study.setPlotGroupsSettings(createDefaultPlotGroupsSettings(indicator));
        study.setVerticalLinesSettings(createDefaultVerticalLinesSettings(indicator));
        study.setSelectionModel(createDefaultSelectionModel(indicator));
        study.setChartBubblesSettings(createDefaultChartBubbleSettings(indicator));
        return study;
    }

    /**
     * Reads indicatorSubscription directly, so the model must have been built with a non-null
     * subscription.
     */
    @Override
    public String toString() {
        return indicatorSubscription.getLinkedIndicatorStringBuilder()
            .setWithPackage(true)
            .setFullIndicatorName(true)
            .setWithInputValues(true)
            .setWithInputNames(true)
            .setWithDefaultInputs(true)
            .setWithPlotNames(true)
            .build();
    }

    // create default plot group settings
    private static Map<IndicatorPlotGroupDescription, PlotGroupSettings> createDefaultPlotGroupsSettings(
        IndicatorDescription indicator
    ) {
        // Makes one entry per plot group; a group type with no case makes the whole call fail with
        // IllegalArgumentException.
        Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupSettings = new HashMap<>();
        for (IndicatorPlotGroupDescription plotGroup : indicator.getPlotGroups()) {
            plotGroupSettings.put(plotGroup, createDefaultPlotGroupSettings(plotGroup.getType(), plotGroup.getStyle()));
        }
        return plotGroupSettings;
    }

    /**
     * Picks the settings class from the group type. The style must be the matching subtype,
     * IndicatorOHLCStyle for OHLC and IndicatorCloudStyle for both cloud types, or the cast throws
     * ClassCastException. A null type throws NullPointerException at the switch.
     */
    private static PlotGroupSettings createDefaultPlotGroupSettings(
        IndicatorPlotGroupType type, IndicatorPlotGroupStyle style) {
        switch (type) {
            case OHLC:
                return new OhlcSettings((IndicatorOHLCStyle) style);
            case STUDY_CLOUD:
            case SCRIPT_CLOUD:
                return new CloudSettings((IndicatorCloudStyle) style);
            default:
                throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    /**
     * Maps each vertical line to a fresh VerticalLineSettings; Collectors.toMap throws
     * IllegalStateException if two lines are equal as keys.
     */
    private static @NotNull Map<IndicatorVerticalLineDescription, VerticalLineSettings> createDefaultVerticalLinesSettings(
        IndicatorDescription indicator
    ) {
        return indicator.getVerticalLines()
            .stream()
            .collect(Collectors.toMap(
                Function.identity(),
                ignored -> new VerticalLineSettings()
            ));
    }

    /**
     * Same shape as the vertical line defaults, but each bubble's settings start with that
     * bubble's own style.
     */
    private static @NotNull Map<IndicatorChartBubbleDescription, ChartBubbleSettings> createDefaultChartBubbleSettings(
        IndicatorDescription indicator
    ) {
        return indicator.getChartBubbles()
            .stream()
            .collect(Collectors.toMap(
                Function.identity(),
                description -> {
                    ChartBubbleSettings settings = new ChartBubbleSettings();
                    settings.setStyle(description.getStyle());
                    return settings;
                }
            ));
    }

    /**
     * Resolves each saved id through findPlot and stores the match in plotsSettings with this
     * model as listener; unknown ids are skipped without logging.
     */
    private void fillPlotsSettings(
        Map<String, PlotSettings> linePlotsSettings,
        IndicatorDescription indicator
    ) {
        for (Map.Entry<String, PlotSettings> e : linePlotsSettings.entrySet()) {
            IndicatorPlotDescription plot = indicator.findPlot(e.getKey());
            if (plot == null) {
                continue;
            }
            PlotSettings value = e.getValue();
            value.addModelListener(this);
            plotsSettings.put(plot, value);
        }
    }

    /**
     * Leaves every field unset; create fills them in through the setters.
     */
    public StudyModel() {}
}
