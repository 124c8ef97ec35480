/*
 * Holds the state of one chart pane: its ordered indicator models, chart settings, the
 * fixed-infobox flag, and the price-axis and pane configurations. Replacing the indicator models
 * fires NEW_INDICATORS and changing the infobox flag fires ON_DATALINE_CHANGE; the controller
 * above turns these into indicator recreation and the infobox hook. The settings and configuration
 * setters fire nothing. A pane counts as the main one when it holds a SymbolModel.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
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
     * Starts as an empty array, so lookups and loops see no indicators before the first call to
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
     * Drops every StudyModel whose subscription is null and keeps the others in their original
     * order. For example, [symbol, study with null subscription, study B] becomes [symbol, study
     * B]. The removal list is created lazily, sized for the models left to scan. When nothing is
     * dropped, the caller's array itself is stored. NEW_INDICATORS fires on every call.
     */
    public void setIndicatorModels(IndicatorModel... indicatorModels) {
        Collection<StudyModel> emptyModels = null;
        for (int i = 0, n = indicatorModels.length; i < n; i++) {
            IndicatorModel indicatorModel = indicatorModels[i];
            if (!(indicatorModel instanceof StudyModel)) {
                continue;
            }
            StudyModel studyModel = (StudyModel) indicatorModel;
            if (studyModel.getIndicatorSubscription() == null) {
                if (emptyModels == null) {
                    emptyModels = new ArrayList<>(n - i);
                }
                emptyModels.add(studyModel);
            }
        }
        if (emptyModels != null) {
            Collection<IndicatorModel> nonEmptyModels = new ArrayList<IndicatorModel>(Arrays.asList(indicatorModels));
            nonEmptyModels.removeAll(emptyModels);
            indicatorModels = new IndicatorModel[nonEmptyModels.size()];
            nonEmptyModels.toArray(indicatorModels);
        }
        this.indicatorModels = indicatorModels;
        fireModelChanged(SubgraphEvent.NEW_INDICATORS);
    }

    /**
     * Only StudyModels contribute, and the set collapses duplicate subscriptions.
     */
    public Set<ChartlessIndicatorSubscription> collectIndicatorSubscriptions() {
        final Set<ChartlessIndicatorSubscription> subscriptions = new HashSet<>();
        for (IndicatorModel indicatorModel : getIndicatorModels()) {
            if (indicatorModel instanceof StudyModel) {
                StudyModel studyModel = ((StudyModel) indicatorModel);
                subscriptions.add(studyModel.getIndicatorSubscription());
            }
        }
        return subscriptions;
    }

    public boolean isItMainSubgraph() {
        return findIndicatorModel(SymbolModel.class) != null;
    }

    /**
     * Returns the first model whose class is modelClass or a subclass of it, or null if there is
     * none.
     */
    public <T extends IndicatorModel> T findIndicatorModel(Class<T> modelClass) {
        for (IndicatorModel indicatorModel : indicatorModels) {
            if (modelClass.isAssignableFrom(indicatorModel.getClass())) {
                @SuppressWarnings("unchecked")
                T cast = (T) indicatorModel;
                return cast;
            }
        }
        return null;
    }

    /**
     * Only TunableIndicatorModels are checked, by equals on their subscription. The first match is
     * returned, or null if nothing matches.
     */
    public TunableIndicatorModel findIndicatorModel(ChartlessIndicatorSubscription indicatorSubscription) {
        for (IndicatorModel indicatorModel : indicatorModels) {
            if (indicatorModel instanceof TunableIndicatorModel) {
                TunableIndicatorModel tunableIndicatorModel = ((TunableIndicatorModel) indicatorModel);
                if (tunableIndicatorModel.getIndicatorSubscription().equals(indicatorSubscription)) {
                    return tunableIndicatorModel;
                }
            }
        }
        return null;
    }

    public boolean isShowFixedInfobox() {
        return showFixedInfobox;
    }

    public void setShowFixedInfobox(boolean showFixedInfobox) {
        this.showFixedInfobox = showFixedInfobox;
        fireModelChanged(SubgraphEvent.ON_DATALINE_CHANGE);
    }

    /**
     * Lets outside code fire any SubgraphEvent, for example REPAINT, without changing any state.
     */
    public void notifyListeners(SubgraphEvent event) {
        fireModelChanged(event);
    }

    public PriceAxisConfiguration getPriceAxisConfiguration() {
        return priceAxisConfiguration;
    }

    /**
     * Fires no event. The controller subscribes to whichever instance is current when
     * addListenersToChartData runs.
     */
    public void setPriceAxisConfiguration(PriceAxisConfiguration priceAxisConfiguration) {
        this.priceAxisConfiguration = priceAxisConfiguration;
    }

    public void setSubgraphConfiguration(SubgraphConfiguration subgraphConfiguration) {
        this.subgraphConfiguration = subgraphConfiguration;
    }

    public SubgraphConfiguration getSubgraphConfiguration() {
        return subgraphConfiguration;
    }

    /**
     * Vertical scroll is allowed for the main pane, for absolute prices, or when there are fewer
     * than two indicators. For example, a non-main pane with two indicators and non-absolute
     * prices returns false.
     */
    public boolean isVerticalScrollAvailable() {
        return isItMainSubgraph() || getPriceAxisConfiguration().isAbsolutePrices() || getIndicatorModels().length < 2;
    }

    public ChartSettings getChartSettings() {
        return chartSettings;
    }

    public void setChartSettings(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }
}
