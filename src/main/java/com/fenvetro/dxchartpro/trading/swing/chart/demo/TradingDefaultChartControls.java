/*
 * Chart controls with three buttons that start order or position creation on the chart. Each
 * button first stores an order type (LIMIT, STOP or null) in the state model under ORDER_TYPE_KEY
 * and then raises ACTIVATE_ORDER_CREATING, so whatever handles that action can read the chosen
 * type.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrderType;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.DefaultChartControls;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.trading.statemodel.TradingChartStateKeys;

import javax.swing.JButton;

@Deprecated
public class TradingDefaultChartControls extends DefaultChartControls {

	/**
	 * Created with the controls so that TradingChartPanel can place them through the getters
	 * below.
	 */
	private final JButton limitButton = new JButton("Limit");
	private final JButton stopButton = new JButton("Stop");
	private final JButton positionButton = new JButton("Position");

	public TradingDefaultChartControls(EditableChartControl<String> symbolControl,
			GuiChartSpecification<? extends ChartControlsContainer> chartSpecification, ChartStateModel model,
			ChartConfiguration chartConfiguration, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
		// Raw casts relax the generic types to match the superclass constructor.
		super(symbolControl, (GuiChartSpecification) chartSpecification, model, chartConfiguration, (ChartData) chartData, shortcutsManager);
		limitButton.addActionListener(event -> {
			// The property is set before the action is raised so the handler reads this button's
			// type and not the previous one.
			model.setProperty(TradingChartStateKeys.ORDER_TYPE_KEY, ChartOrderType.LIMIT);
			model.raiseAction(ChartTradingControlsEvent.ACTIVATE_ORDER_CREATING);
		});
		stopButton.addActionListener(event -> {
			model.setProperty(TradingChartStateKeys.ORDER_TYPE_KEY, ChartOrderType.STOP);
			model.raiseAction(ChartTradingControlsEvent.ACTIVATE_ORDER_CREATING);
		});
		// a null order type requests a position instead of an order
		positionButton.addActionListener(event -> {
			model.setProperty(TradingChartStateKeys.ORDER_TYPE_KEY, null);
			model.raiseAction(ChartTradingControlsEvent.ACTIVATE_ORDER_CREATING);
		});
	}

	public JButton getLimitButton() {
		return limitButton;
	}

	public JButton getStopButton() {
		return stopButton;
	}

	public JButton getPositionButton() {
		return positionButton;
	}
}
