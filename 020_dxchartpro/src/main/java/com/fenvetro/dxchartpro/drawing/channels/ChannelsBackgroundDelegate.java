package com.fenvetro.dxchartpro.drawing.channels;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.BaseChannelModel;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelsBackgroundDelegate<M extends BaseChannelModel> {
    /**
     * The first line's points are sorted by rising x and the second line's by falling x, so the
     * outline runs along one edge and back along the other without crossing.
     */
    private static final Comparator<ChartMath.ChartPointEx> X_ASCENDING = Comparator.comparingDouble(ChartPoint::getX);
    private static final Comparator<ChartMath.ChartPointEx> X_DESCENDING = (p1, p2) -> Double.compare(p2.getX(), p1.getX());

    private final M model;

    public ChannelsBackgroundDelegate(M model) {
        this.model = model;
    }

    /**
     * Rounds each polygon vertex to whole pixels for the canvas polygon.
     */
    public ChartPolygon getBackgroundPolygon(ChartLine firstLine, ChartLine secondLine, int w, int h) {
        List<ChartMath.ChartPointEx> polygon = getPolygon(firstLine, secondLine, w, h,
                model.isExtendedLeft(), model.isExtendedRight());
        int length = polygon.size();
        int[] xs = new int[length];
        int[] ys = new int[length];
        for (int i = 0; i < polygon.size(); i++) {
            ChartMath.ChartPointEx p = polygon.get(i);
            xs[i] = (int) Math.round(p.getX());
            ys[i] = (int) Math.round(p.getY());
        }
        return new ChartPolygon(xs, ys, length);
    }

    public static List<ChartMath.ChartPointEx> getPolygon(ChartLine firstLine, ChartLine secondLine,
                                                          int w, int h,
                                                          boolean extendedLeft, boolean extendedRight) {
        // Screen limits on x follow the first line only. With no extension, a line starting at
        // x1=50 and ending at x2=300 on a screen 200 wide gives xsmin=50 and xsmax=200.
        firstLine = firstLine.normalize();

        // A line that starts past the right edge would leave xsmin above w, so 0 is used instead.
        int xsmin = extendedLeft || firstLine.getX1() > w ? 0 : (int) Math.max(0, firstLine.getX1());
        // Likewise, a line that ends before the left edge would leave xsmax below 0, so w is used
        // instead.
        int xsmax = extendedRight || firstLine.getX2() < 0 ? w : (int) Math.min(w, firstLine.getX2());

        return getPolygon(firstLine, secondLine,
                xsmin, 0,
                xsmax, h,
                extendedLeft, extendedRight);
    }

    /**
     * Calculates polygon points of the channel located over the moving screen.
     *
     * @param line1       first line of the channel
     * @param line2       second line of the channel
     * @param xsmin       minimal x for scrolled screen coordinate system
     * @param ysmin       minimal y for scrolled screen coordinate system
     * @param xsmax       maximum x for scrolled screen coordinate system
     * @param ysmax       maximum y for scrolled screen coordinate system
     * @param extendLeft  determines whether polygon points lying to the left of maximal x
     *                    should be included into resulted polygon
     * @param extendRight determines whether polygon points lying to the right of maximal x
     *                    should be included into resulted polygon
     * @return list of points forming polygon of the channel
     */
    private static List<ChartMath.ChartPointEx> getPolygon(ChartLine line1, ChartLine line2,
                                                           int xsmin, int ysmin, int xsmax, int ysmax,
                                                           boolean extendLeft, boolean extendRight) {
        line1 = line1.normalize();
        line2 = line2.normalize();
        List<ChartMath.ChartPointEx> firstLineIntersectionPoints = intersectionsWithScreenBorders(line1, xsmin, ysmin, xsmax, ysmax);
        List<ChartMath.ChartPointEx> secondLineIntersectionPoints = intersectionsWithScreenBorders(line2, xsmin, ysmin, xsmax, ysmax);

        List<ChartMath.ChartPointEx> polygon = new ArrayList<>();
        List<ChartMath.ChartPointEx> firstLinePolygonPoints = getPolygonPoints(
                line1, line2,
                firstLineIntersectionPoints, xsmin, ysmin, xsmax, ysmax, extendLeft, extendRight);

        // Cropping comes before sorting; sorting then fixes the order in which points enter the
        // outline.
        crop(line1, firstLinePolygonPoints, xsmin, xsmax, extendLeft, extendRight);
        Collections.sort(firstLinePolygonPoints, X_ASCENDING);
        polygon.addAll(firstLinePolygonPoints);

        List<ChartMath.ChartPointEx> secondLinePolygonPoints = getPolygonPoints(
                line1, line2,
                secondLineIntersectionPoints, xsmin, ysmin, xsmax, ysmax, extendLeft, extendRight);

        crop(line2, secondLinePolygonPoints, xsmin, xsmax, extendLeft, extendRight);
        Collections.sort(secondLinePolygonPoints, X_DESCENDING);
        polygon.addAll(secondLinePolygonPoints);

        return polygon;
    }

    /**
     * Constructs a list of polygon points given line intersection points with screen borders.
     *
     * @param line1       first line
     * @param line2       second line
     * @param points      intersection points of the line with screen borders
     * @param xsmin       minimum x for scrolled screen coordinate system
     * @param ysmin       minimum y for scrolled screen coordinate system
     * @param xsmax       maximum x for scrolled screen coordinate system
     * @param ysmax       maximum y for scrolled screen coordinate system
     * @param extendLeft  determines whether polygon points lying to the left of maximal x
     *                    should be included into resulted polygon
     * @param extendRight determines whether polygon points lying to the right of maximal x
     *                    should be included into resulted polygon
     * @return list of polygon points
     */
    private static List<ChartMath.ChartPointEx> getPolygonPoints(ChartLine line1, ChartLine line2,
                                                                 Collection<ChartMath.ChartPointEx> points,
                                                                 int xsmin, int ysmin, int xsmax,
                                                                 int ysmax, boolean extendLeft,
                                                                 boolean extendRight) {
        // Lines whose two y values are equal enclose no area, so no points are made.
        if (Double.compare(line1.getY1(), line2.getY1()) == 0
                && Double.compare(line1.getY2(), line2.getY2()) == 0) {
            return Collections.emptyList();
        }

        // A vertical line has no defined height at a given x, so no points are made.
        if (Double.compare(line1.getX1(), line1.getX2()) == 0
                || Double.compare(line2.getX1(), line2.getX2()) == 0) {
            return Collections.emptyList();
        }

        List<ChartMath.ChartPointEx> resultPoints = new ArrayList<>();

        // left
        boolean includeTopLeft = ChartMath.isPointOverChannel(xsmin, ysmin, line1, line2, extendLeft, extendRight);
        boolean includeBottomLeft = ChartMath.isPointOverChannel(xsmin, ysmax, line1, line2, extendLeft, extendRight);
        // intersectionsWithScreenBorders always yields one point per side, so get() finds a match.
        ChartMath.ChartPointEx left = points.stream().filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.LEFT).findFirst().get();
        if (includeTopLeft || includeBottomLeft) {
            // The y tests use 0 rather than ysmin; ysmin is always 0 from the public entry point.
            if (left.getY() < 0 && includeTopLeft) {
                // intersection point of line with left border is higher than top y border
                resultPoints.add(new ChartMath.ChartPointEx(xsmin, ysmin));
            } else if (left.getY() > ysmax && includeBottomLeft) {
                // intersection point of line with left border is lower than bottom border
                resultPoints.add(new ChartMath.ChartPointEx(xsmin, ysmax));
            } else {
                resultPoints.add(left);
            }
        } else if (Double.compare(ysmin, left.getY()) < 0 && Double.compare(ysmax, left.getY()) > 0) {
            resultPoints.add(left);
        }

        // top
        ChartMath.ChartPointEx top = points.stream()
                .filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.TOP)
                .findFirst().get();
        if (isHorizontalPolygonPoint(top, xsmin, xsmax)) {
            resultPoints.add(top);
        }

        // bottom
        ChartMath.ChartPointEx bottom = points.stream()
                .filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.BOTTOM)
                .findFirst().get();
        if (isHorizontalPolygonPoint(bottom, xsmin, xsmax)) {
            resultPoints.add(bottom);
        }

        // right
        boolean includeTopRight = ChartMath.isPointOverChannel(xsmax, ysmin, line1, line2, extendLeft, extendRight);
        boolean includeBottomRight = ChartMath.isPointOverChannel(xsmax, ysmax, line1, line2, extendLeft, extendRight);
        ChartMath.ChartPointEx right = points.stream()
                .filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.RIGHT)
                .findFirst().get();
        if (includeTopRight || includeBottomRight) {
            if (right.getY() < 0 && includeTopRight) {
                resultPoints.add(new ChartMath.ChartPointEx(xsmax, ysmin));
            } else if (right.getY() > ysmax && includeBottomRight) {
                resultPoints.add(new ChartMath.ChartPointEx(xsmax, ysmax));
            } else {
                resultPoints.add(right);
            }
        } else if (Double.compare(ysmin, right.getY()) < 0 && Double.compare(ysmax, right.getY()) > 0) {
            resultPoints.add(right);
        }

        return resultPoints;
    }

    private static boolean isHorizontalPolygonPoint(ChartPoint point, int xsmin, int xsmax) {
        // Ends are inclusive, so a point that hits a corner exactly counts for both sides.
        return Double.compare(xsmin, point.getX()) <= 0 && Double.compare(xsmax, point.getX()) >= 0;
    }

    /**
     * Calculates coordinates of intersection points of a line with rectangular sides (top, right, bottom, left)
     * of a screen.
     * Parameters corresponding to the line as a vector: (x0, y0), (vx, vy), t:
     * P = (x0, y0) + t(vx, vy)
     * P(x,y) - a point on the line.
     * t - variable parameter of vector (-inf, inf).
     *
     * @param line  given line to define end of the vector
     * @param xsmin minimum x for scrolled screen coordinate system
     * @param ysmin minimum y for scrolled screen coordinate system
     * @param xsmax maximum x for scrolled screen coordinate system
     * @param ysmax maximum y for scrolled screen coordinate system
     * @return a list of 4 points. A point is returned even if the line does not intersect corresponding
     * side of the rectangle.
     */
    private static List<ChartMath.ChartPointEx> intersectionsWithScreenBorders(ChartLine line, int xsmin, int ysmin, int xsmax, int ysmax) {
        line = line.normalize();

        double x0 = line.getX1();
        double y0 = line.getY1();
        // The vector points from the second end back to the first; calculateX and calculateY use
        // the same sign, so the points found are not affected.
        double vx = line.getX1() - line.getX2();
        double vy = line.getY1() - line.getY2();

        List<ChartMath.ChartPointEx> intersections = new ArrayList<>();
        intersections.add(calculateTop(x0, y0, xsmin, xsmax, vx, vy, ysmin));
        intersections.add(calculateRight(x0, y0, ysmin, ysmax, vx, vy, xsmax));
        intersections.add(calculateBottom(x0, y0, xsmin, xsmax, vx, vy, ysmax));
        intersections.add(calculateLeft(x0, y0, ysmin, ysmax, vx, vy, xsmin));
        return intersections;
    }

    private static ChartMath.ChartPointEx calculateTop(
            double x0, double y0, double xa, double xb, double vx, double vy, int ysmin) {
        // The point is built even when alpha falls outside the side, so its x may lie off the
        // screen; callers filter by range.
        double alpha = ChartMath.calculateAlpha(x0, y0, xa, ysmin, xb, ysmin, vx, vy);
        return new ChartMath.ChartPointEx(ChartMath.calculateX(alpha, x0, vx), ysmin, alpha, ChartMath.ScreenSide.TOP);
    }

    private static ChartMath.ChartPointEx calculateRight(
            double x0, double y0, double ya, double yb, double vx, double vy, double xsmax) {
        double alpha = ChartMath.calculateAlpha(x0, y0, xsmax, ya, xsmax, yb, vx, vy);
        return new ChartMath.ChartPointEx(xsmax, ChartMath.calculateY(alpha, y0, vy), alpha, ChartMath.ScreenSide.RIGHT);
    }

    private static ChartMath.ChartPointEx calculateBottom(
            double x0, double y0, double xa, double xb, double vx, double vy, double ysmax) {
        double alpha = ChartMath.calculateAlpha(x0, y0, xa, ysmax, xb, ysmax, vx, vy);
        return new ChartMath.ChartPointEx(ChartMath.calculateX(alpha, x0, vx), ysmax, alpha, ChartMath.ScreenSide.BOTTOM);
    }

    private static ChartMath.ChartPointEx calculateLeft(
            double x0, double y0, double ya, double yb, double vx, double vy, int xsmin) {
        double alpha = ChartMath.calculateAlpha(x0, y0, xsmin, ya, xsmin, yb, vx, vy);
        return new ChartMath.ChartPointEx(xsmin, ChartMath.calculateY(alpha, y0, vy), alpha, ChartMath.ScreenSide.LEFT);
    }

    /**
     * Crops part of the channel that will be outside the screen.
     *
     * @param line        line
     * @param points      intersection points
     * @param xsmin       minimum x for scrolled screen coordinate system
     * @param xsmax       maximum x for scrolled screen coordinate system
     * @param extendLeft  determines whether polygon points lying to the left of maximal x
     *                    should be included into resulted polygon
     * @param extendRight determines whether polygon points lying to the right of maximal x
     *                    should be included into resulted polygon
     */
    private static void crop(ChartLine line, Collection<ChartMath.ChartPointEx> points,
                             int xsmin, int xsmax, boolean extendLeft, boolean extendRight) {
        // The ends are compared without using normalize, so either order works.
        double xLineMin = Math.min(line.getX1(), line.getX2());
        double xLineMax = Math.max(line.getX1(), line.getX2());

        // The line lies wholly left of the screen and is not drawn onward to the right, so its
        // points to the right of its end are dropped.
        if (xLineMax < xsmin && !extendRight) {
            points.removeIf(p -> p.getX() > xLineMax);
        }
        if (xLineMin > xsmax && !extendLeft) {
            // Compared with xLineMax, which here equals or passes xLineMin.
            points.removeIf(p -> p.getX() < xLineMax);
        }
    }
}
