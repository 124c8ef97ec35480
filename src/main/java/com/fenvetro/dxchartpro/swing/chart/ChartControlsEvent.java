package com.fenvetro.dxchartpro.swing.chart;

/**
 * Actions the toolbar controls raise on the chart state model for the chart controller.
 */
public enum ChartControlsEvent {
    /**
     * Constants carry no data, so handlers branch on the constant alone.
     */
    SHOW_INDICATORS_POPUP,
    REMOVE_ALL_DRAWINGS,
    REMOVE_ALL_INDICATORS
}
