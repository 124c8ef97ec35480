/*
 * Adapts the trend symbol indicator to Swing. The constructor hands the model, chart model,
 * drawings and painter to the base class, then wraps the indicator in symbol-specific Swing data,
 * which getSwingData returns. The data box colour for a bar comes from the settings' required
 * final colour, computed with the TREND tick strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TrendSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Swing version of Trend Symbol indicator.
 */
public class SwingTrendSymbolIndicator extends TrendSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
		implements SwingIndicator, DataBoxColorChooser {

	private final SwingIndicatorData<?> swingData;

	public SwingTrendSymbolIndicator(SymbolModel<TrendSettingsModel> model,
			ChartModel<?, ?> chartModel, SwingDrawings drawings, PlotPainter<Ohlc, TrendSettingsModel> painter) {
		super(model, chartModel, drawings, painter);
		// Created once per indicator and passed this indicator, so every getSwingData call returns
		// the same wrapper.
		this.swingData = new SwingSymbolData<>(this);
	}

	@Override
	public ChartColor getColor(ValueList<? extends Ohlc> dataList, int index, Double previousClose, AxisConvertersAndModels converters) {
		// Only the data list, the index and the TREND strategy affect the colour, so previousClose
		// and converters have no effect here.
		return model.getSettings().getRequiredFinalColor(dataList, index, OhlcTickCalculationStrategy.TREND, false);
	}

	@Override
	public SwingIndicatorData<?> getSwingData() {
		return swingData;
	}
}
