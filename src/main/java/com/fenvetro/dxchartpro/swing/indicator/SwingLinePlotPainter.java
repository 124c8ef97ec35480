/*
 * Line plot painter for Swing indicators that keeps all behaviour of DefaultLinePlotPainter; its
 * paint override only forwards.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.DefaultLinePlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Swing indicator line plot painter.
 *
 * @see DefaultLinePlotPainter
 */
public class SwingLinePlotPainter extends DefaultLinePlotPainter {
    @Override
    public void paint(ChartCanvas g, ValueList<? extends Double> values,
        TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        PaintingStrategySettings settings, ReferencePriceProvider customProvider)
    {
        // Passes every argument unchanged, so output matches the parent painter.
        super.paint(g, values, timeConverter, priceConverter, settings, customProvider);
    }
}
