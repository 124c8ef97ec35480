/*
 * Immutable holder of three double-precision points, exposed one coordinate at a time or as
 * parallel x and y arrays for code that walks the points generically.
 */
package com.fenvetro.dxchartpro.base;

/**
 * Three control points of a drawing, in pixels.
 */
public class ThreePointsParameters implements CoordinatesProvider {
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;
    private final double x3;
    private final double y3;

    public ThreePointsParameters(double x1, double y1, double x2, double y2, double x3, double y3) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getX3() {
        return x3;
    }

    public double getY3() {
        return y3;
    }

    @Override
    public double[] getXpoints() {
        return new double[] {x1, x2, x3};
    }

    @Override
    public double[] getYpoints() {
        return new double[] {y1, y2, y3};
    }
}
