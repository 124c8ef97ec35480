/*
 * Paints Renko bricks as candle-style bodies and reports each element's price range for axis
 * scaling. paint walks the plot values in order, skips empty elements and centres a pixel span on
 * each bar's median. It transforms the four prices against the reference price, then draws either
 * a flat line or a filled, optionally bordered rectangle, with wicks when the chart settings
 * enable them. getMinMaxAt reads the same wick setting, so the reported range includes high and
 * low exactly when wicks can be painted.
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

public class DefaultRenkoPainter extends ContinuousSymbolPainter<RenkoSettingsModel> {
    private final BaseStylesParser styles = BaseStylesParser.instantiate();
    /**
     * Bars whose time-axis step is below this value get no rectangle border, only fill and wicks.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;
    private final ChartSettings chartSettings;

    public DefaultRenkoPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter, RenkoSettingsModel settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        // Uses the bar painter's gap helper, so the spacing between bodies follows the bar chart's
        // rules for this step.
        int gap = DefaultBarPainter.chooseGap(step);
        for (int i = 0; i < plotValues.getCount(); i++) {
            Ohlc candle = plotValues.getElement(i);
            if (PaintersUtils.isEmpty(candle))
                continue;
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);

            // The body is made symmetric about the median by taking the smaller half-width, never
            // below 1. Example: start 40, end 59, median 49 and gap 2 give from 42, to 57 and
            // ledges 7 and 8, so the body spans 42 to 56.
            int leftLedge = median - from;
            int rightLedge = to - median;
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);

            from = median - ledge;
            to = median + ledge;

            double high = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getHigh(), refPriceProvider.getReferencePrice());
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getLow(), refPriceProvider.getReferencePrice());
            double open = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getOpen(), refPriceProvider.getReferencePrice());
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getClose(), refPriceProvider.getReferencePrice());
            // The border colour is required and also colours the flat line and its wick, while the
            // fill colour below may be null.
            ChartColor borderColor = settings.getRequiredFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, false);

            int yMax = (int) priceAxisConverter.convertPriceToPixels(Math.max(close, open));
            int yMin = (int) priceAxisConverter.convertPriceToPixels(Math.min(close, open));

            // A zero-height rectangle would show nothing when open and close share a pixel row, so
            // a line across the body width is drawn instead.
            if (yMax == yMin) {
                // paint horizontal line
                g.setColor(borderColor);
                g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax);

                // The wick is drawn only if high and low differ both as prices and as pixel rows.
                if (chartSettings.isShowWicks() && high != low) {
                    int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                    int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                    if (yHigh != yLow) {
                        g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yLow, median, yHigh);
                    }
                }
            } else {
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                // A null fill colour leaves the body unfilled, so only the border, if any, and the
                // wicks appear.
                ChartColor fillColor = settings.getFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, true);
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }
                if (needPaintBorder) {
                    g.setColor(borderColor);
                    g.drawRect(from, yMax, to - from, yMin - yMax);
                }
                // The lower and upper wicks are drawn separately, each only when it reaches past
                // its body edge by at least one pixel row.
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
     * Returns low to high when wicks are shown, otherwise the open-close body, in raw candle
     * prices; a null element yields the empty pair.
     */
    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, RenkoSettingsModel settings) {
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
