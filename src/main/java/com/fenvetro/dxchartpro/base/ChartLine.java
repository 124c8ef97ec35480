package com.fenvetro.dxchartpro.base;

import com.fenvetro.dxchartpro.core.ChartShape;

/**
 * Line segment from (x1, y1) to (x2, y2) in pixels.
 */
public class ChartLine extends ChartShape {
    /**
     * NaN coordinates make isValid false. Test with isValid, since NaN never equals itself.
     */
    public static final ChartLine INVALID_LINE = new ChartLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);

    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public ChartLine(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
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

    /**
     * Coordinates rounded to the nearest pixel.
     */
    public int nearX1() {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(x1);
    }

    public int nearY1() {
        return (int) Math.round(y1);
    }

    public int nearX2() {
        return (int) Math.round(x2);
    }

    public int nearY2() {
        return (int) Math.round(y2);
    }

    public boolean isValid() {
        // Rejects both NaN and infinite coordinates.
        return Double.isFinite(x1) && Double.isFinite(y1) && Double.isFinite(x2) && Double.isFinite(y2);
    }

    /**
     * The same segment from the second point to the first.
     */
    public ChartLine reverse() {
        return new ChartLine(x2, y2, x1, y1);
    }

    /**
     * The same segment going from left to right.
     */
    public ChartLine normalize() {
        // Returns this when x1 equals x2, so a vertical segment keeps its direction.
        return x1 > x2 ? reverse() : this;
    }

    @Override
    public String toString() {
        return "ChartLine{" + x1 + ", " + y1 + " - " + x2 + ", " + y2 + '}';
    }
}
