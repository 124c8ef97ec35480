package com.fenvetro.dxchartpro.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.IndicatorId;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Controller for all operations with list of studies.
 * Supports adding studies, removing studies etc.
 */
public class IndicatorsController {

    private final ChartConfiguration configuration;

    /**
     * Creates controller for giving chart configuration.
     *
     * @param configuration chart configuration
     */
    public IndicatorsController(ChartConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Gets chart configuration.
     *
     * @return chart configuration
     */
    public ChartConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Deletes all tunable indicator models, keeping the others
     */
    public void deleteAllIndicators() {
        boolean indicators = false;
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        // With a single subgraph it is filtered in place and never dropped, even when it ends up
        // empty, so the chart always keeps its main subgraph.
        if (subgraphModels.length == 1) {
            SubgraphModel subgraphModel = subgraphModels[0];
            subgraphModel.setIndicatorModels(
                collectNonTunableIndicatorModels(subgraphModel)
            );
        } else {
            List<SubgraphModel> newSubgraphModels = new ArrayList<SubgraphModel>(subgraphModels.length);
            for (SubgraphModel subgraphModel : subgraphModels) {
                IndicatorModel[] indicatorModels = subgraphModel.getIndicatorModels();
                IndicatorModel[] newIndicatorModels = collectNonTunableIndicatorModels(subgraphModel);
                // Records whether any subgraph lost a tunable model; if none did, the
                // configuration keeps its original subgraph objects.
                indicators |= newIndicatorModels.length != indicatorModels.length;
                // Subgraphs left empty are dropped, and each kept one is reused with its filtered
                // indicator list, so its other state carries over.
                if (newIndicatorModels.length != 0) {
                    subgraphModel.setIndicatorModels(newIndicatorModels);
                    newSubgraphModels.add(subgraphModel);
                }
            }

            if (indicators) {
                configuration.setSubgraphModels(
                    newSubgraphModels.toArray(new SubgraphModel[newSubgraphModels.size()])
                );
            }
        }
    }

    private static IndicatorModel[] collectNonTunableIndicatorModels(SubgraphModel subgraphModel) {
        IndicatorModel[] indicatorModels = subgraphModel.getIndicatorModels();
        List<IndicatorModel> newModels = new ArrayList<IndicatorModel>(indicatorModels.length);
        for (IndicatorModel indicatorModel : indicatorModels) {
            // Every model that is not a TunableIndicatorModel, such as the symbol model, is kept
            // in its original order.
            if (!(indicatorModel instanceof TunableIndicatorModel)) {
                newModels.add(indicatorModel);
            }
        }
        return newModels.toArray(new IndicatorModel[newModels.size()]);
    }


    /**
     * Returns set of all chart indicator models which can be changed.
     * Collection includes models from all subgraphs.
     */
    public Set<TunableIndicatorModel> collectTunableIndicatorModels() {
        // A set, so a model appearing in more than one subgraph is returned once.
        Set<TunableIndicatorModel> result = new HashSet<TunableIndicatorModel>(10);
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        for (SubgraphModel subgraphModel : subgraphModels) {
            IndicatorModel[] indicatorModels = subgraphModel.getIndicatorModels();
            for (IndicatorModel indicatorModel : indicatorModels) {
                if (indicatorModel instanceof TunableIndicatorModel) {
                    result.add((TunableIndicatorModel)indicatorModel);
                }
            }
        }
        return result;
    }

    /**
     * Adds indicator model to chart model with updating settings
     * @param study indicator
     */
    public void addIndicatorAndUpdateSettings(TunableIndicatorModel study) {
        ChartSettings chartSettings = getConfiguration().getChartSettings();
        // A new study would be invisible while all studies are hidden, so hiding is switched off
        // first.
        if (chartSettings != null && chartSettings.getHideAllStudies()) {
            chartSettings.setHideAllStudies(false);
        }
        addIndicator(study);
    }

    /**
     * Adds indicator model to chart model.
     * Lower indicators get a new subgraph, the others go to the subgraph holding the symbol model.
     *
     * @param study indicator to add to chart
     */
    public void addIndicator(TunableIndicatorModel study) {
        ChartlessIndicatorSubscription sub = study.getIndicatorSubscription();
        // The recents list is updated before placement, even when the study ends up in a new lower
        // subgraph.
        updateRecentIndicators(sub.getPack(), sub.getIndicator());
        if (sub.getIndicator().getAttributes().contains(IndicatorAttribute.LOWER)) {
            addLowerSubgraph(configuration, study);
        } else {
            // May be null when no subgraph holds a symbol model; addIndicator then gives the study
            // a lower subgraph of its own.
            SubgraphModel subgraph = findSubgraphByClass(SymbolModel.class);
            addIndicator(subgraph, study);
        }
    }

    /**
     * Removes indicator from chart
     * @param study indicator
     */
    public void removeIndicator(TunableIndicatorModel study) {
        for (SubgraphModel subgraphModel : configuration.getSubgraphModels()) {
            boolean removed = removeIndicator(study, subgraphModel);
            if (removed) {
                // Only the first subgraph holding the study is changed; matching copies in later
                // subgraphs stay.
                break;
            }
        }
    }

    /**
     * Tunable models must also agree on subscription order, so two equal studies with different
     * orders are told apart. Only model1 is checked for tunability; model2 is cast on the strength
     * of equals.
     */
    private static boolean extendedEquals(IndicatorModel model1, IndicatorModel model2) {
        boolean isTunable = model1 instanceof TunableIndicatorModel;
        return Objects.equals(model1, model2) && (
            !isTunable || ((TunableIndicatorModel)model1).getIndicatorSubscription().getOrder() ==
            ((TunableIndicatorModel)model2).getIndicatorSubscription().getOrder()
        );
    }

    /**
     * Removes indicator from given subgraph model
     * @param study indicator
     * @param subgraphModel subgraph model
     * @return boolean - true if indicator was actually found and removed
     */
    public boolean removeIndicator(IndicatorModel study, SubgraphModel subgraphModel) {
        boolean rv = false;
        List<IndicatorModel> indicatorModels = new ArrayList<IndicatorModel>();
        // Removes every matching entry in this subgraph, not just the first.
        for (IndicatorModel item : subgraphModel.getIndicatorModels()) {
            if (!extendedEquals(item, study)) {
                indicatorModels.add(item);
            } else {
                rv = true;
            }
        }
        // The subgraph is written back and empty subgraphs pruned only when something was actually
        // removed.
        if (rv) {
            subgraphModel.setIndicatorModels(indicatorModels.toArray(new IndicatorModel[indicatorModels.size()]));
            configuration.removeEmptySubgraphs();
        }
        return rv;
    }

    /**
     * Removes all empty subgraph in chart model
     */
    public void removeEmptySubgraphs () {
        configuration.removeEmptySubgraphs();
    }

    /**
     * Makes all available subgraphs visible
     */
    public void restoreHiddenSubgraphs() {
        configuration.restoreHiddenSubgraphs();
    }

    private void updateRecentIndicators(IndicatorPackageDescription pack, IndicatorDescription indicator) {
        IndicatorId[] recents = configuration.getRecentIndicators();
        for (int i = 0; i < recents.length; i++) {
            IndicatorId recent = recents[i];
            // A null slot ends the filled part of the array; later slots are not searched.
            if (recent == null) {
                break;
            }
            if (pack.getId().equals(recent.getPackageName()) && indicator.getId().equals(recent.getIndicator())) {
                // Moves an existing entry to the front by shifting the i entries before it right
                // one place. Example: [A,B,C] with C found at i=2 becomes [C,A,B].
                System.arraycopy(recents, 0, recents, 1, i);
                recents[0] = recent;
                return;
            }
        }
        // Not among the recents yet: shift the entries right and put the new id first.
        if (recents.length - 1 > -1) {
            // The last entry falls off, so the list keeps a fixed capacity; a zero-length array
            // records nothing.
            System.arraycopy(recents, 0, recents, 1, recents.length - 1);
            recents[0] = new IndicatorId(pack, indicator);
        }
    }

    /**
     * Adds Chart Element to new subgraph under Symbol Model. Added Chart Element will be rendered in new subgraph under Symbol Model
     *
     * @param configuration      configuration of chart
     * @param indicator chart element which should be added to new subgraph
     */
    public static void addLowerSubgraph(ChartConfiguration configuration, IndicatorModel indicator) {
        SubgraphModel newSubgraph = new SubgraphModel();
        newSubgraph.setIndicatorModels(indicator);
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        int length = subgraphModels.length;
        // The new subgraph goes last, below all existing subgraphs.
        SubgraphModel[] newSubgraphs = new SubgraphModel[length + 1];
        System.arraycopy(subgraphModels, 0, newSubgraphs, 0, length);
        newSubgraphs[length] = newSubgraph;
        configuration.setSubgraphModels(newSubgraphs);
    }

    /**
     * Adds Chart Element to the end of subgraph
     *
     * @param subgraph subgraph in which Chart Elements should be rendered
     * @param indicator chart element which should be added to subgraph
     */
    public void addIndicator(SubgraphModel subgraph, IndicatorModel indicator) {
        if (subgraph != null) {
            addIndicators(subgraph, indicator);
        } else {
            addLowerSubgraph(configuration, indicator);
        }
    }

    /**
     * Adds Chart Elements to subgraph
     *
     * @param subgraph subgraph in which Chart Element should be rendered
     * @param indicators  Chart Element which should be added to subgraph
     */
    public static void addIndicators(SubgraphModel subgraph, IndicatorModel... indicators) {
        IndicatorModel[] oldModels = subgraph.getIndicatorModels();
        // New models are placed after the existing ones, so they are drawn on top in array order.
        IndicatorModel[] newModels = new IndicatorModel[oldModels.length + indicators.length];
        System.arraycopy(oldModels, 0, newModels, 0, oldModels.length);
        System.arraycopy(indicators, 0, newModels, oldModels.length, indicators.length);
        subgraph.setIndicatorModels(newModels);
    }

    private SubgraphModel findSubgraphByClass(Class<? extends IndicatorModel> indicatorModelClass) {
        return findSubgraphByClass(configuration, indicatorModelClass);
    }

    /**
     * Returns the first subgraph with a Chart Element assignable to indicatorModelClass
     *
     * @param configuration configuration of chart
     * @param indicatorModelClass target Class
     * @return subgraph in which Chart Element is rendered
     */
    public static SubgraphModel findSubgraphByClass(ChartConfiguration configuration, Class<? extends IndicatorModel> indicatorModelClass) {
        for (SubgraphModel subgraph : configuration.getSubgraphModels()) {
            for (IndicatorModel indicator : subgraph.getIndicatorModels()) {
                // Matches subclasses too, and the first subgraph found wins.
                if (indicatorModelClass.isAssignableFrom(indicator.getClass())) {
                    return subgraph;
                }
            }
        }
        return null;
    }
}
