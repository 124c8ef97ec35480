/*
 * Creates chart models whose data comes from TradingChartDataFactory, which lets
 * TradingChartController cast the model data to TradingChartData.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.chart.ChartModelFactory;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.model.TradingChartDataFactory;

import java.awt.Component;

public class TradingChartModelFactory implements ChartModelFactory<Component, TradingChartData<Component>> {
    @Override
    public ChartModel<TradingChartData<Component>, Component> createChartModel(ChartSpecification specification,
                                                                               ChartConfiguration configuration) {
        ChartModel<TradingChartData<Component>, Component> chartModel = new ChartModel(new TradingChartDataFactory(),
                specification, configuration);
        // A configuration with no subgraphs is given one subgraph holding the default indicator
        // models; this changes the passed configuration and happens after the model is already
        // constructed.
        if (configuration.getSubgraphModels().length == 0) {
            SubgraphModel subgraphModel = new SubgraphModel();
            subgraphModel.setIndicatorModels(configuration.getDefaultIndicatorModels());
            configuration.setSubgraphModels(new SubgraphModel[]{subgraphModel});
        }
        return chartModel;
    }
}
