/*
 * Chart panel whose north toolbar has Limit, Stop and Position buttons added after the base
 * toolbar content, each preceded by a styled horizontal gap.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.DefaultChartControls;
import com.fenvetro.dxchartpro.swing.chart.DxChartPanel;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

@Deprecated
public class TradingChartPanel extends DxChartPanel {
	private static final StylesParser STYLES = StylesParser.instantiate();

	public TradingChartPanel(DefaultChartControls chartControls, Component subgraphsPanel, boolean insertToolbars) {
		super(chartControls, subgraphsPanel, insertToolbars);
	}

	@Override
	protected Component createNorthToolbar(DefaultChartControls chartControls) {
		// Both casts rely on the base toolbar being a JPanel and on the controls coming from
		// DefaultTradingChartSpecification.createControls.
		JPanel panel = (JPanel) super.createNorthToolbar(chartControls);
		TradingDefaultChartControls tradingControls = (TradingDefaultChartControls) chartControls;
		// A strut comes before each button, so the order reads gap, Limit, gap, Stop, gap,
		// Position.
		panel.add(Box.createHorizontalStrut(STYLES.CHART_PANEL_NORTH_TOOLBAR_HORIZONTAL_STRUT_WIDTH));
		panel.add(tradingControls.getLimitButton());
		panel.add(Box.createHorizontalStrut(STYLES.CHART_PANEL_NORTH_TOOLBAR_HORIZONTAL_STRUT_WIDTH));
		panel.add(tradingControls.getStopButton());
		panel.add(Box.createHorizontalStrut(STYLES.CHART_PANEL_NORTH_TOOLBAR_HORIZONTAL_STRUT_WIDTH));
		panel.add(tradingControls.getPositionButton());
		return panel;
	}
}
