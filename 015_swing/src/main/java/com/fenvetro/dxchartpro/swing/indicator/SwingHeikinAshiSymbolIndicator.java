/*
 * Swing-side wrapper around the core Heikin-Ashi symbol indicator, built the same way as the
 * candle variant. It owns a SwingSymbolData adapter for data-box elements, caches the chart
 * settings at construction, and colours data-box values through its own settings model.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.HeikinAshiSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingHeikinAshiSymbolIndicator extends HeikinAshiSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser {
    /**
     * Created during field initialisation with `this`, before chartSettings is set. The adapter
     * only keeps the reference, so the order is harmless.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);
    private final ChartSettings chartSettings;

    public SwingHeikinAshiSymbolIndicator(SymbolModel<HeikinAshiSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, HeikinAshiSettingsModel> painters) {
        super(model, chartModel, drawings, painters);
        // Cached once, and returned unchanged by getChartSettings.
        chartSettings = chartModel.getConfiguration().getChartSettings();
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> data, int textIndex, Double referencePrice) {
        // Uses the CANDLE strategy, as the candle indicator does, and ignores referencePrice.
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
