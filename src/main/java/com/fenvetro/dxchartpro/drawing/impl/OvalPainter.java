/*
 * Paints a rotated oval from three chart points: the first two are the ends of one axis, and the
 * third sets the length of the other axis. getOvalParameters turns the points into pixel geometry:
 * center, projected third point, angle, width and height. getOval turns that geometry into a
 * rotated ellipse shape, and both paint methods start from the same parameters. paint draws the
 * markers, the outline and, when the background is enabled, a translucent fill; paintHighlight
 * draws only that fill. Invalid pixel coordinates make either method return without painting.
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
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.convertTimeToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartConverter.isValidDoubles;
import static com.fenvetro.dxchartpro.utils.ChartMath.roundToInt;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;

/**
 * Draws oval
 */
public class OvalPainter extends BaseThreePointsDrawingPainter<OvalModel, OvalPainter> {
    private final DrawingMarkerPainter markerPainter;

    public OvalPainter(OvalModel model,
            DrawingMarkerPainter markerPainter)
    {
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        OvalParameters parameters = getOvalParameters(model, info);
        if (!areOvalParametersValidIntegers(parameters)) {
            return;
        }
        int lineWidth = model.getLineStyle().getWidth();
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());

        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, roundToInt(parameters.getX1()),
            roundToInt(parameters.getY1()));
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, roundToInt(parameters.getX2()),
            roundToInt(parameters.getY2()));
        // The third marker goes on the projected point rather than the raw third point, so it sits
        // on the oval's vertex along the perpendicular axis.
        markerPainter.paint(g, model.getThirdPoint().getMarkerStyle(), lineWidth,
            roundToInt(parameters.getX3Corrected()), roundToInt(parameters.getY3Corrected()));

        ChartShape oval = getOval(g, parameters);
        // Stroke and color are set again so the outline does not depend on whatever canvas state
        // the marker painting leaves behind.
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());
        g.draw(oval);

        if (model.getBackground().isEnabled()) {
            g.setColor(model.getColor(), model.getBackground().getAlpha());
            g.fill(oval);
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        if (!model.getBackground().isEnabled()) {
            return;
        }
        OvalParameters parameters = getOvalParameters(model, info);
        if (!areOvalParametersValidIntegers(parameters)) {
            return;
        }
        ChartShape oval = getOval(g, parameters);

        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
        g.setColor(model.getColor(), model.getBackground().getAlpha());
        g.fill(oval);
    }

    public static ChartShape getOval(ChartCanvas g, OvalParameters parameters) {
        // The ellipse is built axis-aligned around the center with its bounds rounded to whole
        // pixels, then rotated by the angle about the unrounded center.
        ChartShape oval = new ChartEllipse(
            roundToInt(parameters.getXCenter() - parameters.getWidth() / 2),
            roundToInt(parameters.getYCenter() - parameters.getHeight() / 2),
            roundToInt(parameters.getWidth()),
            roundToInt(parameters.getHeight())
        );
        ChartTransformation transformedOval = new ChartTransformation(oval,
            new RotateTransformation(parameters.getAngle(), parameters.getXCenter(), parameters.getYCenter())
        );
        return removePartsOutsideOfCanvas(g, transformedOval);
    }

    public static OvalParameters getOvalParameters(OvalModel model, DrawingInfo info) {
        return getOvalParameters(model, info.getTimeAxisConverter(), info.getPriceAxisConverter(),
            info.getReferencePriceProvider());
    }

    public static OvalParameters getOvalParameters(OvalModel model, TimeAxisConverter timeConverter,
            PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider)
    {
        DrawingPoint firstPoint = model.getFirstPoint();
        double x1 = convertTimeToPixelsAsDouble(firstPoint, timeConverter);
        double y1 = convertPriceToPixelsAsDouble(firstPoint, priceConverter, priceProvider);

        DrawingPoint secondPoint = model.getSecondPoint();
        double x2 = convertTimeToPixelsAsDouble(secondPoint, timeConverter);
        double y2 = convertPriceToPixelsAsDouble(secondPoint, priceConverter, priceProvider);

        DrawingPoint thirdPoint = model.getThirdPoint();
        double x3 = convertTimeToPixelsAsDouble(thirdPoint, timeConverter);
        double y3 = convertPriceToPixelsAsDouble(thirdPoint, priceConverter, priceProvider);

        if (!isValidDoubles(x1, y1, x2, y2, x3, y3)) {
            // Any invalid coordinate yields a NaN angle and -1 sizes; painters catch this case
            // through areOvalParametersValidIntegers before using the geometry.
            return new OvalParameters(x1, y1, x2, y2, x3, y3, 0, 0, 0, 0, Double.NaN, -1, -1);
        }

        // 2 first points are the same
        if (x1 == x2 && y1 == y2) {
            // Coincident first points define no axis, so the center is the first point, the third
            // point stays uncorrected, and the oval is 1 by 1 with no rotation.
            return new OvalParameters(x1, y1, x2, y2, x3, y3, x1, y1, x3, y3, 0, 1, 1);
        }
        // center between the first two points and a point on the perpendicular through it
        double xc = (x1 + x2) / 2;
        double yc = (y1 + y2) / 2;
        // (xp, yp) is the center shifted by the first-to-second vector turned a quarter turn,
        // (-(y2 - y1), x2 - x1), which keeps it on the perpendicular bisector.
        double xp = xc - (y2 - y1);
        double yp = yc + (x2 - x1);
        // project the third point onto that perpendicular
        double coef = ((x3 - xc) * (xp - xc) + (y3 - yc)
            * (yp - yc)) / ((xp - xc) * (xp - xc) + (yp - yc) * (yp - yc));
        // coef divides the dot product by the squared length of the perpendicular offset, which
        // equals the squared distance between the first two points and is nonzero here. Example:
        // (0,0), (100,0) and (30,40) give center (50,0), perpendicular point (50,100), coef 0.4
        // and corrected point (50,40).
        double x3Corrected = xc + coef * (xp - xc);
        double y3Corrected = yc + coef * (yp - yc);
        // calculate width of oval
        double width = sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        // calculate height of oval
        double height = 2 * sqrt((x3Corrected - xc) * (x3Corrected - xc) + (y3Corrected - yc) * (y3Corrected - yc));
        // In that example the width is 100, the height is 2 * 40 = 80, and the angle, which points
        // from the second point toward the first, is atan2(0, -100) = pi.
        double angle = atan2(y1 - y2, x1 - x2);
        return new OvalParameters(x1, y1, x2, y2, x3, y3, xc, yc, x3Corrected, y3Corrected, angle, width, height);
    }

    @Override
    public String getDescription(boolean isFullName, PriceFormatter priceFormatter, String timeAxisLabelPattern) {
        return getDescription(
            DrawingPaintersMessageBundle.OVAL, DrawingPaintersMessageBundle.OVAL_FROM,
            isFullName, timeAxisLabelPattern);
    }

    /**
     * Checks only the six converted point coordinates, the same values getOvalParameters tests
     * before returning its NaN-angle result, so passing means the geometry was computed.
     */
    private static boolean areOvalParametersValidIntegers(OvalParameters parameters) {
        return isValidDoubles(parameters.getX1(),
            parameters.getY1(),
            parameters.getX2(),
            parameters.getY2(),
            parameters.getX3(),
            parameters.getY3());
    }
}
