package com.fenvetro.dxchartpro.base;

/**
 * Pitchfork built from three points: the handle from (xT, yT) to the center (xC, yC), the handle
 * direction and the offset from the center to the second point.
 */
public class PitchforkParameters extends ThreePointsParameters {
    private final double xT;
    private final double yT;
    private final double xC;
    private final double yC;
    /**
     * The direction is stored as given; nothing here scales it to unit length.
     */
    private final double xDir;
    private final double yDir;
    private final double xSeg;
    private final double ySeg;

    public PitchforkParameters(double x1, double y1, double x2, double y2, double x3, double y3,
                               double xT, double yT, double xC, double yC,
                               double xDir, double yDir, double xSeg, double ySeg) {
        // Only x1..y3 reach the superclass, so getXpoints and getYpoints return those three points
        // and none of the values below.
        super(x1, y1, x2, y2, x3, y3);
        this.xT = xT;
        this.yT = yT;
        this.xC = xC;
        this.yC = yC;
        this.xDir = xDir;
        this.yDir = yDir;
        this.xSeg = xSeg;
        this.ySeg = ySeg;
    }

    public double getXT() {
        return xT;
    }

    public double getYT() {
        return yT;
    }

    public double getXC() {
        return xC;
    }

    public double getYC() {
        return yC;
    }

    public double getXDir() {
        return xDir;
    }

    public double getYDir() {
        return yDir;
    }

    public double getXSeg() {
        return xSeg;
    }

    public double getYSeg() {
        return ySeg;
    }
}
