/*
 * Paints each OHLC element as an equivolume box: a rectangle spanning high to low, a horizontal
 * line at close, and a partial fill. The fill covers the part between high and close when close is
 * below open, and the part between close and low otherwise. Box width comes from the time axis bar
 * extent less a gap, so it follows the widths the converter assigns. getMinMaxAt reports the full
 * low-high range for axis scaling.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * {@link DefaultEquivolumePainter} class is a {@link PlotPainter} which draws an OHLC value in the form of an equivolume bars
 */
public class DefaultEquivolumePainter implements PlotPainter<Ohlc, EquivolumeSettingsModel> {
    /**
     * Bar step, in pixels, from which the outline and close line get the border colour instead of
     * the colour already set on the canvas.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                             PriceAxisConverter priceAxisConverter, EquivolumeSettingsModel settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        int gap = DefaultBarPainter.chooseGap(step);

        // Read once, before the loop, and shared by every element in this pass.
        double refPrice = refPriceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            Ohlc candle = plotValues.getElement(i);
            // Empty elements are skipped before any geometry or colour lookup.
            if (!PaintersUtils.isEmpty(candle)) {
                // Unlike the candle painter, the box is not made symmetric around the median. Its
                // width is simply the bar extent inset by the gap on each side.
                int from = (int) converter.convertBarStartToPixels(i) + gap;
                int to = (int) converter.convertBarEndToPixels(i) - gap;

                double high = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getHigh(), refPrice);
                double low = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getLow(), refPrice);
                double open = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getOpen(), refPrice);
                double close = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getClose(), refPrice);

                // Border colour is required; fill may be null. Both use the CANDLE strategy, so
                // rising and falling are judged the same way as for candles.
                ChartColor borderColor = settings.getRequiredFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, false);

                ChartColor fillColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, true);

                // Box rows come from high and low rather than from open and close.
                int yMax = (int)priceAxisConverter.convertPriceToPixels(high);
                int yMin = (int)priceAxisConverter.convertPriceToPixels(low);
                int yClose = (int)priceAxisConverter.convertPriceToPixels(close);

                // A box whose high and low share a pixel row collapses to one horizontal line.
                if (yMax == yMin) {
                    g.setColor(borderColor);
                    g.drawLine(from, yMax, to, yMax);
                }
                else {   
                    if (fillColor != null) {
                        g.setColor(fillColor);
                        // When close is below open, the filled part runs from the high row down to
                        // the close row; otherwise it runs from the close row to the low row. This
                        // assumes larger prices map to smaller rows.
                        if (close < open) {
                            g.fillRect(from, yMax, to - from, yClose - yMax);
                        }
                        else {
                            g.fillRect(from, yClose, to - from, yMin - yClose);
                        }
                    }
                    //draw border
                    if (needPaintBorder) {
                        g.setColor(borderColor);
                    }

                    // The close line is drawn before the outline, and both use the same colour.
                    g.drawLine(from, yClose, to, yClose);
                    g.drawRect(from, yMax, to - from, yMin - yMax);
                }
            }
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, EquivolumeSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        // The reported range uses raw low and high. A null element gives EMPTY_PAIR.
        return candle != null ? MinMaxPair.create(candle.getLow(), candle.getHigh(), i) : MinMaxPair.EMPTY_PAIR;
    }

}
