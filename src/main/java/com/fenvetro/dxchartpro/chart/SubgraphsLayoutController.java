/*
 * Rewrites the subgraph layout of a ChartConfiguration in two ways: it swaps in a new symbol
 * model, or it deletes one indicator. When a deleted indicator was the only model in its subgraph,
 * that subgraph is dropped. Both operations start from the configuration's current subgraph array
 * and write results back through SubgraphModel.setIndicatorModels or
 * ChartConfiguration.setSubgraphModels.
 */
package com.fenvetro.dxchartpro.chart;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.util.Arrays;

public class SubgraphsLayoutController {
    private final ChartConfiguration configuration;

    public SubgraphsLayoutController(ChartConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setSymbolModel(IndicatorModel symbolModel) {
        // Only the first SymbolModel in each subgraph is replaced, through a cloned array; the
        // same subgraph array is then set back on the configuration even if nothing changed.
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        for (SubgraphModel model : subgraphModels) {
            IndicatorModel[] indicatorModels = model.getIndicatorModels();
            for (int i = 0; i < indicatorModels.length; i++) {
                if (indicatorModels[i] instanceof SymbolModel) {
                    IndicatorModel[] newIndicatorModels = indicatorModels.clone();
                    newIndicatorModels[i] = symbolModel;
                    model.setIndicatorModels(newIndicatorModels);
                    break;
                }
            }
        }
        configuration.setSubgraphModels(subgraphModels);
    }

    public void deleteIndicator(IndicatorModel indicator) {
        SubgraphModel[] subgraphModels = configuration.getSubgraphModels();
        // i and j outlive the loop: i is the subgraph index and j the position inside it. j starts
        // at -1, so an empty subgraph array returns early.
        int i, j = -1;
        for (i = 0; i < subgraphModels.length; i++) {
            // indexOf matches by equals and finds only the first occurrence.
            j = Arrays.asList(subgraphModels[i].getIndicatorModels()).indexOf(indicator);
            if (j >= 0)
                break;
        }
        if (j < 0)
            return;
        IndicatorModel[] indicators = subgraphModels[i].getIndicatorModels();
        // Example: [A, B, C] with j = 1 and m = 2 copies A, then copies C into position 1, giving
        // [A, C].
        if (indicators.length > 1) {
            int m = indicators.length - 1;
            IndicatorModel[] newIndicators = new IndicatorModel[m];
            System.arraycopy(indicators, 0, newIndicators, 0, j);
            System.arraycopy(indicators, j + 1, newIndicators, j, m - j);
            subgraphModels[i].setIndicatorModels(newIndicators);
        } else if (subgraphModels.length <= 1) {
            configuration.setSubgraphModels();
        } else {
            // Otherwise the whole subgraph at i is removed, using the same two-copy pattern as for
            // models.
            int n = subgraphModels.length - 1;
            SubgraphModel[] newSubgraphs = new SubgraphModel[n];
            System.arraycopy(subgraphModels, 0, newSubgraphs, 0, i);
            System.arraycopy(subgraphModels, i + 1, newSubgraphs, i, n - i);
            configuration.setSubgraphModels(newSubgraphs);
        }
    }
}
