/*
 * Turns a study's plot, plot-group, vertical-line and chart-bubble descriptions into paintable
 * entities and uses them to paint the study and to report its price range. init builds the four
 * description-keyed maps from the subscription, keeping only selected descriptions. It reuses
 * existing entities and registers the shared listener on each new entity's settings, so any
 * RECALCULATE event runs init again. getMaxAt, getMinAt, getCalculatedReferenceValue and paint
 * then read those maps in their insertion order. removeListeners detaches the listener from every
 * settings object still held in the maps.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubble;
import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.Plot;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLine;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudPlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcPlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.group.OhlcSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroup;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.ScriptCloudPlotGroup;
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
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents drawing for specific study, relies, on {@link StudyModel}, that has data about study settings and type
 */
public class StudyIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends Indicator<StudyModel, D, DS> {

    /**
     * Linked maps keep insertion order, which sets the order of painting and of the extrema and
     * reference-value scans; put on an existing key keeps its place.
     */
    private final Map<IndicatorPlotDescription, Plot> plotEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorPlotGroupDescription, PlotGroup<?, ?>> plotGroupsEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorVerticalLineDescription, VerticalLine> verticalLinesEntities = new LinkedHashMap<>(5);
    private final Map<IndicatorChartBubbleDescription, ChartBubble> chartBubblesEntities = new LinkedHashMap<>(5);
    /**
     * Rebuilt in place by each init from the selected plots that have a bubble;
     * getPriceAxisBubbles hands out this same list.
     */
    private final List<PriceAxisBubble> priceAxisBubbles = new ArrayList<>(5);
    private final IndicatorPainters<D> painters;
    private final ChartSettings chartSettings;
    /**
     * Created on first use by getConverter and then kept for the life of this indicator.
     */
    private PriceAxisConverter converter;
    /**
     * Registered on every settings object that init creates an entity for; only RECALCULATE
     * triggers work, while REPAINT and ACTIVE_DRAWING_CHANGE are accepted and ignored.
     */
    protected final ModelListener<IndicatorEvent> listener = event -> {
        switch (event) {
            case RECALCULATE:
                init();
                break;
            case REPAINT:
            case ACTIVE_DRAWING_CHANGE:
                break;
            default:
                // Any other event constant fails fast instead of being silently dropped.
                throw new IllegalArgumentException("unknown event: " + event);
        }
    };

    public StudyIndicator(StudyModel model, ChartData<?> data, DS drawings, IndicatorPainters<D> factory) {
        // Leaves chartSettings null, so isVisible and getConverter need the five-argument
        // constructor.
        this(model, data, drawings, factory, null);
    }

    public StudyIndicator(StudyModel model, ChartData<?> data, DS drawings, IndicatorPainters<D> factory, ChartSettings chartSettings) {
        super(model, data, drawings);
        this.chartSettings = chartSettings;
        painters = factory;
        // Field initializers, including listener, run after super() and before this line, so init
        // can already register the listener.
        init();
    }

