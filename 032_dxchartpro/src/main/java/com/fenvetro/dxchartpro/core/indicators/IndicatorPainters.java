/*
 * Bundles the drawing creator and the painters that an indicator uses for each plot kind: lines,
 * markers, OHLC bars, clouds, vertical lines and both profile variants. D ties the creator to one
 * Drawing type. Lombok's @Value makes the class final and its fields private final, and generates
 * getters, equals, hashCode and toString, so an instance cannot change after construction.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.group.CloudSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import lombok.Value;

@Value
public class IndicatorPainters<D extends Drawing<?>> {

  DrawingCreator<D> drawingsFactory;
  /**
   * Has the same type as markerPlotPainter, so the compiler cannot catch the two being swapped.
   */
  PlotPainter<Double, PaintingStrategySettings> linePlotPainter;
  PlotPainter<Double, PaintingStrategySettings> markerPlotPainter;
  OhlcPainter ohlcPainter;
  PlotPainter<DoublesPair, CloudSettings> cloudPainter;
  PlotPainter<VerticalLineData, VerticalLineSettings> verticalLinePainter;
  /**
   * Has the same type as chartProfileVolumePainter; the order of arguments alone keeps the two
   * apart.
   */
  PlotPainter<ChartProfileData, ChartProfileSettings> chartProfilePainter;
  PlotPainter<ChartProfileData, ChartProfileSettings> chartProfileVolumePainter;

  /**
   * Written out by hand, so Lombok generates no all-args constructor. It stores all eight
   * references as given, with no null checks, in the order of the fields.
   */
  public IndicatorPainters(
          DrawingCreator<D> drawingsFactory,
          PlotPainter<Double, PaintingStrategySettings> linePlotPainter,
          PlotPainter<Double, PaintingStrategySettings> markerPlotPainter,
          OhlcPainter ohlcPainter,
          PlotPainter<DoublesPair, CloudSettings> cloudPainter,
          PlotPainter<VerticalLineData, VerticalLineSettings> verticalLinePainter,
          PlotPainter<ChartProfileData, ChartProfileSettings> chartProfilePainter,
          PlotPainter<ChartProfileData, ChartProfileSettings> chartProfileVolumePainter) {
    this.drawingsFactory = drawingsFactory;
    this.linePlotPainter = linePlotPainter;
    this.markerPlotPainter = markerPlotPainter;
    this.ohlcPainter = ohlcPainter;
    this.cloudPainter = cloudPainter;
    this.verticalLinePainter = verticalLinePainter;
    this.chartProfilePainter = chartProfilePainter;
    this.chartProfileVolumePainter = chartProfileVolumePainter;
  }
}
