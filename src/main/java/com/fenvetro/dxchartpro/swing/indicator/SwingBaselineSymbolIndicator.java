/*
 * Swing form of the baseline symbol indicator, whose data-box color depends on where a bar's close
 * lies relative to the baseline on screen rather than on the settings model's tick logic. getColor
 * converts the close to a pixel y and compares it with the baseline y from DefaultBaselinePainter,
 * which is computed from the chart settings and the current price axis converter.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.BaselineSymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SwingBaselineSymbolIndicator extends BaselineSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * Assigned only after the superclass constructor finishes, so it is null during that
     * constructor.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingBaselineSymbolIndicator(SymbolModel<BaselineSettingsModel> model, ChartModel<?,?> chartModel, SwingDrawings drawings, PlotPainter<Ohlc, BaselineSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(ValueList<? extends Ohlc> candles, int index, Double previousClose, AxisConvertersAndModels converters) {
        Ohlc candle = candles.getElement(index);
        BaselineSettingsModel settings = model.getSettings();

        // A missing candle at index gets the neutral color before any pixel conversion is
        // attempted.
        if (candle == null) {
            return settings.getNeutralColor();
        }

        PriceAxisConverter priceConverter = converters.getPriceAxisConverter();

        double baselineY = DefaultBaselinePainter.getBaselineY(chartSettings, priceConverter);
        double y = priceConverter.convertPriceToPixels(candle.getClose());

        // Larger pixel y gives the downtick color. With baselineY 200, a close at y 250 is
        // downtick, a close at y 150 is uptick, and a close at exactly 200 is neutral.
        return y > baselineY ? settings.getDowntickColor() : y < baselineY ? settings.getUptickColor() : settings.getNeutralColor();
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
