/*
 * Supplies a new TradingChartData on each call, built from the given specification and
 * configuration, so charts it makes carry trade group and master tracking.
 */
package com.fenvetro.dxchartpro.trading.model;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartDataFactory;

public class TradingChartDataFactory <C> implements ChartDataFactory<TradingChartData<C>, C> {

    @Override
    public TradingChartData<C> createChartData(ChartSpecification chartSpecification, ChartConfiguration chartConfiguration) {
        return new TradingChartData<>(chartSpecification, chartConfiguration);
    }
}
