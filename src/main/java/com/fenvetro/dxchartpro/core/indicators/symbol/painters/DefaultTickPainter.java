/*
 * Paints tick-style bars as candle bodies coloured by the TICK strategy, and reports each
 * element's price range for axis scaling. For every non-empty element, in order, paint narrows the
 * bar slot to a span centred on the median and transforms open, high, low and close with the
 * reference price. It then draws a flat line when open and close share a pixel row, or a filled,
 * optionally bordered rectangle otherwise, adding wicks when the chart settings show them.
 * getMinMaxAt follows the same wick setting.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

public class DefaultTickPainter extends ContinuousSymbolPainter<TickSettingsModel> {
    private final BaseStylesParser styles = BaseStylesParser.instantiate();
    /**
     * Border rectangles are drawn only when the time-axis step is at least this value.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;
    private final ChartSettings chartSettings;

    public DefaultTickPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter, TickSettingsModel settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        // The gap comes from the bar painter's helper and is trimmed off both ends of the slot.
        int gap = DefaultBarPainter.chooseGap(step);
        for (int i = 0; i < plotValues.getCount(); i++) {
            Ohlc candle = plotValues.getElement(i);
            if (PaintersUtils.isEmpty(candle))
                continue;
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);

            // Taking the smaller half-width keeps the body symmetric about the median, with a
            // floor of 1. Example: start 10, end 30, median 20 and gap 3 give from 13, to 27 and
            // ledge 7, so the body is 13 to 27; if the gap swallows the slot, ledge 1 still gives
            // 19 to 21.
            int leftLedge = median - from;
            int rightLedge = to - median;
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);

            from = median - ledge;
            to = median + ledge;

            double high = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getHigh(), refPriceProvider.getReferencePrice());
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getLow(), refPriceProvider.getReferencePrice());
            double open = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getOpen(), refPriceProvider.getReferencePrice());
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getClose(), refPriceProvider.getReferencePrice());
            // The flat line and its wick both use this required border colour, chosen with the
            // TICK strategy.
            ChartColor borderColor = settings.getRequiredFinalColor(plotValues, i, OhlcTickCalculationStrategy.TICK, false);

            int yMax = (int) priceAxisConverter.convertPriceToPixels(Math.max(close, open));
            int yMin = (int) priceAxisConverter.convertPriceToPixels(Math.min(close, open));

            // A body with no pixel height is replaced by a horizontal line of wick stroke width
            // spanning from to to.
            if (yMax == yMin) {
                // paint horizontal line
                g.setColor(borderColor);
                g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax);

                if (chartSettings.isShowWicks() && high != low) {
                    int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                    int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                    // Skips a wick that would collapse to a single pixel row even though high and
                    // low differ.
                    if (yHigh != yLow) {
                        g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yLow, median, yHigh);
                    }
                }
            } else {
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                // The fill may be null, in which case no fill is painted and the body shows only
                // through its border, if any.
                ChartColor fillColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.TICK, true);
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }
                if (needPaintBorder) {
                    g.setColor(borderColor);
                    g.drawRect(from, yMax, to - from, yMin - yMax);
                }
                // Each wick half is drawn only when low or high lands on a different pixel row
                // from the body edge it extends.
                if (chartSettings.isShowWicks() && yLow != yMin) {
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yLow, median, yMin);
                }

                if (chartSettings.isShowWicks() && yMax != yHigh) {
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yMax, median, yHigh);
                }
            }
        }
    }

    /**
     * Null elements yield the empty pair; otherwise the range is low to high with wicks shown, or
     * only the open-close body, in untransformed prices.
     */
    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, TickSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        if (candle != null) {
            if (chartSettings.isShowWicks()) {
                return MinMaxPair.create(candle.getLow(), candle.getHigh(), i);
            } else {
                return MinMaxPair.create(Math.min(candle.getClose(), candle.getOpen()),
                        Math.max(candle.getClose(), candle.getOpen()), i);
            }
        }
        return MinMaxPair.EMPTY_PAIR;
    }
}
