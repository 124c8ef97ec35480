/*
 * Immutable holder for curve parameters: the three points kept by ThreePointsParameters plus a
 * control point and two flags for extending the curve left and right. Values are stored as given,
 * with no checks.
 */
package com.fenvetro.dxchartpro.base;

public class CurveParameters extends ThreePointsParameters {
    private final double xCtrl;
    private final double yCtrl;
    private final boolean extendLeft;
    private final boolean extendRight;

    public CurveParameters(double x1, double y1,
                           double x2, double y2,
                           double x3, double y3,
                           double xCtrl, double yCtrl,
                           boolean extendLeft, boolean extendRight) {
        // The first six doubles go to the superclass.
        super(x1, y1, x2, y2, x3, y3);
        this.xCtrl = xCtrl;
        this.yCtrl = yCtrl;
        this.extendLeft = extendLeft;
        this.extendRight = extendRight;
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
}
