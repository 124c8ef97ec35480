package com.fenvetro.dxchartpro.swing.chart;

/**
 * Listener of per-chart focus changes events.
 */
public interface ChartActivationListener {

	/**
	 * Listener callback invoked on chart's focus is gained.
	 *
	 * @param chart instance which gained focus
	 */
	void chartActivated(Chart chart);

}
