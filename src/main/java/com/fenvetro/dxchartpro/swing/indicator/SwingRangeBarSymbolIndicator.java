/*
 * Ties the range-bar symbol indicator into the Swing layer. It colours each bar for the data box
 * through the model settings and exposes a Swing adapter built around this indicator. Colouring
 * uses the LINE strategy, as the line and Renko indicators in this package also do.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.RangeBarSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingRangeBarSymbolIndicator extends RangeBarSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
    implements SwingIndicator, DataBoxColorChooser
{
    /**
     * Initialised after the superclass constructor finishes, so it reads as null for any code
     * running inside that constructor.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingRangeBarSymbolIndicator(SymbolModel<RangeBarSettingsModel> model, ChartModel<?, ?> chartModel,
        SwingDrawings drawings, PlotPainter<Ohlc, RangeBarSettingsModel> painter)
    {
        super(model, chartModel, drawings, painter);
    }

    /**
     * Ignores prevClose and the axis converters. The result comes from the settings for the given
     * candle index, with the LINE strategy and the flag set to false.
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
