/*
 * Tracks which parts of an indicator are selected (plots, plot groups, vertical lines, chart
 * bubbles, chart profiles and plot candles), keeping one set of ids for each kind. select,
 * deselect and isSelected pick the set through getValuesList by the description's exact runtime
 * class. select and deselect then fire a SelectionEvent chosen the same way to the model's
 * listeners. retainSelection prunes a set against the descriptions that still exist, and
 * createPlotsSet turns stored ids back into plot descriptions. The deprecated setters may store
 * null, which is why counting and retaining guard against null sets.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import lombok.EqualsAndHashCode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Lombok builds equals and hashCode from the six id sets only, ignoring state held by SimpleModel,
 * so two models with the same selections compare equal.
 */
@EqualsAndHashCode(callSuper = false)
public class StudySelectionModel extends SimpleModel<StudySelectionModel.SelectionEvent> {

    private Collection<String> selectedPlots          = new HashSet<>();
    private Collection<String> selectedPlotGroups     = new HashSet<>();
    private Collection<String> selectedVerticalLines  = new HashSet<>();
    private Collection<String> selectedChartBubbles   = new HashSet<>();
    private Collection<String> selectedChartProfiles  = new HashSet<>();
    private Collection<String> selectedPlotCandles    = new HashSet<>();

    /**
     * Adds the id to the set for the description's class and fires the matching SELECT event; when
     * assertions are enabled, the id must not already be selected.
     */
    public void select(IndicatorMetadata description) {
        String key = description.getId();
        Collection<String> selectionList = getValuesList(description.getClass());
        assert !selectionList.contains(key);
        selectionList.add(key);
        fireModelChanged(SelectionEvent.getEvent(description, true));
    }

    /**
     * Mirror of select: removes the id and fires the matching DESELECT event; when assertions are
     * enabled, the id must already be selected.
     */
    public void deselect(IndicatorMetadata description) {
        String key = description.getId();
        Collection<String> selectionList = getValuesList(description.getClass());
        assert selectionList.contains(key);
        selectionList.remove(key);
        fireModelChanged(SelectionEvent.getEvent(description, false));
    }

    /**
     * Lookup only, with no event; a class without its own set maps to an empty list, so its
     * descriptions always read as not selected.
     */
    public boolean isSelected(IndicatorMetadata description) {
        Collection<String> values = getValuesList(description.getClass());
        return values.contains(description.getId());
    }

    /**
     * Drops ids from the set for clz that are not ids of the given descriptions, without firing an
     * event. A null set left by a deprecated setter makes this a no-op, and null descriptions
     * clear the set. Example: the set {a, b, c} with descriptions whose ids are b and d becomes
     * {b}, and d is not added.
     */
    public void retainSelection(Collection<? extends IndicatorMetadata> descriptions, Class<? extends IndicatorMetadata> clz) {
        Collection<String> values = getValuesList(clz);
        if (values == null) {
            return;
        }
        if (descriptions == null) {
            values.clear();
            return;
        }
        values.retainAll(descriptions.stream().map(IndicatorMetadata::getId).collect(Collectors.toList()));
    }

