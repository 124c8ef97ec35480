package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Geometry helpers for clipping chart lines to the visible area and hit-testing channels.
 */
public final class ChartMath {

  private ChartMath() {
  }

  /**
   * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2. Values outside the int range are
   * clamped to the int range when cast.
   */
  public static int roundToInt(double value) {
    return (int) Math.round(value);
  }

  /**
   * ChartPoint with some additional parameters
   */
  public static class ChartPointEx extends ChartPoint {

    private final double alpha;
    private final ScreenSide screenSide;

    /**
     * Default Constructor that creates point marked as Invalid
     */
    public ChartPointEx() {
      alpha = Double.NaN;
      screenSide = ScreenSide.INVALID;
    }

    /**
     * Creates a point with the given coordinates, without alpha and screen side
     */
    public ChartPointEx(double x, double y) {
      super(x, y);
      alpha = Double.NaN;
      screenSide = ScreenSide.INVALID;
    }

    /**
     * Main constructor
     */
    public ChartPointEx(double x, double y, double alpha, ScreenSide screenSide) {
      super(x, y);
      this.alpha = alpha;
      this.screenSide = screenSide;
    }

    /**
     * Alpha parameter of the ChartLine drawing function:
     * X = X(0) + alpha * (VectorX)
     * Y = Y(0) + alpha * (VectorY)
     */
    public double getAlpha() {
      return alpha;
    }

    /**
     * Side of the screen that point sits on (or is invalid)
     */
    public ScreenSide getScreenSide() {
      return screenSide;
    }

    /**
     * Valid means coordinates + alpha + screenSide are valid
     */
    @Override
    public boolean isValid() {
      return super.isValid() && !Double.isNaN(alpha) && screenSide != ScreenSide.INVALID;
    }

    @Override
    public String toString() {
      return "ChartPointEx{" +
          "alpha=" + alpha +
          ", screenSide=" + screenSide +
          "} " + super.toString();
    }
  }

  /**
   * @return the intersection of the ray going from the second point of the ChartLine through the first point
   * with the borders of the area (0,0) x (width, height), or an invalid point if there is none.
   */
  public static ChartPointEx intersectionFirstPointWithBounds(ChartLine line, int boundWidth, int boundHeight) {
    return intersectionWithScreenBorders(line, true, boundWidth, boundHeight);
  }

  /**
   * @return the intersection of the ray going from the first point of the ChartLine through the second point
   * with the borders of the area (0,0) x (width, height), or an invalid point if there is none.
   */
  public static ChartPointEx intersectionSecondPointWithBounds(ChartLine line, int boundWidth, int boundHeight) {
    return intersectionWithScreenBorders(line, false, boundWidth, boundHeight);
  }

  /**
   * The ray starts at the chosen endpoint (x0, y0) and points away from the other endpoint. Each
   * border is tested separately. If the ray passes exactly through a corner, two borders can both
   * be valid, with equal alpha.
   */
  private static ChartPointEx intersectionWithScreenBorders(ChartLine line, boolean first, int boundWidth,
      int boundHeight) {
    double x0 = first ? line.getX1() : line.getX2();
    double y0 = first ? line.getY1() : line.getY2();
    double vx = first ? line.getX1() - line.getX2() : line.getX2() - line.getX1();
    double vy = first ? line.getY1() - line.getY2() : line.getY2() - line.getY1();

    Collection<ChartPointEx> intersections = new ArrayList<>();
    intersections.add(calculateTop(x0, y0, 0, boundWidth, vx, vy));
    intersections.add(calculateRight(x0, y0, 0, boundHeight, vx, vy, boundWidth));
    intersections.add(calculateBottom(x0, y0, 0, boundWidth, vx, vy, boundHeight));
    intersections.add(calculateLeft(x0, y0, 0, boundHeight, vx, vy));

    // Choosing the largest alpha picks the exit point when the start point lies outside the area
    // and the ray crosses two borders.
    return intersections.stream()
        .filter(ChartPointEx::isValid)
        // get the farthest point along the ray
        .max(Comparator.comparingDouble(ChartPointEx::getAlpha))
        // If there are no valid intersections, return an invalid point
        .orElse(new ChartPointEx());
  }

  /**
   * This solves P0 + alpha*V = A + beta*(B - A) for alpha, the position along the ray. The
   * denominator is zero when the ray is parallel to AB, which gives an infinite or NaN alpha.
   * Worked example: P0 = (5,5), V = (1,0), A = (10,0), B = (10,20) gives alpha = 5.
   */
  public static double calculateAlpha(double x0, double y0, double xa, double ya, double xb, double yb, double vx,
      double vy) {
    return ((xa - x0) * (yb - ya) - (ya - y0) * (xb - xa)) / (vx * (yb - ya) - vy * (xb - xa));
  }

  /**
   * This is beta, the position along segment AB, with the same denominator as calculateAlpha. The
   * crossing lies on the segment only when beta is in [0, 1]; in the example above, beta = 0.25.
   */
  public static double calculateBeta(double x0, double y0, double xa, double ya, double xb, double yb, double vx,
      double vy) {
    return (xa * vy - ya * vx - (x0 * vy - y0 * vx)) / (vx * (yb - ya) - vy * (xb - xa));
  }

