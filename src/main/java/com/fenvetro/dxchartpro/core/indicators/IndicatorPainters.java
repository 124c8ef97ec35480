/*
 * Immutable bundle of the drawing factory and plot painters that an indicator renders with. There
 * is one painter per kind of plotted data: Double line and marker plots, OHLC, clouds, vertical
 * lines, two chart profile painters, and plot candles. Lombok @Value keeps every field private and
 * final and generates getters, equals, hashCode and toString. The explicit constructor takes all
 * nine parts in field order.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.core.indicators.plot.MarkerPlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.indicator.api.CloudData;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import lombok.Value;

@Value
public class IndicatorPainters<D extends Drawing<?>> {
    /**
     * Creates drawings of the same type D that the enclosing generic parameter fixes, so its
     * products match the indicator's drawing type.
     */
    private final DrawingCreator<D> drawingsFactory;

    private final PlotPainter<Double, PaintingStrategySettings> linePlotPainter;
    private final MarkerPlotPainter<Double, PaintingStrategySettings> markerPlotPainter;

    private final OhlcPainter ohlcPainter;
    private final PlotPainter<CloudData, CloudSettings> cloudPainter;
    private final PlotPainter<VerticalLineData, VerticalLineSettings> verticalLinePainter;
    /**
     * This field and chartProfileVolumePainter have identical types. Swapping their constructor
     * arguments still compiles but exchanges which painter each getter returns.
     */
    private final PlotPainter<ChartProfileData, ChartProfileSettings> chartProfilePainter;
    private final PlotPainter<ChartProfileData, ChartProfileSettings> chartProfileVolumePainter;
    private final PlotPainter<PlotCandleData, PlotCandleSettings> plotCandlePainter;

    /**
     * Each argument is assigned to the field of the same name as given, with no copying or
     * checking.
     */
    public IndicatorPainters(DrawingCreator<D> drawingsFactory,
                             PlotPainter<Double, PaintingStrategySettings> linePlotPainter,
                             MarkerPlotPainter<Double, PaintingStrategySettings> markerPlotPainter,
                             OhlcPainter ohlcPainter,
                             PlotPainter<CloudData, CloudSettings> cloudPainter,
                             PlotPainter<VerticalLineData, VerticalLineSettings> verticalLinePainter,
                             PlotPainter<ChartProfileData, ChartProfileSettings> chartProfilePainter,
                             PlotPainter<ChartProfileData, ChartProfileSettings> chartProfileVolumePainter,
                             PlotPainter<PlotCandleData, PlotCandleSettings> plotCandlePainter) {
        this.drawingsFactory = drawingsFactory;
        this.linePlotPainter = linePlotPainter;
        this.markerPlotPainter = markerPlotPainter;
        this.ohlcPainter = ohlcPainter;
        this.cloudPainter = cloudPainter;
        this.verticalLinePainter = verticalLinePainter;
        this.chartProfilePainter = chartProfilePainter;
        this.chartProfileVolumePainter = chartProfileVolumePainter;
        this.plotCandlePainter = plotCandlePainter;
    }
}
