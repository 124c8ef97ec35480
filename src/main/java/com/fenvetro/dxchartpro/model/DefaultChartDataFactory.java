package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;

/**
 * The default implementation of {@link ChartDataFactory}
 * which creates the default class {@link ChartData}
 */

public class DefaultChartDataFactory<C> implements ChartDataFactory<ChartData<C>, C> {

    /**
     * Always returns a new plain ChartData; nothing is cached or shared between calls.
     */
    @Override
    public ChartData<C> createChartData(ChartSpecification chartSpecification,
                                        ChartConfiguration chartConfiguration) {
        return new ChartData<>(chartSpecification, chartConfiguration);
    }
}
