/*
 * Holds one indicator subscription, per-element settings maps and a study selection model, and
 * re-fires changes to any of them as this model's own events. Each settings setter stores its map,
 * registers this model as a listener on every value so their events pass through onModelChange,
 * then fires REPAINT. A new subscription fires RECALCULATE instead. assignFrom makes this model
 * match another by rebuilding the subscription, merging every settings map through copySettings
 * and installing a fresh selection model last.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.alert.AlertSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.core.indicators.plot.LabelSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Class represents single instance of some drawn indicator together with its settings.
 * Instance of this class should be identified somehow to be able to use it in other related objects.
 */
@Getter
@EqualsAndHashCode(callSuper = false)
public abstract class TunableIndicatorModel extends IndicatorModel implements ModelListener<IndicatorEvent> {

    /**
     * One listener instance kept in a field, so the object handed to a selection model is a fixed
     * one; any selection event becomes a REPAINT. It has no getter and is left out of equals and
     * hashCode.
     */
    @Getter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    protected final ModelListener<StudySelectionModel.SelectionEvent> selectionListener = event -> fireModelChanged(IndicatorEvent.REPAINT);
    protected ChartlessIndicatorSubscription indicatorSubscription;
    protected Map<IndicatorPlotDescription, PlotSettings> plotsSettings;
    protected Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettings;
    protected Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings;
    protected Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubblesSettings;
    protected Map<IndicatorChartProfileDescription, ChartProfileSettings> chartProfilesSettings;
    protected Map<IndicatorPlotCandleDescription, PlotCandleSettings> plotCandlesSettings;
    protected Map<IndicatorLabelDescription, LabelSettings> labelsSettings;
    @Setter
    protected Map<AlertDescription, AlertSettings> alertsSettings = new HashMap<>();
    protected StudySelectionModel selectionModel;

    /**
     * The settings setters register this model on each settings item, so an item's event reaches
     * this model's listeners unchanged.
     */
    @Override
    public void onModelChange(IndicatorEvent event) {
        fireModelChanged(event);
    }

    public void setIndicatorSubscription(ChartlessIndicatorSubscription indicatorSubscription) {
        this.indicatorSubscription = indicatorSubscription;
        // Unlike the settings setters, replacing the subscription fires RECALCULATE rather than
        // REPAINT.
        fireModelChanged(IndicatorEvent.RECALCULATE);
    }


