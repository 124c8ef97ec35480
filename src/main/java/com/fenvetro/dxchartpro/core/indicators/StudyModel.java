/*
 * Builds and holds the per-element settings of one indicator study, keyed by the description
 * objects that the subscription's IndicatorDescription exposes: plots, plot groups, vertical
 * lines, chart bubbles, chart profiles, plot candles, labels and alerts. The static create factory
 * and the first deprecated constructor derive default settings from each description through the
 * createDefault helpers. The fuller deprecated constructors instead take maps keyed by id or name
 * strings and resolve each key against the description, through fillPlotsSettings,
 * fillAlertsSettings or prepareSettingsMap. Those three helpers register this model as a listener
 * on every settings object they keep. Equality and hashing are left entirely to the inherited
 * state.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.alert.AlertSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCloudStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.ohlc.IndicatorOHLCStyle;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyModel extends TunableIndicatorModel {
    private static final Logger log = LoggerFactory.getLogger(StudyModel.class);

    /**
     * creates simple instance from indicator subscription and plots.
     */
    @Deprecated
    public StudyModel(ChartlessIndicatorSubscription indicatorSubscription, Map<String, PlotSettings> linePlotsSettings,
                      Map<String, List<DrawingModel>> drawingModels)
    {
        // A null subscription returns at once, so no field is assigned here and the object keeps
        // whatever the superclass initialised.
        if (indicatorSubscription == null) {
            return;
        }
        this.indicatorSubscription = indicatorSubscription;
        // The maps are created before fillPlotsSettings runs, because that method puts into
        // plotsSettings directly rather than through a setter. alertsSettings is created empty and
        // this constructor adds nothing to it.
        plotsSettings = new HashMap<>();
        plotGroupsSettings = new HashMap<>();
        verticalLinesSettings = new HashMap<>();
        chartBubblesSettings = new HashMap<>();
        chartProfilesSettings = new HashMap<>();
        plotCandlesSettings = new HashMap<>();
        alertsSettings = new HashMap<>();
        labelsSettings = new HashMap<>();

        IndicatorDescription indicator = indicatorSubscription.getIndicator();
        // Only plots come from the caller's map; every other element kind below is rebuilt from
        // the description's defaults, ignoring any caller values.
        fillPlotsSettings(linePlotsSettings, indicator);
        setDrawingModels(drawingModels);
        setSelectionModel(createDefaultSelectionModel(indicator));
        setPlotGroupsSettings(createDefaultPlotGroupsSettings(indicator));
        setVerticalLinesSettings(createDefaultVerticalLinesSettings(indicator));
        setChartBubblesSettings(createDefaultChartBubbleSettings(indicator));
        setChartProfilesSettings(createDefaultChartProfileSettings(indicator));
        setPlotCandlesSettings(createDefaultPlotCandleSettings(indicator));
        setLabelsSettings(createDefaultLabelSettings(indicator));
    }

    /**
     * creates model for indicator with existing elements set.
     */
    @Deprecated
    public StudyModel(ChartlessIndicatorSubscription indicatorSubscription, Map<String, PlotSettings> linePlotsSettings,
                      Map<String, PlotGroupSettings> plotGroupsSettings, StudySelectionModel selectionModel,
                      Map<String, List<DrawingModel>> drawingModels,
                      Map<String, ChartBubbleSettings> chartBubbleSettings,
                      Map<String, ChartProfileSettings> chartProfilesSettings,
                      Map<String, PlotCandleSettings> plotCandlesSettings,
                      Map<String, AlertSettings> alertsSettings,
                      Map<String, LabelSettings> labelsSettings)
    {
        // An empty vertical-line map is passed, so prepareSettingsMap in the target constructor
        // gives every vertical line of the description a default VerticalLineSettings.
        this(indicatorSubscription, linePlotsSettings, plotGroupsSettings, Collections.emptyMap(), selectionModel,
                drawingModels, chartBubbleSettings, chartProfilesSettings, plotCandlesSettings, alertsSettings,
                labelsSettings);
    }

    /**
     * creates model for indicator with existing elements set. <br/>
     * <p>
     * All entities listed in {@link #plotsSettings}, {@link #plotGroupsSettings}, {@link #verticalLinesSettings},
     * {@link #chartBubblesSettings}, {@link #plotCandlesSettings}, {@link #chartProfilesSettings},
     * {@link #labelsSettings}, {@link #alertsSettings} maps should be presented in indicator description,
     * {@link IndicatorDescription#getPlots()}, {@link IndicatorDescription#getPlotGroups()},
     * {@link IndicatorDescription#getVerticalLines()}, {@link IndicatorDescription#getChartBubbles()},
     * {@link IndicatorDescription#getPlotCandles()}, {@link IndicatorDescription#getChartProfiles()},
     * {@link IndicatorDescription#getLabels()}, {@link IndicatorDescription#getAlerts()}, otherwise they will be
     * ignored; ignored plot group, vertical line, chart bubble, chart profile, plot candle and label settings
     * are logged with a warning.
     * </p>
     * <p>
     * missing plot group, vertical line, chart bubble, chart profile, plot candle and label settings
     * (i.e. presented in indicator description, but absent in maps) will be filled with default settings.
     * </p>
     */
    @Deprecated
    public StudyModel(ChartlessIndicatorSubscription indicatorSubscription, Map<String, PlotSettings> linePlotsSettings,
                      Map<String, PlotGroupSettings> plotGroupsSettings,
                      Map<String, VerticalLineSettings> verticalLinesSettings,
                      StudySelectionModel selectionModel, Map<String, List<DrawingModel>> drawingModels,
                      Map<String, ChartBubbleSettings> chartBubblesSettings,
                      Map<String, ChartProfileSettings> chartProfilesSettings,
                      Map<String, PlotCandleSettings> plotCandlesSettings,
                      Map<String, AlertSettings> alertsSettings,
                      Map<String, LabelSettings> labelsSettings)
    {
        if (indicatorSubscription == null) {
            return;
        }
        this.indicatorSubscription = indicatorSubscription;
        // This plotGroupsSettings map is a placeholder; it is replaced at the prepareSettingsMap
        // call below.
        this.plotsSettings = new HashMap<>();
        this.plotGroupsSettings = new HashMap<>();

        // The selection model is stored as given, before any settings are resolved, and is not
        // derived from the description here.
        setSelectionModel(selectionModel);

        IndicatorDescription indicator = indicatorSubscription.getIndicator();
        fillPlotsSettings(linePlotsSettings, indicator);
        // Unlike the createDefault helpers, the fallback suppliers below build bare settings
        // objects. For example, a vertical line with a color in its description gets no color
        // here, while createDefaultVerticalLinesSettings would copy it.
        this.plotGroupsSettings = prepareSettingsMap("Plot group", plotGroupsSettings, indicator.getPlotGroups(),
                d -> createDefaultPlotGroupSettings(d.getType(), d.getStyle()));
        this.verticalLinesSettings = prepareSettingsMap("Vertical line", verticalLinesSettings,
                indicator.getVerticalLines(), s -> new VerticalLineSettings());
        this.chartBubblesSettings = prepareSettingsMap("Chart bubble", chartBubblesSettings,
                indicator.getChartBubbles(), s -> new ChartBubbleSettings());
        this.chartProfilesSettings = prepareSettingsMap("Chart profile", chartProfilesSettings,
                indicator.getChartProfiles(), s -> new ChartProfileSettings());
        this.plotCandlesSettings = prepareSettingsMap("Plot candle", plotCandlesSettings,
                indicator.getPlotCandles(), s -> new PlotCandleSettings());
        this.labelsSettings = prepareSettingsMap("Label", labelsSettings,
                indicator.getLabels(), s -> new LabelSettings());
        // Alerts do not go through prepareSettingsMap. Unknown alert keys are skipped without a
        // warning, and alerts with no entry in the map get no default settings.
        this.alertsSettings = new HashMap<>();
        fillAlertsSettings(alertsSettings, indicator);

        setDrawingModels(drawingModels);
    }

    /**
     * creates default {@link StudyModel} for indicator subscription.
     * <p>
     * The list of settings is derived on create,
     * all settings, contains in indicator description will be created and added to corresponding settings maps.
     * </p>
     */
    public static StudyModel create(ChartlessIndicatorSubscription subscription) {
        // Starts from the no-argument constructor and fills everything through setters, so no
        // listener registration happens in this method itself.
        StudyModel study = new StudyModel();
        study.setIndicatorSubscription(subscription);
        Map<IndicatorPlotDescription, PlotSettings> plotSettings = new HashMap<>();
        // Plot settings are taken from subscription.getPlots() rather than from the indicator
        // description, and each one is built from its plot description.
        for (IndicatorPlotDescription plot : subscription.getPlots()) {
            plotSettings.put(plot, new PlotSettings(plot));
        }
        study.setPlotsSettings(plotSettings);
        IndicatorDescription indicator = subscription.getIndicator();
        study.setPlotGroupsSettings(createDefaultPlotGroupsSettings(indicator));
        study.setVerticalLinesSettings(createDefaultVerticalLinesSettings(indicator));
        study.setSelectionModel(createDefaultSelectionModel(indicator));
        study.setChartBubblesSettings(createDefaultChartBubbleSettings(indicator));
        study.setChartProfilesSettings(createDefaultChartProfileSettings(indicator));
        study.setPlotCandlesSettings(createDefaultPlotCandleSettings(indicator));
        study.setLabelsSettings(createDefaultLabelSettings(indicator));
        // This is the only construction path that gives every alert of the description a default
        // AlertSettings.
        study.setAlertsSettings(createDefaultAlertSettings(indicator));
        return study;
    }

    @Override
    public String toString() {
        // The subscription must be set; on an instance made by the no-argument constructor and
        // never given a subscription, this dereference throws NullPointerException.
        return indicatorSubscription.getLinkedIndicatorStringBuilder()
                .setWithPackage(true)
                .setFullIndicatorName(true)
                .setWithInputValues(true)
                .setWithInputNames(true)
                .setWithDefaultInputs(true)
                .setWithPlotNames(true)
                .build();
    }

    /**
     * A plain HashMap put is used, so two equal plot-group descriptions would leave one entry, the
     * later one winning, rather than failing.
     */
    private static Map<IndicatorPlotGroupDescription, PlotGroupSettings> createDefaultPlotGroupsSettings(
            IndicatorDescription indicator)
    {
        Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupSettings = new HashMap<>();
        for (IndicatorPlotGroupDescription plotGroup : indicator.getPlotGroups()) {
            plotGroupSettings.put(plotGroup, createDefaultPlotGroupSettings(plotGroup.getType(), plotGroup.getStyle()));
        }
        return plotGroupSettings;
    }

    /**
     * creates default {@link PlotGroupSettings} for a plot group of the given type and style
     *
     * @param type type of plot group, which needs settings
     * @param style style of plot group
     */
    private static PlotGroupSettings createDefaultPlotGroupSettings(IndicatorPlotGroupType type, IndicatorPlotGroupStyle style) {
        // Switching on a null type throws NullPointerException. The style must be the concrete
        // class matching the type, or the cast throws ClassCastException. For example, an OHLC
        // group whose style is not an IndicatorOHLCStyle fails here.
        switch (type) {
        case OHLC: return new OhlcSettings((IndicatorOHLCStyle) style);
        case STUDY_CLOUD:
        case SCRIPT_CLOUD: return new CloudSettings((IndicatorCloudStyle) style);
        // Any plot-group type other than OHLC or the two cloud kinds makes default creation fail.
        // That failure propagates out of create and both constructors that reach this method.
        default: throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }

    @NotNull
    private static Map<IndicatorVerticalLineDescription, VerticalLineSettings> createDefaultVerticalLinesSettings(
            IndicatorDescription indicator)
    {
        // Collectors.toMap throws IllegalStateException if two vertical-line descriptions are
        // equal as keys, so descriptions must be distinct.
        return indicator.getVerticalLines().stream().collect(Collectors.toMap(Function.identity(), description -> {
            VerticalLineSettings settings = new VerticalLineSettings();
            ChartColor color = description.getColor();
            // A null description color leaves the VerticalLineSettings default color in place
            // instead of overwriting it with null.
            if (color != null) {
                settings.setColor(color);
            }
            return settings;
        }));
    }

    @NotNull
    private static Map<IndicatorChartBubbleDescription, ChartBubbleSettings> createDefaultChartBubbleSettings(
            IndicatorDescription indicator)
    {
        return indicator.getChartBubbles().stream().collect(Collectors.toMap(Function.identity(), description -> {
            ChartBubbleSettings settings = new ChartBubbleSettings();
            // The bubble style is copied from the description as-is, with no null check, unlike
            // the vertical-line color above.
            settings.setStyle(description.getStyle());
            return settings;
        }));
    }

    @NotNull
    private static Map<IndicatorChartProfileDescription, ChartProfileSettings> createDefaultChartProfileSettings(
            IndicatorDescription indicator)
    {
        return indicator.getChartProfiles().stream().collect(Collectors.toMap(Function.identity(), description -> {
            ChartProfileSettings settings = new ChartProfileSettings();
            settings.setProfileType(description.getProfileType());
            return settings;
        }));
    }

    @NotNull
    private static Map<IndicatorPlotCandleDescription, PlotCandleSettings> createDefaultPlotCandleSettings(
            IndicatorDescription indicator)
    {
        // Each PlotCandleSettings is built from its own description through the constructor
        // reference. The same duplicate-key rule of Collectors.toMap applies to all of these
        // stream-based helpers.
        return indicator.getPlotCandles().stream().collect(Collectors.toMap(Function.identity(), PlotCandleSettings::new));
    }

    @NotNull
    private static Map<IndicatorLabelDescription, LabelSettings> createDefaultLabelSettings(
            IndicatorDescription indicator)
    {
        // The description is not used, so every label starts from identical default settings.
        return indicator.getLabels().stream().collect(Collectors.toMap(Function.identity(), ignored -> new LabelSettings()));
    }

    @NotNull
    private static Map<AlertDescription, AlertSettings> createDefaultAlertSettings(
            IndicatorDescription indicator)
    {
        Map<AlertDescription, AlertSettings> alertSettings = new HashMap<>();
        for (AlertDescription alert : indicator.getAlerts()) {
            // Every alert starts from the same AlertSettings(0L) value, whichever description it
            // belongs to.
            alertSettings.put(alert, new AlertSettings(0L));
        }
        return alertSettings;
    }

    /**
     * Keys are resolved with findPlot, and entries whose key matches no plot are dropped silently.
     * Plots present in the description but absent from the map get no settings at all here.
     */
    private void fillPlotsSettings(Map<String, PlotSettings> linePlotsSettings, IndicatorDescription indicator) {
        for (Map.Entry<String, PlotSettings> e : linePlotsSettings.entrySet()) {
            IndicatorPlotDescription plot = indicator.findPlot(e.getKey());
            if (plot == null) {
                continue;
            }
            PlotSettings value = e.getValue();
            // This model registers as a listener on each kept plot setting, so changes to it reach
            // the study; dropped entries are never registered.
            value.addModelListener(this);
            plotsSettings.put(plot, value);
        }
    }

    private void fillAlertsSettings(Map<String, AlertSettings> alertsSettings, IndicatorDescription indicator) {
        for (Map.Entry<String, AlertSettings> e : alertsSettings.entrySet()) {
            // Keys are resolved through findAlert; a null result drops the entry silently, with no
            // log message.
            AlertDescription alert = indicator.findAlert(e.getKey());
            if (alert == null) {
                continue;
            }
            AlertSettings value = e.getValue();
            value.addModelListener(this);
            this.alertsSettings.put(alert, value);
        }
    }

    /**
     * Returns a new map keyed by description. First, each caller entry is matched to the first
     * description whose getId equals the key; then every description still missing a value gets
     * one from the supplier. Example: descriptions with ids A and B and input {A: s1, X: s2} give
     * {A: s1, B: supplier(B)}, and X is logged and dropped.
     */
    private <Description extends IndicatorMetadata, Settings extends SimpleModel<IndicatorEvent>>
    Map<Description, Settings> prepareSettingsMap(String className, Map<String, Settings> settingsMap,
                                                  Collection<Description> descriptions,
                                                  Function<Description, Settings> supplier)
    {
        Map<Description, Settings> result = new HashMap<>();
        for (Map.Entry<String, Settings> e : settingsMap.entrySet()) {
            // The search is linear over all descriptions for each entry. If several descriptions
            // share an id, only the first in iteration order receives the settings.
            Description entity = descriptions.stream()
                    .filter(it -> it.getId().equals(e.getKey()))
                    .findFirst()
                    .orElse(null);
            if (entity == null) {
                // className only labels the warning, for example "Plot group with id X was not
                // found!".
                log.warn("{} with id {} was not found!", className, e.getKey());
                continue;
            }
            Settings settings = e.getValue();
            settings.addModelListener(this);
            result.put(entity, settings);
        }
        for (Description description : descriptions) {
            // computeIfAbsent keeps the caller's value when present. addModelListener is then
            // called on every value in the result, so settings matched in the first loop get this
            // call a second time.
            result.computeIfAbsent(description, s -> supplier.apply(description)).addModelListener(this);
        }
        return result;
    }

    /**
     * Leaves every field at its superclass default. Callers such as create must set the
     * subscription and settings maps before toString or the settings are used.
     */
    public StudyModel() {
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StudyModel)) return false;
        final StudyModel other = (StudyModel) o;
        // canEqual keeps equality symmetric with subclasses that override it. Beyond that,
        // equality depends only on super.equals, since this class compares no state of its own.
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof StudyModel;
    }

    @Override
    public int hashCode() {
        // The hash comes only from the superclass, which matches equals adding no fields here.
        int result = super.hashCode();
        return result;
    }
}