    // Maps the exact metadata class to its selection storage; unknown classes get an immutable empty list
    private Collection<String> getValuesList(Class<? extends IndicatorMetadata> clz) {
        if (IndicatorPlotDescription.class.equals(clz)) {
            return selectedPlots;
        } else if (IndicatorPlotGroupDescription.class.equals(clz)) {
            return selectedPlotGroups;
        } else if (IndicatorVerticalLineDescription.class.equals(clz)) {
            return selectedVerticalLines;
        } else if (IndicatorChartBubbleDescription.class.equals(clz)) {
            return selectedChartBubbles;
        } else if (IndicatorChartProfileDescription.class.equals(clz)) {
            return selectedChartProfiles;
        } else if (IndicatorPlotCandleDescription.class.equals(clz)) {
            return selectedPlotCandles;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Sums the six set sizes and counts a null set as zero; for example, two plots and one
     * vertical line give 3.
     */
    public int getAllSelectedCount() {
        return getSize(selectedPlots)
                + getSize(selectedPlotGroups)
                + getSize(selectedVerticalLines)
                + getSize(selectedChartBubbles)
                + getSize(selectedChartProfiles)
                + getSize(selectedPlotCandles);
    }

    /**
     * Collects this indicator's plots that are selected by id, plus every plot of each selected
     * plot group; the set drops repeats by equality. Example: plots A and B, a group G holding B
     * and C, selected plots {A} and selected groups {G} give {A, B, C}.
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
     * Replaces the plot id set with a copy of the argument, or with null, without firing an event;
     * the other deprecated setters below do the same for their own kind.
     */
    @Deprecated
    public void setSelectedPlots(Collection<String> selectedPlots) {
        this.selectedPlots = (selectedPlots == null) ? null : new HashSet<>(selectedPlots);
    }

    @Deprecated
    public void setSelectedPlotGroups(Collection<String> selectedPlotGroups) {
        this.selectedPlotGroups = (selectedPlotGroups == null) ? null : new HashSet<>(selectedPlotGroups);
    }

    @Deprecated
    public void setSelectedVerticalLines(Collection<String> selectedVerticalLines) {
        this.selectedVerticalLines = (selectedVerticalLines == null) ? null : new HashSet<>(selectedVerticalLines);
    }

    @Deprecated
    public void setSelectedChartBubbles(Collection<String> selectedChartBubbles) {
        this.selectedChartBubbles = (selectedChartBubbles == null) ? null : new HashSet<>(selectedChartBubbles);
    }

    @Deprecated
    public void setSelectedChartProfiles(Collection<String> selectedChartProfiles) {
        this.selectedChartProfiles = (selectedChartProfiles == null) ? null : new HashSet<>(selectedChartProfiles);
    }

    @Deprecated
    public void setSelectedPlotCandles(Collection<String> selectedPlotCandles) {
        this.selectedPlotCandles = (selectedPlotCandles == null) ? null : new HashSet<>(selectedPlotCandles);
    }

    /**
     * Returns the field's own set, so changes made through it bypass select, deselect and their
     * events; the getters below behave the same way.
     */
    @Deprecated
    public Collection<String> getSelectedPlotGroups() {
        return selectedPlotGroups;
    }

    @Deprecated
    public Collection<String> getSelectedPlots() {
        return selectedPlots;
    }

    @Deprecated
    public Collection<String> getSelectedVerticalLines() {
        return selectedVerticalLines;
    }

    @Deprecated
    public Collection<String> getSelectedChartBubbles() {
        return selectedChartBubbles;
    }

    @Deprecated
    public Collection<String> getSelectedChartProfiles() {
        return selectedChartProfiles;
    }

    @Deprecated
    public Collection<String> getSelectedPlotCandles() {
        return selectedPlotCandles;
    }

    private static int getSize(Collection<?> collection) {
        return (collection == null) ? 0 : collection.size();
    }

    /**
     * One constant for each metadata class and direction. getEvent matches the description's exact
     * runtime class and returns null when no constant has that class, for example for a subclass
     * of a listed description.
     */
    public enum SelectionEvent {
        SELECT_PLOT(IndicatorPlotDescription.class, true), DESELECT_PLOT(IndicatorPlotDescription.class, false),
        SELECT_PLOT_GROUP(IndicatorPlotGroupDescription.class, true), DESELECT_PLOT_GROUP(IndicatorPlotGroupDescription.class, false),
        SELECT_VERTICAL_LINE(IndicatorVerticalLineDescription.class, true), DESELECT_VERTICAL_LINE(IndicatorVerticalLineDescription.class, false),
        SELECT_CHART_BUBBLE(IndicatorChartBubbleDescription.class, true), DESELECT_CHART_BUBBLE(IndicatorChartBubbleDescription.class, false),
        SELECT_CHART_PROFILE(IndicatorChartProfileDescription.class, true), DESELECT_CHART_PROFILE(IndicatorChartProfileDescription.class, false),
        SELECT_PLOT_CANDLE(IndicatorPlotCandleDescription.class, true), DESELECT_PLOT_CANDLE(IndicatorPlotCandleDescription.class, false);

        private final Class<? extends IndicatorMetadata> clz;
        private final boolean isSelection;

        SelectionEvent(Class<? extends IndicatorMetadata> clz, boolean isSelection) {
            this.clz = clz;
            this.isSelection = isSelection;
        }

        public static SelectionEvent getEvent(IndicatorMetadata description, boolean isSelection) {
            Class<? extends IndicatorMetadata> cls = description.getClass();
            for (SelectionEvent event : values()) {
                if (event.clz.equals(cls) && event.isSelection == isSelection) {
                    return event;
                }
            }
            return null;
        }
    }
}
