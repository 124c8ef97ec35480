/*
 * Swing form of the candle symbol indicator, supplying a candle's data-box color and one Swing
 * data object bound to this indicator. Colors come from the candle settings with the CANDLE tick
 * strategy, the same strategy the equivolume and Heikin-Ashi variants use.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.CandleSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingCandleSymbolIndicator extends CandleSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * Built once after the superclass constructor finishes and returned by every getSwingData
     * call.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingCandleSymbolIndicator(
        SymbolModel<CandleSettingsModel> model,
        ChartModel<?, ?> chartModel,
        SwingDrawings drawings,
        PlotPainter<Ohlc, CandleSettingsModel> painter
    ) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose, AxisConvertersAndModels converters) {
        // Only candles and index reach the settings; previousClose and converters are ignored, and
        // the settings are fetched fresh on each call.
        return model.getSettings().getFinalColor(candles, index, OhlcTickCalculationStrategy.CANDLE, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
