package com.fenvetro.dxchartpro.core;

/**
 * Ellipse inscribed in the rectangle at (x, y) of the given width and height.
 */
public class ChartEllipse extends ChartShape {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * Nothing is checked here. A zero or negative width or height is stored as given.
     */
    public ChartEllipse(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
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
}
