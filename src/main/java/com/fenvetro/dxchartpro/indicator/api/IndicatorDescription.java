/*
 * Holds the validated description of one indicator: its metadata plus lists of inputs, plots, plot
 * groups and other chart parts, an attribute set, a colour-override flag, searchable titles and an
 * optional candle source id. The constructor first puts empty defaults in place of missing
 * attributes, inputs or plot groups. It then throws IllegalArgumentException for a duplicate ID or
 * name among inputs, plots or plot groups, or for a grouped plot that is not in the plot list.
 * Only after that does it copy every collection into unmodifiable form. The find methods scan
 * those copies through IndicatorMetadata.find, and the getters return the same unmodifiable
 * collections.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Describes an indicator as an entity with inputs, plots, vertical lines, plot groups and alerts. Use
 * {@link IndicatorBuilder} to easily create descriptions of indicators.
 * <p>
 * Here is an example:
 * <pre>{@code
 * Demonstrates use of alerts and their internal logic.
 *
 * public class AlertsExampleIndicator extends Indicator {
 *
 *     private static final String ALERT_ID_RISE = "rise";
 *     private static final String ALERT_ID_FALL = "fall";
 *
 *     public static final IndicatorDescription DESCRIPTION = new IndicatorBuilder(
 *
 *         "com.example.dxscript.indicators.alerts",
 *         "Alerts",
 *         "An indicator that demonstrates alerts")
 *
 *         .addAlert(new AlertDescription(
 *             ALERT_ID_RISE,
 *             "Rise",
 *             "Generated when prices increasing"))
 *
 *         .addAlert(new AlertDescription(
 *             ALERT_ID_FALL,
 *             "Fall",
 *             "Generated when prices decreasing"))
 *
 *         .toIndicatorDescription();
 *
 *     @Override
 *     protected IndicatorCalculationComponent<?> createCalculationComponent(
 *         IndicatorPriceData priceData, IndicatorDataProvider dataProvider) {
 *
 *         return new AlertsCalculation(this, priceData);
 *     }
 *
 *     private static class AlertsCalculation extends IndicatorCalculationComponent<AlertsExampleIndicator> {
 *
 *         public AlertsCalculation(AlertsExampleIndicator indicator, IndicatorPriceData priceData) {
 *             super(indicator, priceData);
 *         }
 *
 *         @Override
 *         public void updateInterval(int fromIndex, int toIndex) {
 *             fromIndex = prevUpdateFinished();
 *
 *             for (int i = fromIndex; i < toIndex; i++) {
 *                 PlotSet set = getSet(i);
 *                 set.addAlert(ALERT_ID_RISE, i % 3 == 1);
 *                 set.addAlert(ALERT_ID_FALL, i % 3 == 0);
 *             }
 *         }
 *     }
 *
 * }
 * }</pre>
 * </p>
 */
public final class IndicatorDescription extends IndicatorMetadata
{
    /**
     * Unmodifiable view over a private EnumSet copy, so callers can neither change it nor reach
     * the caller's original collection.
     */
    private final Set<IndicatorAttribute> attributes;

    /**
     * Each list below is a List.copyOf copy, so changes the caller makes to the original lists
     * after construction have no effect here.
     */
    private final List<IndicatorInputDescription<?>> inputs;
    private final List<IndicatorPlotDescription> plots;
    private final List<IndicatorPlotGroupDescription> plotGroups;
    private final List<IndicatorVerticalLineDescription> verticalLines;
    private final List<AlertDescription> alerts;
    private final List<IndicatorLabelDescription> labels;
    private final List<IndicatorChartBubbleDescription> chartBubbles;
    private final List<IndicatorChartProfileDescription> chartProfiles;
    private final List<IndicatorPlotCandleDescription> plotCandles;

    private final boolean doesIndicatorOverrideColorSettings;
    private final String searchableTitles;

    /**
     * Null when the indicator names no custom candle source; it is stored without any check.
     */
    @Nullable private final String customCandleSourceId;

