/*
 * Paints an oval drawing defined by three chart points (time and price). getOvalParameters
 * converts the points to pixels, uses the first two as the ends of one axis, and projects the
 * third onto the perpendicular bisector of that axis to get the half-height. paint and
 * paintHighlight turn those parameters into an axis-aligned ellipse, rotate it about its centre,
 * clip it to the canvas, then stroke and/or fill it. setPoint writes edited points into the model
 * after the base class records them, and compareTo orders ovals by their points.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.OvalParameters;
import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartRectangle;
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

public class OvalPainter extends CommonDrawingPainter<OvalModel, OvalPainter> {
    /**
     * Draws the marker at each of the three control points during paint; paintHighlight does not
     * use it.
     */
    private final DrawingMarkerPainter markerPainter;

    public OvalPainter(OvalModel model, DrawingMarkerPainter markerPainter) {
        // The 3 matches the three point indices, 0 to 2, that setPoint accepts.
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        super.setPoint(pointIndex, time, price);
        // Any index outside 0..2 throws, but only after super.setPoint has already run with it.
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
        final TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        final OvalModel model = getModel();
        OvalParameters ovalParameters = getOvalParameters(model,
            timeAxisConverter,
            priceAxisConverter,
            drawingInfo.getReferencePriceProvider());

        // Painting is skipped entirely when any of the six raw pixel coordinates is invalid, which
        // is when getOvalParameters returned its NaN-angle result.
        if (areOvalParametersValidIntegers(ovalParameters)) {

            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor());

            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), model.getLineStyle().getWidth(),
                ovalParameters.getX1(), ovalParameters.getY1());
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), model.getLineStyle().getWidth(),
                ovalParameters.getX2(), ovalParameters.getY2());
            // The third marker goes at the corrected third point, the projected position, rather
            // than where the third point was placed.
            markerPainter.paint(g, model.getThirdPoint().getMarkerStyle(), model.getLineStyle().getWidth(),
                ovalParameters.getX3Corrected(), ovalParameters.getY3Corrected());

            final ChartShape ovalShape = getOval(g, ovalParameters);

            // Stroke and colour are set again before the outline so it is drawn with the model's
            // style whatever the marker painting left on the canvas.
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor());
            g.draw(ovalShape);

            // With the highlighter on, the same clipped shape is also filled with the model colour
            // at the highlighter alpha.
            if (model.getHighlighter().isEnabled()) {
                g.setColor(model.getColor(), model.getHighlighter().getAlpha());
                g.fill(ovalShape);
            }
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Fills the oval without outline or markers, and does nothing when the highlighter is
        // disabled.
        if (model.getHighlighter().isEnabled()) {
            final TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
            final PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
            final OvalModel model = getModel();
            OvalParameters ovalParameters = getOvalParameters(model,
                timeAxisConverter,
                priceAxisConverter,
                drawingInfo.getReferencePriceProvider());

            if (areOvalParametersValidIntegers(ovalParameters)) {
                final ChartShape ovalShape = getOval(g, ovalParameters);
                g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
                g.setColor(model.getColor(), model.getHighlighter().getAlpha());
                g.fill(ovalShape);
            }
        }
    }

    @SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess"})
    public static ChartShape getOval(ChartCanvas g, OvalParameters ovalParameters) {
        // The ellipse is first built axis-aligned around the centre, e.g. centre (50,0), width
        // 100, height 40 gives the box (0,-20,100,40).
        final ChartEllipse ovalShape = new ChartEllipse(ovalParameters.getXCenter() - ovalParameters.getWidth() / 2,
            ovalParameters.getYCenter() - ovalParameters.getHeight() / 2,
            ovalParameters.getWidth(),
            ovalParameters.getHeight());
        // The rotation is about the centre, so the centre stays fixed while the width axis turns
        // to lie along the first-to-second point line.
        RotateTransformation rotateTransformation = new RotateTransformation(ovalParameters.getAngle(),
            ovalParameters.getXCenter(),
            ovalParameters.getYCenter());
        ChartShape transformedOval = new ChartTransformation(ovalShape, rotateTransformation);
        return removedPartsOutsideOfCanvas(g, transformedOval);
    }

    @SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess"})
    public static ChartShape removedPartsOutsideOfCanvas(ChartCanvas g, ChartShape shape) {
        // The clip rectangle starts one pixel above and left of the canvas and spans to x = width
        // and y = height.
        final ChartRectangle chartRectangle =
            new ChartRectangle(-1, -1, g.getWidth() + 1, g.getHeight() + 1);
        return new ChartArea(shape, chartRectangle, ChartArea.Operation.INTERSECT);
    }

    @SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess"})
    public static OvalParameters getOvalParameters(OvalModel model,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        final DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisConverter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, referencePriceProvider);

        final DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisConverter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, referencePriceProvider);

        final DrawingPoint p3 = model.getThirdPoint();
        int x3 = ChartConverter.convertTimeToPixels(p3, timeAxisConverter);
        int y3 = ChartConverter.convertPriceToPixels(p3, priceAxisConverter, referencePriceProvider);

        // Invalid coordinates yield a zero centre, a NaN angle and -1 sizes; paint and
        // paintHighlight reject these through their own validity check.
        if (!ChartConverter.isValidIntegers(x1, y1, x2, y2, x3, y3)) {
            return new OvalParameters(x1, y1, x2, y2, x3, y3, 0, 0, 0, 0,
                Double.NaN, -1, -1);
        }

        // When the first two points coincide the axis has no direction and the projection below
        // would divide by zero, so a 1x1 unrotated oval at the first point is returned, with the
        // raw third point as the corrected one.
        if ((x1 == x2 && x2 == x3 && y1 == y2 && y2 == y3) || (x1 == x2 && y1 == y2)) {
            return new OvalParameters(x1, y1, x2, y2, x3, y3, x1, y1, x3, y3,
                0, 1, 1);
        }

        // Project the third point onto the perpendicular through the midpoint of the first two;
        // the distance to that projection gives the half-height of the oval.
        float xc = (x1 + x2) / 2.0f;
        float yc = (y1 + y2) / 2.0f;
        // (xp, yp) is the centre plus the first-to-second vector rotated 90 degrees, so the
        // centre-to-p line is the perpendicular bisector of the first two points.
        float xp = xc - (y2 - y1);
        float yp = yc + (x2 - x1);
        // coef is the scalar projection of the third point onto that line; e.g. points (0,0),
        // (100,0), (30,20) give centre (50,0), p (50,100), coef 2000/10000 = 0.2, so the
        // projection is (50,20).
        float coef = ((x3 - xc) * (xp - xc) + (y3 - yc) * (yp - yc)) /
            ((xp - xc) * (xp - xc) + (yp - yc) * (yp - yc));
        float x3n = xc + coef * (xp - xc);
        float y3n = yc + coef * (yp - yc);

        // Width is the distance between the first two points, 100 in that example.
        int width = ChartMath.roundToInt(Math.sqrt(
            (x2 - x1) * (x2 - x1) +
                (y2 - y1) * (y2 - y1)
        ));

        // Height is twice the centre-to-projection distance, 2 * 20 = 40 in that example; a third
        // point on the first-to-second line gives height 0.
        int height = ChartMath.roundToInt(2 * Math.sqrt(
            (x3n - xc) * (x3n - xc) +
                (y3n - yc) * (y3n - yc)
        ));

        // Angle of the vector from the second point to the first; in that example atan2(0, -100) =
        // pi.
        double angle = Math.atan2(y1 - y2, x1 - x2);

        return new OvalParameters(x1, y1, x2, y2, x3, y3, Math.round(xc), Math.round(yc), Math.round(x3n),
            Math.round(y3n), angle, width, height);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        // The short form is just the localized name, with no dates.
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.OVAL);
        }
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();

        // Only the first two points' times are shown, earlier one first; the third point's time
        // never appears.
        String fromDate = new SimpleDateFormat(dateTimePattern)
                .format(new Date(Math.min(firstTime, secondTime)));
        // Equal times give the single-date message instead of a range.
        if (firstTime == secondTime) {
            return L10N.getMessage(DrawingPaintersMessageBundle.OVAL_AT,
                    fromDate);
        }

        String toDate = new SimpleDateFormat(dateTimePattern)
                .format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.OVAL_FROM,
                fromDate, toDate);
    }

    @Override
    public int compareTo(OvalPainter other) {
        // Ovals are ordered by first point, then second, then third, each compared with the shared
        // point comparator.
        int firstPointCompare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(),
            other.model.getFirstPoint());
        if (firstPointCompare == 0) {
            int secondPointCompare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(),
                other.model.getSecondPoint());
            return secondPointCompare == 0 ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getThirdPoint(),
                other.model.getThirdPoint()) : secondPointCompare;
        }
        return firstPointCompare;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private static boolean areOvalParametersValidIntegers(OvalParameters ovalParameters) {
        return ChartConverter.isValidIntegers(ovalParameters.getX1(), ovalParameters.getY1(),
            ovalParameters.getX2(), ovalParameters.getY2(), ovalParameters.getX3(), ovalParameters.getY3());
    }

}