    public void setSelectionModel(StudySelectionModel selectionModel) {
        this.selectionModel = selectionModel;
        // Passing null throws NullPointerException here, after the field has already been
        // assigned.
        selectionModel.addModelListener(selectionListener);
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    /**
     * The map must be non-null, since its values are iterated. The same registration-then-REPAINT
     * pattern is repeated by every settings setter below except the alerts setter.
     */
    public void setPlotsSettings(Map<IndicatorPlotDescription, PlotSettings> plotsSettings) {
        this.plotsSettings = plotsSettings;
        for (PlotSettings settings : plotsSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setPlotGroupsSettings(Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettings) {
        this.plotGroupsSettings = plotGroupsSettings;
        for (PlotGroupSettings settings : plotGroupsSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setVerticalLinesSettings(Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings) {
        this.verticalLinesSettings = verticalLinesSettings;
        for (VerticalLineSettings settings : verticalLinesSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }


    /**
     * Selects every plot that lacks the INVISIBLE attribute, plus all plot groups, vertical lines,
     * chart bubbles, chart profiles and plot candles. Labels and alerts are not selected. For
     * example, with plots A and B where B is INVISIBLE, only A ends up selected.
     */
    protected static StudySelectionModel createDefaultSelectionModel(IndicatorDescription indicator) {
        StudySelectionModel result = new StudySelectionModel();
        indicator.getPlots().stream()
            .filter(plot -> !plot.getAttributes().contains(IndicatorPlotAttribute.INVISIBLE))
            .forEach(result::select);
        indicator.getPlotGroups().forEach(result::select);
        indicator.getVerticalLines().forEach(result::select);
        indicator.getChartBubbles().forEach(result::select);
        indicator.getChartProfiles().forEach(result::select);
        indicator.getPlotCandles().forEach(result::select);

        return result;
    }

    public void setChartBubblesSettings(Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubblesSettings) {
        this.chartBubblesSettings = chartBubblesSettings;
        for (ChartBubbleSettings settings : chartBubblesSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setChartProfilesSettings(Map<IndicatorChartProfileDescription, ChartProfileSettings> chartProfilesSettings) {
        this.chartProfilesSettings = chartProfilesSettings;
        for (ChartProfileSettings settings : chartProfilesSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setPlotCandlesSettings(Map<IndicatorPlotCandleDescription, PlotCandleSettings> plotCandlesSettings) {
        this.plotCandlesSettings = plotCandlesSettings;
        for (PlotCandleSettings settings : plotCandlesSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setLabelsSettings(Map<IndicatorLabelDescription, LabelSettings> labelsSettings) {
        this.labelsSettings = labelsSettings;
        for (LabelSettings settings : labelsSettings.values()) {
            settings.addModelListener(this);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }


    /**
     * Assign the properties of the specified model to this.
     * The deep copying is used.
     *
     * @param src the source model to copy.
     */
    public void assignFrom(TunableIndicatorModel src) {
        // A null source leaves this model untouched.
        if (src == null) return;

        // The id, pack and indicator are passed on as they are. The input values and plots are
        // placed in a new HashMap and HashSet, so later changes to this model's collections leave
        // the source's collections alone. The source must have a non-null subscription.
        setIndicatorSubscription(new ChartlessIndicatorSubscription(src.getIndicatorSubscription().getId(), src.getIndicatorSubscription().getPack(), src.getIndicatorSubscription().getIndicator(),
            new HashMap<>(src.getIndicatorSubscription().getInputValues()), new HashSet<>(src.getIndicatorSubscription().getPlots())));
        setOrder(src.getOrder());

        // Each call merges the source map into this model's current map rather than swapping in
        // the source map. Entries that exist only here are kept.
        copySettings(this::setPlotsSettings, getPlotsSettings(), src.getPlotsSettings());
        copySettings(this::setPlotGroupsSettings, getPlotGroupsSettings(), src.getPlotGroupsSettings());
        copySettings(this::setVerticalLinesSettings, getVerticalLinesSettings(), src.getVerticalLinesSettings());
        copySettings(this::setChartBubblesSettings, getChartBubblesSettings(), src.getChartBubblesSettings());
        copySettings(this::setChartProfilesSettings, getChartProfilesSettings(), src.getChartProfilesSettings());
        copySettings(this::setPlotCandlesSettings, getPlotCandlesSettings(), src.getPlotCandlesSettings());
        // Alerts go through the plain generated setter, so copying them registers no listeners.
        copySettings(this::setAlertsSettings, getAlertsSettings(), src.getAlertsSettings());
        copySettings(this::setLabelsSettings, getLabelsSettings(), src.getLabelsSettings());

        // A separate selection model is built rather than sharing the source's. Because it is
        // installed through setSelectionModel, it receives this model's selectionListener and
        // triggers a REPAINT.
        StudySelectionModel selectionModel = new StudySelectionModel();
        selectionModel.setSelectedPlots(src.getSelectionModel().getSelectedPlots());
        selectionModel.setSelectedPlotGroups(src.getSelectionModel().getSelectedPlotGroups());
        selectionModel.setSelectedVerticalLines(src.getSelectionModel().getSelectedVerticalLines());
        selectionModel.setSelectedChartBubbles(src.getSelectionModel().getSelectedChartBubbles());
        selectionModel.setSelectedChartProfiles(src.getSelectionModel().getSelectedChartProfiles());
        selectionModel.setSelectedPlotCandles(src.getSelectionModel().getSelectedPlotCandles());

        setSelectionModel(selectionModel);
    }


    /**
     * Deep copies the source settings into the target map.
     *
     * @param parentUpdater the consumer that replaces the owner's map when the target map is cleared or created.
     * @param dest          the map to fill in.
     * @param src           the source map to copy from.
     */
    @SuppressWarnings({"SuspiciousMethodCalls"})
    private static <T extends Assignable<T>, Q> void copySettings(Consumer<Map<Q, T>> parentUpdater, Map<Q, T> dest, Map<Q, T> src) {
        // Set when the owner's setter must run afterwards: either a new map was created or a new
        // item was added.
        boolean refreshParent = false;
        // A null source clears the owner's map to null, but only when one exists; two nulls need
        // no call.
        if (src == null) {
            if (dest != null) {
                parentUpdater.accept(null);
            }
            return;
        }
        // The new map has the same class as the source map, for example a HashMap for a HashMap
        // source. If that class has no usable public no-arg constructor, the method returns and
        // the owner's map stays null.
        if (dest == null) {
            try {
                //noinspection unchecked
                dest = (Map<Q, T>) src.getClass().getConstructor().newInstance();
                // The owner's setter runs after the map is filled, so settings setters register
                // listeners on the copied items.
                refreshParent = true;
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                     NoSuchMethodException e) {
                return;
            }
        }
        // Only keys present in the source are visited, so keys found only in dest survive. For
        // example, dest {A} and src {B} give dest {A, B}.
        for (Map.Entry<Q, T> entry : src.entrySet()) {
            T destItem = dest.get(entry.getKey());
            if (destItem == null) {
                // A missing item is created from the source item's class and filled through
                // assignFrom. If that class cannot be built reflectively, the source item itself
                // is placed in dest and becomes shared by both models.
                try {
                    //noinspection unchecked
                    destItem = (T) entry.getValue().getClass().getConstructor().newInstance();
                    destItem.assignFrom(entry.getValue());
                } catch (InstantiationException | NoSuchMethodException | IllegalAccessException |
                         InvocationTargetException e) {
                    destItem = entry.getValue();
                }
                dest.put(entry.getKey(), destItem);
                refreshParent = true;
            } else {
                // An existing item is updated in place and keeps the listeners it already has. If
                // every source key already exists, refreshParent stays false and no setter or
                // event runs.
                destItem.assignFrom(entry.getValue());
            }
        }
        // The setter receives the whole map, so registration repeats for every item, existing ones
        // included. For every setter except the alerts one, this also fires REPAINT.
        if (refreshParent) {
            parentUpdater.accept(dest);
        }
    }


}
