/*
 * Swing form of the equivolume symbol indicator, adding to EquivolumeSymbolIndicator the data-box
 * color lookup and a SwingSymbolData holder returned by getSwingData.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.EquivolumeSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingEquivolumeSymbolIndicator extends EquivolumeSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * Created per instance with this as its owner after the superclass constructor has returned,
     * so it is null during that constructor.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingEquivolumeSymbolIndicator(SymbolModel<EquivolumeSettingsModel> model, ChartModel<?,?> chartModel, SwingDrawings drawings, PlotPainter<Ohlc, EquivolumeSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose, AxisConvertersAndModels converters) {
        // Equivolume bars are colored with the same fixed CANDLE tick strategy as candles, passed
        // with a false flag to the settings model. The color does not follow the chart's bar tick
        // setting, and previousClose and the axis converters play no part.
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.CANDLE, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
