/*
 * Holds a mutable quadratic curve made of two end points and one control point, plus flags for
 * extending the curve past its left or right end.
 */
package com.fenvetro.dxchartpro.core;

public class ChartQuadCurve extends ChartShape {
    /**
     * x1, y1 and x2, y2 are the end points, and xCtrl, yCtrl is the control point that bends the
     * curve between them.
     */
    private double x1, y1, x2, y2, xCtrl, yCtrl;
    /**
     * Unlike the coordinates, these flags have package access, so code in the same package can
     * read or write them without the accessors.
     */
    boolean extendLeft, extendRight;

    public void setX1(double x1) {
        this.x1 = x1;
    }

    public void setY1(double y1) {
        this.y1 = y1;
    }

    public void setX2(double x2) {
        this.x2 = x2;
    }

    public void setY2(double y2) {
        this.y2 = y2;
    }

    public void setXCtrl(double xCtrl) {
        this.xCtrl = xCtrl;
    }

    public void setYCtrl(double yCtrl) {
        this.yCtrl = yCtrl;
    }

    public void setExtendLeft(boolean extendLeft) {
        this.extendLeft = extendLeft;
    }

    public void setExtendRight(boolean extendRight) {
        this.extendRight = extendRight;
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

    public double getXCtrl() {
        return xCtrl;
    }

    public double getYCtrl() {
        return yCtrl;
    }

    public boolean isExtendLeft() {
        return extendLeft;
    }

    public boolean isExtendRight() {
        return extendRight;
    }

    /**
     * Arguments run first end point, second end point, control point, then the left and right
     * extension flags, so swapping the control point and an end point gives a different curve
     * without any error.
     */
    public ChartQuadCurve(double x1, double y1, double x2, double y2, double xCtrl, double yCtrl, boolean extendLeft,
        boolean extendRight) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.xCtrl = xCtrl;
        this.yCtrl = yCtrl;
        this.extendLeft = extendLeft;
        this.extendRight = extendRight;
    }
}
