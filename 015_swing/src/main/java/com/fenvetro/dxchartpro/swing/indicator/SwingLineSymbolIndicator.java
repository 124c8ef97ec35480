/*
 * Swing-side wrapper around the core line symbol indicator. Like the other symbol views, it keeps
 * a SwingSymbolData adapter for data-box elements and the chart settings read from the chart model
 * at construction. Its data-box colour is resolved with the line tick strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.LineSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/** swing view for line */
public class SwingLineSymbolIndicator extends LineSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements
    SwingIndicator, DataBoxColorChooser
{
    /**
     * Initialised with `this` ahead of the constructor body, before chartSettings exists. The
     * adapter only stores the reference.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);
    private final ChartSettings chartSettings;

    public SwingLineSymbolIndicator(SymbolModel<LineSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, LineSettingsModel> painters)
    {
        super(model, chartModel, drawings, painters);
        // Taken once; getChartSettings returns this stored object.
        chartSettings = chartModel.getConfiguration().getChartSettings();
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> data, int textIndex, Double referencePrice) {
        // Uses the LINE strategy, unlike the candle-based views, and ignores referencePrice.
        return model.getSettings().getRequiredFinalColor(data, textIndex, OhlcTickCalculationStrategy.LINE, false);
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
