/*
 * Swing form of the Heikin-Ashi symbol indicator. HeikinAshiSymbolIndicator keeps the drawing
 * logic, and this class supplies getSwingData and the data-box color of a bar.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.HeikinAshiSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingHeikinAshiSymbolIndicator extends HeikinAshiSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * Holds Swing-side data for this indicator; it is assigned once, after super(...) returns.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingHeikinAshiSymbolIndicator(SymbolModel<HeikinAshiSettingsModel> model, ChartModel<?,?> chartModel, SwingDrawings swingDrawings, PlotPainter<Ohlc, HeikinAshiSettingsModel> painter) {
        // Passes all four arguments unchanged to the superclass; the only other state is the
        // swingData initializer.
        super(model, chartModel, swingDrawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose,
                               AxisConvertersAndModels converters)
    {
        // Colors come from the settings model using the CANDLE tick strategy on whatever candle
        // list the caller passes, at the given index, with a false flag. previousClose and
        // converters are not consulted.
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.CANDLE, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
