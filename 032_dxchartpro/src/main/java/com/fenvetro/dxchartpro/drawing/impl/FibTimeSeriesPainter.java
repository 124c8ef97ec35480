/*
 * Draws a Fibonacci time series from two anchor points. setPoint copies each anchor into the
 * model, and paint turns the anchors into pixel lines through the axis converters, then draws
 * them. getLines builds the lines in a fixed order: first the vertical lines at bar offsets that
 * grow by Fibonacci numbers from the earlier anchor, then the segment that joins the two anchors.
 * drawLines relies on that order to draw only the final segment dotted. getDescription formats the
 * time range, and compareTo orders painters by first point, then by second point.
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

/**
 * Painter for Fib Time Series
 */
public class FibTimeSeriesPainter extends CommonDrawingPainter<FibTimeSeriesModel, FibTimeSeriesPainter> {
    public FibTimeSeriesPainter(FibTimeSeriesModel model) {
        super(model, 2);
    }

    /**
     * super.setPoint runs before the index is checked. Index 0 updates the model's first point and
     * index 1 its second point. Any other index throws, but only after the base call has already
     * run.
     */
    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        switch (index) {
            case 0:
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1:
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Skips painting entirely when either anchor is invalid, so getLines runs only on two
        // valid points.
        if (!model.getFirstPoint().isValid() || !model.getSecondPoint().isValid()) {
            return;
        }
        Collection<ChartLine> lines = getLines(model, drawingInfo.getTimeAxisConverter(),
            drawingInfo.getPriceAxisConverter(), drawingInfo.getReferencePriceProvider(), g.getWidth(), g.getHeight());
        // The width is read once so the same value reaches both the initial stroke and the dotted
        // stroke that drawLines sets for the connector.
        int width = model.getLineStyle().getWidth();
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), width);
        g.setColor(model.getColor());
        drawLines(g, lines, width);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_SERIES);
        }
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        // min and max put the earlier time first whichever anchor was placed first. A new
        // SimpleDateFormat is built on each call from the caller's pattern.
        DateFormat dateFormat = new SimpleDateFormat(dateTimePattern);
        String fromDate = dateFormat.format(new Date(Math.min(firstTime, secondTime)));
        String toDate = dateFormat.format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_SERIES_FROM, fromDate, toDate);
    }

    @Override
    public int compareTo(FibTimeSeriesPainter o) {
        // The first points decide the order, and the second points are compared only when the
        // first points tie.
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        return compare == 0
            ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint())
            : compare;
    }

    public static Collection<ChartLine> getLines(
        FibTimeSeriesModel model,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider,
        int width, int height)
    {
        ChartPolygon initialPoints = getInitialPoints(model, timeConverter, priceConverter, priceProvider);
        List<ChartLine> lines = new ArrayList<>();
        // vertical lines spaced by Fibonacci numbers of bars, starting at the earlier point
        double x = timeConverter.convertTimeToPixels(
            Math.min(model.getFirstPoint().getTime(), model.getSecondPoint().getTime()));
        double step = timeConverter.getStep();
        int d0 = 0;
        int d1 = 1;
        // The loop stops once x passes the canvas width. A start already beyond the width yields
        // no vertical lines, only the connector. A start left of the canvas still adds lines at
        // negative x.
        while (x <= width) {
            lines.add(new ChartLine(x, 0, x, height));
            x += d1 * step;
            int d = d0 + d1;
            d0 = d1;
            d1 = d;
        }
        int[] xPoints = initialPoints.getXpoints();
        int[] yPoints = initialPoints.getYpoints();
        // The anchor connector must stay the last element, because drawLines switches to the
        // dotted stroke for the final entry.
        lines.add(new ChartLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]));
        return lines;
    }

    /**
     * Every line except the last is drawn with the stroke the caller set, and the last is drawn
     * dotted at the same width. The canvas keeps the dotted stroke afterwards. For an empty
     * collection, size - 1 is -1, so no stroke change happens and nothing is drawn.
     */
    public static void drawLines(ChartCanvas g, Collection<ChartLine> lines, int lineWidth) {
        int lineIndex = 0;
        int size = lines.size();
        for (ChartLine line : lines) {
            if (lineIndex == size - 1) {
                g.setStroke(LineStroke.DOTTED, lineWidth);
            }
            g.drawLine(line.nearX1(), line.nearY1(), line.nearX2(), line.nearY2());
            lineIndex++;
        }
    }

    /**
     * Converts each anchor to pixel coordinates. Index 0 of the returned polygon holds the first
     * point and index 1 the second.
     */
    public static ChartPolygon getInitialPoints(FibTimeSeriesModel model, TimeAxisConverter converter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        DrawingPoint p;

        p = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p, converter);
        int y1 = ChartConverter.convertPriceToPixels(p, priceAxisConverter, referencePriceProvider);

        p = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p, converter);
        int y2 = ChartConverter.convertPriceToPixels(p, priceAxisConverter, referencePriceProvider);

        return new ChartPolygon(new int[]{x1, x2}, new int[]{y1, y2}, 2);
    }
}
