/*
 * Area-style symbol indicator for Swing, built on AreaSymbolIndicator. It adds a Swing data
 * wrapper, the chart settings captured at construction, and per-candle color lookup for the data
 * box. Colors come from the model's settings under the fixed AREA tick strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.AreaSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingAreaSymbolIndicator extends AreaSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
	implements DataBoxColorChooser, SwingIndicator {

	/**
	 * The wrapper is created once per indicator around this instance and returned by every
	 * getSwingData call.
	 */
	private final SwingIndicatorData<?> swingData = new SwingSymbolData(this);
	private final ChartSettings chartSettings;

	public SwingAreaSymbolIndicator(SymbolModel<AreaSettingsModel> model, ChartModel<?, ?> chartModel,
									SwingDrawings drawings,
									PlotPainter<Ohlc, AreaSettingsModel> painter) {
		super(model, chartModel, drawings, painter);
		// Settings are read once from the chart configuration. If the configuration later holds
		// another settings object, this field still holds the first one.
		chartSettings = chartModel.getConfiguration().getChartSettings();
	}

	@Override
	public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose) {
		// previousClose is not used. The color depends on the candle list and index, evaluated
		// with the AREA tick strategy and a false final flag.
		return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.AREA, false);
	}

	@Override
	public SwingIndicatorData<?> getSwingData() {
		return swingData;
	}

	@Override
	public ChartSettings getChartSettings() {
		return chartSettings;
	}
}
