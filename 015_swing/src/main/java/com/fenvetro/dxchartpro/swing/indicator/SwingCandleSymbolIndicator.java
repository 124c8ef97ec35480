/*
 * Swing-side wrapper around the core candle symbol indicator. It gives the Swing layer a
 * SwingSymbolData adapter for data-box elements and keeps the chart settings taken from the chart
 * model at construction. Data-box colours come from the settings model using the candle tick
 * strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.CandleSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/** swing view for candle view */
public class SwingCandleSymbolIndicator extends CandleSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser {
    /**
     * The field initialiser runs after the super constructor returns and before the constructor
     * body. SwingSymbolData therefore gets `this` before chartSettings is assigned, and it only
     * stores the reference.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);
    private final ChartSettings chartSettings;

    public SwingCandleSymbolIndicator(SymbolModel<CandleSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, CandleSettingsModel> painters) {
        super(model, chartModel, drawings, painters);
        // The settings object is fetched once here, and getChartSettings returns this stored
        // reference rather than asking the configuration again.
        chartSettings = chartModel.getConfiguration().getChartSettings();
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> data, int textIndex, Double referencePrice) {
        // referencePrice is ignored. The colour is resolved by the settings model for the bar at
        // textIndex with the fixed CANDLE strategy.
        return model.getSettings().getRequiredFinalColor(data, textIndex, OhlcTickCalculationStrategy.CANDLE, false);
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
