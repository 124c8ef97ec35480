/*
 * Tracks which parts of a study are selected by storing ids as strings in four sets: plots, plot
 * groups, vertical lines and chart bubbles. select and deselect choose the set from the exact
 * runtime class of the description, change it, and fire the matching SelectionEvent through
 * SimpleModel. createPlotsSet turns the stored ids back into plot descriptions of a given
 * indicator, expanding selected groups into their plots.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StudySelectionModel extends SimpleModel<StudySelectionModel.SelectionEvent> {

    /**
     * Only ids are kept, so membership is decided by the id string alone.
     */
    private Collection<String> selectedPlots = new HashSet<>();
    private Collection<String> selectedPlotGroups = new HashSet<>();
    private Collection<String> selectedVerticalLines = new HashSet<>();
    private Collection<String> selectedChartBubbles = new HashSet<>();

    /**
     * The assert rejects an id that is already selected, but only when assertions are enabled;
     * otherwise a HashSet ignores the repeated add and the event still fires.
     */
    public void select(IndicatorMetadata description) {
        String key = description.getId();
        Collection<String> selectionList = getValuesList(description);
        assert !selectionList.contains(key);
        selectionList.add(key);
        fireModelChanged(SelectionEvent.getEvent(description, true));
    }

    /**
     * Mirrors select, and likewise fires the deselect event even for an absent id when assertions
     * are off.
     */
    public void deselect(IndicatorMetadata description) {
        String key = description.getId();
        Collection<String> selectionList = getValuesList(description);
        assert selectionList.contains(key);
        selectionList.remove(key);
        fireModelChanged(SelectionEvent.getEvent(description, false));
    }

    public boolean isSelected(IndicatorMetadata description) {
        Collection<String> values = getValuesList(description);
        return values.contains(description.getId());
    }

    /**
     * Compares exact classes with equals, so a subclass of one of the four description types falls
     * through to the shared empty list.
     */
    private Collection<String> getValuesList(IndicatorMetadata obj) {
        Class<?> clz = obj.getClass();
        if (IndicatorPlotDescription.class.equals(clz)) {
            return selectedPlots;
        } else if (IndicatorPlotGroupDescription.class.equals(clz)) {
            return selectedPlotGroups;
        } else if (IndicatorVerticalLineDescription.class.equals(clz)) {
            return selectedVerticalLines;
        } else if (IndicatorChartBubbleDescription.class.equals(clz)) {
            return selectedChartBubbles;
        }
        return Collections.emptyList();
    }

    /**
     * Counts stored ids only, so a selected group counts as one and not as its plots; two plots
     * plus one group give 3. A null set, possible through the legacy setters, counts as zero.
     */
    public int getAllSelectedCount() {
        return getSize(selectedPlots) +
            getSize(selectedPlotGroups) +
            getSize(selectedVerticalLines) +
            getSize(selectedChartBubbles);
    }

    /**
     * Plots are taken from the indicator, so stored ids with no matching plot are ignored. With
     * plot a selected and group g holding plots b and c selected, the result is {a, b, c}. A plot
     * selected both directly and through a group appears once.
     */
    public Set<IndicatorPlotDescription> createPlotsSet(IndicatorDescription description) {
        Set<IndicatorPlotDescription> result = new HashSet<>(selectedPlots.size());
        for (IndicatorPlotDescription plot : description.getPlots()) {
            if (selectedPlots.contains(plot.getId())) {
                result.add(plot);
            }
        }
        for (IndicatorPlotGroupDescription plotGroup : description.getPlotGroups()) {
            if (selectedPlotGroups.contains(plotGroup.getId())) {
                result.addAll(plotGroup.getPlots());
            }
        }
        return result;
    }

    /**
     * Legacy api, do not use
     */
    @Deprecated
    public void setSelectedPlots(Collection<String> selectedPlots) {
        // Stores the caller's collection itself, so later changes on either side are shared.
        this.selectedPlots = selectedPlots;
    }

    /**
     * Legacy api, do not use
     */
    @Deprecated
    public void setSelectedPlotGroups(Collection<String> selectedPlotGroups) {
        this.selectedPlotGroups = selectedPlotGroups;
    }

    /**
     * Legacy api, do not use
     */
    @Deprecated
    public void setSelectedVerticalLines(Collection<String> selectedVerticalLines) {
        this.selectedVerticalLines = selectedVerticalLines;
    }

    /**
     * Legacy api, do not use
     */
    @Deprecated
    public void setSelectedChartBubbles(Collection<String> selectedChartBubbles) {
        this.selectedChartBubbles = selectedChartBubbles;
    }

    /**
     * Legacy api
     */
    @Deprecated
    public Collection<String> getSelectedPlotGroups() {
        return selectedPlotGroups;
    }

    /**
     * Legacy api
     */
    @Deprecated
    public Collection<String> getSelectedPlots() {
        return selectedPlots;
    }

    /**
     * Legacy api, do not use
     */
    @Deprecated
    public Collection<String> getSelectedVerticalLines() {
        return selectedVerticalLines;
    }

    /**
     * Legacy api, do not use
     */
    @Deprecated
    public Collection<String> getSelectedChartBubbles() {
        return selectedChartBubbles;
    }

    private static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Each constant pairs a description class with select or deselect, giving one event per class
     * and direction for getEvent to find.
     */
    public enum SelectionEvent {
        SELECT_PLOT(IndicatorPlotDescription.class, true),
        DESELECT_PLOT(IndicatorPlotDescription.class, false),
        SELECT_PLOT_GROUP(IndicatorPlotGroupDescription.class, true),
        DESELECT_PLOT_GROUP(IndicatorPlotGroupDescription.class, false),
        SELECT_VERTICAL_LINE(IndicatorVerticalLineDescription.class, true),
        DESELECT_VERTICAL_LINE(IndicatorVerticalLineDescription.class, false),
        SELECT_CHART_BUBBLE(IndicatorChartBubbleDescription.class, true),
        DESELECT_CHART_BUBBLE(IndicatorChartBubbleDescription.class, false),
        ;

        private final Class<? extends IndicatorMetadata> clz;
        private final boolean isSelection;

        SelectionEvent(Class<? extends IndicatorMetadata> clz, boolean isSelection) {
            this.clz = clz;
            this.isSelection = isSelection;
        }

        /**
         * Searches the constants linearly by exact class and direction; a description of any other
         * class yields null.
         */
        public static SelectionEvent getEvent(IndicatorMetadata description, boolean isSelection) {
            Class<? extends IndicatorMetadata> descrCls = description.getClass();
            for (SelectionEvent event : SelectionEvent.values()) {
                if (event.clz.equals(descrCls) && event.isSelection == isSelection) {
                    return event;
                }
            }
            return null;
        }
    }

}