    protected void init() {
        ChartlessIndicatorSubscription subscription = model.getIndicatorSubscription();
        StudySelectionModel selectionModel = model.getSelectionModel();
        // Cleared before the plot loop refills it, so bubbles of plots deselected since the last
        // pass disappear.
        priceAxisBubbles.clear();

        List<IndicatorPlotDescription> allPlots = subscription.getIndicator().getPlots();
        // Walks descriptions from last to first; on a first pass this makes the last description
        // the first map entry, so it is painted first and the first description ends up on top.
        for (int i = allPlots.size(); i > 0; i--) {  // iterate backwards
            IndicatorPlotDescription plotDescription = allPlots.get(i - 1);
            Plot plot = plotEntities.get(plotDescription);
            if (!selectionModel.isSelected(plotDescription)) {
                if (plot != null) {
                    plot.getPlotSettings().removeModelListener(listener);
                }
                // Removes the entry holding this plot; when plot is null nothing matches, because
                // null values are never stored.
                plotEntities.values().remove(plot);
                continue;
            }
            if (plot == null) {
                // Reuses settings already stored on the model so edits survive a rebuild, and
                // creates defaults only when none exist.
                PlotSettings settings = model.getPlotsSettings().get(plotDescription);
                if (settings == null) {
                    settings = new PlotSettings(plotDescription);
                }
                plot = new Plot(data, plotDescription, settings);
                settings.addModelListener(listener);
                // Storing the settings back on the model lets later passes and removeListeners
                // find the same object.
                model.getPlotsSettings().put(plotDescription, settings);
            }
            // Runs for reused plots too, so a recalculation hands every kept entity the current
            // subscription.
            plot.setSubscription(subscription);
            plotEntities.put(plotDescription, plot);
            if (plot.hasPriceAxisBubble()) {
                priceAxisBubbles.add(plot.getPriceAxisBubble());
            }
        }
        List<IndicatorPlotGroupDescription> plotGroups = subscription.getIndicator().getPlotGroups();
        for (int i = plotGroups.size(); i > 0; i--) {  // iterate backwards
            IndicatorPlotGroupDescription plotGroupDescription = plotGroups.get(i - 1);
            PlotGroup<?, ?> plotGroup = plotGroupsEntities.get(plotGroupDescription);
            if (!selectionModel.isSelected(plotGroupDescription)) {
                if (plotGroup != null) {
                    // Looks the settings up on the model rather than on the group, so that entry
                    // must still exist when a group is deselected.
                    model.getPlotGroupsSettings().get(plotGroupDescription).removeModelListener(listener);
                }
                plotGroupsEntities.values().remove(plotGroup);
                continue;
            }
            if (plotGroup == null) {
                PlotGroupSettings settings = model.getPlotGroupsSettings().get(plotGroupDescription);
                // Group settings must already exist on the model, unlike plot settings, which are
                // created on demand above.
                assert settings != null;
                // The description's type chooses the group class; see createPlotGroup.
                plotGroup = createPlotGroup(plotGroupDescription, settings);
                settings.addModelListener(listener);
            }
            plotGroup.setSubscription(subscription);
            plotGroupsEntities.put(plotGroupDescription, plotGroup);
        }
        List<IndicatorVerticalLineDescription> verticalLines = subscription.getIndicator().getVerticalLines();
        for (int i = verticalLines.size(); i > 0; i--) {  // iterate backwards
            IndicatorVerticalLineDescription verticalLineDescription = verticalLines.get(i - 1);
            VerticalLine verticalLine = verticalLinesEntities.get(verticalLineDescription);
            if (!selectionModel.isSelected(verticalLineDescription)) {
                // A deselected vertical line is dropped from the map by its key.
                verticalLinesEntities.remove(verticalLineDescription);
                continue;
            }
            if (verticalLine == null) {
                VerticalLineSettings settings = model.getVerticalLinesSettings().get(verticalLineDescription);
                // Vertical line settings must also be prepared on the model before init runs.
                assert settings != null;
                verticalLine = new VerticalLine(data, verticalLineDescription, settings, painters.getVerticalLinePainter());
                settings.addModelListener(listener);
            }
            verticalLine.setSubscription(subscription);
            verticalLinesEntities.put(verticalLineDescription, verticalLine);
        }
        List<IndicatorChartBubbleDescription> chartBubbles = subscription.getIndicator().getChartBubbles();
        for (int i = chartBubbles.size(); i > 0; i--) {  // iterate backwards
            IndicatorChartBubbleDescription chartBubbleDescription = chartBubbles.get(i - 1);
            ChartBubble chartBubble = chartBubblesEntities.get(chartBubbleDescription);
            if (!selectionModel.isSelected(chartBubbleDescription)) {
                // Deselected chart bubbles are dropped by key in the same way.
                chartBubblesEntities.remove(chartBubbleDescription);
                continue;
            }
            if (chartBubble == null) {
                ChartBubbleSettings settings = model.getChartBubblesSettings().get(chartBubbleDescription);
                assert settings != null;
                chartBubble = new ChartBubble(data, chartBubbleDescription, settings, painters.getChartBubblePainter());
                settings.addModelListener(listener);
            }
            chartBubble.setSubscription(subscription);
            chartBubblesEntities.put(chartBubbleDescription, chartBubble);
        }
    }

