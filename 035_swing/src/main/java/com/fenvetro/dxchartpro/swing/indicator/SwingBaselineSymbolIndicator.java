/*
 * Swing form of the baseline symbol indicator, whose data-box color depends on where a candle's
 * close is drawn relative to the baseline rather than on a tick strategy. getColor converts both
 * the baseline and the close to pixel Y with the current price converter and compares them.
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
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class SwingBaselineSymbolIndicator extends BaselineSymbolIndicator<ActivatableDrawing<?>, SwingDrawings> implements SwingIndicator, DataBoxColorChooser {
    /**
     * One instance per indicator, returned unchanged by getSwingData.
     */
    private final SwingIndicatorData<?> swingData = new SwingSymbolData<>(this);

    public SwingBaselineSymbolIndicator(
        SymbolModel<BaselineSettingsModel> model,
        ChartModel<?, ?> chartModel,
        SwingDrawings drawings,
        PlotPainter<Ohlc, BaselineSettingsModel> painter
    ) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    public ChartColor getColor(
        ValueList<? extends Ohlc> candles,
        int index,
        Double previousClose,
        AxisConvertersAndModels converters
    ) {
        Ohlc candle = candles.getElement(index);
        BaselineSettingsModel settings = model.getSettings();

        // An index with no candle gets the neutral color instead of a pixel comparison.
        if (candle == null) {
            return settings.getNeutralColor();
        }

        PriceAxisConverter priceConverter = converters.getPriceAxisConverter();
        // chartSettings is inherited; the baseline is recomputed per call, so moving it or
        // rescaling the price axis changes the result.
        double baseLineY = DefaultBaselinePainter.getBaselineY(chartSettings, priceConverter);
        double y = ChartConverter.convertPriceToPixelsAsDouble(
            candle.getClose(), priceConverter, null
        );

        // Larger Y is lower on screen, so a close drawn below the baseline is a downtick: with the
        // baseline at 200, a close at 250 gives the downtick color, 150 the uptick color, and
        // exactly 200 the neutral color.
        return y > baseLineY ? settings.getDowntickColor()
               : y < baseLineY ? settings.getUptickColor()
                               : settings.getNeutralColor();
    }

    @Override
    public SwingIndicatorData<?> getSwingData() {
        return swingData;
    }
}
