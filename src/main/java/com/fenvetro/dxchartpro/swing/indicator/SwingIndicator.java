/*
 * Contract through which the Swing layer reaches an indicator's data-box adapter, chart settings
 * and visibility.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;

public interface SwingIndicator {
    SwingIndicatorData<?> getSwingData();
    ChartSettings getChartSettings();
    boolean isVisible();
}
