/*
 * Ties the tick symbol indicator into the Swing layer. It supplies a colour for each tick to the
 * data box and exposes a Swing adapter built around this indicator. The colour is resolved by the
 * model settings, using the TICK strategy.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TickSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingTickSymbolIndicator extends TickSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser
{
    /**
     * Initialised once the superclass constructor has returned, so any code running inside that
     * constructor sees null.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingTickSymbolIndicator(SymbolModel<TickSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, TickSettingsModel> painter)
    {
        super(model, chartModel, drawings, painter);
    }

    /**
     * Only the candle list and the index feed the lookup; prevClose and convAndModels are ignored,
     * the strategy is TICK and the flag is always false.
     */
    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double prevClose, AxisConvertersAndModels convAndModels) {
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.TICK, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }

}
