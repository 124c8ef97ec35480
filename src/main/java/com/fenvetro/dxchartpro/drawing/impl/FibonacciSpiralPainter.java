/*
 * Paints a logarithmic spiral centred on the first anchor point and starting at the second, whose
 * radius is multiplied by the model coefficient on every full turn. paint converts both points to
 * pixels, draws their markers in the model style, then builds the polyline with getSpiralPoints
 * and strokes it with drawSpiral. Pixel offsets are divided by the model's x and y aspect ratios,
 * the spiral is computed in that space, and the results are scaled back to pixels. setPoint resets
 * the model's aspect ratios unless setDragging(true) was called beforehand.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

/**
 * Fibonacci spiral painter
 */
public class FibonacciSpiralPainter extends BaseTwoPointsDrawingPainter<FibonacciSpiralModel, FibonacciSpiralPainter> {

    private final DrawingMarkerPainter markerPainter;

    public FibonacciSpiralPainter(FibonacciSpiralModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    /**
     * Set only through setDragging. While it is true, setPoint leaves the model's aspect ratios as
     * they are.
     */
    private boolean isDragging;

    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        if (!isDragging) {
            // Outside a drag, every point update calls resetAspectRatios on the model after the
            // base class stores the point.
            getModel().resetAspectRatios();
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, priceConverter, priceProvider);
        // Both converted pixel points must be valid, since the first is the centre and the second
        // is the start of the spiral.
        if (!points[0].isValid() || !points[1].isValid()) {
            return;
        }
        int lineWidth = model.getLineStyle().getWidth();

        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());

        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, ChartMath.roundToInt(points[0].getX()), ChartMath.roundToInt(points[0].getY()));
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, ChartMath.roundToInt(points[1].getX()), ChartMath.roundToInt(points[1].getY()));

        ChartPolygon spiralPoints = getSpiralPoints(model, points, timeConverter, priceConverter);
        drawSpiral(g, spiralPoints);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.FIBONACCI_SPIRAL,
                DrawingPaintersMessageBundle.FIBONACCI_SPIRAL_AT, DrawingPaintersMessageBundle.FIBONACCI_SPIRAL_FROM,
                fullName, dateTimePattern);
    }

    public static void drawSpiral(ChartCanvas g, ChartPolygon points) {
        int[] xs = points.getXpoints();
        int[] ys = points.getYpoints();
        // Joins consecutive polygon points into segments, so a polygon with fewer than two points
        // draws nothing.
        for (int i = 1; i < points.getNpoints(); i++) {
            g.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
        }
    }

    public static ChartPolygon getSpiralPoints(FibonacciSpiralModel model,
                                               ChartPoint[] initialPoints,
                                               TimeAxisConverter timeConverter,
                                               PriceAxisConverter priceConverter) {
        double xAspectRatio = model.getXAspectRatio(timeConverter, priceConverter);
        double yAspectRatio = model.getYAspectRatio(timeConverter, priceConverter);
        // working in "normalized" pixel system: dx = dy = 1
        // central marker, the center of the spiral
        double centralPointX = initialPoints[0].getX();
        double centralPointY = initialPoints[0].getY();
        // second marker, where the spiral starts
        double spiralStartX = initialPoints[1].getX();
        double spiralStartY = initialPoints[1].getY();

        // Dividing by the aspect ratios gives offsets in the normalized space, where the circle
        // and the angle are computed.
        double dx = Math.abs(centralPointX - spiralStartX) / xAspectRatio;
        double dy = Math.abs(centralPointY - spiralStartY) / yAspectRatio;
        // The float cast rounds the radius to float precision before it is kept as a double.
        double baseRadius = (float) Math.hypot(dx, dy); // initial radius of the spiral
        // Signs are restored from the screen positions so the angle points from the centre to the
        // start. Example: a start 30 px right of and 40 px below the centre, with ratios of 1,
        // gives radius 50 and phi0 = atan2(40, 30), about 0.927 rad.
        double phi0 = Math.atan2(
                // (Y axis is directed from top to down and shows lower positions for lower prices)
                spiralStartY > centralPointY ? dy : -dy,
                spiralStartX > centralPointX ? dx : -dx);

        // The point count is truncated to an int, so 3 turns at 36 points per turn gives 108
        // points after the start.
        int amountOfPoints = (int) (model.getTurns() * model.getPointsPerTurn());

        // spiral points, starting at the second marker
        ChartPolygon points = new ChartPolygon();
        // The start point is truncated to int, while the loop's points are rounded.
        points.addPoint((int) spiralStartX, (int) spiralStartY);

        // Screen y grows downward, so an increasing angle turns clockwise on screen; clockwise
        // therefore uses +2π per turn and counter-clockwise uses -2π.
        double coeff = (Math.PI * 2) * (model.isClockwise() ? 1 : -1);
        for (int i = 1; i <= amountOfPoints; i++) {
            // pow is the number of turns done so far. At i equal to pointsPerTurn, pow is 1, so
            // the angle has moved one full turn and the radius is baseRadius times the
            // coefficient; 50 with 1.618 becomes about 80.9.
            double pow = ((double) i / model.getPointsPerTurn());
            double r = baseRadius * Math.pow(model.getCoefficient(), pow);
            double phi = phi0 + coeff * pow;
            // this point is relative to the center
            double x = r * Math.cos(phi);
            double y = r * Math.sin(phi);

            // now we need to put the point on pixels field
            points.addPoint(
                    (int) Math.round(centralPointX + x * xAspectRatio),
                    (int) Math.round(centralPointY + y * yAspectRatio)
            );
        }

        return points;
    }

    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }
}
