/*
 * Adds Swing data-box support to a tick-based symbol indicator. SwingSymbolData builds the
 * data-box elements, and this class, as the DataBoxColorChooser, gives each bar's color from the
 * tick settings.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TickSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingTickSymbolIndicator extends TickSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * Field initializers run after the superclass constructor and before the rest of this
     * constructor's body.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);
    private final ChartSettings chartSettings;

    public SwingTickSymbolIndicator(SymbolModel<TickSettingsModel> model, ChartModel<?, ?> chartModel,
                                    SwingDrawings drawings, PlotPainter<Ohlc, TickSettingsModel> painter) {
        // A raw cast lets the wildcard-typed model be passed to the superclass constructor.
        super(model, (ChartModel) chartModel, drawings, painter);
        chartSettings = chartModel.getConfiguration().getChartSettings();
    }

    /**
     * plotValue is ignored. The color comes only from the value list and index, evaluated by the
     * settings with the TICK strategy.
     */
    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> model, int index, Double plotValue) {
        return getModel().getSettings().getRequiredFinalColor(model, index, OhlcTickCalculationStrategy.TICK, false);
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
