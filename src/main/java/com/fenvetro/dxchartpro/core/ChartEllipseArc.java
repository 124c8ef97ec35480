package com.fenvetro.dxchartpro.core;

/**
 * Open arc of the ellipse inscribed in the rectangle at (x, y), from the start angle over the end
 * angle, in degrees.
 */
public class ChartEllipseArc extends ChartShape {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final double startAngle;
    private final double endAngle;

    /**
     * Nothing here checks the angle range or the bounds. Angles outside 0 to 360 are stored as
     * given.
     */
    public ChartEllipseArc(int x, int y, int width, int height, double startAngle, double endAngle) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getEndAngle() {
        return endAngle;
    }
}
