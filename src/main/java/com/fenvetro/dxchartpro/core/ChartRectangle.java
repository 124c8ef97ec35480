package com.fenvetro.dxchartpro.core;

/**
 * Rectangle in pixels, with corners rounded by the radius when it is above zero.
 */
public class ChartRectangle extends ChartShape {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int radius;

    public ChartRectangle(int x, int y, int width, int height) {
        this(x, y, width, height, 0);
    }

    public ChartRectangle(int x, int y, int width, int height, int radius) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.radius = radius;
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

    public int getRadius() {
        return radius;
    }

    /**
     * This edge is exclusive: contains returns false for py equal to y + height.
     */
    public int getMaxY() {
        return y + height;
    }

    public boolean contains(int px, int py) {
        // The bounds are half-open. A 10-wide rectangle at x 0 holds px 0 to 9, and a zero or
        // negative size holds nothing.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * True when the two rectangles share some area.
     */
    public boolean intersects(ChartRectangle other) {
        // The comparisons are strict, so rectangles that only touch along an edge do not
        // intersect.
        return other.x < x + width && x < other.x + other.width && other.y < y + height && y < other.y + other.height;
    }
}
