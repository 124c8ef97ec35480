/*
 * Immutable holder for arc parameters: the three points kept by ThreePointsParameters plus a
 * center, a point on the arc, width, height, an angle, start and end angles and a border flag.
 * Every value is set once in the constructor and only read afterwards; nothing is checked or
 * computed here, so keeping the values consistent is up to the caller.
 */
package com.fenvetro.dxchartpro.base;

public class ArcParameters extends ThreePointsParameters {
    private final double xCenter;
    private final double yCenter;
    private final double x3onArc;
    private final double y3onArc;
    private final double width;
    private final double height;
    private final double angle;
    private final double startAngle;
    private final double endAngle;
    private final boolean border;

    public ArcParameters(double x1, double y1,
                         double x2, double y2,
                         double x3, double y3,
                         double xCenter, double yCenter,
                         double x3onArc, double y3onArc,
                         double width, double height,
                         double angle, double startAngle, double endAngle, boolean border) {
        // The first six arguments go to the superclass; the rest must follow the parameter order
        // exactly, since all but the last are doubles and a swap compiles unnoticed.
        super(x1, y1, x2, y2, x3, y3);
        this.xCenter = xCenter;
        this.yCenter = yCenter;
        this.x3onArc = x3onArc;
        this.y3onArc = y3onArc;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.border = border;
    }

    public double getXCenter() {
        return xCenter;
    }

    public double getYCenter() {
        return yCenter;
    }

    public double getX3onArc() {
        return x3onArc;
    }

    public double getY3onArc() {
        return y3onArc;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getAngle() {
        return angle;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getEndAngle() {
        return endAngle;
    }

    public boolean isBorder() {
        return border;
    }
}
