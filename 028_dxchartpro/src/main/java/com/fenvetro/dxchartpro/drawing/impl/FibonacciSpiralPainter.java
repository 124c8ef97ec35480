/*
 * Draws a logarithmic spiral around the first anchor point, starting from the second anchor and
 * growing by the model's coefficient on each full turn. paint converts both anchors to pixels with
 * getInitialPoints and stops if either is not a valid point. It then draws the two markers, builds
 * the spiral polyline with getSpiralPoints and strokes it with drawSpiral. Offsets are divided by
 * the model's x and y aspect ratios before the spiral is computed and multiplied back afterwards.
 * setPoint resets those ratios whenever either anchor moves.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartPolygonOfDoubles;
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

public class FibonacciSpiralPainter extends
    CommonDrawingPainter<FibonacciSpiralModel, FibonacciSpiralPainter> {

    /**
     * Supplied by the caller and used only to draw the two anchor markers.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibonacciSpiralPainter(FibonacciSpiralModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }
    
    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);

        // Only indexes 0 and 1 are accepted; any other index throws after the base class has
        // already handled the call.
        switch (index) {
            case 0:
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                // Moving an anchor invalidates the stored aspect ratios, so the spiral shape is
                // derived again from the new geometry.
                getModel().resetAspectRatios();
                break;
            case 1:
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                getModel().resetAspectRatios();
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        FibonacciSpiralModel model = getModel();
        ChartPolygonOfDoubles initialPoints = getInitialPoints(model, timeConverter, priceConverter, priceProvider);

        // A point that is not valid becomes NaN coordinates, so nothing is painted until both
        // anchors convert.
        if (!isValidInitialPoints(initialPoints)) {
            return;
        }

        int lineWidth = model.getLineStyle().getWidth();

        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());

        double[] xPoints = initialPoints.getXpoints();
        double[] yPoints = initialPoints.getYpoints();

        // Markers are drawn at the truncated pixel positions of the center (index 0) and the
        // spiral start (index 1).
        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, (int) xPoints[0], (int) yPoints[0]);
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, (int) xPoints[1], (int) yPoints[1]);

        ChartPolygon points = getSpiralPoints(model, initialPoints, timeConverter, priceConverter);
        drawSpiral(g, points);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL);
        } else {
            long firstTime = model.getFirstPoint().getTime();
            long secondTime = model.getSecondPoint().getTime();
            // The earlier time is shown first whatever the anchor order; equal times use the
            // single-date message.
            final String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
            if (firstTime == secondTime) {
                return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL_AT, new Object[]{fromDate});
            }
            final String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL_FROM, new Object[]{fromDate, toDate});
        }
    }

    @Override
    public int compareTo(FibonacciSpiralPainter other) {
        // Orders by first point, then by second point only when the first points compare equal.
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        return compare == 0 ?
                DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint()) :
                compare;
    }

    public static void drawSpiral(ChartCanvas g, ChartPolygon points) {
        int[] xs = points.getXpoints();
        int[] ys = points.getYpoints();

        // Connects consecutive points as a polyline; a polygon with fewer than two points draws
        // nothing.
        for (int i = 1; i < points.getNpoints(); i++) {
            g.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
        }
    }

    public static ChartPolygonOfDoubles getInitialPoints(FibonacciSpiralModel model, TimeAxisConverter timeConverter,
                                               PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // The first point is the spiral's center and the second is where the spiral starts.
        DrawingPoint p1 = model.getFirstPoint();
        double x1 = p1.isValid() ? ChartConverter.convertTimeToPixelsAsDouble(p1, timeConverter) : Double.NaN;
        double y1 = p1.isValid() ? ChartConverter.convertPriceToPixelsAsDouble(p1, priceConverter, priceProvider) : Double.NaN;

        DrawingPoint p2 = model.getSecondPoint();
        double x2 = p2.isValid() ? ChartConverter.convertTimeToPixelsAsDouble(p2, timeConverter) : Double.NaN;
        double y2 = p2.isValid() ? ChartConverter.convertPriceToPixelsAsDouble(p2, priceConverter, priceProvider) : Double.NaN;

        return new ChartPolygonOfDoubles(new double[] {x1, x2}, new double[] {y1, y2});
    }

    public static ChartPolygon getSpiralPoints(FibonacciSpiralModel model, ChartPolygonOfDoubles initialPoints,
                                               TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        double xAspectRatio = model.getXAspectRatio(timeConverter, priceConverter);
        double yAspectRatio = model.getYAspectRatio(timeConverter, priceConverter);

        double[] initialXPoints = initialPoints.getXpoints();
        double[] initialYPoints = initialPoints.getYpoints();

        double centralPointX = initialXPoints[0];
        double centralPointY = initialYPoints[0];
        double spiralStartX = initialXPoints[1];
        double spiralStartY = initialYPoints[1];

        // Dividing by the aspect ratios moves the offset into a space where the spiral is
        // circular, before the result is scaled back at the end.
        double dx = Math.abs(centralPointX - spiralStartX) / xAspectRatio;
        double dy = Math.abs(centralPointY - spiralStartY) / yAspectRatio;

        // The base radius is the center-to-start distance in that scaled space; for example dx 3
        // and dy 4 give 5.
        double baseRadius = (float) Math.hypot(dx, dy);

        // Start angle of the spiral start point around the central point, signs taken from their relative position.
        double phi0 = Math.atan2(spiralStartY > centralPointY ? dy : -dy, spiralStartX > centralPointX ? dx : -dx);

        // Total polyline steps, truncated to an int; for example 3 turns at 36 points per turn
        // give 108 points after the start.
        int amountOfPoints = (int) (model.getTurns() * model.getPointsPerTurn());

        // Spiral
        ChartPolygon points = new ChartPolygon();
        // The start anchor itself is the first vertex, so the curve begins exactly on it.
        points.addPoint((int) spiralStartX, (int) spiralStartY);

        // Angle
        double coeff = 2 * Math.PI * (model.isClockwise() ? 1 : -1);

        for (int i = 1; i <= amountOfPoints; i++) {
            // pow counts turns completed so far. With 36 points per turn, i = 36 gives pow 1, a
            // full 2π rotation and a radius of baseRadius × coefficient.
            double pow = (double) i / model.getPointsPerTurn();
            double r = baseRadius * Math.pow(model.getCoefficient(), pow);
            double phi = phi0 + coeff * pow;

            double x = r * Math.cos(phi);
            double y = r * Math.sin(phi);

            // The unit-space offset is scaled back by the aspect ratios and rounded to whole
            // pixels around the center.
            points.addPoint((int) Math.round(centralPointX + x * xAspectRatio),
                            (int) Math.round(centralPointY + y * yAspectRatio));
        }

        return points;
    }

    /**
     * Delegates the finite-coordinate check to ChartConverter; getInitialPoints marks a missing
     * anchor with NaN.
     */
    public static boolean isValidPoint(double x, double y) {
        return ChartConverter.isValidDoubles(x, y);
    }

    private static boolean isValidInitialPoints(ChartPolygonOfDoubles points) {
        double[] xPoints = points.getXpoints();
        double[] yPoints = points.getYpoints();

        return isValidPoint(xPoints[0], yPoints[0]) && isValidPoint(xPoints[1], yPoints[1]);
    }

}