    @Override
    protected double getMaxAt(int bar) {
        // Stays negative infinity when no plot or group yields a value for the bar.
        double result = Double.NEGATIVE_INFINITY;
        PlotPainter<Double, PaintingStrategySettings> markerPlotPainter = painters.getMarkerPlotPainter();
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();
        for (Plot plotEntity : plotEntities.values()) {
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            // A plot can contribute through both its line and its markers; each is measured with
            // its own painter and NaN results are ignored.
            if (plotEntity.withLine()) {
                double plotMax = linePlotPainter.getMaxAt(valueList, bar, plotEntity.getPlotSettings());
                if (!Double.isNaN(plotMax)) {
                    result = Math.max(result, plotMax);
                }
            }
            if (!plotEntity.withMarkers()) {
                continue;
            }

            double plotMax = markerPlotPainter.getMaxAt(valueList, bar, plotEntity.getPlotSettings());
            if (Double.isNaN(plotMax)) {
                continue;
            }
            // only for histogram line drawn from bottom of y-axis we need to calculate this zero value
            if (plotEntity.getPlotSettings().getMarkerStyle() == IndicatorPlotMarkerStyle.HISTOGRAM) {
                // Pulls the maximum up to zero so the bar from the zero baseline stays in range,
                // e.g. a histogram whose highest value is -3 reports 0.
                plotMax = Math.max(0, plotMax);
            }
            result = Math.max(result, plotMax);
        }
        // Plot groups add their own extrema after the plots; NaN means the group has nothing at
        // this bar.
        for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
            double plotMax = plotGroup.getMaxAt(bar);
            if (Double.isNaN(plotMax)) {
                continue;
            }

            result = Math.max(result, plotMax);
        }
        return result;
    }

    @Override
    protected double getMinAt(int bar) {
        // Mirror of getMaxAt: stays positive infinity when nothing contributes.
        double result = Double.POSITIVE_INFINITY;
        PlotPainter<Double, PaintingStrategySettings> markerPlotPainter = painters.getMarkerPlotPainter();
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();
        for (Plot plotEntity : plotEntities.values()) {
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            if (plotEntity.withLine()) {
                double plotMax = linePlotPainter.getMinAt(valueList, bar, plotEntity.getPlotSettings());
                if (!Double.isNaN(plotMax)) {
                    result = Math.min(result, plotMax);
                }
            }
            if (!plotEntity.withMarkers()) {
                continue;
            }

            double plotMin = markerPlotPainter.getMinAt(valueList, bar, plotEntity.getPlotSettings());
            if (Double.isNaN(plotMin)) {
                continue;
            }
            // only for histogram line drawn from bottom of y-axis we need to calculate this zero value
            if (plotEntity.getPlotSettings().getMarkerStyle() == IndicatorPlotMarkerStyle.HISTOGRAM) {
                // For histograms the minimum is pushed down to zero, e.g. values no lower than 4
                // report 0.
                plotMin = Math.min(0, plotMin);
            }
            result = Math.min(result, plotMin);
        }
        for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
            double plotMin = plotGroup.getMinAt(bar);
            if (Double.isNaN(plotMin)) {
                continue;
            }

            result = Math.min(plotMin, result);
        }
        return result;
    }

    @Override
    protected double getCalculatedReferenceValue() {
        if (!plotEntities.isEmpty()) {
            // Scans bars from the start and checks every plot at each bar, so the earliest bar
            // with data wins over plot order; null and NaN values are skipped.
            for (int i = 0; i < data.getTotalCandlesCount(); i++) {
                for (Plot plot : plotEntities.values()) {
                    ValueList<Double> valueList = plot.getValueList();
                    Double value = valueList.getElement(i);
                    if (value != null && !Double.isNaN(value)) {
                        return value;
                    }
                }
            }
        }
        // Plot groups are consulted only when no plot produced a value.
        if (!plotGroupsEntities.isEmpty()) {
            for (int i = 0; i < data.getTotalCandlesCount(); i++) {
                for (PlotGroup<?, ?> plotGroup : plotGroupsEntities.values()) {
                    double value = plotGroup.getReferenceValue(i);
                    if (!Double.isNaN(value)) {
                        return value;
                    }
                }
            }
        }
        // NaN when there are no entities or none of them has data on any bar.
        return Double.NaN;
    }

    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        // Paint order sets layering: vertical lines, then plot groups, then plots, then chart
        // bubbles, with later ones drawn over earlier ones.
        for (VerticalLine verticalLine : verticalLinesEntities.values()) {
            // Selection is rechecked here for lines, groups and bubbles, while plots rely on init
            // having dropped unselected ones.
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
        // The shared marker painter is configured from the study inputs before any plot uses it in
        // this pass.
        setMarkerPlotPainterFields(markerPlotPainter);
        PlotPainter<Double, PaintingStrategySettings> linePlotPainter = painters.getLinePlotPainter();
        for (Plot plotEntity : plotEntities.values()) {
            ValueList<Double> valueList = plotEntity.getVisibleValueList();
            PaintingStrategySettings plotSettings = plotEntity.getPlotSettings();

            // For each plot the line is drawn before the markers, so markers sit on top.
            if (plotEntity.withLine()) {
                linePlotPainter.paint(g, valueList, converter, priceAxisConverter, plotSettings, this);
            }
            if (plotEntity.withMarkers()) {
                markerPlotPainter.paint(g, valueList, converter, priceAxisConverter, plotSettings, this);
            }
        }
        for (ChartBubble chartBubble : chartBubblesEntities.values()) {
            if (model.getSelectionModel().isSelected(chartBubble.getDescription())) {
                chartBubble.paint(g, converter, priceAxisConverter, this);
            }
        }
    }

    private void setMarkerPlotPainterFields(PlotPainter<Double, PaintingStrategySettings> markerPlotPainter) {
        Map<IndicatorInputDescription<?>, ?> inputValues = model.getIndicatorSubscription().getInputValues();
        // Reset on every paint so a value from an earlier pass never lingers when the input is
        // absent; the calendar period is not reset.
        markerPlotPainter.setLastMarkers(-1);
        // With no explicit input values the declared inputs' defaults are used; ids are matched
        // case-insensitively in both branches.
        if (inputValues.isEmpty()) {
            List<IndicatorInputDescription<?>> inputs = model.getIndicatorSubscription().getIndicator().getInputs();
            for (IndicatorInputDescription<?> input : inputs) {
                String id = input.getId();
                if ("aggregationPeriod".equalsIgnoreCase(id)) {
                    // Assumes the aggregation input holds a String and the last-markers input an
                    // Integer; any other type throws ClassCastException.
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

    private void markerPlotPainterSetCalendarPeriod(PlotPainter<Double, PaintingStrategySettings> markerPlotPainter, String defaultValue) {
        // A switch on a null string throws NullPointerException; any value besides "WEEK" and
        // "MONTH" takes the default branch.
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
        // Returns the live list, so callers see it change when init rebuilds it.
        return priceAxisBubbles;
    }

    @Override
    protected boolean hasLinePlots() {
        // True as soon as one plot in the map draws a line.
        return plotEntities.values().stream().anyMatch(plot -> plot.withLine());
    }

    @Override
    public boolean isVisible() {
        // Relies on chartSettings being set; the four-argument constructor leaves it null.
        return !chartSettings.getHideAllStudies();
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator, PriceAxisConverter subgraphPriceAxisConverter) {
        // Uses the subgraph converter when the regulator is this indicator or not a study;
        // otherwise borrows that other study's own converter.
        boolean condition = this.equals(regulator) || !(regulator instanceof StudyIndicator);
        return condition ? subgraphPriceAxisConverter : ((StudyIndicator) regulator).getConverter();
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators) {
        // Any other regulator that is visible switches to PERCENTAGE; an empty list or one holding
        // only this or hidden regulators gives NORMAL.
        if (regulators.stream().anyMatch(regulator -> this != regulator && regulator.isVisible())) {
            return PriceAxisMarksGeneratorLogic.PERCENTAGE;
        }
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    @Override
    public double chooseTickSize() {
        // Fixed value, independent of the plotted data.
        return 1E-6;
    }

    @Override
    public boolean isOverlapped() {
        // Delegates to the subscription: overlapped exactly when it is for volume.
        return model.getIndicatorSubscription().isForVolume();
    }

    @Override
    public void removeListeners() {
        // Removes the listener from plot, plot group, vertical line and chart bubble settings.
        plotEntities.values().forEach(plot -> plot.getPlotSettings().removeModelListener(listener));
        // Group, line and bubble settings are looked up on the model by description, so each key
        // still held here needs a settings entry there.
        plotGroupsEntities.keySet().forEach(d -> model.getPlotGroupsSettings().get(d).removeModelListener(listener));
        verticalLinesEntities.keySet().forEach(d -> model.getVerticalLinesSettings().get(d).removeModelListener(listener));
        chartBubblesEntities.keySet().forEach(d -> model.getChartBubblesSettings().get(d).removeModelListener(listener));
    }

    public PriceAxisConverter getConverter() {
        // Built once with the REGULAR configuration and the chart settings, then reused; another
        // study can reach it through getIndicatorPriceAxisConverter.
        if (converter == null) {
            converter = new PriceAxisConverter(PriceAxisConfiguration.REGULAR, chartSettings);
        }
        return converter;
    }

    private PlotGroup<?, ?> createPlotGroup(IndicatorPlotGroupDescription plotGroupDescription, PlotGroupSettings settings) {
        IndicatorPlotGroupType type = plotGroupDescription.getType();
        // Settings must be the subclass the type expects, otherwise the cast throws
        // ClassCastException; both cloud types share the cloud painter.
        switch (type) {
            case OHLC:
                return new OhlcPlotGroup(data, plotGroupDescription, (OhlcSettings) settings, painters.getOhlcPainter());
            case STUDY_CLOUD:
                return new CloudPlotGroup(data, plotGroupDescription, (CloudSettings) settings, painters.getCloudPainter());
            case SCRIPT_CLOUD:
                return new ScriptCloudPlotGroup(data, plotGroupDescription, (CloudSettings) settings, painters.getCloudPainter());
            default:
                // An unhandled group type stops init instead of leaving a group without an entity.
                throw new IllegalArgumentException("Unexpected plot group type: " + type);
        }
    }
}
