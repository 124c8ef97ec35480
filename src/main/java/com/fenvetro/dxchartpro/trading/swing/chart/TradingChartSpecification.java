/*
 * Extends the GUI chart specification with factories for the trading cursor label and the trading
 * paint strategy. The controller casts its specification to this type to get the painter.
 */
package com.fenvetro.dxchartpro.trading.swing.chart;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.CursorDrawingLabel;

public interface TradingChartSpecification<T extends ChartControlsContainer> extends GuiChartSpecification<T> {

    CursorDrawingLabel createTradingCursorLabel();

    ChartTradingPaintStrategy createChartTradingPainter();

}
