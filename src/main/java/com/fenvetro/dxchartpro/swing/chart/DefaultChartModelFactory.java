/*
 * Builds a ChartModel from a specification and configuration using the default chart data factory.
 * When the configuration holds no subgraph models, it first gains a single subgraph holding the
 * configuration's default indicators. The configuration is changed in place, so the caller's
 * object is updated too.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.DefaultChartDataFactory;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.awt.Component;

/**
 * Creates default model.
 */
public class DefaultChartModelFactory implements ChartModelFactory<Component, ChartData<Component>> {

    @Override
    @SuppressWarnings("unchecked")
    public ChartModel<ChartData<Component>, Component> createChartModel(ChartSpecification specification,
                                                                        ChartConfiguration configuration) {
        final ChartModel<ChartData<Component>, Component> chartModel = new ChartModel<>(
                new DefaultChartDataFactory(), specification, configuration);
        // Checks an empty array only; a configuration that already has subgraphs is left as it is.
        if (configuration.getSubgraphModels().length == 0) {
            final SubgraphModel subgraphModel = new SubgraphModel();
            subgraphModel.setIndicatorModels(configuration.getDefaultIndicatorModels());
            configuration.setSubgraphModels(new SubgraphModel[]{subgraphModel});
        }
        return chartModel;
    }
}
