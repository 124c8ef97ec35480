/*
 * Creates a ChartModel from the specification and configuration with a DefaultChartDataFactory. It
 * then makes sure the configuration has at least one subgraph, adding a single one that carries
 * the default indicator models when the array is empty.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.DefaultChartDataFactory;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.awt.Component;

public class DefaultChartModelFactory implements ChartModelFactory<Component, ChartData<Component>> {

	@Override
	public ChartModel<ChartData<Component>, Component> createChartModel(
			ChartSpecification specification, ChartConfiguration configuration) {
		ChartModel<ChartData<Component>, Component> chartModel =
				new ChartModel<>(new DefaultChartDataFactory(), specification, configuration);
		// The fallback subgraph is added after the ChartModel constructor has run, so that
		// constructor sees the configuration's subgraph array as it was passed in.
		if (configuration.getSubgraphModels().length == 0) {
			SubgraphModel subgraphModel = new SubgraphModel();
			subgraphModel.setIndicatorModels(configuration.getDefaultIndicatorModels());
			configuration.setSubgraphModels(new SubgraphModel[] { subgraphModel });
		}
		return chartModel;
	}
}
