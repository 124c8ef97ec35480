/*
 * Swing form of the bar symbol indicator, adding a data-box color lookup and a per-instance
 * SwingSymbolData to BarSymbolIndicator.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.BarSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingBarSymbolIndicator extends BarSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * Built once per indicator with this as its source; it is not yet set while the superclass
     * constructor runs.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingBarSymbolIndicator(SymbolModel<BarSettingsModel> model, ChartModel<?,?> chartModel, SwingDrawings drawings, PlotPainter<Ohlc, BarSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose, AxisConvertersAndModels converters) {
        // Unlike the area and candle variants, this reads the tick strategy from the chart
        // specification on every call. Changing that specification therefore changes the next
        // color returned without rebuilding the indicator. previousClose and converters are
        // ignored.
        return model.getSettings().getRequiredFinalColor(candles, index, chartModel.getSpecification().getBarTickStrategy(), false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
