/*
 * Swing-side wrapper around the core HLC bar indicator. It supplies a SwingSymbolData adapter and
 * cached chart settings like the other symbol views. Unlike them, its data-box colour uses the bar
 * tick strategy from the chart specification instead of a fixed strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.HlcBarSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/** swing view for HLC bars */
public class SwingHlcBarSymbolIndicator extends HlcBarSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser {
    /**
     * Built with `this` before the constructor body runs. SwingSymbolData only stores it.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);
    private final ChartSettings chartSettings;

    public SwingHlcBarSymbolIndicator(SymbolModel<HlcBarSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, HlcBarSettingsModel> painters) {
        super(model, chartModel, drawings, painters);
        // Read once, so getChartSettings hands back this same object.
        chartSettings = chartModel.getConfiguration().getChartSettings();
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> data, int textIndex, Double referencePrice) {
        // The strategy is looked up from the chart model's specification on every call, so it
        // follows whatever that specification returns at the time; referencePrice is not used.
        return model.getSettings()
            .getRequiredFinalColor(data, textIndex, chartModel.getSpecification().getBarTickStrategy(), false);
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
