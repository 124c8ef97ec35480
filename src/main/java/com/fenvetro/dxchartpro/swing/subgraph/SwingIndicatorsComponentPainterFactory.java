/*
 * Declares the single creation method a subgraph uses for its indicators painter. As a functional
 * interface it can also be supplied as a lambda taking the same eight parameters.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;

import java.util.List;

/**
 * Creates the painter of a subgraph's indicators component.
 */
@FunctionalInterface
public interface SwingIndicatorsComponentPainterFactory {

    /**
     * Receives what the painter needs for one subgraph: its indicators, chart data, converters,
     * global drawings, text measuring, settings, configuration and watermark strategy.
     */
    SwingIndicatorsComponentPainter<?> create(List<? extends Indicator<?, ?, ?>> indicators, ChartData<?> chartData,
        AxisConvertersAndModels convertersAndModels, InternalDrawings<?, ?> globalDrawings,
        StringDimensions stringDimensions, ChartSettings chartSettings, ChartConfiguration chartConfiguration,
        WaterMarkPaintStrategy waterMarkPaintStrategy);
}
