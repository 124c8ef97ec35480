package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.base.CoordinatesProvider;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.Arrays;

/**
 * Polygon class that keeps x and y double arrays representing coordinates
 * of polygon vertexes on time / price axises.
 */

public class ChartPolygonOfDoubles implements CoordinatesProvider {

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
	/**
	 * The polygon in whole pixels; NaN coordinates become Integer.MIN_VALUE.
	 */
	public ChartPolygon toChartPolygon() {
		int[] x = new int[xpoints.length];
		int[] y = new int[ypoints.length];
		for (int i = 0; i < xpoints.length; i++) {
			x[i] = Double.isNaN(xpoints[i]) ? Integer.MIN_VALUE : ChartMath.roundToInt(xpoints[i]);
			y[i] = Double.isNaN(ypoints[i]) ? Integer.MIN_VALUE : ChartMath.roundToInt(ypoints[i]);
		}
		return new ChartPolygon(x, y, x.length);
	}

	public double[] getXpoints() {
		return xpoints;
	}

	public double[] getYpoints() {
		return ypoints;
	}
}
