/*
 * Paints one Renko box per non-empty OHLC element and reports each element's vertical price range.
 * paint centres a symmetric box on each bar's median, passes the four prices through the price
 * axis value transformer, then draws either a flat line or a filled, optionally bordered body with
 * optional wicks. getMinMaxAt follows the same wick setting, so the reported range covers what
 * paint draws. The shared ChartSettings is read on every call, so a change to wick display shows
 * on the next paint.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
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
 * <p>Default painter for Renko box type
 */
public class DefaultRenkoPainter extends ContinuousSymbolPainter<RenkoSettingsModel> {
    private final BaseStylesParser styles;
    /**
     * When the converter's step is below this many pixels, no border rectangle is drawn and only
     * the fill remains.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;
    /**
     * Only the wick flag and nothing else is read from this, on each call rather than once.
     */
    private final ChartSettings chartSettings;

    public DefaultRenkoPainter(ChartSettings chartSettings) {
        styles = BaseStylesParser.instantiate();
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
            PriceAxisConverter priceAxisConverter, RenkoSettingsModel settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        int gap = DefaultBarPainter.chooseGap(step);
        for (int i = 0; i < plotValues.getCount(); i++) {
            Ohlc candle = plotValues.getElement(i);
            if (PaintersUtils.isEmpty(candle)) {
                continue;
            }
            // The gap chosen for this step is taken off both bar edges before the box is
            // re-centred below.
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);
            int leftLedge = median - from;
            int rightLedge = to - median;
            // The shorter side keeps the box symmetric about the median, and the floor of 1 keeps
            // it at least 2 pixels wide. Example: start 100, end 109, median 104, gap 1 gives from
            // 101 and to 108, ledges 3 and 4, so ledge 3 and the box spans 101 to 107.
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);
            from = median - ledge;
            to = median + ledge;
            // Prices are transformed with the reference price before pixel conversion, whereas
            // getMinMaxAt reports the raw prices.
            double high = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getHigh(), refPriceProvider.getReferencePrice());
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getLow(), refPriceProvider.getReferencePrice());
            double open = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getOpen(), refPriceProvider.getReferencePrice());
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(
                    candle.getClose(), refPriceProvider.getReferencePrice());
            // The false flag asks for the border colour; the fill request below passes true.
            ChartColor borderColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, false);
            int yMax = (int) priceAxisConverter.convertPriceToPixelsAsDouble(Math.max(close, open));
            int yMin = (int) priceAxisConverter.convertPriceToPixelsAsDouble(Math.min(close, open));
            // Open and close land on one pixel row, where a zero-height rectangle would show
            // nothing, so a horizontal line stands in for the body.
            if (yMax == yMin) {
                g.setColor(borderColor);
                g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax); // line candle
                // The price test skips the conversion when there is no range; the pixel test skips
                // a wick shorter than one pixel.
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
                ChartColor fillColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, true);
                // A null fill leaves the body hollow, outlined only if the step allows a border.
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }
                if (needPaintBorder) {
                    g.setColor(borderColor);
                    g.drawRect(from, yMax, to - from, yMin - yMax);
                }
                // Each wick is drawn only where the low or high reaches past the body edge in
                // pixels.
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
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, RenkoSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        if (candle != null) {
            // With wicks shown, the full low-to-high range is reported; without them, only the
            // body from the lower to the higher of open and close.
            if (this.chartSettings.isShowWicks()) {
                return MinMaxPair.create(candle.getLow(), candle.getHigh(), i);
            } else {
                return MinMaxPair.create(Math.min(candle.getClose(), candle.getOpen()),
                    Math.max(candle.getClose(), candle.getOpen()), i);
            }
        } else {
            // A null element yields an empty pair instead of a range.
            return MinMaxPair.EMPTY_PAIR;
        }
    }
}
