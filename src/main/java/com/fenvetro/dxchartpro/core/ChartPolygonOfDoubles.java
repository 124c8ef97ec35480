package com.fenvetro.dxchartpro.core;

import java.util.Arrays;

/**
 * Polygon class that keeps x and y double arrays representing coordinates
 * of polygon vertexes on time / price axises.
 */

public class ChartPolygonOfDoubles {

	private final double[] xpoints;
	private final double[] ypoints;

	public ChartPolygonOfDoubles(double[] xpoints, double[] ypoints) {
		// These asserts only run when assertions are enabled; without them a one-point or
		// mismatched pair of arrays is accepted.
		assert xpoints.length > 1 : "Polygon should have at least two points defined.";
		assert xpoints.length == ypoints.length : "Number of X coordinates differs from the number of Y coordinates.";

		// Copying keeps later changes to the caller's arrays from reaching the polygon.
		this.xpoints = Arrays.copyOf(xpoints, xpoints.length);
		this.ypoints = Arrays.copyOf(ypoints, ypoints.length);
	}

	/**
	 * Returns the internal array, so writes to it change this polygon.
	 */
	public double[] getXpoints() {
		return xpoints;
	}

	public double[] getYpoints() {
		return ypoints;
	}
}
