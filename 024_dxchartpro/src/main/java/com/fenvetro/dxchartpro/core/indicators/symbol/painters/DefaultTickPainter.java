/*
 * Paints tick bars as candle-style bodies: one per non-empty OHLC element, with per-element
 * colours chosen through the TICK strategy. For each bar, paint derives a symmetric pixel span
 * around the median and transforms the prices against the reference price. It then draws either a
 * flat line, when open and close share a pixel row, or a filled body with an optional border and
 * wicks. getMinMaxAt reports the prices paint covers, switching between the full range and the
 * body with the shared wick setting.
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

/**
 * <p>Default painter for Tick Bar type
 */
public class DefaultTickPainter extends ContinuousSymbolPainter<TickSettingsModel> {
    private final BaseStylesParser styles;
    /**
     * Below this step in pixels, bodies are filled but not outlined.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;
    /**
     * Its wick flag is queried on every paint and getMinMaxAt call.
     */
    private final ChartSettings chartSettings;

    public DefaultTickPainter(ChartSettings chartSettings) {
        styles = BaseStylesParser.instantiate();
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter,
                      TickSettingsModel settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        // The gap is removed from each side of the bar slot, narrowing the body as bars get
        // closer.
        int gap = DefaultBarPainter.chooseGap(step);
        for (int i = 0; i < plotValues.getCount(); i++) {
            Ohlc candle = plotValues.getElement(i);
            if (PaintersUtils.isEmpty(candle)) {
                continue;
            }
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);
            int leftLedge = median - from;
            int rightLedge = to - median;
            // The smaller of the two half-widths keeps the body centred on the median, and the
            // minimum of 1 keeps it at least 2 pixels wide. Example: start 200, end 211, median
            // 205, gap 2 gives from 202 and to 209, halves 3 and 4, so the body spans 202 to 208.
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);
            from = median - ledge;
            to = median + ledge;
            // All four prices go through the axis transformer; getMinMaxAt reports them
            // untransformed.
            double high = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getHigh(), refPriceProvider.getReferencePrice());
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getLow(), refPriceProvider.getReferencePrice());
            double open = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getOpen(), refPriceProvider.getReferencePrice());
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getClose(), refPriceProvider.getReferencePrice());
            // Border colour comes from the false flag; the body fill asks again with true.
            ChartColor borderColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.TICK, false);
            int yMax = (int) priceAxisConverter.convertPriceToPixelsAsDouble(Math.max(close, open));
            int yMin = (int) priceAxisConverter.convertPriceToPixelsAsDouble(Math.min(close, open));
            // A doji-like bar with open and close on one pixel row would give a zero-height body,
            // so a horizontal line is drawn instead.
            if (yMax == yMin) {
                g.setColor(borderColor);
                g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax); // line candle
                // The wick is skipped when high equals low, and also when the range rounds to a
                // single pixel.
                if (chartSettings.isShowWicks() && high != low) {
                    int yHigh = (int) priceAxisConverter.convertPriceToPixelsAsDouble(high);
                    int yLow = (int) priceAxisConverter.convertPriceToPixelsAsDouble(low);
                    if (yHigh != yLow) {
                        g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yLow, median, yHigh);
                    }
                }
            } else {
                int yHigh = (int) priceAxisConverter.convertPriceToPixelsAsDouble(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixelsAsDouble(low);
                ChartColor fillColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.TICK, true);
                // With a null fill colour, only the outline, if any, marks the body.
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }
                if (needPaintBorder) {
                    g.setColor(borderColor);
                    g.drawRect(from, yMax, to - from, yMin - yMax);
                }
                // A wick segment is drawn only where the low lies below, or the high above, the
                // body in pixels.
                if (chartSettings.isShowWicks() && yLow != yMin) {
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yLow, median, yMin); // line for the low wick
                }
                if (chartSettings.isShowWicks() && yMax != yHigh) {
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yMax, median, yHigh); // line for the high wick
                }
            }
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, TickSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        if (candle != null) {
            // The range follows the wick setting: low to high when wicks show, otherwise the lower
            // and higher of open and close.
            if (this.chartSettings.isShowWicks()) {
                return MinMaxPair.create(candle.getLow(), candle.getHigh(), i);
            } else {
                return MinMaxPair.create(Math.min(candle.getClose(), candle.getOpen()),
                        Math.max(candle.getClose(), candle.getOpen()), i);
            }
        } else {
            // A missing element gives an empty pair.
            return MinMaxPair.EMPTY_PAIR;
        }
    }
}
