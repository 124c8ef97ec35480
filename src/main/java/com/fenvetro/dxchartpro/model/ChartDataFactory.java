package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;

/**
 * The class provides a method to create a {@link ChartData} according to the given parameters.
 */

public interface ChartDataFactory<T extends ChartData<C>, C> {

    /**
     * Called once per ChartModel from its factory constructor.
     */
    T createChartData(ChartSpecification chartSpecification, ChartConfiguration chartConfiguration);

}
