/*
 * Marker plot painter for Swing indicators. It sets the chart configuration on the inherited
 * painter at construction and otherwise paints exactly like DefaultMarkerPlotPainter.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.DefaultMarkerPlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Swing indicator marker plot painter.
 *
 * @see DefaultMarkerPlotPainter
 */
public class SwingMarkerPlotPainter extends DefaultMarkerPlotPainter {

    public SwingMarkerPlotPainter(ChartConfiguration chartConfiguration) {
        // Set in the constructor so the configuration is already in place before any paint call.
        setChartConfiguration(chartConfiguration);
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter conv,
        PriceAxisConverter priceConverter, PaintingStrategySettings settings,
        ReferencePriceProvider customReferencePriceProvider)
    {
        // Forwards all arguments unchanged to the parent painter.
        super.paint(g, plotValues, conv, priceConverter, settings, customReferencePriceProvider);
    }
}
