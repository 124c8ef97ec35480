package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Component;

/**
 * Creates ChartZoomControl objects.
 */
public final class ChartZoomControlFactory {
    private ChartZoomControlFactory() {}

    /**
     * Creates default slider for controlling zoom.
     * @return default slider for controlling zoom
     */
    public static ChartZoomControl createSlider() {
        return new ChartZoomSlider();
    }

    /**
     * Creates default slider for controlling zoom with custom bounds and multiplier.
     * @param zoomMin min value
     * @param zoomMax max value
     * @param multiplier between 1 and Integer.MAX_VALUE. If negative or zero then exception is thrown.
     * @return multiplied slider
     */
    public static ChartZoomControl createSlider(int zoomMin, int zoomMax, int multiplier) {
        // The multiplier scales both bounds, so the slider moves in steps of 1/multiplier zoom
        // units.
        return new ChartZoomSlider(zoomMin, zoomMax, multiplier);
    }

    /**
     * Uses multiplier 1, so zoom moves only in whole steps between zoomMin and zoomMax.
     */
    public static ChartZoomControl createSlider(int zoomMin, int zoomMax, Component labelZoomIn, Component labelZoomOut) {
        return new ChartZoomSlider(zoomMin, zoomMax, 1, labelZoomIn, labelZoomOut);
    }
}
