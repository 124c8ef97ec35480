/*
 * Draws a three-point pitchfork. setPoint copies each anchor's time and price into the model.
 * paint and paintHighlight convert all three anchors to pixels and stop if any conversion is
 * invalid. From those pixels, getPitchforkParameters derives a handle start, a center between the
 * second and third anchors, a median direction and a half-width vector, and packs them into one
 * PitchforkParameters record. drawMainLines, drawSegmentLines and drawSegmentHighlights then read
 * only that record and the canvas size, extending each ray to the canvas edge through
 * getBoundedLine or getSegment, and the static helpers use no instance state.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.PitchforkParameters;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.OptionalDouble;

/**
 * Painter for the pitchfork.
 */
public class PitchforkPainter extends CommonDrawingPainter<PitchforkModel, PitchforkPainter> {

    /**
     * Draws the marker of each anchor point, sized by the model's line width; supplied by the
     * caller and fixed for the painter's lifetime.
     */
    private final DrawingMarkerPainter markerPainter;

    public PitchforkPainter(PitchforkModel model,
                            DrawingMarkerPainter markerPainter)
    {
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int index, long time, double value) {
        // The base class sees the index first; the switch then mirrors the same time and price
        // into the model's matching anchor, so an index outside 0 to 2 throws only after the base
        // call has already run.
        super.setPoint(index, time, value);

        switch (index) {
            case 0:
                DrawingPoint point1 = getModel().getPoint1();
                point1.setPrice(value);
                point1.setTime(time);
                break;
            case 1:
                DrawingPoint point2 = getModel().getPoint2();
                point2.setPrice(value);
                point2.setTime(time);
                break;
            case 2:
                DrawingPoint point3 = getModel().getPoint3();
                point3.setPrice(value);
                point3.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    /**
     * Converts the three anchors to pixels and returns without drawing anything if any one
     * conversion is invalid. Markers are painted first, then the segment lines, then the main
     * lines, which are drawn last and so lie on top of the segments.
     */
    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        PitchforkModel model = getModel();
        double x1paint = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint1(), timeAxisConverter);
        double y1paint = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint1(), priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x1paint, y1paint))
            return;
        double x2paint = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint2(), timeAxisConverter);
        double y2paint = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint2(), priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x2paint, y2paint))
            return;
        double x3paint = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint3(), timeAxisConverter);
        double y3paint = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint3(), priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x3paint, y3paint))
            return;

        g.setColor(model.getColor());
        markerPainter.paint(g, model.getPoint1().getMarkerStyle(), model.getLineStyle().getWidth(),
                ChartMath.roundToInt(x1paint), ChartMath.roundToInt(y1paint));
        markerPainter.paint(g, model.getPoint2().getMarkerStyle(), model.getLineStyle().getWidth(),
                ChartMath.roundToInt(x2paint), ChartMath.roundToInt(y2paint));
        markerPainter.paint(g, model.getPoint3().getMarkerStyle(), model.getLineStyle().getWidth(),
                ChartMath.roundToInt(x3paint), ChartMath.roundToInt(y3paint));

        PitchforkParameters parameters = getPitchforkParameters(model.getPitchforkType(),
                x1paint, y1paint,
                x2paint, y2paint,
                x3paint, y3paint);

        // Passing null keeps each segment's own color rather than one override color.
        drawSegmentLines(g, parameters, null);
        drawMainLines(g, parameters, model.getLineStyle(), model.getColor());
    }

    /**
     * Fills the bands between segment lines, but only when the model's background is enabled; that
     * check comes before any pixel conversion. The anchor conversion and validity checks match
     * paint.
     */
    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        if (!model.getBackground().isEnabled())
            return;

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        PitchforkModel model = getModel();
        double x1paint = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint1(), timeAxisConverter);
        double y1paint = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint1(), priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x1paint, y1paint))
            return;
        double x2paint = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint2(), timeAxisConverter);
        double y2paint = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint2(), priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x2paint, y2paint))
            return;
        double x3paint = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint3(), timeAxisConverter);
        double y3paint = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint3(), priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x3paint, y3paint))
            return;

        PitchforkParameters parameters = getPitchforkParameters(model.getPitchforkType(),
                x1paint, y1paint,
                x2paint, y2paint,
                x3paint, y3paint);

        drawSegmentHighlights(g, parameters);
    }

    /**
     * Every type puts the center C at the midpoint of anchors 2 and 3, the half-width vector at
     * anchor 2 minus C, and the median direction at C minus the handle start T; the types differ
     * only in T. Example: anchors (0,100), (50,40), (50,160) give C (50,100) and half-width
     * (0,-60); T is (0,100) by default, (0,70) for SCHIFF, (25,70) for MODIFIED_SCHIFF, so the
     * direction is (50,0), (50,30) or (25,30).
     */
    public static PitchforkParameters getPitchforkParameters(PitchforkType type,
                                                             double x1, double y1,
                                                             double x2, double y2,
                                                             double x3, double y3)
    {
        PitchforkParameters parameters;
        switch (type) {
            // Keeps anchor 1's x but moves the handle start to the mean y of anchors 1 and 2.
            case SCHIFF: {
                double Xt = x1;
                double Yt = (y1 + y2) / 2;
                double Xc = (x2 + x3) / 2;
                double Yc = (y2 + y3) / 2;
                parameters = new PitchforkParameters(x1, y1, x2, y2, x3, y3, Xt, Yt, Xc, Yc,
                        Xc - Xt, Yc - Yt,
                        x2 - Xc, y2 - Yc);
                break;
            }
            // Moves the handle start to the full midpoint of anchors 1 and 2.
            case MODIFIED_SCHIFF: {
                double Xt = (x1 + x2) / 2;
                double Yt = (y1 + y2) / 2;
                double Xc = (x2 + x3) / 2;
                double Yc = (y2 + y3) / 2;
                parameters = new PitchforkParameters(x1, y1, x2, y2, x3, y3, Xt, Yt, Xc, Yc,
                        Xc - Xt, Yc - Yt,
                        x2 - Xc, y2 - Yc);
                break;
            }
            // Every type not listed above uses anchor 1 itself as the handle start.
            default: {
                double Xc = (x2 + x3) / 2;
                double yc = (y2 + y3) / 2;
                parameters = new PitchforkParameters(x1, y1, x2, y2, x3, y3,
                        x1, y1,
                        Xc, yc,
                        Xc - x1, yc - y1,
                        x2 - Xc, y2 - yc);
                break;
            }
        }
        return parameters;
    }

    /**
     * Fills the areas between consecutive enabled segments.
     *
     * @param g canvas to use
     * @param p pitchfork parameters
     */
    public void drawSegmentHighlights(ChartCanvas g, PitchforkParameters p) {
        // Offset of the previous enabled segment; starting at 0 makes the first band run from the
        // median line out to the first enabled segment.
        float value_1 = 0;
        // Bands span from one enabled value to the next in sorted order; a disabled segment is
        // skipped without moving the inner edge.
        for (SegmentModel segment : getModel().getSortedSegments()) {
            if (!segment.isEnabled())
                continue;
            float value = segment.getValue();
            // Band on the anchor-2 side: its edges start at C plus the previous and current values
            // times the half-width vector and run along the median direction to the canvas edge.
            ChartShape polygon1 = getSegment(0, 0, g.getWidth(), g.getHeight(),
                    p.getXC() + value_1 * p.getXSeg(), p.getYC() + value_1 * p.getYSeg(),
                    p.getXC() + value * p.getXSeg(), p.getYC() + value * p.getYSeg(),
                    p.getXDir(), p.getYDir());

            // Mirror band on the anchor-3 side, using the same values subtracted from C.
            ChartShape polygon2 = getSegment(0, 0, g.getWidth(), g.getHeight(),
                    p.getXC() - value_1 * p.getXSeg(), p.getYC() - value_1 * p.getYSeg(),
                    p.getXC() - value * p.getXSeg(), p.getYC() - value * p.getYSeg(),
                    p.getXDir(), p.getYDir());
            // Each band takes the color of its outer segment, with the model's background alpha.
            g.setColor(segment.getColor(), getModel().getBackground().getAlpha());
            g.fill(polygon1);
            g.fill(polygon2);
            // This value becomes the inner edge of the next band.
            value_1 = value;
        }
    }

    /**
     * Draws segment lines with their own line styles.
     *
     * @param g canvas to use
     * @param p pitchfork parameters
     * @param colorToDrawWith color for all lines, or null to use each segment's color
     */
    public void drawSegmentLines(ChartCanvas g, PitchforkParameters p, ChartColor colorToDrawWith) {
        for (SegmentModel segment : getModel().getSegments()) {
            if (!segment.isEnabled())
                continue;
            // A value v starts the two rays at C plus and minus v times the half-width vector.
            // With v = 1 they pass through anchor 2 and anchor 3, since C + (anchor 2 - C) is
            // anchor 2 and C - (anchor 2 - C) equals anchor 3; v = 0.5 lies halfway between the
            // median and those tines.
            ChartLine line1 = getBoundedLine(g.getWidth(), g.getHeight(),
                    p.getXC() + segment.getValue() * p.getXSeg(), p.getYC() + segment.getValue() * p.getYSeg(),
                    p.getXDir(), p.getYDir());
            ChartLine line2 = getBoundedLine(g.getWidth(), g.getHeight(),
                    p.getXC() - segment.getValue() * p.getXSeg(), p.getYC() - segment.getValue() * p.getYSeg(),
                    p.getXDir(), p.getYDir());
            // Stroke dash and width always come from the segment, even when an override color is
            // given.
            g.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
            if (colorToDrawWith == null)
                g.setColor(segment.getColor());
            else
                g.setColor(colorToDrawWith);
            drawLine(g, line1);
            drawLine(g, line2);
        }
    }

    /**
     * Draws main lines with specified line style.
     *
     * @param g canvas to use
     * @param p pitchfork parameters
     */
    public static void drawMainLines(ChartCanvas g, PitchforkParameters p, LineStyle lineStyle, ChartColor color) {
        // Sets its own stroke and color, replacing whatever the segment lines left on the canvas.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(color);
        // The anchor 1-2 leg, the anchor 2-3 leg and the handle from T to C are plain segments;
        // only the median ray from C is extended to the canvas edge.
        drawLine(g, new ChartLine(p.getX1(), p.getY1(), p.getX2(), p.getY2()));
        drawLine(g, new ChartLine(p.getX2(), p.getY2(), p.getX3(), p.getY3()));
        drawLine(g, new ChartLine(p.getXT(), p.getYT(), p.getXC(), p.getYC()));
        drawLine(g, getBoundedLine(g.getWidth(), g.getHeight(), p.getXC(), p.getYC(), p.getXDir(), p.getYDir()));
    }

    /**
     * Creates bounded line for the pitchfork by clipping to canvas area.
     *
     * @param canvasWidth width of the canvas
     * @param canvasHeight height of the canvas
     * @param Px start point x
     * @param Py start point y
     * @param dX x delta
     * @param dY y delta
     */
    public static ChartLine getBoundedLine(int canvasWidth, int canvasHeight, double Px, double Py, double dX, double dY) {
        // Each entry is the ray parameter t at which Px + t*dX or Py + t*dY meets one canvas edge:
        // left, right, top, bottom.
        double[] mults = new double[4];
        mults[0] = (0 - Px) * 1 / dX;
        mults[1] = (canvasWidth - Px) * 1 / dX;
        mults[2] = (0 - Py) * 1 / dY;
        mults[3] = (canvasHeight - Py) * 1 / dY;
        // A zero component gives non-finite entries, for example dY = 0 on a horizontal ray; these
        // are dropped and the largest remaining t is kept. Example: P (10,10), d (1,1) on a 100 by
        // 50 canvas gives t of -10, 90, -10 and 40, so the end is (100,100).
        OptionalDouble max = Arrays.stream(mults).filter(Double::isFinite).max();
        // When both components are zero, every entry is non-finite and the line collapses to its
        // start point.
        return max.isPresent() ? new ChartLine(Px, Py, Px + dX * max.getAsDouble(), Py + dY * max.getAsDouble())
                               : new ChartLine(Px, Py, Px, Py);
    }

    /**
     * Draws specified line with its ends rounded to pixels.
     *
     * @param g canvas to use
     * @param line line to draw
     */
    public static void drawLine(ChartCanvas g, ChartLine line) {
        g.drawLine(ChartMath.roundToInt(line.getX1()), ChartMath.roundToInt(line.getY1()),
                ChartMath.roundToInt(line.getX2()), ChartMath.roundToInt(line.getY2()));
    }

    /**
     * Creates a polygon to fill in the parallel lines from specified point.
     *
     * @param minX minimum x of the canvas area
     * @param minY minimum y of the canvas area
     * @param maxX maximum x of the canvas area
     * @param maxY maximum y of the canvas area
     * @param X1 x of first end of a line
     * @param Y1 y of first end of a line
     * @param X2 x of second end of a line
     * @param Y2 y of second end of a line
     * @param deltaX delta x of drawing vector
     * @param deltaY delta y of drawing vector
     * @return specified area
     */
    private static ChartShape getSegment(double minX, double minY, double maxX, double maxY,
                                           double X1, double Y1, double X2, double Y2,
                                           double deltaX, double deltaY) {
        // Builds a closed strip between two parallel rays that start at (X1,Y1) and (X2,Y2) and
        // share one direction. It walks outward along the first ray to the box edges, then back
        // along the second ray, so the vertices circle the area without crossing.
        ChartPolygon result = new ChartPolygon();
        // Intersects only the two edges of the axis along which the direction changes more, so in
        // this branch deltaX is never zero; mostly horizontal rays are cut by the left and right
        // edges, mostly vertical ones by top and bottom.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            result.addPoint(ChartMath.roundToInt(X1), ChartMath.roundToInt(Y1));

            // Parameters of the first ray at the min and max x edges; only positive ones lie ahead
            // of the start, and they are added in increasing order so the outline moves outward.
            double outside1 = (minX - X1) * 1 / deltaX;
            double outside2 = (maxX - X1) * 1 / deltaX;
            if (outside1 < outside2) {
                if (outside1 > 0)
                    result.addPoint(ChartMath.roundToInt(minX), ChartMath.roundToInt(Y1 + deltaY * outside1));
                if (outside2 > 0)
                    result.addPoint(ChartMath.roundToInt(maxX), ChartMath.roundToInt(Y1 + deltaY * outside2));
            } else {
                if (outside2 > 0)
                    result.addPoint(ChartMath.roundToInt(maxX), ChartMath.roundToInt(Y1 + deltaY * outside2));
                if (outside1 > 0)
                    result.addPoint(ChartMath.roundToInt(minX), ChartMath.roundToInt(Y1 + deltaY * outside1));
            }

            // The second ray's crossings go in decreasing order so the outline returns toward its
            // start. Example: both rays with deltaX 50, deltaY 0 from x 50 in a box from 0 to 800
            // give -1 and 15, so the strip is (50,Y1), (800,Y1), (800,Y2), (50,Y2).
            double outside3 = (minX - X2) * 1 / deltaX;
            double outside4 = (maxX - X2) * 1 / deltaX;
            if (outside3 < outside4) {
                if (outside4 > 0)
                    result.addPoint(ChartMath.roundToInt(maxX), ChartMath.roundToInt(Y2 + deltaY * outside4));
                if (outside3 > 0)
                    result.addPoint(ChartMath.roundToInt(minX), ChartMath.roundToInt(Y2 + deltaY * outside3));
            } else {
                if (outside3 > 0)
                    result.addPoint(ChartMath.roundToInt(minX), ChartMath.roundToInt(Y2 + deltaY * outside3));
                if (outside4 > 0)
                    result.addPoint(ChartMath.roundToInt(maxX), ChartMath.roundToInt(Y2 + deltaY * outside4));
            }

            result.addPoint(ChartMath.roundToInt(X2), ChartMath.roundToInt(Y2));
        } else {
            // Same walk using the top and bottom edges, for rays that change more in y than in x.
            result.addPoint(ChartMath.roundToInt(X1), ChartMath.roundToInt(Y1));

            double outside1 = (minY - Y1) / deltaY;
            double outside2 = (maxY - Y1) / deltaY;
            if (outside1 < outside2) {
                if (outside1 > 0)
                    result.addPoint(ChartMath.roundToInt(X1 + deltaX * outside1), ChartMath.roundToInt(minY));
                if (outside2 > 0)
                    result.addPoint(ChartMath.roundToInt(X1 + deltaX * outside2), ChartMath.roundToInt(maxY));
            } else {
                if (outside2 > 0)
                    result.addPoint(ChartMath.roundToInt(X1 + deltaX * outside2), ChartMath.roundToInt(maxY));
                if (outside1 > 0)
                    result.addPoint(ChartMath.roundToInt(X1 + deltaX * outside1), ChartMath.roundToInt(minY));
            }


            double outside3 = (minY - Y2) / deltaY;
            double outside4 = (maxY - Y2) / deltaY;
            if (outside3 < outside4) {
                if (outside4 > 0)
                    result.addPoint(ChartMath.roundToInt(X2 + deltaX * outside4), ChartMath.roundToInt(maxY));
                if (outside3 > 0)
                    result.addPoint(ChartMath.roundToInt(X2 + deltaX * outside3), ChartMath.roundToInt(minY));
            } else {
                if (outside3 > 0)
                    result.addPoint(ChartMath.roundToInt(X2 + deltaX * outside3), ChartMath.roundToInt(minY));
                if (outside4 > 0)
                    result.addPoint(ChartMath.roundToInt(X2 + deltaX * outside4), ChartMath.roundToInt(maxY));
            }

            result.addPoint(ChartMath.roundToInt(X2), ChartMath.roundToInt(Y2));
        }
        return result;
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        // The short form is just the localized name; the full form adds the count of enabled
        // segments and the three anchor times in the given pattern.
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.PITCHFORK);
        } else {
            long enabledCount = getModel().getSortedSegments().stream().filter(SegmentModel::isEnabled).count();
            // Anchor times are read as epoch milliseconds by the Date constructor.
            String time1 = new SimpleDateFormat(dateTimePattern).format(new Date(model.getPoint1().getTime()));
            String time2 = new SimpleDateFormat(dateTimePattern).format(new Date(model.getPoint2().getTime()));
            String time3 = new SimpleDateFormat(dateTimePattern).format(new Date(model.getPoint3().getTime()));
            return L10N.getMessage(DrawingPaintersMessageBundle.PITCHFORK_OVER,
                    new Object[]{enabledCount, time1, time2, time3});
        }
    }

    @Override
    public int compareTo(PitchforkPainter o) {
        // Orders by anchor 1, then anchor 2, then anchor 3 with the shared point comparator; the
        // result is 0 only when all three compare equal.
        int result = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getPoint1(), o.model.getPoint1());
        if (result == 0) {
            result = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getPoint2(), o.model.getPoint2());
            if (result == 0) {
                result = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getPoint3(), o.model.getPoint3());
            }
        }
        return result;
    }
}
