/*
 * Paints a three-point pitchfork. The time and price of each point are converted to pixels, and
 * PitchforkUtils derives the geometry (PitchforkParameters) for the model's pitchfork type. From
 * that geometry the painter draws markers, segment rays mirrored on both sides of the center
 * point, and the main lines. paintHighlight repeats the same conversion but only fills the bands
 * between consecutive enabled segments, and only when the background is enabled. Rays are extended
 * to the canvas edge by getBoundedLine, and endpoints are clamped into int range before drawing
 * because they can lie far off-canvas.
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
import com.fenvetro.dxchartpro.utils.PitchforkUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.OptionalDouble;

public class PitchforkPainter extends CommonDrawingPainter<PitchforkModel, PitchforkPainter> {

    /**
     * Draws the marker of each of the three anchor points in paint, passing the main line width.
     */
    private final DrawingMarkerPainter markerPainter;

    public PitchforkPainter(PitchforkModel model, DrawingMarkerPainter markerPainter) {
        // Three points, matching the indices 0 to 2 that setPoint accepts.
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int number, long time, double price) {
        // The superclass is updated first, then the chosen index is mirrored into the model's own
        // point; any index other than 0, 1 or 2 throws IllegalStateException.
        super.setPoint(number, time, price);
        switch (number) {
            case 0 -> {
                DrawingPoint firstPoint = model.getPoint1();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
            }
            case 1 -> {
                DrawingPoint secondPoint = model.getPoint2();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
            }
            case 2 -> {
                DrawingPoint thirdPoint = model.getPoint3();
                thirdPoint.setPrice(price);
                thirdPoint.setTime(time);
            }
            default -> throw new IllegalStateException("Unexpected point index: " + number);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Each point is converted and checked before the next. One point that fails isValidDoubles
        // cancels the whole paint, so a partly convertible pitchfork draws nothing, not even its
        // markers.
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        double x1 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint1(), timeAxisConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint1(), priceAxisConverter,
            drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x1, y1)) {
            return;
        }

        double x2 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint2(), timeAxisConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint2(), priceAxisConverter,
            drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x2, y2)) {
            return;
        }

        double x3 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint3(), timeAxisConverter);
        double y3 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint3(), priceAxisConverter,
            drawingInfo.getReferencePriceProvider());
        if (!ChartConverter.isValidDoubles(x3, y3)) {
            return;
        }

        // Markers go first, then segment rays, then the main lines, so the main lines are drawn
        // over the rest; each marker is placed at its point's pixel position rounded to int.
        g.setColor(model.getColor());
        markerPainter.paint(g, model.getPoint1().getMarkerStyle(),
            model.getLineStyle().getWidth(), ChartMath.roundToInt(x1), ChartMath.roundToInt(y1));
        markerPainter.paint(g, model.getPoint2().getMarkerStyle(),
            model.getLineStyle().getWidth(), ChartMath.roundToInt(x2), ChartMath.roundToInt(y2));
        markerPainter.paint(g, model.getPoint3().getMarkerStyle(),
            model.getLineStyle().getWidth(), ChartMath.roundToInt(x3), ChartMath.roundToInt(y3));

        // A null color lets every segment ray keep its own color; drawMainLines then sets stroke
        // and color back to the model's style.
        PitchforkParameters params = PitchforkUtils.getPitchforkParameters(model.getPitchforkType(),
            x1, y1, x2, y2, x3, y3);
        drawSegmentLines(g, params, null);
        drawMainLines(g, params, model.getLineStyle(), model.getColor());
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Only the filled bands are drawn here, and only when the background is enabled; point
        // conversion and early exits follow the same rules as paint.
        if (model.getBackground().isEnabled()) {
            TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
            PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

            double x1 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint1(), timeAxisConverter);
            double y1 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint1(), priceAxisConverter,
                drawingInfo.getReferencePriceProvider());
            if (!ChartConverter.isValidDoubles(x1, y1)) {
                return;
            }

            double x2 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint2(), timeAxisConverter);
            double y2 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint2(), priceAxisConverter,
                drawingInfo.getReferencePriceProvider());
            if (!ChartConverter.isValidDoubles(x2, y2)) {
                return;
            }

            double x3 = ChartConverter.convertTimeToPixelsAsDouble(model.getPoint3(), timeAxisConverter);
            double y3 = ChartConverter.convertPriceToPixelsAsDouble(model.getPoint3(), priceAxisConverter,
                drawingInfo.getReferencePriceProvider());
            if (!ChartConverter.isValidDoubles(x3, y3)) {
                return;
            }

            PitchforkParameters params = PitchforkUtils.getPitchforkParameters(model.getPitchforkType(),
                x1, y1, x2, y2, x3, y3);
            drawSegmentHighlights(g, params);
        }
    }

    /**
     * For each enabled segment, fills a band on each side of the center point, between the
     * previous enabled value and this one, extended along the direction to the canvas edge.
     * Example: enabled values 0.5 and 1.0 give bands 0 to 0.5 and 0.5 to 1.0, mirrored. A disabled
     * 0.75 between them does not move oldValue, so the second band still starts at 0.5. Each band
     * uses its segment color with the background alpha.
     */
    public void drawSegmentHighlights(ChartCanvas g, PitchforkParameters p) {
        // The first band starts on the center ray itself.
        float oldValue = 0.0f;
        // Segments are walked in ascending value order, so the bands stay contiguous.
        for (SegmentModel segment : model.getSortedSegments()) {
            if (segment.isEnabled()) {
                float value = segment.getValue();
                ChartShape forward = getSegment(0, 0,
                    g.getWidth(), g.getHeight(),
                    p.getXC() + oldValue * p.getXSeg(),
                    p.getYC() + oldValue * p.getYSeg(),
                    p.getXC() + value * p.getXSeg(),
                    p.getYC() + value * p.getYSeg(),
                    p.getXDir(),
                    p.getYDir()
                );

                // Mirror band, offset by the same amounts in the opposite direction from the
                // center.
                ChartShape backward = getSegment(0, 0,
                    g.getWidth(),
                    g.getHeight(),
                    p.getXC() - oldValue * p.getXSeg(),
                    p.getYC() - oldValue * p.getYSeg(),
                    p.getXC() - value * p.getXSeg(),
                    p.getYC() - value * p.getYSeg(),
                    p.getXDir(),
                    p.getYDir()
                );
                g.setColor(segment.getColor(), model.getBackground().getAlpha());
                g.fill(forward);
                g.fill(backward);
                oldValue = value;
            }
        }
    }

    /**
     * Draws each enabled segment as two rays parallel to the direction, offset from the center
     * point by plus and minus value times the segment vector, each cut at the canvas edge. Order
     * does not matter for lines, so getSegments is walked as returned. The stroke comes from the
     * segment, and a non-null color overrides every segment's own color.
     */
    public void drawSegmentLines(ChartCanvas g, PitchforkParameters p, ChartColor color) {
        for (SegmentModel segment : model.getSegments()) {
            if (segment.isEnabled()) {
                ChartLine line = getBoundedLine(
                    g.getWidth(),
                    g.getHeight(),
                    p.getXC() + segment.getValue() * p.getXSeg(),
                    p.getYC() + segment.getValue() * p.getYSeg(),
                    p.getXDir(),
                    p.getYDir());
                ChartLine mirror = getBoundedLine(
                    g.getWidth(),
                    g.getHeight(),
                    p.getXC() - segment.getValue() * p.getXSeg(),
                    p.getYC() - segment.getValue() * p.getYSeg(),
                    p.getXDir(),
                    p.getYDir());
                g.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
                if (color == null) {
                    g.setColor(segment.getColor());
                } else {
                    g.setColor(color);
                }
                drawLine(g, line);
                drawLine(g, mirror);
            }
        }
    }

    /**
     * Draws point 1 to point 2, point 2 to point 3, the line from (XT, YT) to the center (XC, YC),
     * and the center ray extended to the canvas edge, all with one stroke and color.
     */
    public static void drawMainLines(ChartCanvas g, PitchforkParameters p, LineStyle lineStyle, ChartColor color) {
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(color);
        drawLine(g, new ChartLine(p.getX1(), p.getY1(), p.getX2(), p.getY2()));
        drawLine(g, new ChartLine(p.getX2(), p.getY2(), p.getX3(), p.getY3()));
        drawLine(g, new ChartLine(p.getXT(), p.getYT(), p.getXC(), p.getYC()));
        drawLine(g, getBoundedLine(g.getWidth(), g.getHeight(), p.getXC(), p.getYC(), p.getXDir(), p.getYDir()));
    }

    // Extends the ray from (x, y) along (dx, dy) up to the farthest canvas border it crosses.
    public static ChartLine getBoundedLine(int width, int height, double x, double y, double dx, double dy) {
        // Each entry is the ray parameter at which x reaches 0 or width, or y reaches 0 or height.
        // A zero dx or dy gives an infinity or NaN for that axis, which the filter drops. Example:
        // x = 100, y = 50, width 400, height 300, direction (1, 0): alphas are -100, 300,
        // -Infinity and +Infinity, and the largest finite value, 300, ends the line at (400, 50).
        double[] alphas = new double[4];
        alphas[0] = (0 - x) * 1. / dx;
        alphas[1] = (width - x) * 1. / dx;
        alphas[2] = (0 - y) * 1. / dy;
        alphas[3] = (height - y) * 1. / dy;

        // Because the largest parameter is taken, a diagonal ray can end beyond the canvas on the
        // other axis. Such endpoints grow very large when one component is tiny, and drawLine
        // clamps them into int range.
        OptionalDouble maxAlpha = Arrays.stream(alphas).filter(Double::isFinite).max();

        // With a zero direction every entry is non-finite, so a zero-length line at the start
        // point is returned.
        if (maxAlpha.isPresent()) {
            return new ChartLine(x, y,
                x + dx * maxAlpha.getAsDouble(), y + dy * maxAlpha.getAsDouble());
        } else {
            return new ChartLine(x, y, x, y);
        }
    }

    public static void drawLine(ChartCanvas g, ChartLine line) {
        g.drawLine(
            roundToIntEx(line.getX1()),
            roundToIntEx(line.getY1()),
            roundToIntEx(line.getX2()),
            roundToIntEx(line.getY2())
        );
    }

    // Rounds and clamps the value to the int range.
    private static int roundToIntEx(double d) {
        // Math.round returns a long (0 for NaN), and narrowing a long to int would wrap, so both
        // ends are clamped. Example: 3.0e9 gives Integer.MAX_VALUE and -3.0e9 gives
        // Integer.MIN_VALUE.
        long i = Math.round(d);
        if (i < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.min(i, Integer.MAX_VALUE);
    }

    /**
     * Builds the polygon between two parallel rays that start at (x1, y1) and (x2, y2) and run
     * along (dx, dy), cut by the box xmin..xmax by ymin..ymax. The outline goes out along the
     * first ray through its border crossings in increasing parameter order, then back along the
     * second ray in decreasing order to its start, so it does not cross itself. Only crossings
     * ahead of a start point, with a parameter above 0, are added.
     */
    private static ChartShape getSegment(double xmin, double ymin, double xmax, double ymax,
                                         double x1, double y1,
                                         double x2, double y2,
                                         double dx, double dy) {
        ChartPolygon result = new ChartPolygon();
        // Uses the borders on the axis where the direction has the larger component, so the
        // divisor is the larger of the two. Example: direction (1, 0.2), x1 = 100, box 0 to 800:
        // amin = -100 is skipped, and amax = 700 adds (800, y1 + 140).
        if (Math.abs(dx) > Math.abs(dy)) {
            result.addPoint(ChartMath.roundToInt(x1), ChartMath.roundToInt(y1));
            double amin = (xmin - x1) / dx;
            double amax = (xmax - x1) / dx;
            if (amin < amax) {
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(xmin), ChartMath.roundToInt(y1 + dy * amin));
                }
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(xmax), ChartMath.roundToInt(y1 + dy * amax));
                }
            } else {
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(xmax), ChartMath.roundToInt(y1 + dy * amax));
                }
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(xmin), ChartMath.roundToInt(y1 + dy * amin));
                }
            }
            // Second ray: the same crossings, added in reverse order before its start point closes
            // the outline.
            amin = (xmin - x2) / dx;
            amax = (xmax - x2) / dx;
            if (amin < amax) {
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(xmax), ChartMath.roundToInt(y2 + dy * amax));
                }
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(xmin), ChartMath.roundToInt(y2 + dy * amin));
                }
            } else {
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(xmin), ChartMath.roundToInt(y2 + dy * amin));
                }
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(xmax), ChartMath.roundToInt(y2 + dy * amax));
                }
            }
            result.addPoint(ChartMath.roundToInt(x2), ChartMath.roundToInt(y2));
        } else {
            // The same construction with the horizontal borders ymin and ymax, used when dy
            // dominates or the components tie.
            result.addPoint(ChartMath.roundToInt(x1), ChartMath.roundToInt(y1));
            double amin = (ymin - y1) / dy;
            double amax = (ymax - y1) / dy;
            if (amin < amax) {
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(x1 + dx * amin), ChartMath.roundToInt(ymin));
                }
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(x1 + dx * amax), ChartMath.roundToInt(ymax));
                }
            } else {
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(x1 + dx * amax), ChartMath.roundToInt(ymax));
                }
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(x1 + dx * amin), ChartMath.roundToInt(ymin));
                }
            }
            amin = (ymin - y2) / dy;
            amax = (ymax - y2) / dy;
            if (amin < amax) {
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(x2 + dx * amax), ChartMath.roundToInt(ymax));
                }
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(x2 + dx * amin), ChartMath.roundToInt(ymin));
                }
            } else {
                if (amin > 0) {
                    result.addPoint(ChartMath.roundToInt(x2 + dx * amin), ChartMath.roundToInt(ymin));
                }
                if (amax > 0) {
                    result.addPoint(ChartMath.roundToInt(x2 + dx * amax), ChartMath.roundToInt(ymax));
                }
            }
            result.addPoint(ChartMath.roundToInt(x2), ChartMath.roundToInt(y2));
        }
        return result;
    }


    @Override
    public String getDescription(boolean fullName, PriceFormatter formatter, String timePattern) {
        // The short form is only the localized name. The full form adds the number of enabled
        // segments and the three point times formatted with timePattern.
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.PITCHFORK);
        }
        long count = model.getSortedSegments().stream()
            .filter(SegmentModel::isEnabled)
            .count();
        // A new SimpleDateFormat is built for each point; an invalid timePattern makes its
        // constructor throw IllegalArgumentException.
        String point1date = new SimpleDateFormat(timePattern).format(new Date(model.getPoint1().getTime()));
        String point2date = new SimpleDateFormat(timePattern).format(new Date(model.getPoint2().getTime()));
        String point3date = new SimpleDateFormat(timePattern).format(new Date(model.getPoint3().getTime()));
        return L10N.getMessage(DrawingPaintersMessageBundle.PITCHFORK_OVER,
            count, point1date, point2date, point3date);
    }

    @Override
    public int compareTo(PitchforkPainter other) {
        // Orders lexicographically: point 1 decides, ties fall to point 2, then to point 3, all
        // compared by POINT_COMPARATOR.
        int compare12 = POINT_COMPARATOR.compare(model.getPoint1(), other.model.getPoint1());
        if (compare12 == 0) {
            int compare23 = POINT_COMPARATOR.compare(model.getPoint2(), other.model.getPoint2());
            if (compare23 == 0) {
                return POINT_COMPARATOR.compare(model.getPoint3(), other.model.getPoint3());
            } else {
                return compare23;
            }
        } else {
            return compare12;
        }
    }
}
