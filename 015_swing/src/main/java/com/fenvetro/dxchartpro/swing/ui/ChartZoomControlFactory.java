package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Component;

/**
 * Helper class that could be used to create {@link ChartZoomControl zoom controls}
 * used for zooming the charts.
 */
public final class ChartZoomControlFactory {
    /**
     * Static factory only; never instantiated.
     */
    private ChartZoomControlFactory() {
    }

    /**
     * Uses the style-defined default range with plus and minus labels.
     */
    public static ChartZoomControl createSlider() {
        return new ChartZoomSlider();
    }

    public static ChartZoomControl createSlider(int zoomValueMin, int zoomValueMax) {
        return new ChartZoomSlider(zoomValueMin, zoomValueMax);
    }

    /**
     * The labels are placed as given, zoom-out left of the slider and zoom-in right of it.
     */
    public static ChartZoomControl createSlider(int zoomValueMin, int zoomValueMax,
                                                Component labelZoomIn, Component labelZoomOut) {
        return new ChartZoomSlider(zoomValueMin, zoomValueMax, labelZoomIn, labelZoomOut);
    }
}
