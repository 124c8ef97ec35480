/*
 * Collects the parts of an indicator description step by step and hands them to the
 * IndicatorDescription constructor in toIndicator(). Id, name, description and relateTo go to the
 * superclass at construction, and the searchable titles are fixed then too. Each add method
 * appends to its own collection and returns this for chaining, and the varargs forms wrap their
 * arguments with Arrays.asList and reuse the collection overloads. Nothing is validated here.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Common builder class for {@link IndicatorDescription}.
 */
public class IndicatorBuilder extends IndicatorMetadataBuilder<IndicatorBuilder> {

    /**
     * Being an EnumSet, adding an attribute twice keeps one copy, and iteration follows the enum's
     * declaration order rather than the order of the calls.
     */
    private final EnumSet<IndicatorAttribute> attributes = EnumSet.noneOf(IndicatorAttribute.class);
    /**
     * These lists keep call order and duplicates, and each add appends to the end.
     */
    private final List<IndicatorInputDescription<?>> inputs = new ArrayList<>();
    private final List<IndicatorPlotDescription> plots = new ArrayList<>();
    private final List<IndicatorPlotGroupDescription> plotGroups = new ArrayList<>();
    private final List<IndicatorVerticalLineDescription> verticalLines = new ArrayList<>();
    private final List<AlertDescription> alerts = new ArrayList<>();
    private final List<IndicatorLabelDescription> labels = new ArrayList<>();
    private final List<IndicatorChartBubbleDescription> chartBubbles = new ArrayList<>();
    private final List<IndicatorChartProfileDescription> chartProfiles = new ArrayList<>();
    private final List<IndicatorPlotCandleDescription> plotCandles = new ArrayList<>();

    /**
     * False unless set; like the candle source id, a later call overwrites an earlier one instead
     * of appending.
     */
    private boolean doesIndicatorOverrideColorSettings;
    /**
     * Stays null until setCustomCandleSourceId is called.
     */
    private String customCandleSourceId;
    private final String searchableTitles;

    /**
     * indicatorSearchableTitles is stored as given and read only in toIndicator.
     */
    public IndicatorBuilder(String id, String name, String description, String relateTo, String indicatorSearchableTitles) {
        super(id, name, description, relateTo);
        this.searchableTitles = indicatorSearchableTitles;
    }

    /**
     * Example: addAttributes(LOWER, LOWER) collapses to {LOWER}, while addPlots(p, p) stores p
     * twice.
     */
    public IndicatorBuilder addAttributes(IndicatorAttribute... attributes) {
        return addAttributes(Arrays.asList(attributes));
    }

    public IndicatorBuilder addInputs(IndicatorInputDescription<?>... inputs) {
        return addInputs(Arrays.asList(inputs));
    }

    public IndicatorBuilder addPlots(IndicatorPlotDescription... plots) {
        return addPlots(Arrays.asList(plots));
    }

    public IndicatorBuilder addPlotGroups(IndicatorPlotGroupDescription... plotGroups) {
        return addPlotGroups(Arrays.asList(plotGroups));
    }

    public IndicatorBuilder addAlerts(AlertDescription... alerts) {
        return addAlerts(Arrays.asList(alerts));
    }

    /**
     * Nothing in this class removes entries, so a second toIndicator after further adds passes
     * collections that still hold the earlier entries.
     */
    public IndicatorBuilder addAttributes(@NotNull Collection<IndicatorAttribute> attributes) {
        this.attributes.addAll(attributes);
        return this;
    }

    public IndicatorBuilder addInputs(@NotNull Collection<IndicatorInputDescription<?>> inputs) {
        this.inputs.addAll(inputs);
        return this;
    }

    public IndicatorBuilder addPlots(@NotNull Collection<IndicatorPlotDescription> plots) {
        this.plots.addAll(plots);
        return this;
    }

    public IndicatorBuilder addPlotGroups(@NotNull Collection<IndicatorPlotGroupDescription> plotGroups) {
        this.plotGroups.addAll(plotGroups);
        return this;
    }

    public IndicatorBuilder addVerticalLines(@NotNull Collection<IndicatorVerticalLineDescription> verticalLines) {
        this.verticalLines.addAll(verticalLines);
        return this;
    }

    public IndicatorBuilder addLabels(@NotNull Collection<IndicatorLabelDescription> labelDescriptions) {
        this.labels.addAll(labelDescriptions);
        return this;
    }

    public IndicatorBuilder addAlerts(@NotNull Collection<AlertDescription> alerts) {
        this.alerts.addAll(alerts);
        return this;
    }

    public IndicatorBuilder addChartBubbles(@NotNull Collection<IndicatorChartBubbleDescription> chartBubbles) {
        this.chartBubbles.addAll(chartBubbles);
        return this;
    }

    public IndicatorBuilder addChartProfiles(@NotNull Collection<IndicatorChartProfileDescription> chartProfiles) {
        this.chartProfiles.addAll(chartProfiles);
        return this;
    }

    public IndicatorBuilder addPlotCandles(@NotNull Collection<IndicatorPlotCandleDescription> plotCandles) {
        this.plotCandles.addAll(plotCandles);
        return this;
    }

    public IndicatorBuilder addDoesIndicatorOverrideColorSettings(boolean doesIndicatorOverrideColorSettings) {
        this.doesIndicatorOverrideColorSettings = doesIndicatorOverrideColorSettings;
        return this;
    }

    public IndicatorBuilder setCustomCandleSourceId(String customCandleSourceId) {
        this.customCandleSourceId = customCandleSourceId;
        return this;
    }

    /**
     * url is read from superclass state and is never set in this class, and each collection field
     * is passed as it stands at the time of the call.
     */
    public IndicatorDescription toIndicator() {
        return new IndicatorDescription(id, name, description, url, relateTo, attributes,
                inputs, plots, plotGroups, verticalLines, alerts, labels, chartBubbles, chartProfiles, plotCandles,
                doesIndicatorOverrideColorSettings, customCandleSourceId, searchableTitles);
    }
}
