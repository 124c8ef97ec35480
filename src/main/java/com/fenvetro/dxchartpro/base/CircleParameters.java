/*
 * Immutable integer description of a circle given by the two ends of its diameter, from which the
 * center's x and the radius are derived.
 */
package com.fenvetro.dxchartpro.base;

/**
 * Circle whose diameter runs from (x1, y1) to (x2, y2), in pixels.
 */
public class CircleParameters {
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;

    public CircleParameters(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    /**
     * Integer division truncates, so x1 = 3 and x2 = 6 give 4, not 4.5.
     */
    public int getXCenter() {
        return (x1 + x2) / 2;
    }

    /**
     * The radius is half the diameter's length, truncated: (0, 0) to (6, 8) gives hypot 10 and
     * radius 5.
     */
    public int getRadius() {
        return (int) (Math.hypot(x2 - x1, y2 - y1) / 2);
    }
}
