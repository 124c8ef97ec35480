/*
 * Ties the hollow-candle symbol indicator into the Swing layer. It supplies a colour for each
 * candle to the data box and exposes a Swing adapter built around this indicator. The colour comes
 * entirely from the model settings, using the HOLLOW strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.HollowSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingHollowSymbolIndicator extends HollowSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser
{
    /**
     * Built with this indicator. Field initializers run only after the superclass constructor
     * returns, so any code running inside that constructor sees this field as null.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingHollowSymbolIndicator(SymbolModel<HollowSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, HollowSettingsModel> painter)
    {
        super(model, chartModel, drawings, painter);
    }

    /**
     * prevClose and convAndModels are ignored. The colour depends only on the candle list, the
     * index and the fixed HOLLOW strategy, with the last argument always false.
     */
    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double prevClose, AxisConvertersAndModels convAndModels) {
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.HOLLOW, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
