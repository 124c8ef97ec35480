/*
 * Paints each OHLC element as a column that runs from its close price to the bottom of the canvas.
 * Each column is coloured by comparing close with open: uptick, downtick or neutral. Columns span
 * the bar extent less a gap; each value is transformed against the reference price, and close is
 * then mapped to a pixel row. Range calculation comes from the superclass.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HistogramSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * {@link DefaultHistogramPainter} is an {@link PlotPainter} which draws the histogram
 */
public class DefaultHistogramPainter extends ContinuousSymbolPainter<HistogramSettingsModel> {

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                             PriceAxisConverter priceAxisConverter, HistogramSettingsModel settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();

        // The gap depends only on the step, so it is computed once for all bars.
        int gap = DefaultBarPainter.chooseGap(step);
        double refPrice = refPriceProvider.getReferencePrice();
        PriceAxisValueTransformer valueTransformer = priceAxisConverter.getValueTransformer();

        for (int i = 0; i < plotValues.getCount(); i++) {
            Ohlc candle = plotValues.getElement(i);
            // Empty elements produce no column.
            if (PaintersUtils.isEmpty(candle)) {
                continue;
            }
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;

            double close = valueTransformer.getTransformedValue(candle.getClose(), refPrice);
            // Open is transformed only for the direction comparison below; it is never drawn.
            double open = valueTransformer.getTransformedValue(candle.getOpen(), refPrice);

            int yClose = (int) priceAxisConverter.convertPriceToPixels(close);

            ChartColor fillColor;
            // Direction is decided on transformed values. For example, close 101 with open 100
            // selects the uptick colour, and equal values select the neutral colour.
            if (close > open) {
                fillColor = settings.getUptickColor();
            } else if (close < open) {
                fillColor = settings.getDowntickColor();
            } else {
                fillColor = settings.getNeutralColor();
            }
            // A null colour leaves this bar undrawn instead of reusing the previous colour.
            if (fillColor != null) {
                g.setColor(fillColor);
                // Height is the canvas height minus the close row, so each column reaches the
                // bottom edge of the canvas.
                g.fillRect(from, yClose, to - from, g.getHeight() - yClose);
            }
        }
    }
}
