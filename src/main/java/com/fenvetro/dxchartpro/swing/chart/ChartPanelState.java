/*
 * States a chart panel can display: nothing, waiting for data, or the chart.
 */
package com.fenvetro.dxchartpro.swing.chart;

public enum ChartPanelState { NOTHING, WAITING_FOR_DATA, CHART }
