/*
 * Draws a Fibonacci spiral from two anchors: the first is the center and the second is where the
 * spiral starts. paint converts both anchors to pixels, stops if either fails the integer validity
 * check, sets the model stroke and color, and draws markers at both anchors. getSpiralPoints then
 * samples a logarithmic spiral whose radius is multiplied by the model coefficient on each full
 * turn, and drawSpiral joins consecutive samples with straight segments.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Painter for Fibonacci Spiral
 */
public class FibonacciSpiralPainter extends CommonDrawingPainter<FibonacciSpiralModel, FibonacciSpiralPainter> {
    /**
     * Draws the markers at the two anchor pixels; it is supplied by the constructor.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibonacciSpiralPainter(FibonacciSpiralModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    /**
     * Index 0 sets the center anchor and index 1 the start anchor. Other indexes throw after
     * super.setPoint has run.
     */
    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        switch (index) {
            case 0: DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1: DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
            default: throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        FibonacciSpiralModel model = getModel();

        ChartPolygon initialPoints = getInitialPoints(model, timeAxisConverter, priceAxisConverter, priceProvider);
        // Returns before any stroke or color change when the anchor pixels fail the validity
        // check.
        if (!isValidInitialPoints(initialPoints)) {
            return;
        }

        int lineWidth = model.getLineStyle().getWidth();
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());

        int[] xPoints = initialPoints.getXpoints();
        int[] yPoints = initialPoints.getYpoints();
        // Markers use the model's line width and are drawn before the spiral, in the same color.
        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, xPoints[0], yPoints[0]);
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, xPoints[1], yPoints[1]);

        ChartPolygon points = getSpiralPoints(model, initialPoints);
        drawSpiral(g, points);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL);
        }
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        // Anchors with equal times produce the single-date message rather than a range.
        if (firstTime == secondTime) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL_AT, fromDate);
        }
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL_FROM, fromDate, toDate);
    }

    @Override
    public int compareTo(FibonacciSpiralPainter o) {
        // The first points decide the order, and the second points break ties.
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        return compare == 0
            ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint())
            : compare;
    }

    /**
     * n points give n - 1 segments, and fewer than two points draw nothing.
     */
    public static void drawSpiral(ChartCanvas g, ChartPolygon points) {
        int[] xs = points.getXpoints();
        int[] ys = points.getYpoints();
        for (int i = 1; i < points.getNpoints(); i++) {
            g.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
        }
    }

    /**
     * Index 0 of the result is the center anchor in pixels and index 1 the start anchor; paint and
     * getSpiralPoints depend on this order.
     */
    public static ChartPolygon getInitialPoints(FibonacciSpiralModel model, TimeAxisConverter converter,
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

    public static ChartPolygon getSpiralPoints(FibonacciSpiralModel model, ChartPolygon initialPoints) {
        // logarithmic spiral around the first point, starting at the second one
        ChartPoint centralPoint = new ChartPoint(initialPoints.getXpoints()[0], initialPoints.getYpoints()[0]);
        ChartPoint spiralStart = new ChartPoint(initialPoints.getXpoints()[1], initialPoints.getYpoints()[1]);

        // phi0 is the angle of the direction from the center to the start point. Restoring the
        // signs to the absolute deltas gives the same result as atan2 of the raw differences.
        double dX = Math.abs(centralPoint.getX() - spiralStart.getX());
        double dY = Math.abs(centralPoint.getY() - spiralStart.getY());
        double baseRadius = (float) Math.hypot(dX, dY);
        double phi0 = Math.atan2(
            spiralStart.getY() > centralPoint.getY() ? dY : -dY,
            spiralStart.getX() > centralPoint.getX() ? dX : -dX
        );
        // The point count is truncated, so 2.5 turns at 36 points per turn yields 90 points after
        // the start.
        int amountOfPoints = (int) (model.getTurns() * model.getPointsPerTurn());
        ChartPolygon points = new ChartPolygon();
        // The start point is added first, so the loop begins at i = 1 and point i lies
        // i/pointsPerTurn turns along the spiral.
        points.addPoint((int) spiralStart.getX(), (int) spiralStart.getY());

        // The sign chosen by isClockwise sets which way the angle advances; a full turn adds plus
        // or minus 2π.
        double coeff = 2 * Math.PI * (model.isClockwise() ? 1 : -1);
        for (int i = 1; i <= amountOfPoints; i++) {
            double pow = (double) i / model.getPointsPerTurn();
            // With base radius 50, coefficient 1.618 and 36 points per turn, point 36 returns to
            // the starting angle at radius 80.9, and point 72 at 130.9.
            double r = baseRadius * Math.pow(model.getCoefficient(), pow);
            double phi = phi0 + coeff * pow;
            double x = r * Math.cos(phi);
            double y = r * Math.sin(phi);
            // Offsets are rounded to the nearest pixel around the center.
            points.addPoint((int) (Math.round(centralPoint.getX() + x)),
                (int) (Math.round(centralPoint.getY() + y)));
        }
        return points;
    }

    /**
     * Only the two anchor pixels are checked; spiral samples are not validated.
     */
    private static boolean isValidInitialPoints(ChartPolygon points) {
        int[] xPoints = points.getXpoints();
        int[] yPoints = points.getYpoints();
        return ChartConverter.isValidIntegers(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
    }
}
