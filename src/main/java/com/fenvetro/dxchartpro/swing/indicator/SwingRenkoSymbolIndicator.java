/*
 * Ties the Renko symbol indicator into the Swing layer. It supplies a colour per brick to the data
 * box and exposes a Swing adapter built around this indicator. The colour is read from the model
 * settings using the LINE strategy, not a strategy of its own.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.RenkoSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingRenkoSymbolIndicator extends RenkoSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser
{
    /**
     * Field initializers run after the superclass constructor, so this adapter does not yet exist
     * while that constructor runs.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingRenkoSymbolIndicator(SymbolModel<RenkoSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, RenkoSettingsModel> painter)
    {
        super(model, chartModel, drawings, painter);
    }

    /**
     * Only the candle list and the index affect the result; prevClose and convAndModels are
     * unused, the strategy is LINE and the flag is always false.
     */
    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double prevClose,
        AxisConvertersAndModels convAndModels)
    {
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.LINE, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
