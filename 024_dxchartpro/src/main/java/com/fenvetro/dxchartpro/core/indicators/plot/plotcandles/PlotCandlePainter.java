/*
 * Draws indicator-supplied candles bar by bar. For each non-empty PlotCandleData, paint maps the
 * bar index to pixel columns through the TimeAxisConverter. It runs the OHLC prices through the
 * axis value transformer with the provider's reference price, then maps them to pixel rows. A
 * candle whose open and close round to one row becomes a horizontal line with an optional wick;
 * any other candle becomes a filled, outlined body with wicks. Per-candle colours win over the
 * settings colours, and getMinMaxAt reports each candle's low and high for autoscaling.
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
     * One shared parser, read only for the wick stroke width.
     */
    private static final BaseStylesParser STYLES = BaseStylesParser.instantiate();

    @Override
    public void paint(ChartCanvas g, ValueList<? extends PlotCandleData> plotValues, TimeAxisConverter timeConverter,
                      PriceAxisConverter priceConverter, PlotCandleSettings settings,
                      ReferencePriceProvider referenceProvider) {
        double step = timeConverter.getStep();
        // The gap depends only on the bar step, so it is computed once per call and trimmed from
        // both sides of every bar.
        int gap = DefaultBarPainter.chooseGap(step);
        PriceAxisValueTransformer valueTransformer = priceConverter.getValueTransformer();
        double referencePrice = referenceProvider.getReferencePrice();
        for (int i = 0; i < plotValues.getCount(); i++) {
            PlotCandleData candle = plotValues.getElement(i);
            if (!PaintersUtils.isEmpty(candle)) {
                int from = (int) timeConverter.convertBarStartToPixels(i) + gap;
                int to = (int) timeConverter.convertBarEndToPixels(i) - gap;
                int median = (int) timeConverter.convertBarMedianToPixels(i); // median is before gap, central coordinate
                int leftLedge = median - from;
                int rightLedge = to - median;
                // The body's half-width is the smaller distance from the median to the trimmed
                // edges, never below 1, so the body is symmetric about the wick. Example: bar
                // start 100, end 111, gap 2 and median 105 give from 102 and to 109, ledges 3 and
                // 4, ledge 3, so the body spans 102 to 108.
                int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);
                from = median - ledge;
                to = median + ledge;

                // Prices are transformed relative to referencePrice before pixel conversion, so
                // candles follow the axis's value transformation like the rest of the plot.
                double high = valueTransformer.getTransformedValue(candle.getHigh(), referencePrice);
                double low = valueTransformer.getTransformedValue(candle.getLow(), referencePrice);
                double open = valueTransformer.getTransformedValue(candle.getOpen(), referencePrice);
                double close = valueTransformer.getTransformedValue(candle.getClose(), referencePrice);
                // If both the candle and the settings give null, the canvas keeps whatever colour
                // it last had.
                ChartColor borderColor = candle.getBorderColor() != null ? candle.getBorderColor() :
                            settings.getBorderColor();
                ChartColor fillColor = candle.getColor() != null ? candle.getColor() : settings.getColor();
                ChartColor wickColor = candle.getWickColor() != null ? candle.getWickColor() : settings.getWickColor();

                // Taking max and min of open and close makes the body edges right for both rising
                // and falling candles.
                int yMax = (int) priceConverter.convertPriceToPixelsAsDouble(Math.max(close, open));
                int yMin = (int) priceConverter.convertPriceToPixelsAsDouble(Math.min(close, open));
                int yHigh = (int) priceConverter.convertPriceToPixelsAsDouble(high);
                int yLow = (int) priceConverter.convertPriceToPixelsAsDouble(low);
                // Open and close land on one row, so the body collapses to a line in border
                // colour. wickColor is not applied in this branch, so the wick is drawn in the
                // same colour.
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
                    if (fillColor != null) {
                        g.setColor(fillColor);
                        // The height yMin - yMax is positive when higher prices map to smaller y,
                        // so yMax is the top row of the body.
                        g.fillRect(from, yMax, to - from, yMin - yMax);
                    }
                    if (borderColor != null) {
                        g.setColor(borderColor);
                    }
                    // The outline is drawn after the fill so it stays visible on top of it.
                    g.drawRect(from, yMax, to - from, yMin - yMax);

                    if (wickColor != null) {
                        g.setColor(wickColor);
                    }
                    // The lower wick runs from the low to the body's bottom edge and is skipped
                    // when they share a row, which avoids a zero-length line.
                    if (yLow != yMin) {
                        g.setStroke(LineStroke.SOLID, STYLES.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yLow, median, yMin);
                    }
                    // The upper wick is drawn the same way, from the body's top edge to the high.
                    if (yMax != yHigh) {
                        g.setStroke(LineStroke.SOLID, STYLES.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yMax, median, yHigh);
                    }
                }
            }
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends PlotCandleData> plotValues, int i, PlotCandleSettings settings) {
        PlotCandleData candle = plotValues.getElement(i);
        if (candle != null) {
            // Returns the candle's untransformed low and high with its bar index. A null element
            // yields EMPTY_PAIR, so it adds nothing to the range.
            return MinMaxPair.create(candle.getLow(), candle.getHigh(), i);
        }
        return MinMaxPair.EMPTY_PAIR;
    }
}
