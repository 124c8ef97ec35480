/*
 * Edits the subgraph layout of one ChartConfiguration. It adds tunable indicator models either to
 * the first subgraph holding a SymbolModel or to a new lower subgraph appended at the end. It
 * removes those models one at a time or all at once, and keeps a most-recently-used list of
 * indicator ids. Subgraph model lists are never edited in place; each change builds a new array
 * and sets it back, and removals let the configuration purge subgraphs left empty. The
 * recent-indicator array is the one array shifted in place. The static helpers take the
 * configuration as an argument, so they work without a controller instance.
 */
package com.fenvetro.dxchartpro.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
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
 * A class that contains methods for maintaining collections of indicator models.
 */
public class IndicatorsController {
    /**
     * Every method reads and writes subgraph state through this shared configuration object.
     */
    private final ChartConfiguration configuration;

    public IndicatorsController(ChartConfiguration configuration) {
        this.configuration = configuration;
    }

    public ChartConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Strips every TunableIndicatorModel from every subgraph and keeps the other models, such as
     * the symbol model. With exactly one subgraph, that subgraph stays even if it ends up empty.
     * With several, subgraphs left empty are dropped.
     */
    public void deleteAllIndicators() {
        // Set when any subgraph lost at least one model; only then is the configuration's subgraph
        // array replaced.
        boolean indicators = false;
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        if (subgraphModels.length == 1) {
            SubgraphModel subgraphModel = subgraphModels[0];
            subgraphModel.setIndicatorModels(collectNonTunableIndicatorModels(subgraphModel));
            return;
        }
        List<SubgraphModel> newSubgraphModels = new ArrayList<>(subgraphModels.length);
        for (SubgraphModel subgraphModel : subgraphModels) {
            IndicatorModel[] indicatorModels = subgraphModel.getIndicatorModels();
            IndicatorModel[] newIndicatorModels = collectNonTunableIndicatorModels(subgraphModel);
            // Filtering only removes models, so a shorter result means something was removed from
            // this subgraph.
            indicators |= newIndicatorModels.length != indicatorModels.length;
            // A subgraph with only tunable models is dropped. A kept one is reused with its
            // filtered indicator list, so its other state carries over.
            if (newIndicatorModels.length != 0) {
                subgraphModel.setIndicatorModels(newIndicatorModels);
                newSubgraphModels.add(subgraphModel);
            }
        }
        // The array is replaced only on a change, so a subgraph that was already empty survives a
        // call that removed nothing.
        if (indicators) {
            configuration.setSubgraphModels(newSubgraphModels.toArray(new SubgraphModel[newSubgraphModels.size()]));
        }
    }

    /* Collect models of indicators except TunableIndicatorModel */
    private static IndicatorModel[] collectNonTunableIndicatorModels(SubgraphModel subgraphModel) {
        // Kept models stay in their original order; a subgraph with no models gives an empty
        // array.
        IndicatorModel[] indicatorModels = subgraphModel.getIndicatorModels();
        List<IndicatorModel> newModels = new ArrayList<>(indicatorModels.length);
        for (IndicatorModel indicatorModel : indicatorModels) {
            if (!(indicatorModel instanceof TunableIndicatorModel)) {
                newModels.add(indicatorModel);
            }
        }

        return newModels.toArray(new IndicatorModel[newModels.size()]);
    }

    public Set<TunableIndicatorModel> collectTunableIndicatorModels() {
        // Models that are equal by equals collapse into one entry, and subgraph order is not kept;
        // 10 is only the initial capacity.
        Set<TunableIndicatorModel> result = new HashSet<>(10);
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        for (SubgraphModel subgraphModel : subgraphModels) {
            IndicatorModel[] indicatorModels = subgraphModel.getIndicatorModels();
            for (IndicatorModel indicatorModel : indicatorModels) {
                if (indicatorModel instanceof TunableIndicatorModel) {
                    result.add((TunableIndicatorModel) indicatorModel);
                }
            }
        }
        return result;
    }

    public void addIndicatorAndUpdateSettings(TunableIndicatorModel study) {
        ChartSettings chartSettings = getConfiguration().getChartSettings();
        // The hide-all flag is cleared first so the new study is shown; null settings skip this
        // step.
        if (chartSettings != null && chartSettings.getHideAllStudies()) {
            chartSettings.setHideAllStudies(false);
        }
        addIndicator(study);
    }

    /**
     * Records the package and indicator as most recent, then places the study. An indicator with
     * the LOWER attribute gets its own new subgraph at the end. Any other goes into the first
     * subgraph holding a SymbolModel, or into a new lower subgraph when there is none.
     */
    public void addIndicator(TunableIndicatorModel study) {
        ChartlessIndicatorSubscription sub = study.getIndicatorSubscription();
        updateRecentIndicators(sub.getPack(), sub.getIndicator());
        if (sub.getIndicator().getAttributes().contains(IndicatorAttribute.LOWER)) {
            addLowerSubgraph(configuration, study);
        } else {
            SubgraphModel subgraph = findSubgraphByClass(SymbolModel.class);
            addIndicator(subgraph, study);
        }
    }

    public void removeIndicator(TunableIndicatorModel study) {
        SubgraphModel[] subgraphModelsArray = configuration.getSubgraphModels();
        // Subgraphs are tried in configuration order, and the loop stops after the first one where
        // a match was removed, so equal models in later subgraphs stay.
        for (SubgraphModel subgraphModel : subgraphModelsArray) {
            boolean removed = removeIndicator(study, subgraphModel);
            if (removed) {
                return;
            }
        }
    }

