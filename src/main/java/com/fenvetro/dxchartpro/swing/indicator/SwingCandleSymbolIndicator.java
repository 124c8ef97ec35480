/*
 * Swing form of the candle symbol indicator. CandleSymbolIndicator does the work, while this class
 * adds a SwingSymbolData holder and the color the data box shows for a candle.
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
     * One holder per indicator, wired to this instance; it is assigned only after super(...)
     * completes.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingCandleSymbolIndicator(SymbolModel<CandleSettingsModel> model, ChartModel<?,?> chartModel, SwingDrawings drawings, PlotPainter<Ohlc, CandleSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose, AxisConvertersAndModels converters) {
        // Delegates to the settings model with the fixed CANDLE tick strategy and a false flag, so
        // the color depends only on the candle list and index. previousClose and converters do not
        // affect it.
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.CANDLE, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
