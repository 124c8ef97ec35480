/*
 * Holds the state of one chart subgraph: its indicator models, chart settings, fixed-infobox flag,
 * and price-axis and subgraph configurations. Listeners registered through SimpleModel receive a
 * SubgraphEvent when the indicator list or the infobox flag changes. notifyListeners lets other
 * code fire any event itself. The configuration and settings setters only replace references and
 * notify nobody. findIndicatorModel and isItMainSubgraph scan the current indicator array in
 * order.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SubgraphModel extends SimpleModel<SubgraphEvent> {

    /**
     * Starts empty so that lookups and collectIndicatorSubscriptions work before any call to
     * setIndicatorModels.
     */
    private IndicatorModel[] indicatorModels = new IndicatorModel[0];
    private ChartSettings chartSettings;
    private boolean showFixedInfobox = true;
    private PriceAxisConfiguration priceAxisConfiguration = new PriceAxisConfiguration();
    private SubgraphConfiguration subgraphConfiguration = new SubgraphConfiguration();

    public IndicatorModel[] getIndicatorModels() {
        return indicatorModels;
    }

    /**
     * Drops each StudyModel whose subscription is null and keeps the others in their order, e.g.
     * [symbol, study A without subscription, study B] becomes [symbol, study B]. When nothing is
     * dropped, the passed array itself is stored. NEW_INDICATORS fires on every call, even when
     * the content is unchanged.
     */
    public void setIndicatorModels(IndicatorModel... indicatorModels) {
        Collection<StudyModel> emptyModels = null;
        final int n = indicatorModels.length;
        for (int i = 0; i < n; i++) {
            IndicatorModel indicatorModel = indicatorModels[i];
            if (indicatorModel instanceof StudyModel && ((StudyModel) indicatorModel).getIndicatorSubscription() == null) {
                if (emptyModels == null) {
                    // Sized for the case where every remaining entry is dropped.
                    emptyModels = new ArrayList<>(n - i);
                }
                emptyModels.add((StudyModel) indicatorModel);
            }
        }
        if (emptyModels != null) {
            Collection<IndicatorModel> nonEmptyModels = new ArrayList<>(Arrays.asList(indicatorModels));
            // removeAll matches by equals, so every occurrence of a dropped model is removed,
            // duplicates included.
            nonEmptyModels.removeAll(emptyModels);
            indicatorModels = new IndicatorModel[nonEmptyModels.size()];
            nonEmptyModels.toArray(indicatorModels);
        }
        this.indicatorModels = indicatorModels;
        fireModelChanged(SubgraphEvent.NEW_INDICATORS);
    }

    /**
     * Uses a HashSet, so studies that share one subscription yield it once; non-study models add
     * nothing.
     */
    public Set<ChartlessIndicatorSubscription> collectIndicatorSubscriptions() {
        Set<ChartlessIndicatorSubscription> subscriptions = new HashSet<>();
        for (IndicatorModel indicatorModel : getIndicatorModels()) {
            if (indicatorModel instanceof StudyModel) {
                StudyModel studyModel = (StudyModel) indicatorModel;
                subscriptions.add(studyModel.getIndicatorSubscription());
            }
        }
        return subscriptions;
    }

    /**
     * True when any model is a SymbolModel or a subclass of it.
     */
    public boolean isItMainSubgraph() {
        return findIndicatorModel(SymbolModel.class) != null;
    }

    /**
     * Returns the first model in array order whose class is modelClass or a subtype, or null if
     * there is none. The cast is backed by the isAssignableFrom check.
     */
    @SuppressWarnings("unchecked")
    public <T extends IndicatorModel> T findIndicatorModel(Class<T> modelClass) {
        for (IndicatorModel indicatorModel : indicatorModels) {
            if (modelClass.isAssignableFrom(indicatorModel.getClass())) {
                return (T) indicatorModel;
            }
        }
        return null;
    }

    public boolean isShowFixedInfobox() {
        return showFixedInfobox;
    }

    public void setShowFixedInfobox(boolean showFixedInfobox) {
        this.showFixedInfobox = showFixedInfobox;
        // Fires even when the flag does not change.
        fireModelChanged(SubgraphEvent.ON_DATALINE_CHANGE);
    }

    @SuppressWarnings("unchecked")
    public void notifyListeners(SubgraphEvent event) {
        fireModelChanged(event);
    }

    public PriceAxisConfiguration getPriceAxisConfiguration() {
        return priceAxisConfiguration;
    }

    public void setPriceAxisConfiguration(PriceAxisConfiguration priceAxisConfiguration) {
        this.priceAxisConfiguration = priceAxisConfiguration;
    }

    public void setSubgraphConfiguration(SubgraphConfiguration subgraphConfiguration) {
        this.subgraphConfiguration = subgraphConfiguration;
    }

    public SubgraphConfiguration getSubgraphConfiguration() {
        return subgraphConfiguration;
    }

    public ChartSettings getChartSettings() {
        return chartSettings;
    }

    public void setChartSettings(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }
}
