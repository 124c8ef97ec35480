package com.fenvetro.dxchartpro.core.affine;

/**
 * Rotation by theta radians around the anchor point.
 */
public class RotateTransformation implements Transformation {
    private final double theta;
    private final double anchorx;
    private final double anchory;

    /**
     * Theta is in radians, unlike the degree angles of ChartEllipseArc. Convert with
     * Math.toRadians when mixing them.
     */
    public RotateTransformation(double theta, double anchorx, double anchory) {
        this.theta = theta;
        this.anchorx = anchorx;
        this.anchory = anchory;
    }

    @Override
    public TransformationType getTransformationType() {
        return TransformationType.ROTATE;
    }

    public double getTheta() {
        return theta;
    }

    public double getAnchorx() {
        return anchorx;
    }

    public double getAnchory() {
        return anchory;
    }
}
