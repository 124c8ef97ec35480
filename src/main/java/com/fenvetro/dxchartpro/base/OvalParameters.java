/*
 * Immutable holder for oval parameters: the three points kept by ThreePointsParameters plus a
 * center, a corrected third point, an angle, width and height. Nothing is computed or checked
 * here; the caller passes every value, and the getters return them unchanged.
 */
package com.fenvetro.dxchartpro.base;

public class OvalParameters extends ThreePointsParameters {
    private final double xCenter;
    private final double yCenter;
    private final double x3Corrected;
    private final double y3Corrected;
    private final double angle;
    private final double width;
    private final double height;

    public OvalParameters(double x1, double y1,
                          double x2, double y2,
                          double x3, double y3,
                          double xCenter, double yCenter,
                          double x3Corrected, double y3Corrected,
                          double angle, double width, double height) {
        // The first six doubles go to the superclass and the rest are assigned in order; here
        // angle comes before width and height, the reverse of ArcParameters, and a swap still
        // compiles.
        super(x1, y1, x2, y2, x3, y3);
        this.xCenter = xCenter;
        this.yCenter = yCenter;
        this.x3Corrected = x3Corrected;
        this.y3Corrected = y3Corrected;
        this.angle = angle;
        this.width = width;
        this.height = height;
    }

    public double getXCenter() {
        return xCenter;
    }

    public double getYCenter() {
        return yCenter;
    }

    public double getX3Corrected() {
        return x3Corrected;
    }

    public double getY3Corrected() {
        return y3Corrected;
    }

    public double getAngle() {
        return angle;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
