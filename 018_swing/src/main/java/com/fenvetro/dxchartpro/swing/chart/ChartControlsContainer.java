/*
 * Declares the Swing pieces that sit around a chart controller: the indicator control, the
 * scrollbar, the zoom control and the tuning controller, plus the buttons that remove or configure
 * indicators. It also builds a settings panel from chart settings, switches the displayed chart
 * type, and releases its resources through destroy.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsObserver;
import com.fenvetro.dxchartpro.swing.ui.ChartZoomControl;
import com.fenvetro.dxchartpro.swing.ui.TuningController;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Graphical group of {@link ChartController chart controller's} components and various UI controls.
 */
public interface ChartControlsContainer {
	JComponent getIndicatorsControl();

	JScrollBar getScrollbar();

	ChartZoomControl getZoomController();

	/**
	 * The observer passed in receives change notifications from the controls in the returned
	 * panel.
	 */
	Container createChartControlsSettingPanel(ChartSettings chartSettings, ChangeControlsObserver changeControlsObserver);

	void destroy();

	TuningController getTuningController();

	void updateChartType(OhlcRepresentation chartType);

	Component getRemoveIndicatorButton();

	Component getConfigureIndicatorButton();
}
