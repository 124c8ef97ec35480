/*
 * Builds the screen polygon that fills the area between the two lines of a channel drawing,
 * clipped to a horizontal range and to the screen height. getBackgroundPolygon reads the extension
 * flags from the model; the static getPolygon derives the horizontal bounds from the first line;
 * the private overload intersects each line with the four bounds, keeps the intersections and
 * bound corners that belong to the fill, crops them and orders them. Points of the first line are
 * sorted by rising x and those of the second by falling x, so the joined list runs along one line
 * and back along the other. The double coordinates are then rounded into the int arrays of a
 * ChartPolygon.
 */
package com.fenvetro.dxchartpro.drawing.channels;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelsBackgroundDelegate<M extends BaseChannelModel> {

	/**
	 * These orderings let the first line be traced left to right and the second right to left, so
	 * the concatenated points form one closed outline.
	 */
	private static final Comparator<ChartMath.ChartPointEx> X_ASCENDING = Comparator.comparingDouble(ChartPoint::getX);
    private static final Comparator<ChartMath.ChartPointEx> X_DESCENDING = (p1, p2) -> Double.compare(p2.getX(), p1.getX());
    /**
     * Only the extension flags are read from the model, on each call.
     */
    private final M model;

	public ChannelsBackgroundDelegate(M model) {
		this.model = model;
	}

    /**
     * Each vertex is rounded to the nearest pixel with Math.round. When the lines share both y
     * values or either is vertical, no points are produced and the polygon has length zero.
     */
    public ChartPolygon getBackgroundPolygon(ChartLine firstLine, ChartLine secondLine, int w, int h) {
		List<ChartMath.ChartPointEx> polygon = getPolygon(firstLine, secondLine, w, h, model.isExtendedLeft(), model.isExtendedRight());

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

    public static List<ChartMath.ChartPointEx> getPolygon(ChartLine firstLine, ChartLine secondLine, int w, int h, boolean extendedLeft, boolean extendedRight) {
		// firstLine must be normalized before the horizontal bounds are derived from it
		firstLine = firstLine.normalize();
		// With w=800 and x1=100 and no left extension, xsmin is 100; an extended left side, or x1
		// beyond w such as 900, widens it to 0.
		double xsmin = !extendedLeft && !(firstLine.getX1() > w) ? Math.max(0, firstLine.getX1()) : 0;
		// Symmetric to xsmin: x2=500 gives xsmax=500, while extendedRight or x2 below 0 uses the
		// full width w.
		double xsmax = !extendedRight && !(firstLine.getX2() < 0) ? Math.min(w, firstLine.getX2()) : w;
        return getPolygon(firstLine, secondLine, xsmin, 0, xsmax, h, extendedLeft, extendedRight);
    }

    private static List<ChartMath.ChartPointEx> getPolygon(
		ChartLine line1, ChartLine line2,
		double xsmin, double ysmin, double xsmax, double ysmax,
		boolean extendedLeft, boolean extendedRight
	) {
		// line1 and line2 must be normalized
		line1 = line1.normalize();
		line2 = line2.normalize();
		// Each list holds exactly four points tagged TOP, RIGHT, BOTTOM and LEFT, so the
		// findFirst().get() lookups in getPolygonPoints always find a match.
		List<ChartMath.ChartPointEx> firstLineIntersectionPoints = intersectionsWithScreenBorders(line1, xsmin, ysmin, xsmax, ysmax);
		List<ChartMath.ChartPointEx> secondLineIntersectionPoints = intersectionsWithScreenBorders(line2, xsmin, ysmin, xsmax, ysmax);
		List<ChartMath.ChartPointEx> polygon = new ArrayList<>();

		// get polygon points for first line and sort it
		List<ChartMath.ChartPointEx> firstLinePolygonPoints = getPolygonPoints(line1, line2, firstLineIntersectionPoints, xsmin, ysmin, xsmax, ysmax, extendedLeft, extendedRight);
		crop(line1, firstLinePolygonPoints, xsmin, xsmax, extendedLeft, extendedRight);
		Collections.sort(firstLinePolygonPoints, X_ASCENDING);
		polygon.addAll(firstLinePolygonPoints);

		// Both calls pass line1 and line2 in the same order because the corner tests need the
		// whole channel; only the intersection list differs.
		List<ChartMath.ChartPointEx> secondLinePolygonPoints = getPolygonPoints(line1, line2, secondLineIntersectionPoints, xsmin, ysmin, xsmax, ysmax, extendedLeft, extendedRight);
		crop(line2, secondLinePolygonPoints, xsmin, xsmax, extendedLeft, extendedRight);
		Collections.sort(secondLinePolygonPoints, X_DESCENDING);
		polygon.addAll(secondLinePolygonPoints);

		return polygon;
    }

    private static List<ChartMath.ChartPointEx> getPolygonPoints(
		ChartLine line1, ChartLine line2, Collection<ChartMath.ChartPointEx> points,
		double xsmin, double ysmin, double xsmax, double ysmax,
		boolean extendedLeft, boolean extendedRight
	) {
		// Equal y values at both ends are treated as coincident lines with nothing to fill.
		if (Double.compare(line1.getY1(), line2.getY1()) == 0 && Double.compare(line1.getY2(), line2.getY2()) == 0) {
            return Collections.emptyList();
        }

		// A line with x1 equal to x2 is vertical, and no fill is built for it.
		if (Double.compare(line1.getX1(), line1.getX2()) == 0 || Double.compare(line2.getX1(), line2.getX2()) == 0) {
            return Collections.emptyList();
        }

		List<ChartMath.ChartPointEx> resultPoints = new ArrayList<>();

		// A left corner of the bounds is a vertex only when it lies inside the channel.
		boolean includeTopLeft = ChartMath.isPointOverChannel(xsmin, ysmin, line1, line2, extendedLeft, extendedRight);
		boolean includeBottomLeft = ChartMath.isPointOverChannel(xsmin, ysmax, line1, line2, extendedLeft, extendedRight);
		ChartMath.ChartPointEx left = points.stream().filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.LEFT).findFirst().get();
		if (includeTopLeft || includeBottomLeft) {
			// This compares with 0 rather than ysmin, which is 0 in every call shown. Example: the
			// line leaves the left bound at y=-50 and the top-left corner is inside the channel,
			// so (xsmin, ysmin) replaces the off-screen intersection.
			if (left.getY() < 0 && includeTopLeft) {
                resultPoints.add(new ChartMath.ChartPointEx(xsmin, ysmin));
            } else if (left.getY() > ysmax && includeBottomLeft) {
                resultPoints.add(new ChartMath.ChartPointEx(xsmin, ysmax));
            } else {
                resultPoints.add(left);
            }
		} else {
			// The bounds are strict, so an intersection exactly at ysmin or ysmax is dropped here.
			if (Double.compare(ysmin, left.getY()) < 0 && Double.compare(ysmax, left.getY()) > 0) {
                resultPoints.add(left);
            }
		}

		ChartMath.ChartPointEx top = points.stream().filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.TOP).findFirst().get();
		// Inclusive range check: a TOP or BOTTOM intersection on xsmin or xsmax is kept.
		if (isHorizontalPolygonPoint(top, xsmin, xsmax)) {
            resultPoints.add(top);
        }
		ChartMath.ChartPointEx bottom = points.stream().filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.BOTTOM).findFirst().get();
		if (isHorizontalPolygonPoint(bottom, xsmin, xsmax)) {
            resultPoints.add(bottom);
        }

		boolean includeTopRight = ChartMath.isPointOverChannel(xsmax, ysmin, line1, line2, extendedLeft, extendedRight);
		boolean includeBottomRight = ChartMath.isPointOverChannel(xsmax, ysmax, line1, line2, extendedLeft, extendedRight);
		ChartMath.ChartPointEx right = points.stream().filter(chartPointEx -> chartPointEx.getScreenSide() == ChartMath.ScreenSide.RIGHT).findFirst().get();
		// Mirrors the left-side logic against the right bound xsmax.
		if (includeTopRight || includeBottomRight) {
			if (right.getY() < 0 && includeTopRight) {
                resultPoints.add(new ChartMath.ChartPointEx(xsmax, ysmin));
            } else if (right.getY() > ysmax && includeBottomRight) {
                resultPoints.add(new ChartMath.ChartPointEx(xsmax, ysmax));
            } else {
                resultPoints.add(right);
            }
		} else {
			if (Double.compare(ysmin, right.getY()) < 0 && Double.compare(ysmax, right.getY()) > 0) {
                resultPoints.add(right);
            }
		}
		return resultPoints;
    }

    private static boolean isHorizontalPolygonPoint(ChartPoint point, double xsmin, double xsmax) {
		return Double.compare(xsmin, point.getX()) <= 0 && Double.compare(xsmax, point.getX()) >= 0;
    }

    private static List<ChartMath.ChartPointEx> intersectionsWithScreenBorders(
		ChartLine line, double xsmin, double ysmin, double xsmax, double ysmax
	) {
		line = line.normalize();
		final double x0 = line.getX1();
		final double y0 = line.getY1();
		// The direction vector points from the second endpoint to the first, so alpha measures
		// movement along the line from (x0, y0) in that sense.
		final double vx = line.getX1() - line.getX2();
		final double vy = line.getY1() - line.getY2();

		List<ChartMath.ChartPointEx> intersections = new ArrayList<>();
		intersections.add(calculateTop(x0, y0, xsmin, xsmax, vx, vy, ysmin));
		intersections.add(calculateRight(x0, y0, ysmin, ysmax, vx, vy, xsmax));
		intersections.add(calculateBottom(x0, y0, xsmin, xsmax, vx, vy, ysmax));
		intersections.add(calculateLeft(x0, y0, ysmin, ysmax, vx, vy, xsmin));

		return intersections;
    }

    private static ChartMath.ChartPointEx calculateTop(final double x0, final double y0, final double xa, final double xb, final double vx, final double vy, double ysmin) {
		// The border's two ends, (xa, ysmin) and (xb, ysmin), are passed so calculateAlpha can
		// find where the line meets that edge; x then comes from alpha while y stays on the
		// border.
		final double alpha = ChartMath.calculateAlpha(x0, y0, xa, ysmin, xb, ysmin, vx, vy);
		return new ChartMath.ChartPointEx(ChartMath.calculateX(alpha, x0, vx), ysmin, alpha, ChartMath.ScreenSide.TOP);
    }

    private static ChartMath.ChartPointEx calculateRight(final double x0, final double y0, final double ya, final double yb, final double vx, final double vy, double xsmax) {
		// Same as calculateTop, but the border is vertical, so x is fixed at xsmax and y is
		// derived from alpha.
		final double alpha = ChartMath.calculateAlpha(x0, y0, xsmax, ya, xsmax, yb, vx, vy);
		return new ChartMath.ChartPointEx(xsmax, ChartMath.calculateY(alpha, y0, vy), alpha, ChartMath.ScreenSide.RIGHT);
    }

    private static ChartMath.ChartPointEx calculateBottom(final double x0, final double y0, final double xa, final double xb, final double vx, final double vy, double ysmax) {
		final double alpha = ChartMath.calculateAlpha(x0, y0, xa, ysmax, xb, ysmax, vx, vy);
		return new ChartMath.ChartPointEx(ChartMath.calculateX(alpha, x0, vx), ysmax, alpha, ChartMath.ScreenSide.BOTTOM);
    }

    private static ChartMath.ChartPointEx calculateLeft(final double x0, final double y0, final double ya, final double yb, final double vx, final double vy, double xsmin) {
		final double alpha = ChartMath.calculateAlpha(x0, y0, xsmin, ya, xsmin, yb, vx, vy);
		return new ChartMath.ChartPointEx(xsmin, ChartMath.calculateY(alpha, y0, vy), alpha, ChartMath.ScreenSide.LEFT);
    }

    private static void crop(ChartLine line, Collection<ChartMath.ChartPointEx> points, double xsmin, double xsmax, boolean extendedLeft, boolean extendedRight) {
		// The span is taken with min and max so crop does not depend on endpoint order.
		double xLineMin = Math.min(line.getX1(), line.getX2());
		double xLineMax = Math.max(line.getX1(), line.getX2());

		// Only when the whole segment lies left of xsmin and is not extended right are points
		// beyond its right end removed.
		if (xLineMax < xsmin && !extendedRight) {
            points.removeIf(p -> p.getX() > xLineMax);
        }

		// When the whole segment lies right of xsmax and is not extended left, points with x below
		// xLineMax are removed.
		if (xLineMin > xsmax && !extendedLeft) {
            points.removeIf(p -> p.getX() < xLineMax);
        }
    }
}
