package com.fenvetro.dxchartpro.core;

import java.util.Arrays;

/**
 * Closed polygon with integer vertices.
 */
public class ChartPolygon extends ChartShape {
    private int npoints;
    private int[] xpoints;
    private int[] ypoints;

    public ChartPolygon() {
        // copyOf trims the arrays to npoints, so this starts with empty arrays. The first addPoint
        // grows them to four.
        this(new int[4], new int[4], 0);
    }

    public ChartPolygon(int[] xpoints, int[] ypoints, int npoints) {
        if (npoints > xpoints.length || npoints > ypoints.length || npoints < 0) {
            throw new IllegalArgumentException("npoints out of the arrays' bounds");
        }
        this.npoints = npoints;
        // Entries past npoints in the caller's arrays are dropped. Later changes to those arrays
        // do not reach this polygon.
        this.xpoints = Arrays.copyOf(xpoints, npoints);
        this.ypoints = Arrays.copyOf(ypoints, npoints);
    }

    public void addPoint(int x, int y) {
        if (npoints >= xpoints.length) {
            // Capacity doubles, with four as the floor: 0, 4, 8, 16.
            int newLength = Math.max(4, npoints * 2);
            xpoints = Arrays.copyOf(xpoints, newLength);
            ypoints = Arrays.copyOf(ypoints, newLength);
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
    }

    public int getNpoints() {
        return npoints;
    }

    /**
     * This is the live array, which may be longer than npoints after addPoint. Only the first
     * npoints entries are vertices.
     */
    public int[] getXpoints() {
        return xpoints;
    }

    public int[] getYpoints() {
        return ypoints;
    }
}
