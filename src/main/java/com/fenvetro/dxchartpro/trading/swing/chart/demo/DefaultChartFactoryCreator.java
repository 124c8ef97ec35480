package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.swing.chart.ChartFactoryBuilder;

/**
 * Default implementation of {@link ChartFactoryBuilder}.
 *
 * @see ChartFactoryBuilder
 */
public class DefaultChartFactoryCreator extends ChartFactoryBuilder {
}
