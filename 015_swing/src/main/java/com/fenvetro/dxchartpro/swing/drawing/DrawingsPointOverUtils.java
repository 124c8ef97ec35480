/*
 * Hit-testing helpers that decide whether a screen point lies on or near chart geometry: lines,
 * segments, points, rays, rectangles, ovals and polygons. Proximity tests share the BASE_DISTANCE
 * pixel tolerance, while rectangle, shape and polygon tests use plain containment. ChartLine
 * inputs are turned into Line2D so the AWT geometry routines do the distance and intersection
 * work.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

public final class DrawingsPointOverUtils {

    /**
     * Tolerance in pixels; the line, point and coordinate tests compare with strict less-than,
     * while the ray test uses less-or-equal.
     */
    private static final int BASE_DISTANCE = 5;

    private DrawingsPointOverUtils() {
    }

    public static boolean isCoordinatesIntersects(int pointCoord, int lineCoord) {
        return pointCoord >= 0 && abs(lineCoord - pointCoord) < BASE_DISTANCE;
    }

    public static boolean isPointOverLine(int pointX, int pointY, ChartLine line) {
        // A null or invalid ChartLine returns false before any Line2D is built.
        return line != null && line.isValid() && isPointOverLine(pointX, pointY,
            createLine(line));
    }

    public static boolean isPointOverLine(int pointX, int pointY, Line2D line) {
        // ptSegDist measures to the finite segment, so a point past an endpoint matches only
        // within the tolerance of that endpoint.
        return line != null && line.ptSegDist(pointX, pointY) < BASE_DISTANCE;
    }

    public static boolean isPointOverLine(int pointX, int pointY, double lineX1, double lineY1, double lineX2, double lineY2) {

        return isPointOverLine(pointX, pointY, new Line2D.Double(lineX1, lineY1, lineX2, lineY2));
    }


    public static boolean isPointOverPoint(double pointX, double pointY, Point2D point) {
        return point != null && point.distance(pointX, pointY) < BASE_DISTANCE;
    }


    public static boolean isPointOverPoint(double x1, double y1, double x2, double y2) {
        return isPointOverPoint(x1, y1, new Point2D.Double(x2, y2));
    }

    public static boolean isPointOverRay(ChartLine line, double x, double y) {
        // The line is first ordered so that X1 ≤ X2; the direction then passed is (X1−X2, Y1−Y2),
        // which points toward smaller x.
        if (line.getX1() > line.getX2())
            line = line.reverse();
        return isPointOverRay(line.getX1(), line.getY1(), line.getX1() - line.getX2(), line.getY1() - line.getY2(), x, y);
    }

    public static boolean isPointOverRay(double x0, double y0, double dx, double dy, double x, double y) {
        // (xp, yp) is the foot of the perpendicular from the origin (x0, y0) onto the line through
        // (x, y) with direction (dx, dy), so its distance from the origin is the point's distance
        // from the ray's line. Example: origin (0,0), direction (1,0), point (10,3) gives xp=0,
        // yp=3, alpha=10 and distance 3, so true. A zero direction gives NaN, every comparison
        // fails, and the result is false.
        double xp = (dx * dy * (y0 - y) + dy * dy * x + dx * dx * x0) / (dx * dx + dy * dy);
        double yp = (dx * dy * (x0 - x) + dy * dy * y0 + dx * dx * y) / (dx * dx + dy * dy);
        double alpha;
        // Dividing by the larger direction component avoids dividing by a zero or tiny one.
        // Negative alpha means the point lies behind the ray's origin.
        if (abs(dx) > abs(dy))
            alpha = (x - xp) / dx;
        else
            alpha = (y - yp) / dy;
        if (alpha < 0)
            return false;
        double distance = sqrt((x0 - xp) * (x0 - xp) + (y0 - yp) * (y0 - yp));
        return distance <= BASE_DISTANCE;
    }

    public static boolean isPointOverRectangle(int pointX, int pointY, int rectX, int rectY, long rectWidth, long rectHeight) {
        return isPointOverShape(pointX, pointY, new Rectangle2D.Double(rectX, rectY, rectWidth, rectHeight));
    }

    public static boolean isPointOverShape(int pointX, int pointY, Shape shape) {
        return shape != null && shape.contains(pointX, pointY);
    }

    public static boolean isPointOverInscribedOval(int x, int y, int x1, int y1, int x2, int y2) {
        // The ellipse test is centred at (x1, y2) with semi-axes |x1−x2| and |y1−y2|. The integer
        // squares are divided as doubles, so the result is not truncated.
        double xRadius = abs(x1 - x2);
        double yRadius = abs(y1 - y2);
        return ((x - x1) * (x - x1)) / (xRadius * xRadius) +
                ((y - y2) * (y - y2)) / (yRadius * yRadius) <= 1;
    }

    public static boolean isPointOverPolygons(int pointX, int pointY, Polygon[] polygons) {
        // Null entries are skipped, the first containing polygon ends the loop, and an empty array
        // yields false.
        boolean result = false;
        for (Polygon polygon : polygons) {
            if (polygon != null && polygon.contains(pointX, pointY)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isLineSegmentsIntersects(ChartLine lineSegment1, ChartLine lineSegment2) {
        return createLine(lineSegment1)
                .intersectsLine(createLine(lineSegment2));
    }

    private static Line2D createLine(ChartLine line) {
        return new Line2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2());
    }
}