    /**
     * Validation runs before any field is assigned, so a rejected description throws
     * IllegalArgumentException and no object is produced.
     */
    IndicatorDescription(String id, String name, String description, String url, String relateTo,
                         Collection<IndicatorAttribute> attributes,
                         List<IndicatorInputDescription<?>> inputs,
                         List<IndicatorPlotDescription> plots,
                         List<IndicatorPlotGroupDescription> plotGroups,
                         List<IndicatorVerticalLineDescription> verticalLines,
                         List<AlertDescription> alerts,
                         List<IndicatorLabelDescription> labels,
                         List<IndicatorChartBubbleDescription> chartBubbles,
                         List<IndicatorChartProfileDescription> chartProfiles,
                         List<IndicatorPlotCandleDescription> plotCandles,
                         boolean doesIndicatorOverrideColorSettings,
                         @Nullable String customCandleSourceId,
                         String searchableTitles) {
        // The error messages in the addAndValidate methods read the name field, which is set by
        // this call.
        super(id, name, description, url, relateTo);
        // EnumSet.copyOf on an empty collection that is not itself an EnumSet throws
        // IllegalArgumentException, so an empty set of the right type stands in for it.
        if (CollectionUtils.isEmpty(attributes)) {
            attributes = EnumSet.noneOf(IndicatorAttribute.class);
        }
        // An empty list stands in for missing inputs, so the checks below and List.copyOf still
        // run.
        if (CollectionUtils.isEmpty(inputs)) {
            inputs = Collections.emptyList();
        }
        {
            // Inputs, plots and plot groups each get separate ID and name sets, so an input and a
            // plot may share an ID without conflict.
            Collection<String> inputIds = new HashSet<>(inputs.size());
            Collection<String> inputNames = new HashSet<>(inputs.size());
            for (IndicatorInputDescription<?> input : inputs) {
                addAndValidateInputId(inputIds, input.getId());
                addAndValidateInputName(inputNames, input.getName());
            }
        }
        {
            // Unlike inputs and plot groups, plots get no empty default, so the caller must pass a
            // list. For example, two plots both with ID "ma" make the second add return false, and
            // the constructor throws.
            Collection<String> plotIds = new HashSet<>();
            Collection<String> plotNames = new HashSet<>();
            for (IndicatorPlotDescription plot : plots) {
                addAndValidatePlotId(plotIds, plot.getId());
                addAndValidatePlotName(plotNames, plot.getName());
            }
        }
        // Only null is replaced here; an empty list already works with the loop below.
        if (plotGroups == null) {
            plotGroups = Collections.emptyList();
        }
        {
            Collection<String> plotGroupIds = new HashSet<>();
            Collection<String> plotGroupNames = new HashSet<>();
            for (var plotGroup : plotGroups) {
                addAndValidatePlotGroupId(plotGroupIds, plotGroup.getId());
                addAndValidatePlotGroupName(plotGroupNames, plotGroup.getName());
            }
        }
        // Runs after the plot IDs and names are known to be unique, and checks membership with
        // List.contains, which compares by equals.
        validateIndicatorPlotGroupDescriptionContainsPlotDescription(plotGroups, plots, name);

        // List.copyOf throws NullPointerException for a null list or a null element, so every list
        // argument from here on must be non-null and hold no nulls.
        this.attributes = Collections.unmodifiableSet(EnumSet.copyOf(attributes));
        this.inputs = List.copyOf(inputs);
        this.plots = List.copyOf(plots);
        this.plotGroups = List.copyOf(plotGroups);
        this.verticalLines = List.copyOf(verticalLines);
        this.alerts = List.copyOf(alerts);
        this.labels = List.copyOf(labels);
        this.chartBubbles = List.copyOf(chartBubbles);
        this.chartProfiles = List.copyOf(chartProfiles);
        this.plotCandles = List.copyOf(plotCandles);

        this.doesIndicatorOverrideColorSettings = doesIndicatorOverrideColorSettings;

        this.customCandleSourceId = customCandleSourceId;

        this.searchableTitles = searchableTitles;
    }

    /**
     * Linear scan that returns the first input with an equal ID, or null. Input IDs were checked
     * for uniqueness, so at most one input can match.
     */
    public IndicatorInputDescription<?> findInput(String id) {
        return find(inputs, id);
    }

    public IndicatorPlotDescription findPlot(String id) {
        return find(plots, id);
    }

    public IndicatorPlotGroupDescription findPlotGroup(String id) {
        return find(plotGroups, id);
    }

