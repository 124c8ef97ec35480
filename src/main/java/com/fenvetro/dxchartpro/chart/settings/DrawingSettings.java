package com.fenvetro.dxchartpro.chart.settings;

/**
 * Settings that hide drawings and order drawings on the chart.
 */
public interface DrawingSettings {
    /**
     * True hides every drawing; order drawings have their own flag below.
     */
    boolean getHideAllDrawings();

    boolean getHideAllOrders();
}
