/*
 * Swing form of HlcBarSymbolIndicator, adding the data-box color lookup and a per-instance
 * SwingSymbolData holder.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.HlcBarSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingHlcBarSymbolIndicator extends HlcBarSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator,
        DataBoxColorChooser
{
    /**
     * Assigned after super(...) completes, so it is null while the superclass constructor runs.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingHlcBarSymbolIndicator(SymbolModel<HlcBarSettingsModel> model, ChartModel<?, ?> chartModel, SwingDrawings drawings,
                                      PlotPainter<Ohlc, HlcBarSettingsModel> painter)
    {
        // Arguments pass to the superclass unchanged.
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose,
                               AxisConvertersAndModels converters)
    {
        // Shares the bar variant's rule: the tick strategy comes from the chart specification at
        // call time, so a specification change affects the next lookup. The settings model gets
        // the candles, the index and a false flag, while previousClose and converters are ignored.
        return model.getSettings().getRequiredFinalColor(candles, index, chartModel.getSpecification().getBarTickStrategy(), false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
