/*
 * Bar-style symbol indicator for Swing, built on BarSymbolIndicator. It adds a Swing data wrapper,
 * the chart settings captured at construction, and per-candle color lookup for the data box. The
 * tick strategy used for colors comes from the chart specification.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.BarSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingBarSymbolIndicator extends BarSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
	implements SwingIndicator, DataBoxColorChooser {

	private final SwingIndicatorData<?> swingData = new SwingSymbolData(this);
	private final ChartSettings chartSettings;


	public SwingBarSymbolIndicator(SymbolModel<BarSettingsModel> model, ChartModel<?, ?> chartModel,
								   SwingDrawings drawings,
								   PlotPainter<Ohlc, BarSettingsModel> painter) {
		super(model, chartModel, drawings, painter);
		// Settings are read once here. Unlike the tick strategy, a later change of settings object
		// in the configuration is not seen.
		chartSettings = chartModel.getConfiguration().getChartSettings();
	}

	@Override
	public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose) {
		// The bar tick strategy is read from the chart specification on every call, so a change
		// there affects the next color computed. previousClose is not used.
		return model.getSettings().getRequiredFinalColor(candles, index, chartModel.getSpecification().getBarTickStrategy(), false);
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
