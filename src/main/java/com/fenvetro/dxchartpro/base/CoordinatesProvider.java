package com.fenvetro.dxchartpro.base;

/**
 * Supplies x and y coordinate arrays through two separate getters.
 */
public interface CoordinatesProvider {
    double[] getXpoints();

    double[] getYpoints();
}
