/*
 * Paints the Fibonacci time series drawing: full-height vertical lines at growing Fibonacci candle
 * counts from the earlier of the two anchor points, plus a dotted line joining the two points.
 * paint checks both model points and asks the static getLines for the geometry in canvas pixels.
 * It then sets the model's stroke and color and hands the lines to drawLines. getLines must keep
 * the connecting line as the last element, because drawLines switches to a dotted stroke only for
 * the final line in iteration order.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Fibonacci Time Series painter
 */
public class FibTimeSeriesPainter extends BaseTwoPointsDrawingPainter<FibTimeSeriesModel, FibTimeSeriesPainter> {

    public FibTimeSeriesPainter(FibTimeSeriesModel model) {
        super(model, 2);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Painting is skipped when either anchor point is invalid, since getLines uses both
        // points' times and pixel positions.
        if (!model.getFirstPoint().isValid() || !model.getSecondPoint().isValid()) {
            return;
        }

        Collection<ChartLine> lines = getLines(
                model,
                drawingInfo.getTimeAxisConverter(),
                drawingInfo.getPriceAxisConverter(),
                drawingInfo.getReferencePriceProvider(),
                g.getWidth(),
                g.getHeight());
        int width = model.getLineStyle().getWidth();
        // The model stroke must be set here because drawLines changes the stroke only for the
        // final line.
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), width);
        g.setColor(model.getColor());
        drawLines(g, lines, width);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.FIBONACCI_TIME_SERIES,
                DrawingPaintersMessageBundle.FIBONACCI_TIME_SERIES_FROM, fullName, dateTimePattern);
    }

    public static Collection<ChartLine> getLines(FibTimeSeriesModel model,
                                                 TimeAxisConverter timeConverter,
                                                 PriceAxisConverter priceConverter,
                                                 ReferencePriceProvider priceProvider,
                                                 int width, int height) {
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, priceProvider);

        Collection<ChartLine> lines = new ArrayList<ChartLine>();
        // write vertical lines of time series at Fibonacci distances (in candles) from the earlier point
        double x = timeConverter.convertTimeToPixelsAsDouble(Math.min(
                model.getFirstPoint().getTime(),
                model.getSecondPoint().getTime()));
        // step is the pixel width of one candle, so each gap below is a whole number of candles.
        double step = timeConverter.getStep();
        // d0 and d1 are consecutive Fibonacci numbers, and d1 is the gap in candles to the next
        // line.
        int d0 = 0;
        int d1 = 1;
        // Trace with step 10 and x starting at 100: lines fall at 100, 110, 120, 140, 170, 220,
        // with gaps of 1, 1, 2, 3 and 5 candles, until x passes the canvas width.
        while (x <= width) {
            lines.add(new ChartLine(x, 0, x, height));
            x += d1 * step;
            int d = d0 + d1;
            d0 = d1;
            d1 = d;
        }

        // line that connects points
        lines.add(new ChartLine(points[0].getX(), points[0].getY(), points[1].getX(), points[1].getY()));
        return lines;
    }

    public static void drawLines(ChartCanvas g, Collection<ChartLine> lines, int lineWidth) {
        int lineIndex = 0;
        int size = lines.size();
        for (ChartLine line : lines) {
            // The last line in iteration order is the connector that getLines appends, so only it
            // gets the dotted stroke. The stroke on g stays dotted after this method returns.
            if (lineIndex == size - 1) {
                g.setStroke(LineStroke.DOTTED, lineWidth);
            }
            g.drawLine(line.nearX1(), line.nearY1(), line.nearX2(), line.nearY2());
            lineIndex++;
        }
    }
}
