/*
 * Draws each non-empty element of an indicator's candle values as a candle, centred on its bar's
 * median pixel, and reports each element's price range for scaling. For every bar, the pixel span
 * comes from the time converter, trimmed by a gap and made symmetric around the median. The four
 * prices go through the price axis value transformer, relative to the provider's reference price,
 * and then to pixels. A body whose open and close fall on the same pixel row is drawn as a
 * horizontal line. Otherwise a filled, bordered body is drawn with wicks above and below. Colours
 * set on a candle take precedence over the settings' colours.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.plotcandles;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBarPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.PaintersUtils;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

public class PlotCandlePainter implements PlotPainter<PlotCandleData, PlotCandleSettings> {

    /**
     * Shared style source; only its wick stroke width is read here, and it is used for the flat
     * body line and for every wick.
     */
    private static final BaseStylesParser STYLES = BaseStylesParser.instantiate();

    @Override
    public void paint(ChartCanvas g,
                      ValueList<? extends PlotCandleData> plotValues,
                      TimeAxisConverter timeConverter,
                      PriceAxisConverter priceConverter,
                      PlotCandleSettings settings,
                      ReferencePriceProvider referenceProvider) {

        double step = timeConverter.getStep();
        // The gap depends on the bar step and is trimmed from both sides of the bar slot before
        // the body is centred.
        int gap = DefaultBarPainter.chooseGap(step);

        PriceAxisValueTransformer valueTransformer = priceConverter.getValueTransformer();
        double referencePrice = referenceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            PlotCandleData candle = plotValues.getElement(i);
            if (PaintersUtils.isEmpty(candle)) {
                continue;
            }

            int from = (int) timeConverter.convertBarStartToPixels(i) + gap;
            int to = (int) timeConverter.convertBarEndToPixels(i) - gap;
            int median = (int) timeConverter.convertBarMedianToPixels(i);

            // The half-width is the shorter distance from the median to either trimmed edge, so
            // the body is symmetric even when rounding puts the median off-centre. For example,
            // from 101, to 109 and median 106 give ledges 5 and 3, so ledge 3 and the body spans
            // 103..109. The minimum of 1 keeps very narrow bars two pixels wide.
            int leftLedge = median - from;
            int rightLedge = to - median;
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);

            from = median - ledge;
            to = median + ledge;

            // Prices are transformed relative to the reference price before pixel conversion, so
            // the candle follows the same value mode as the price axis.
            double high = valueTransformer.getTransformedValue(candle.getHigh(), referencePrice);
            double low = valueTransformer.getTransformedValue(candle.getLow(), referencePrice);
            double open = valueTransformer.getTransformedValue(candle.getOpen(), referencePrice);
            double close = valueTransformer.getTransformedValue(candle.getClose(), referencePrice);

            // When both the candle's colour and the settings' colour are null, no colour is set,
            // and the canvas keeps whatever colour it had from earlier drawing.
            ChartColor borderColor = candle.getBorderColor() != null ? candle.getBorderColor() : settings.getBorderColor();
            ChartColor fillColor = candle.getColor() != null ? candle.getColor() : settings.getColor();
            ChartColor wickColor = candle.getWickColor() != null ? candle.getWickColor() : settings.getWickColor();

            // The body is drawn from yMax with height yMin - yMax, so yMax is the pixel of the
            // higher of open and close.
            int yMax = (int) priceConverter.convertPriceToPixels(Math.max(close, open));
            int yMin = (int) priceConverter.convertPriceToPixels(Math.min(close, open));
            int yHigh = (int) priceConverter.convertPriceToPixels(high);
            int yLow = (int) priceConverter.convertPriceToPixels(low);

            // The body has collapsed to one pixel row. It becomes a line of width 2 * ledge, and
            // the wick is drawn only if high and low map to different rows. Both use the border
            // colour, because the wick colour is not applied in this branch.
            if (yMax == yMin) {
                if (borderColor != null) {
                    g.setColor(borderColor);
                }
                g.setStroke(LineStroke.SOLID, STYLES.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax);
                if (yHigh != yLow) {
                    g.setStroke(LineStroke.SOLID, STYLES.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yLow, median, yHigh);
                }
            } else {
                // The fill is optional, but the outline below is always drawn, in the border
                // colour or in the colour left on the canvas.
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }
                if (borderColor != null) {
                    g.setColor(borderColor);
                }
                g.drawRect(from, yMax, to - from, yMin - yMax);
                if (wickColor != null) {
                    g.setColor(wickColor);
                }
                // The lower wick runs from low up to the body's bottom edge and is skipped when
                // the two fall on the same row. The upper wick below works the same way.
                if (yLow != yMin) {
                    g.setStroke(LineStroke.SOLID, STYLES.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yLow, median, yMin);
                }
                if (yMax != yHigh) {
                    g.setStroke(LineStroke.SOLID, STYLES.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yMax, median, yHigh);
                }
            }
        }
    }

    /**
     * Uses the raw low and high, without the value transform applied in paint. A null element
     * yields the empty pair.
     */
    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends PlotCandleData> values, int dataIndex, PlotCandleSettings params) {
        PlotCandleData element = values.getElement(dataIndex);
        return element != null
            ? MinMaxPair.create(element.getLow(), element.getHigh(), dataIndex)
            : MinMaxPair.EMPTY_PAIR;
    }
}
