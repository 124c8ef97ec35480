/*
 * Draws a rotated ellipse defined by the three anchors of an OvalModel: the first two mark the
 * ends of one axis, and the third sets the length of the other. getOvalParameters turns the model
 * points into pixel geometry, and getOval builds the rotated shape from it. paint and
 * paintHighlight call these two in that order, after checking the coordinates with
 * areOvalParametersValidIntegers. setPoint updates the model points that every later paint reads,
 * and getDescription and compareTo use the same points.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.OvalParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.core.ChartTransformation;
import com.fenvetro.dxchartpro.core.affine.RotateTransformation;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Responsible for painting oval shape (depends on 3 anchor points)
 **/
public class OvalPainter extends CommonDrawingPainter<OvalModel, OvalPainter> {

    /**
     * Draws the marker at each of the three anchors during paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public OvalPainter(OvalModel model, DrawingMarkerPainter markerPainter) {
        // Passes 3 to the base painter, matching the three indices setPoint accepts.
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        // Runs the inherited handling, then copies time and price into the model point for index
        // 0, 1 or 2; any other index throws IllegalStateException.
        super.setPoint(pointIndex, time, price);

        switch (pointIndex) {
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
        case 2:
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
            break;
        default:
            throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        OvalModel model = getModel();
        OvalParameters ovalParameters = getOvalParameters(model, timeAxisConverter, priceAxisConverter,
            drawingInfo.getReferencePriceProvider());

        // Invalid raw coordinates skip the whole paint, markers included.
        if (areOvalParametersValidIntegers(ovalParameters)) {
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor());

            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(),
                model.getLineStyle().getWidth(), ovalParameters.getX1(), ovalParameters.getY1());
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(),
                model.getLineStyle().getWidth(), ovalParameters.getX2(), ovalParameters.getY2());
            // The third marker is placed at the corrected position from the parameters, not at the
            // raw third anchor.
            markerPainter.paint(g, model.getThirdPoint().getMarkerStyle(),
                model.getLineStyle().getWidth(), ovalParameters.getX3Corrected(), ovalParameters.getY3Corrected());

            ChartShape ovalShape = getOval(g, ovalParameters);
            // Stroke and colour are applied again after the marker calls, so the outline uses the
            // model's style whatever those calls left on the canvas.
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor());
            g.draw(ovalShape);
            // When the highlighter is enabled, paint also fills the shape with the translucent
            // colour after drawing the outline.
            if (model.getHighlighter().isEnabled()) {
                g.setColor(model.getColor(), model.getHighlighter().getAlpha());
                g.fill(ovalShape);
            }
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Returns before any conversion work when highlighting is off.
        if (!this.model.getHighlighter().isEnabled()) {
            return;
        }

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        OvalModel model = getModel();
        OvalParameters ovalParameters = getOvalParameters(model, timeAxisConverter, priceAxisConverter,
            drawingInfo.getReferencePriceProvider());
        if (areOvalParametersValidIntegers(ovalParameters)) {
            ChartShape ovalShape = getOval(g, ovalParameters);
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor(), model.getHighlighter().getAlpha());
            g.fill(ovalShape);
        }
    }

    public static ChartShape getOval(ChartCanvas g, OvalParameters ovalParameters) {
        // The ellipse is first built axis-aligned around the centre, with its width along x. It is
        // then rotated about that same centre by the angle, so the width lies along the line
        // through the first two anchors. Finally it is passed through removePartsOutsideOfCanvas.
        ChartEllipse ovalShape = new ChartEllipse(
            ovalParameters.getXCenter() - ovalParameters.getWidth() / 2,
            ovalParameters.getYCenter() - ovalParameters.getHeight() / 2,
         ovalParameters.getWidth(), ovalParameters.getHeight());
        RotateTransformation rotateTransformation = new RotateTransformation(
            ovalParameters.getAngle(),
            ovalParameters.getXCenter(), ovalParameters.getYCenter());
        ChartShape transformedOval = new ChartTransformation(ovalShape, rotateTransformation);
        return removePartsOutsideOfCanvas(g, transformedOval);
    }

    public static OvalParameters getOvalParameters(
        OvalModel model,
        TimeAxisConverter converter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider
    ) {
        DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, converter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, referencePriceProvider);
        DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, converter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, referencePriceProvider);
        DrawingPoint p3 = model.getThirdPoint();
        int x3 = ChartConverter.convertTimeToPixels(p3, converter);
        int y3 = ChartConverter.convertPriceToPixels(p3, priceAxisConverter, referencePriceProvider);

        // If any coordinate is invalid, the parameters keep the raw coordinates with a NaN angle
        // and width and height of -1. Callers detect this through areOvalParametersValidIntegers,
        // which tests those raw coordinates.
        if (!ChartConverter.isValidIntegers(x1, y1, x2, y2, x3, y3)) {
            return new OvalParameters(x1, y1, x2, y2, x3, y3, 0, 0, 0, 0, Double.NaN, -1, -1);
        }

        // When the first two anchors coincide, the axis direction is undefined and the coef
        // division below would divide by zero. So a 1x1 oval with angle 0, centred on the first
        // point, is returned; the second condition already covers the triple-equality test.
        if (x1 == x2 && x2 == x3 && y1 == y2 && y2 == y3 || x1 == x2 && y1 == y2) {
            return new OvalParameters(x1, y1, x2, y2, x3, y3, x1, y1, x3, y3, 0, 1, 1);
        }

        // (xc, yc) is the midpoint of the first two anchors. (xp, yp) is that midpoint shifted by
        // the first-to-second vector turned a quarter turn, giving a perpendicular of the same
        // length through the centre.
        float xc = (x1 + x2) / 2f;
        float yc = (y1 + y2) / 2f;
        float xp = xc - (y2 - y1);
        float yp = yc + (x2 - x1);
        // coef is the projection of the third point onto that perpendicular, as a fraction of its
        // length, so only the third point's distance across the axis counts. Example: anchors (0,
        // 0), (100, 0) and (30, 40) give centre (50, 0), perpendicular point (50, 100), coef 4000
        // / 10000 = 0.4 and projection (50, 40).
        float coef = ((x3 - xc) * (xp - xc) + (y3 - yc) * (yp - yc)) /
            ((xp - xc) * (xp - xc) + (yp - yc) * (yp - yc));
        float x3n = xc + coef * (xp - xc);
        float y3n = yc + coef * (yp - yc);

        // Width is the distance between the first two anchors, and height is twice the distance
        // from the centre to the projection. The example gives width 100, height 80 and angle
        // atan2(0, -100) = pi, the direction from the second anchor to the first.
        int width = ChartMath.roundToInt(Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
        int height = ChartMath.roundToInt(2 * Math.sqrt((x3n - xc) * (x3n - xc) + (y3n - yc) * (y3n - yc)));
        double angle = Math.atan2(y1 - y2, x1 - x2);

        return new OvalParameters(x1, y1, x2, y2, x3, y3, Math.round(xc), Math.round(yc), Math.round(x3n),
            Math.round(y3n), angle, width, height);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.OVAL);
        }

        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        // The earlier time is formatted first; equal times give the single-date OVAL_AT text
        // instead of a range. Only the first two anchors' times are read.
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));

        if (firstTime == secondTime) {
            return L10N.getMessage(DrawingPaintersMessageBundle.OVAL_AT, new Object[]{fromDate});
        }

        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.OVAL_FROM, new Object[]{fromDate, toDate});
    }

    @Override
    public int compareTo(OvalPainter o) {
        // Orders lexicographically over the first, second and third points, each compared with
        // POINT_COMPARATOR.
        int compare1 = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        if (compare1 == 0) {
            int compare2 = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(),
                o.model.getSecondPoint());
            if (compare2 == 0) {
                return DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getThirdPoint(), o.model.getThirdPoint());
            }
            return compare2;
        }
        return compare1;
    }

    /**
     * Only the six raw anchor coordinates are tested; the centre, angle and sizes are not.
     */
    private static boolean areOvalParametersValidIntegers(OvalParameters ovalParameters) {
        return ChartConverter.isValidIntegers(
            ovalParameters.getX1(), ovalParameters.getY1(),
            ovalParameters.getX2(), ovalParameters.getY2(),
            ovalParameters.getX3(), ovalParameters.getY3());
    }
}
