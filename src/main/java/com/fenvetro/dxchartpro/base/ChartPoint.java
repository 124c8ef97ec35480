/*
 * Immutable point in chart coordinates; NaN in either coordinate marks it invalid, which the
 * no-argument constructor produces and isValid detects.
 */
package com.fenvetro.dxchartpro.base;

/**
 * Drawing point on the parent chart.
 **/
public class ChartPoint {
    private final double x;
    private final double y;

    /**
     * Creates invalid point
     **/
    public ChartPoint() {
        this(Double.NaN, Double.NaN);
    }

    public ChartPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public boolean isValid() {
        // One NaN is enough: (1.0, NaN) is invalid.
        return !(Double.isNaN(x) || Double.isNaN(y));
    }

    @Override
    public String toString() {
        return "ChartPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
