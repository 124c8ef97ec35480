/*
 * Declares how a chart model is created from a chart specification and a chart configuration,
 * typed by the component type and the chart data type.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;

/**
 * Factory creating chart model.
 */
public interface ChartModelFactory<C, T extends ChartData<C>> {
    public ChartModel<T, C> createChartModel(ChartSpecification spec, ChartConfiguration chartConfiguration);
}
