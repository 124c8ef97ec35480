/*
 * Holds a polyline with double coordinates for intermediate calculations and rounds it to an
 * integer ChartPolygon when it is to be drawn.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.base.CoordinatesProvider;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.Arrays;

/**
 * Represents possibly closed series of lines with double coordinates.
 * Basically, it is an local acceleration for polygon during different calculation, that converts its points to
 * {@link ChartPolygon} finally
 */
public class ChartPolygonOfDoubles implements CoordinatesProvider {

    private final double[] xpoints;
    private final double[] ypoints;

    /**
     * The asserts only run when assertions are enabled: at least two points and X and Y arrays of
     * equal length. Both arrays are copied, so later changes to the caller's arrays do not reach
     * this polygon.
     */
    public ChartPolygonOfDoubles(double[] xpoints, double[] ypoints) {
        assert xpoints.length > 1 : "Polygon should have at least two points defined.";
        assert xpoints.length == ypoints.length
            : "Number of X coordinates differs from the number of Y coordinates.";
        this.xpoints = Arrays.copyOf(xpoints, xpoints.length);
        this.ypoints = Arrays.copyOf(ypoints, ypoints.length);
    }

    public ChartPolygon toChartPolygon() {
        int[] x = new int[xpoints.length];
        int[] y = new int[ypoints.length];
        for (int i = 0; i < xpoints.length; i++) {
            // NaN is mapped to Integer.MIN_VALUE instead of being rounded, so a missing coordinate
            // stays recognisable in the integer polygon.
            x[i] = Double.isNaN(xpoints[i]) ? Integer.MIN_VALUE : ChartMath.roundToInt(xpoints[i]);
            y[i] = Double.isNaN(ypoints[i]) ? Integer.MIN_VALUE : ChartMath.roundToInt(ypoints[i]);
        }
        return new ChartPolygon(x, y, x.length);
    }

    @Override
    public double[] getXpoints() {
        // Returns the internal array itself, so writes into it change this polygon and any later
        // toChartPolygon result.
        return xpoints;
    }

    @Override
    public double[] getYpoints() {
        return ypoints;
    }
}
