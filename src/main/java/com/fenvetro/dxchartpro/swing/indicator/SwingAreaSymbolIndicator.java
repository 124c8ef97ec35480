/*
 * Swing form of the area symbol indicator. Construction passes straight to AreaSymbolIndicator,
 * getSwingData returns one SwingSymbolData made for this instance, and getColor supplies the
 * data-box color of a bar.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.AreaSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingAreaSymbolIndicator extends AreaSymbolIndicator<ActivatableDrawing<?>, SwingDrawings>
        implements DataBoxColorChooser, SwingIndicator {
    /**
     * Field initializers run after super(...) returns, so this holder is still null while the
     * superclass constructor runs.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingAreaSymbolIndicator(SymbolModel<AreaSettingsModel> model, ChartModel<?,?> chartModel, SwingDrawings drawings, PlotPainter<Ohlc, AreaSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose, AxisConvertersAndModels converters) {
        // The settings model picks the color for the candle at index, using the fixed AREA tick
        // strategy and a false flag; previousClose and converters are unused.
        return model.getSettings().getRequiredFinalColor(candles, index, OhlcTickCalculationStrategy.AREA, false);
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