    /**
     * This method compares not only models but, for tunable models, their order.
     *
     * @param model1 indicator model to compare
     * @param model2 indicator model to compare
     * @return <code>true</code> if models are equals by the rules described above.
     */
    private static boolean extendedEquals(IndicatorModel model1, IndicatorModel model2) {
        // Tunability is taken from model1 only. Example: two tunable models equal by equals with
        // orders 1 and 2 do not match, so only the copy with the matching order is removed.
        boolean isTunable = model1 instanceof TunableIndicatorModel;
        return Objects.equals(model1, model2) && (!isTunable || model1.getOrder() == model2.getOrder());
    }

    /**
     * Removes every model in this subgraph that matches study by extendedEquals, with the item
     * passed first. The subgraph is rewritten and empty subgraphs are purged from the
     * configuration only when at least one match was found. Returns whether any model was removed.
     */
    public boolean removeIndicator(IndicatorModel study, SubgraphModel subgraphModel) {
        List<IndicatorModel> indicatorModels = new ArrayList<IndicatorModel>();
        boolean found = false;
        for (IndicatorModel item : subgraphModel.getIndicatorModels()) {
            if (!extendedEquals(item, study)) {
                indicatorModels.add(item);
            } else {
                found = true;
            }
        }
        if (found) {
            subgraphModel.setIndicatorModels(indicatorModels.toArray(new IndicatorModel[indicatorModels.size()]));
            configuration.removeEmptySubgraphs();
        }
        return found;
    }

    public void removeEmptySubgraphs() {
        configuration.removeEmptySubgraphs();
    }

    public void restoreHiddenSubgraphs() {
        configuration.restoreHiddenSubgraphs();
    }

    /* Move indicator and package on the first place in the recent indicators array */
    private void updateRecentIndicators(IndicatorPackageDescription pack, IndicatorDescription indicator) {
        // The array keeps a fixed length and is shifted in place; a null entry marks the end of
        // the filled part.
        IndicatorId[] recents = configuration.getRecentIndicators();
        for (int i = 0; i < recents.length; i++) {
            IndicatorId recent = recents[i];
            if (recent == null) {
                break;
            } else if (pack.getId().equals(recent.getPackageName()) && indicator.getId().equals(recent.getIndicator())) {
                // Moves a found entry to the front. Example: [A, B, C, null] with C found at i = 2
                // shifts slots 0..1 right, giving [A, A, B, null], then sets slot 0 to get [C, A,
                // B, null].
                System.arraycopy(recents, 0, recents, 1, i);
                recents[0] = recent;
                return;
            }
        }
        // Not found: when the array has at least one slot, everything shifts right by one, the
        // last entry drops off, and the new id goes first. Example: [A, B, C] becomes [N, A, B].
        if (recents.length - 1 > -1) {
            System.arraycopy(recents, 0, recents, 1, recents.length - 1);
            recents[0] = new IndicatorId(pack, indicator);
        }
    }

    /**
     * Builds a subgraph holding only this indicator and sets a new array of length + 1, with it
     * placed after all existing subgraphs.
     */
    public static void addLowerSubgraph(ChartConfiguration configuration, IndicatorModel indicator) {
        SubgraphModel newSubgraph = new SubgraphModel();
        newSubgraph.setIndicatorModels(indicator);
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        int length = subgraphModels.length;
        SubgraphModel[] newSubgraphs = new SubgraphModel[length + 1];
        System.arraycopy(subgraphModels, 0, newSubgraphs, 0, length);
        newSubgraphs[length] = newSubgraph;
        configuration.setSubgraphModels(newSubgraphs);
    }

    public void addIndicator(SubgraphModel subgraph, IndicatorModel indicator) {
        // A null subgraph means no suitable subgraph was found, so the indicator gets a new lower
        // subgraph instead.
        if (subgraph != null) {
            addIndicators(subgraph, configuration, indicator);
        } else {
            addLowerSubgraph(configuration, indicator);
        }
    }

    public static void addIndicators(SubgraphModel subgraph, ChartConfiguration configuration,
                              IndicatorModel... indicators)
    {
        // Appends the indicators after the existing models in a new array, then fires a
        // SUBGRAPHS_LAYOUT event on the configuration.
        IndicatorModel[] oldModels = subgraph.getIndicatorModels();
        IndicatorModel[] newModels = new IndicatorModel[oldModels.length + indicators.length];
        System.arraycopy(oldModels, 0, newModels, 0, oldModels.length);
        System.arraycopy(indicators, 0, newModels, oldModels.length, indicators.length);
        subgraph.setIndicatorModels(newModels);
        configuration.fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBGRAPHS_LAYOUT));
    }

    private SubgraphModel findSubgraphByClass(Class<? extends IndicatorModel> indicatorModelClass) {
        return findSubgraphByClass(configuration, indicatorModelClass);
    }

    public static SubgraphModel findSubgraphByClass(ChartConfiguration configuration,
        Class<? extends IndicatorModel> indicatorModelClass)
    {
        // Returns the first subgraph, in configuration order, with a model whose runtime class is
        // the given class or a subtype of it; returns null when there is none.
        for (SubgraphModel subgraph : configuration.getSubgraphModels()) {
            for (IndicatorModel indicator : subgraph.getIndicatorModels()) {
                if (indicatorModelClass.isAssignableFrom(indicator.getClass())) {
                    return subgraph;
                }
            }
        }
        return null;
    }
}
