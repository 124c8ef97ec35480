/*
 * Paints an arc drawing defined by three chart points: the first two mark the ends of the arc's
 * chord and the third sets how far the arc bulges from it. getArcParameters converts the points to
 * pixels and derives the centre, size, tilt and side of a half ellipse. paint and paintHighlight
 * check those values before drawing, and getArc turns them into a rotated elliptic arc shape that
 * can be clipped to the canvas. The third marker is placed at the projected third point, not the
 * raw one.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ArcParameters;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipseArc;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.core.ChartTransformation;
import com.fenvetro.dxchartpro.core.affine.RotateTransformation;
import com.fenvetro.dxchartpro.drawing.ArcModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import org.jetbrains.annotations.NotNull;

public class ArcPainter extends BaseThreePointsDrawingPainter<ArcModel, ArcPainter> {
    private final DrawingMarkerPainter markerPainter;

    public ArcPainter(ArcModel model, DrawingMarkerPainter markerPainter) {
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public String getDescription(boolean isFullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.ARC, DrawingPaintersMessageBundle.ARC_FROM,
            isFullName, dateTimePattern);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        ArcParameters p = getArcParameters(model, drawingInfo);
        if (areParametersValid(p)) {
            int width = model.getLineStyle().getWidth();
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), width);
            g.setColor(model.getColor());

            // Marker coordinates are truncated to int; the third marker uses the projected point,
            // so it sits on the arc's axis rather than where the third point was placed.
            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), width, (int)p.getX1(), (int)p.getY1());
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), width, (int)p.getX2(), (int)p.getY2());
            markerPainter.paint(g, model.getThirdPoint().getMarkerStyle(), width, (int)p.getX3onArc(), (int)p.getY3onArc());

            // The colour is set again after the marker calls, so the outline is drawn in the model
            // colour whatever those calls left on the canvas.
            g.setColor(model.getColor());

            ChartShape arcShape = getArcShape(g, p);
            g.draw(arcShape);
            if (model.getBackground().isEnabled()) {
                g.setColor(model.getColor(), model.getBackground().getAlpha());
                g.fill(arcShape);
            }
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Without a background there is nothing to highlight, so the parameters are not even
        // computed.
        if (!model.getBackground().isEnabled())
            return;
        ArcParameters p = getArcParameters(model, drawingInfo);
        if (areParametersValid(p)) {
            ChartShape arcShape = getArc(g, p);
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor(), model.getBackground().getAlpha());
            g.fill(arcShape);
        }
    }

    @NotNull
    private static ChartShape getArcShape(ChartCanvas g, ArcParameters p) {
        return getArc(g, p);
    }

    @NotNull
    public static ArcParameters getArcParameters(ArcModel model, DrawingInfo info) {
        return getArcParameters(model, info.getTimeAxisConverter(), info.getPriceAxisConverter(),
                info.getReferencePriceProvider());
    }

    @NotNull
    public static ArcParameters getArcParameters(ArcModel model, TimeAxisConverter timeConverter,
            PriceAxisConverter priceConverter, ReferencePriceProvider referenceProvider) {
        DrawingPoint p1 = model.getFirstPoint();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(p1, timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(p1, priceConverter, referenceProvider);

        DrawingPoint p2 = model.getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(p2, timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(p2, priceConverter, referenceProvider);

        DrawingPoint p3 = model.getThirdPoint();
        double x3 = ChartConverter.convertTimeToPixelsAsDouble(p3, timeConverter);
        double y3 = ChartConverter.convertPriceToPixelsAsDouble(p3, priceConverter, referenceProvider);

        // The centre is the chord midpoint, and (xp, yp) is that centre moved by the chord vector
        // turned a quarter turn, which gives a second point on the perpendicular through the
        // centre.
        double xc = (x1 + x2)/2;
        double yc = (y1 + y2)/2;
        double xp = xc - (y2 - y1);
        double yp = yc + x2 - x1;

        //Projection of the third point onto the line that connects the center of the arc and the fake point,
        //which is perpendicular to the line x1,y1 - x2,y2 and intersects center of the arc
        double coef = ((x3 - xc) * (xp - xc) + (y3 - yc) * (yp - yc)) / ((xp - xc) * (xp - xc) + (yp - yc) * (yp - yc));
        // Example: points (0,0), (4,0), (1,3) give centre (2,0), perpendicular point (2,4), coef =
        // 12/16 = 0.75 and projected point (2,3). If the first two points coincide in pixels, coef
        // is 0/0 and so NaN.
        double x3onArc = xc + coef * (xp - xc);
        double y3onArc = yc + coef * (yp - yc);

        // The ellipse takes the chord length as its width and twice the centre-to-projection
        // distance as its height; the example yields width 4, height 6 and angle atan2(0, -4) =
        // pi, the direction from the second point to the first.
        double width = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        double height = 2*Math.sqrt((x3onArc - xc) * (x3onArc - xc) + (y3onArc - yc) * (y3onArc - yc));
        double angle = Math.atan2(y1 - y2, x1 - x2);

        // The side of the chord the projected point lies on picks the sweep: 0 to 180 when the
        // orientation is 1 or 0, and 0 to -180 when it is -1; in the example the orientation is 1,
        // so the sweep ends at 180.
        int orientation = getPointOrientation(x3onArc, y3onArc, x1, y1, x2, y2);
        return new ArcParameters(x1, y1, x2, y2, x3, y3,
            xc, yc, x3onArc, y3onArc,
            width, height,
            angle, 0,
            orientation >= 0 ? 180 : -180,
            model.isBorder());
    }


    public static ChartShape getArc(ChartCanvas g, ArcParameters p) {
        // The unrotated ellipse has its bounding box centred on the chord midpoint; the box origin
        // is truncated and its size rounded.
        ChartEllipseArc arcShape = new ChartEllipseArc(
            (int)(p.getXCenter() - p.getWidth()/2),
            (int)(p.getYCenter() - p.getHeight()/2),
            ChartMath.roundToInt(p.getWidth()),
            ChartMath.roundToInt(p.getHeight()),
            p.getStartAngle(),
            p.getEndAngle());
        // Rotating around the centre by the chord angle tilts the ellipse so that its width runs
        // along the chord.
        RotateTransformation rotateTransformation =
            new RotateTransformation(p.getAngle(), p.getXCenter(), p.getYCenter());
        ChartShape rotatedArcShape = new ChartTransformation(arcShape, rotateTransformation);
        // With the border flag set, the shape is trimmed to the canvas by the inherited helper;
        // otherwise it is returned whole.
        return p.isBorder() ? removePartsOutsideOfCanvas(g, rotatedArcShape) : rotatedArcShape;
    }

    private static boolean areParametersValid(ArcParameters p) {
        // paint and paintHighlight draw nothing unless every derived coordinate, the angle and
        // both sizes pass this check.
        return ChartConverter.isValidDoubles(p.getX1(), p.getY1(), p.getX2(), p.getY2(), p.getX3(), p.getY3(),
            p.getX3onArc(), p.getY3onArc(),
            p.getXCenter(), p.getYCenter(),
            p.getAngle(), p.getWidth(), p.getHeight());
    }

    /**
     * Sign of the cross product of (x1,y1)->(x2,y2) with (x1,y1)->(xp,yp): 1 or -1 for the two
     * sides, 0 on the line; for (2,3) against (0,0)-(4,0) the value is 12, so the result is 1.
     */
    public static int getPointOrientation(double xp, double yp, double x1, double y1, double x2, double y2) {
        double val = (x2 - x1) * (yp - y1) - (y2 - y1) * (xp - x1);
        if (val == 0)
            return 0;
        else
            return val > 0 ? 1 : -1;
    }
}
