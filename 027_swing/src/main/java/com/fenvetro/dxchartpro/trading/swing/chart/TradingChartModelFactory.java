/*
 * Builds chart models whose data comes from TradingChartDataFactory. This is why the trading
 * controller can cast the model data to TradingChartData.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.chart.ChartModelFactory;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.model.TradingChartDataFactory;

import java.awt.Component;

public class TradingChartModelFactory implements ChartModelFactory<Component, TradingChartData<Component>> {
    public ChartModel<TradingChartData<Component>, Component> createChartModel(ChartSpecification specification, ChartConfiguration configuration) {
        ChartModel<TradingChartData<Component>, Component> chartModel =
                new ChartModel<TradingChartData<Component>, Component>(new TradingChartDataFactory<>(), specification, configuration);
        // Changes the caller's configuration after the model is built. An empty subgraph array
        // becomes a one-element array holding one subgraph with the default indicator models. A
        // null array throws NullPointerException.
        if (configuration.getSubgraphModels().length == 0) {
            SubgraphModel subgraphModel = new SubgraphModel();
            subgraphModel.setIndicatorModels(configuration.getDefaultIndicatorModels());
            configuration.setSubgraphModels(new SubgraphModel[]{subgraphModel});
        }
        return chartModel;
    }
}
