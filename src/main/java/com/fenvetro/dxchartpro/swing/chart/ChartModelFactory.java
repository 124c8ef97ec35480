/*
 * Declares one method that builds a ChartModel from a chart specification and configuration. The
 * type parameters tie the model's data type T to ChartData of C.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;

/**
 * Factory for chart models.
 */
public interface ChartModelFactory<C, T extends ChartData<C>> {
    ChartModel<T, C> createChartModel(ChartSpecification chartSpecification, ChartConfiguration chartConfiguration);
}
