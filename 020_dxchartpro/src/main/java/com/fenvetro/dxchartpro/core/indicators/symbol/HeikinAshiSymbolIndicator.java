/*
 * Symbol indicator for Heikin-Ashi. It replaces the inherited price-axis bubble with one that
 * rebuilds Heikin-Ashi candles from all candles each time it is evaluated. The bubble shows the
 * close of the newest built candle whose close is not NaN. It uses the CANDLE strategy for bubble
 * colour and reports that it has no line plots.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubbleValue;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HeikinAshiSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SymbolIndicator<HeikinAshiSettingsModel, SymbolModel<HeikinAshiSettingsModel>, D, DS> {

    public HeikinAshiSymbolIndicator(SymbolModel<HeikinAshiSettingsModel> model, ChartModel<?, ?> data, DS drawings,
                                     PlotPainter<Ohlc, HeikinAshiSettingsModel> painter) {
        super(model, data, drawings, painter);
        // Removes the close-price bubble that the superclass constructor added, so this bubble is
        // the only one left.
        priceAxisBubbles.clear();
        priceAxisBubbles.add((PriceAxisBubble) () -> {
            int candlesCount = allCandles.getCount();
            List<Ohlc> haCandles = new ArrayList<>();
            // Each evaluation rebuilds from index 0 and passes the candles built so far, so the
            // work grows with the number of candles. Null results are skipped, so haCandles can
            // end up shorter than allCandles.
            for (int i = 0; i < candlesCount; i++) {
                Ohlc curHaCandle = HeikinAshiUtils.buildHaCandle(allCandles, i, haCandles);
                if (curHaCandle != null)
                    haCandles.add(curHaCandle);
            }
            // Scans from the newest built candle backwards. It returns null when nothing was built
            // or when every close is NaN.
            for (int i = haCandles.size() - 1; i >= 0; i--) {
                Ohlc candle = haCandles.get(i);
                if (candle != null && !Double.isNaN(candle.getClose())) {
                    ChartColor color = model.getSettings()
                        .getHaRequiredFinalColor(allCandles, i, getBubbleTickCalculationStrategy(), false, haCandles);
                    return new PriceAxisBubbleValue(candle.getClose(), color);
                }
            }
            return null;
        });
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        return OhlcTickCalculationStrategy.CANDLE;
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

}