  private static ChartPointEx calculateTop(double x0, double y0, double xa, double xb, double vx, double vy) {
    double alpha = calculateAlpha(x0, y0, xa, 0, xb, 0, vx, vy);
    double beta = calculateBeta(x0, y0, xa, 0, xb, 0, vx, vy);
    // Alpha must be strictly positive, so a start point lying exactly on a border does not count
    // as its own intersection. Double.compare returns false for a NaN alpha, so a parallel ray
    // yields an invalid point.
    if (Double.compare(alpha, 0) > 0 && Double.compare(beta, 0) >= 0 && Double.compare(beta, 1) <= 0) {
      return new ChartPointEx(calculateX(alpha, x0, vx), 0, alpha, ScreenSide.TOP);
    } else {
      return new ChartPointEx();
    }
  }

  private static ChartPointEx calculateRight(double x0, double y0, double ya, double yb, double vx, double vy,
      double borderX) {
    double alpha = calculateAlpha(x0, y0, borderX, ya, borderX, yb, vx, vy);
    double beta = calculateBeta(x0, y0, borderX, ya, borderX, yb, vx, vy);
    if (Double.compare(alpha, 0) > 0 && Double.compare(beta, 0) >= 0 && Double.compare(beta, 1) <= 0) {
      return new ChartPointEx(borderX, calculateY(alpha, y0, vy), alpha, ScreenSide.RIGHT);
    } else {
      return new ChartPointEx();
    }
  }

  private static ChartPointEx calculateBottom(double x0, double y0, double xa, double xb, double vx, double vy,
      double borderY) {
    double alpha = calculateAlpha(x0, y0, xa, borderY, xb, borderY, vx, vy);
    double beta = calculateBeta(x0, y0, xa, borderY, xb, borderY, vx, vy);
    if (Double.compare(alpha, 0) > 0 && Double.compare(beta, 0) >= 0 && Double.compare(beta, 1) <= 0) {
      return new ChartPointEx(calculateX(alpha, x0, vx), borderY, alpha, ScreenSide.BOTTOM);
    } else {
      return new ChartPointEx();
    }
  }

  private static ChartPointEx calculateLeft(double x0, double y0, double ya, double yb, double vx, double vy) {
    double alpha = calculateAlpha(x0, y0, 0, ya, 0, yb, vx, vy);
    double beta = calculateBeta(x0, y0, 0, ya, 0, yb, vx, vy);
    if (Double.compare(alpha, 0) > 0 && Double.compare(beta, 0) >= 0 && Double.compare(beta, 1) <= 0) {
      return new ChartPointEx(0, calculateY(alpha, y0, vy), alpha, ScreenSide.LEFT);
    } else {
      return new ChartPointEx();
    }
  }

  public static double calculateX(double alpha, double xi, double vx) {
    return xi + alpha * vx;
  }

  public static double calculateY(double alpha, double yi, double vy) {
    return yi + alpha * vy;
  }

  public enum ScreenSide {
    TOP, RIGHT, BOTTOM, LEFT, INVALID
  }

  /**
   * Outside the horizontal span of all four endpoints, the point counts only when the channel is
   * extended on that side.
   */
  public static boolean isPointOverChannel(double px, double py, ChartLine line1, ChartLine line2, boolean extendedLeft,
      boolean extendedRight) {
    // Is point from left?
    if (!extendedLeft && px < line1.getX1() && px < line1.getX2() && px < line2.getX1() && px < line2.getX2()) {
      return false;
    }
    // Is point from right?
    if (!extendedRight && px > line1.getX1() && px > line1.getX2() && px > line2.getX1() && px > line2.getX2()) {
      return false;
    }

    return isPointOverChannel(px, py, line1, line2);
  }

  /**
   * Determines if the point (px, py) is inside the channel described by 2 chart lines:
   * the point is inside when its perp dot products with the two lines have opposite signs.
   */
  public static boolean isPointOverChannel(double pointX, double pointY, ChartLine line1, ChartLine line2) {
    // If either line is vertical or runs right to left, its value is NaN, and the comparison below
    // is then false.
    double pdp1 = getPerpDotProduct(pointX, pointY, line1);
    double pdp2 = getPerpDotProduct(pointX, pointY, line2);

    // The point lies strictly between the lines only when it is on opposite sides of them. A point
    // exactly on a line gives a product of 0 and does not count.
    return pdp1 * pdp2 < 0;
  }

  public static double getPerpDotProduct(double px, double py, ChartLine line) {
    double x1 = line.getX1();
    double y1 = line.getY1();
    double x2 = line.getX2();
    double y2 = line.getY2();
    // The sign is positive when the point is on the left of the line, taken from x1 to x2 in
    // screen coordinates. The line must run left to right (x2 > x1), otherwise the result is NaN.
    return Double.compare(x2, x1) > 0 ? (x2 - x1) * (py - y1) - (y2 - y1) * (px - x1) : Double.NaN;
  }
}
