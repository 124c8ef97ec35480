/*
 * Immutable bundle of the drawing factory and the plot painters an indicator needs, grouped by
 * data type: doubles for lines and markers, OHLC bars, paired doubles for clouds, vertical-line
 * data and chart bubbles. Everything is fixed by the one constructor and returned unchanged by the
 * getters. PaintersFactory hands out one of these, typed to its drawing class D.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData;

public final class IndicatorPainters<D extends Drawing<?>> {
    /**
     * This creates drawings of type D, so the painters bundle and the drawings it yields share one
     * drawing type.
     */
    private final DrawingCreator<D> drawingsFactory;
    /**
     * The line and marker painters have the same type, so only the constructor argument order
     * tells them apart. Swapping them compiles but paints lines as markers.
     */
    private final PlotPainter<Double, PaintingStrategySettings> linePlotPainter;
    private final PlotPainter<Double, PaintingStrategySettings> markerPlotPainter;
    private final OhlcPainter ohlcPainter;
    private final PlotPainter<DoublesPair, CloudSettings> cloudPainter;
    private final PlotPainter<VerticalLineData, VerticalLineSettings> verticalLinePainter;
    private final PlotPainter<ChartBubbleData, ChartBubbleSettings> chartBubblePainter;

    /**
     * No argument is checked for null. A null painter is stored and later returned to whoever asks
     * for it.
     */
    public IndicatorPainters(
            DrawingCreator<D> drawingsFactory,
            PlotPainter<Double, PaintingStrategySettings> linePlotPainter,
            PlotPainter<Double, PaintingStrategySettings> markerPlotPainter,
            OhlcPainter ohlcPainter,
            PlotPainter<DoublesPair, CloudSettings> cloudPainter,
            PlotPainter<VerticalLineData, VerticalLineSettings> verticalLinePainter,
            PlotPainter<ChartBubbleData, ChartBubbleSettings> chartBubblePainter
    ) {
        this.drawingsFactory = drawingsFactory;
        this.linePlotPainter = linePlotPainter;
        this.markerPlotPainter = markerPlotPainter;
        this.ohlcPainter = ohlcPainter;
        this.cloudPainter = cloudPainter;
        this.verticalLinePainter = verticalLinePainter;
        this.chartBubblePainter = chartBubblePainter;
    }

    /**
     * The cloud painter takes paired doubles, one value for each bound of the band it fills.
     */
    public PlotPainter<DoublesPair, CloudSettings> getCloudPainter() {
        return cloudPainter;
    }

    public DrawingCreator<D> getDrawingsFactory() {
        return drawingsFactory;
    }

    public PlotPainter<Double, PaintingStrategySettings> getLinePlotPainter() {
        return linePlotPainter;
    }

    public PlotPainter<Double, PaintingStrategySettings> getMarkerPlotPainter() {
        return markerPlotPainter;
    }

    public OhlcPainter getOhlcPainter() {
        return ohlcPainter;
    }

    public PlotPainter<VerticalLineData, VerticalLineSettings> getVerticalLinePainter() {
        return verticalLinePainter;
    }

    public PlotPainter<ChartBubbleData, ChartBubbleSettings> getChartBubblePainter() {
        return chartBubblePainter;
    }
}
