/*
 * Chart specification that swaps in the trading panel, trading controls, cursor label and trading
 * painter. createControls builds TradingDefaultChartControls, and the TradingChartPanel made by
 * createChartPanel casts its controls to that type, so these two factory methods must stay paired.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.ChartDrawingsSettingsFactory;
import com.fenvetro.dxchartpro.swing.chart.DefaultChartControls;
import com.fenvetro.dxchartpro.swing.chart.DetachableChartPanel;
import com.fenvetro.dxchartpro.swing.chart.DxChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.SubgraphsPanel;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.trading.drawing.impl.DefaultChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.CursorDrawingLabel;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.DefaultCursorDrawingLabel;

import javax.swing.JComponent;

@Deprecated
public class DefaultTradingChartSpecification
		extends DxChartSpecification
		implements TradingChartSpecification<DefaultChartControls> {

	@Override
	public DetachableChartPanel createChartPanel(DefaultChartControls chartControls, SubgraphsPanel subgraphsPanel, boolean insertToolbars) {
		// The panel reads the trading buttons from these controls, which works only when they come
		// from createControls below.
		return new TradingChartPanel(chartControls, subgraphsPanel, insertToolbars);
	}

	@Override
	public DefaultChartControls createControls(ChartConfiguration chartConfiguration, ChartStateModel model,
			ChartData<?> chartData, ShortcutsManager shortcutsManager) {
		// The symbol control built from the model is cast to EditableChartControl, which the
		// trading controls constructor requires.
		return new TradingDefaultChartControls((EditableChartControl) symbolControlFactory.apply(model), this, model, chartConfiguration, chartData, shortcutsManager);
	}

	@Override
	public CursorDrawingLabel createTradingCursorLabel() {
		return new DefaultCursorDrawingLabel();
	}

	@Override
	public ChartTradingPaintStrategy createChartTradingPainter() {
		return new DefaultChartTradingPaintStrategy();
	}

	/**
	 * One settings factory per specification instance, created together with the specification and
	 * returned on every call.
	 */
	private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory = new ChartDrawingsSettingsFactory();

	public DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
		return drawingsSettingsFactory;
	}
}
