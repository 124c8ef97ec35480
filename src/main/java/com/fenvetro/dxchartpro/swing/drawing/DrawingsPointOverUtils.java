/*
 * Hit-testing helpers that decide whether a pixel position lies on or near drawing geometry:
 * single coordinates, points, line segments, rays, rectangles, ovals, polygons and paths. Line,
 * point and ray tests allow a fixed 5-pixel tolerance, while shape and polygon tests use plain
 * containment with no margin. ChartLine inputs are turned into Line2D through createLine and
 * passed to the Line2D overloads. The ray test orders the line from left to right, then combines
 * an angle check with a point-to-line distance. Every method is static and keeps no state.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartRectangle;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class DrawingsPointOverUtils {
    public static boolean isCoordinatesIntersects(int pointCoord, int lineCoord) {
        return pointCoord >= 0 && Math.abs(lineCoord - pointCoord) < 5;
    }

    public static boolean isPointOverLine(int pointX, int pointY, ChartLine line) {
        // isValid is checked before conversion, so an invalid line never counts as hit.
        return line != null && line.isValid()
            && isPointOverLine(pointX, pointY, createLine(line));
    }

    public static boolean isPointOverLine(int pointX, int pointY, Line2D line) {
        return line != null
            && line.ptSegDist(pointX, pointY) < 5.0;
    }

    public static boolean isPointOverLine(int pointX, int pointY, double lineX1, double lineY1, double lineX2, double lineY2) {
        return isPointOverLine(pointX, pointY, new Line2D.Double(lineX1, lineY1, lineX2, lineY2));
    }

    public static boolean isPointOverPoint(double pointX, double pointY, Point2D point) {
        // Euclidean distance with a strict 5-pixel bound.
        return point != null && point.distance(pointX, pointY) < 5.0;
    }

    public static boolean isPointOverPoint(double x1, double y1, double x2, double y2) {
        return isPointOverPoint(x1, y1, new Point2D.Double(x2, y2));
    }

    public static boolean isPointOverRay(ChartLine line, double x, double y, boolean isExtendedLeft, boolean isExtendedRight) {
        if (line.getX1() > line.getX2()) {
            // reverse() guarantees X1 <= X2 for the checks below; only the local variable is
            // reassigned.
            line = line.reverse(); // make the line go from left to right
        }
        // Cheap rejection: a point more than 5 pixels beyond an end that is not extended is
        // dropped before any angle math.
        if (x < line.getX1() - 5.0 && !isExtendedLeft
            || x > line.getX2() + 5.0 && !isExtendedRight) {
            return false;
        }
        // (dx, dy) points from the right end back toward the left one and steers the left ray;
        // negated, it steers the right ray, which starts at X1 and so also covers the segment.
        // Example: line (0,0)-(10,0), extended right, point (20,3) gives a distance of 3, which is
        // a hit.
        double dx = line.getX1() - line.getX2();
        double dy = line.getY1() - line.getY2();
        return isExtendedLeft && isPointOverRay(line.getX1(), line.getY1(), dx, dy, x, y)
            || isExtendedRight && isPointOverRay(line.getX1(), line.getY1(), -dx, -dy, x, y);
    }

    public static boolean isPointOverRay(double x0, double y0, double dx, double dy, double x, double y) {
        // acos yields 0 to π, so a good angle means the point lies ahead of the start rather than
        // behind it. At the start point itself a zero-length arm makes the angle NaN, and the
        // isPointOverPoint fallback still reports that hit.
        double angle = angleBetweenThreePoints(x0 + dx, y0 + dy, x0, y0, x, y);
        boolean isGoodAngle = angle < Math.PI / 2 || angle > 3 * Math.PI / 2;
        boolean isGoodDistance = getDistanceToRay(x0, y0, dx, dy, x, y) <= 5.0;
        return (isGoodAngle && isGoodDistance) || isPointOverPoint(x0, y0, x, y);
    }

    private static double angleBetweenThreePoints(double ax, double ay, double bx, double by, double cx, double cy) {
        double x1 = ax - bx, x2 = cx - bx;
        double y1 = ay - by, y2 = cy - by;
        double d1 = Math.sqrt(x1 * x1 + y1 * y1);
        double d2 = Math.sqrt(x2 * x2 + y2 * y2);
        // The cosine comes from the dot product divided by the product of the arm lengths; an arm
        // of zero length yields NaN.
        return Math.acos((x1 * x2 + y1 * y2) / (d1 * d2));
    }

    // we've implied that dx, dy are not both equal to zero
    private static double getDistanceToRay(double x0, double y0, double dx, double dy, double x, double y) {
        if (dx == 0) { // the ray is vertical
            // A vertical direction has no slope, so the distance is just the horizontal offset;
            // this avoids dividing by zero below.
            return Math.abs(x0 - x);
        }
        // Distance to the whole line through (x0, y0); the caller's angle check limits it to the
        // ray. Example: start (0,0), direction (4,3), point (0,5): k = 0.75, b = 0, giving 5 /
        // 1.25 = 4.
        double k = dy / dx;
        double b = y0 - k * x0;
        return Math.abs(k * x - y + b) / Math.sqrt(k * k + 1);
    }

    public static boolean isPointOverRectangle(int pointX, int pointY, int rectX, int rectY, long rectWidth, long rectHeight) {
        // The long width and height become doubles; containment has no 5-pixel margin.
        return isPointOverShape(pointX, pointY, new Rectangle2D.Double(rectX, rectY, rectWidth, rectHeight));
    }

    public static boolean isPointOverRectangle(int pointX, int pointY, ChartRectangle rect) {
        return rect != null
            && isPointOverShape(pointX, pointY, new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
    }

    public static boolean isPointOverShape(int pointX, int pointY, Shape shape) {
        // Plain Shape.contains with no tolerance, unlike the line and point tests.
        return shape != null && shape.contains(pointX, pointY);
    }

    public static boolean isPointOverInscribedOval(int x, int y,
                                                   double x1, double y1, double x2, double y2, double radiusCorrection) {
        // The ellipse is centred at (x1, y2), with half-axes taken from the gaps to x2 and y1 and
        // widened by radiusCorrection. Example: x1 = 100, y1 = 50, x2 = 130, y2 = 90, correction 0
        // gives half-axes 30 and 40, so the point (115, 90) scores 0.25, which is a hit.
        double xRadius = Math.abs(x1 - x2) + radiusCorrection;
        double yRadius = Math.abs(y1 - y2) + radiusCorrection;
        return (x - x1) * (x - x1) / (xRadius * xRadius) + (y - y2) * (y - y2) / (yRadius * yRadius) <= 1;
    }

    public static boolean isPointOverPolygons(int pointX, int pointY, Polygon[] polygons) {
        boolean result = false;
        // Null entries are skipped and the loop stops at the first hit; an empty array gives
        // false.
        for (Polygon polygon : polygons) {
            if (polygon != null && polygon.contains(pointX, pointY)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isPointOverPath(int pointX, int pointY, Path2D path) {
        // A null transform iterates the path in its own coordinates.
        PathIterator pathIterator = path.getPathIterator(null);
        // the previous point of the path
        double lastX = Double.NaN, lastY = Double.NaN;
        // Six slots are needed because currentSegment can write up to three coordinate pairs for a
        // cubic segment.
        double[] coords = new double[6]; // the zero-th element is an x-coord, the first is a y-coord; we're ignoring control points
        while (!pathIterator.isDone()) {
            int segmentType = pathIterator.currentSegment(coords);
            if (segmentType == PathIterator.SEG_MOVETO || segmentType == PathIterator.SEG_LINETO) {
                if (segmentType == PathIterator.SEG_LINETO
                    && !Double.isNaN(lastX) && !Double.isNaN(lastY) // skip segments without a previous point
                    && isPointOverLine(pointX, pointY, lastX, lastY, coords[0], coords[1])) {
                    return true;
                }
                lastX = coords[0];
                lastY = coords[1];
            } else {
                // any other segment type resets the previous point
                lastX = Double.NaN;
                lastY = Double.NaN;
            }
            pathIterator.next();
        }
        return false;
    }

    public static boolean isLineSegmentsIntersects(ChartLine lineSegment1, ChartLine lineSegment2) {
        // Exact intersection with no pixel tolerance; neither line is checked with isValid.
        return createLine(lineSegment1).intersectsLine(createLine(lineSegment2));
    }

    private static Line2D createLine(ChartLine line) {
        // No validity check here; isPointOverLine checks isValid before calling this.
        return new Line2D.Double(line.getX1(), line.getY1(), line.getX2(), line.getY2());
    }

    private DrawingsPointOverUtils() {
    }
}