    public IndicatorVerticalLineDescription findVerticalLine(String id) {
        return find(verticalLines, id);
    }

    /**
     * Alert IDs are never checked for duplicates, so when two alerts share an ID the one earlier
     * in the list is returned.
     */
    public AlertDescription findAlert(String id) {
        return find(alerts, id);
    }

    /**
     * Returns the display name, so the description shows by name wherever it is turned into a
     * string.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Every plot in every group must also appear in this indicator's plot list. The first plot
     * that does not appear ends the check with IllegalArgumentException.
     */
    private void validateIndicatorPlotGroupDescriptionContainsPlotDescription(List<IndicatorPlotGroupDescription> plotGroups, List<IndicatorPlotDescription> plots, String name) {
        for (var plotGroup: plotGroups) {
            for (var plot: plotGroup.getPlots()) {
                if (!plots.contains(plot)) {
                    throw new IllegalArgumentException("Plot group " + plotGroup.getName() + " contains plot " + plot.getName() + " which is not preseneted among the plots of this indicator " + name);
                }
            }
        }
    }

    /**
     * HashSet.add returns false when the ID is already present, which is how a duplicate is
     * detected. A single null ID is accepted, but a second null counts as a duplicate.
     */
    private void addAndValidateInputId(Collection<String> inputIds, String inputId) {
        if (!inputIds.add(inputId)) {
            throw new IllegalArgumentException("There are at least two inputs with the same ID " + inputId + " in indicator " + name);
        }
    }

    private void addAndValidateInputName(Collection<String> inputNames, String inputName) {
        if (!inputNames.add(inputName)) {
            throw new IllegalArgumentException("There are at least two inputs named " + inputName + " in indicator " + name);
        }
    }

    private void addAndValidatePlotId(Collection<String> plotIds, String plotId) {
        if (!plotIds.add(plotId)) {
            throw new IllegalArgumentException("There are at least two plots with the same ID " + plotId + " in indicator " + name);
        }
    }

    private void addAndValidatePlotName(Collection<String> plotNames, String plotName) {
        if (!plotNames.add(plotName)) {
            throw new IllegalArgumentException("There are at least two plots named " + plotName + " in indicator " + name);
        }
    }

    private void addAndValidatePlotGroupId(Collection<String> plotGroupIds, String plotGroupId) {
        if (!plotGroupIds.add(plotGroupId)) {
            throw new IllegalArgumentException("There are at least two plot groups with the same ID " + plotGroupId + " in indicator " + name);
        }
    }

    private void addAndValidatePlotGroupName(Collection<String> plotGroupNames, String plotGroupName) {
        if (!plotGroupNames.add(plotGroupName)) {
            throw new IllegalArgumentException("There are at least two plot groups named " + plotGroupName + " in indicator " + name);
        }
    }

    /**
     * The same unmodifiable instances are returned on each call, so adding or removing through any
     * getter throws UnsupportedOperationException.
     */
    public Set<IndicatorAttribute> getAttributes() {
        return attributes;
    }

    public List<IndicatorInputDescription<?>> getInputs() {
        return inputs;
    }

    public List<IndicatorPlotDescription> getPlots() {
        return plots;
    }

    public List<IndicatorPlotGroupDescription> getPlotGroups() {
        return plotGroups;
    }

    public List<IndicatorVerticalLineDescription> getVerticalLines() {
        return verticalLines;
    }

    public List<AlertDescription> getAlerts() {
        return alerts;
    }

    public List<IndicatorLabelDescription> getLabels() {
        return labels;
    }

    public List<IndicatorChartBubbleDescription> getChartBubbles() {
        return chartBubbles;
    }

    public List<IndicatorChartProfileDescription> getChartProfiles() {
        return chartProfiles;
    }

    public List<IndicatorPlotCandleDescription> getPlotCandles() {
        return plotCandles;
    }

    /**
     * Returned exactly as it was passed to the constructor; nothing here reads or changes it.
     */
    public boolean isDoesIndicatorOverrideColorSettings() {
        return doesIndicatorOverrideColorSettings;
    }

    public String getSearchableTitles() {
        return searchableTitles;
    }

    @Nullable
    public String getCustomCandleSourceId() {
        return customCandleSourceId;
    }
}
