/*
 * Draws a Fibonacci time series: vertical lines that start at the earlier of two anchor points and
 * are spaced by growing Fibonacci multiples of the time-axis step, plus a dotted segment joining
 * the two anchors. The two points are stored through setPoint into the model. paint turns them
 * into pixel lines with getLines and strokes them with drawLines. getLines always puts the anchor
 * segment last, and drawLines relies on that to switch only that segment to a dotted stroke.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FibTimeSeriesPainter extends CommonDrawingPainter<FibTimeSeriesModel, FibTimeSeriesPainter> {
    /**
     * Two points are needed: index 0 and index 1 map to the model's first and second points.
     */
    public FibTimeSeriesPainter(FibTimeSeriesModel model) {
        super(model, 2);
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        // The base class records the point first, and the model's matching point then gets the
        // same time and price; any index other than 0 or 1 throws.
        super.setPoint(pointIndex, time, price);
        switch (pointIndex) {
            case 0:
                DrawingPoint p1 = model.getFirstPoint();
                p1.setPrice(price);
                p1.setTime(time);
                break;
            case 1:
                DrawingPoint p2 = model.getSecondPoint();
                p2.setPrice(price);
                p2.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Nothing is drawn until both anchors are valid, so a half-placed drawing stays invisible.
        if (!(model.getFirstPoint().isValid() && model.getSecondPoint().isValid()))
            return;

        Collection<ChartLine> lines = getLines(model,
                drawingInfo.getTimeAxisConverter(),
                drawingInfo.getPriceAxisConverter(),
                drawingInfo.getReferencePriceProvider(),
                g.getWidth(),
                g.getHeight());

        final int lineWidth = model.getLineStyle().getWidth();
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());

        // The model's stroke and color are set before this call; drawLines only changes the stroke
        // for its final line.
        drawLines(g, lines, lineWidth);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_SERIES);
        } else {
            final long time1 = model.getFirstPoint().getTime();
            final long time2 = model.getSecondPoint().getTime();

            final DateFormat dateFormat = new SimpleDateFormat(dateTimePattern);
            // Times are ordered with min and max so the description reads earlier to later,
            // whichever point was placed first.
            final String fromDate = dateFormat.format(new Date(Math.min(time1, time2)));
            final String toDate = dateFormat.format(new Date(Math.max(time1, time2)));
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_SERIES_FROM, fromDate, toDate);
        }
    }

    @Override
    public int compareTo(FibTimeSeriesPainter other) {
        // Orders painters by first point, then breaks ties on the second point with the same
        // comparator.
        int c = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        return c == 0 ?
                DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint()) : c;
    }

    public static Collection<ChartLine> getLines(FibTimeSeriesModel model,
                                                 TimeAxisConverter timeAxisConverter,
                                                 PriceAxisConverter priceAxisConverter,
                                                 ReferencePriceProvider referencePriceProvider,
                                                 int surfaceWidth, int surfaceHeight) {
        final ChartPolygon initialPoints = getInitialPoints(model, timeAxisConverter, priceAxisConverter, referencePriceProvider);

        final List<ChartLine> res = new ArrayList<>();
        // Vertical lines begin at the pixel of the earlier anchor time, even when the second point
        // is to the left of the first.
        double x = timeAxisConverter.convertTimeToPixelsAsDouble(
                Math.min(model.getFirstPoint().getTime(), model.getSecondPoint().getTime()));
        double dx = timeAxisConverter.getStep();

        int fib0 = 0;
        int fib1 = 1;

        // Each pass adds the line at x and then advances by the current Fibonacci number of steps,
        // so the offsets run 0, 1, 2, 4, 7, 12 steps. If the start is already past surfaceWidth,
        // no vertical line is added.
        while (x <= surfaceWidth) {
            res.add(new ChartLine(x, 0, x, surfaceHeight));
            x += fib1 * dx;
            int fib = fib0 + fib1;
            fib0 = fib1;
            fib1 = fib;
        }

        final int[] xs = initialPoints.getXpoints();
        final int[] ys = initialPoints.getYpoints();
        // The anchor segment is appended after all vertical lines; drawLines identifies it only by
        // being last.
        res.add(new ChartLine(xs[0], ys[0], xs[1], ys[1]));
        return res;
    }

    public static void drawLines(ChartCanvas g, Collection<ChartLine> lines, final int lineWidth) {
        int i = 0;
        final int size = lines.size();
        for (ChartLine line: lines) {
            // Only the last line, the anchor segment, is switched to a dotted stroke at the same
            // width. The stroke stays dotted on the canvas after the loop.
            if (i == size - 1) {
                g.setStroke(LineStroke.DOTTED, lineWidth);
            }
            g.drawLine(line.nearX1(), line.nearY1(),
                    line.nearX2(), line.nearY2());
            i++;
        }
    }

    public static ChartPolygon getInitialPoints(FibTimeSeriesModel model, TimeAxisConverter converter,
                                                PriceAxisConverter priceAxisConverter,
                                                ReferencePriceProvider referencePriceProvider) {
        final DrawingPoint p1 = model.getFirstPoint();
        final int x1 = ChartConverter.convertTimeToPixels(p1, converter);
        final int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, referencePriceProvider);

        final DrawingPoint p2 = model.getSecondPoint();
        final int x2 = ChartConverter.convertTimeToPixels(p2, converter);
        final int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, referencePriceProvider);

        // Pixel coordinates of the first and second points, in that order, as a two-vertex
        // polygon.
        return new ChartPolygon(new int[]{x1, x2}, new int[]{y1, y2}, 2);
    }
}
