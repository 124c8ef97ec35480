/*
 * Holds the state an indicator model needs on top of IndicatorModel: a chartless subscription, a
 * selection model, and four maps from plot, plot-group, vertical-line and chart-bubble
 * descriptions to their settings objects. Every setter stores its value first and only then fires
 * a change event, so listeners of this model see the new state when they react. The model
 * registers itself on each settings object in the maps and re-fires those events unchanged.
 * Selection changes become REPAINT, and replacing the subscription is the only change here that
 * fires RECALCULATE.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;

import java.util.Map;

public abstract class TunableIndicatorModel extends IndicatorModel implements ModelListener<IndicatorEvent> {
    /**
     * Kept in a field so one listener instance is added to whichever selection model is set. Any
     * selection event, whatever its content, only requests a repaint.
     */
    protected final ModelListener<StudySelectionModel.SelectionEvent> selectionListener = event -> fireModelChanged(IndicatorEvent.REPAINT);

    protected ChartlessIndicatorSubscription indicatorSubscription;

    protected Map<IndicatorPlotDescription, PlotSettings> plotsSettings;
    protected Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettings;
    protected Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings;
    protected Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubblesSettings;

    protected StudySelectionModel selectionModel;

    /**
     * Receives events from every settings object registered in the setters below and re-fires them
     * to this model's listeners, so a change to one plot's settings reaches them as the same event
     * type.
     */
    @Override
    public void onModelChange(IndicatorEvent event) {
        fireModelChanged(event);
    }

    public ChartlessIndicatorSubscription getIndicatorSubscription() {
        return indicatorSubscription;
    }

    /**
     * A new subscription changes the calculated values rather than only their look, hence
     * RECALCULATE instead of REPAINT.
     */
    public void setIndicatorSubscription(ChartlessIndicatorSubscription indicatorSubscription) {
        this.indicatorSubscription = indicatorSubscription;

        fireModelChanged(IndicatorEvent.RECALCULATE);
    }

    public StudySelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * The argument must not be null, because selectionListener is added to it before the repaint
     * event is fired.
     */
    public void setSelectionModel(StudySelectionModel selectionModel) {
        this.selectionModel = selectionModel;
        selectionModel.addModelListener(selectionListener);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public Map<IndicatorPlotDescription, PlotSettings> getPlotsSettings() {
        return plotsSettings;
    }

    /**
     * The map must not be null, since its values are iterated to register this model as their
     * listener; later edits to any plot's settings then arrive through onModelChange. Registration
     * comes before the single REPAINT, so listeners reacting to that event see the map fully
     * wired.
     */
    public void setPlotsSettings(Map<IndicatorPlotDescription, PlotSettings> plotsSettings) {
        this.plotsSettings = plotsSettings;
        for (PlotSettings settings : plotsSettings.values()) {
            settings.addModelListener(this);
        }

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public Map<IndicatorPlotGroupDescription, PlotGroupSettings> getPlotGroupsSettings() {
        return plotGroupsSettings;
    }

    /**
     * Same contract as setPlotsSettings: a non-null map, this model added as listener to each
     * value, then one REPAINT.
     */
    public void setPlotGroupsSettings(Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettings) {
        this.plotGroupsSettings = plotGroupsSettings;
        for (PlotGroupSettings settings : plotGroupsSettings.values()) {
            settings.addModelListener(this);
        }

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public Map<IndicatorVerticalLineDescription, VerticalLineSettings> getVerticalLinesSettings() {
        return verticalLinesSettings;
    }

    /**
     * Same contract as setPlotsSettings, applied to vertical line settings.
     */
    public void setVerticalLinesSettings(
        Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings)
    {
        this.verticalLinesSettings = verticalLinesSettings;
        for (VerticalLineSettings settings : verticalLinesSettings.values()) {
            settings.addModelListener(this);
        }

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * Builds a selection in which every plot, plot group, vertical line and chart bubble of the
     * description is selected. Elements are passed to select one at a time, category by category
     * in that order. An empty description yields a model with nothing selected.
     */
    protected static StudySelectionModel createDefaultSelectionModel(IndicatorDescription indicator) {
        StudySelectionModel result = new StudySelectionModel();

        indicator.getPlots().forEach(plot -> result.select(plot));
        indicator.getPlotGroups().forEach(plotGroup -> result.select(plotGroup));
        indicator.getVerticalLines().forEach(line -> result.select(line));
        indicator.getChartBubbles().forEach(chartBubble -> result.select(chartBubble));

        return result;
    }

    public Map<IndicatorChartBubbleDescription, ChartBubbleSettings> getChartBubblesSettings() {
        return chartBubblesSettings;
    }

    /**
     * Same contract as setPlotsSettings, applied to chart bubble settings.
     */
    public void setChartBubblesSettings(
        Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubblesSettings)
    {
        this.chartBubblesSettings = chartBubblesSettings;

        for (ChartBubbleSettings settings : chartBubblesSettings.values()) {
            settings.addModelListener(this);
        }

        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
