/*
 * Draws each non-empty bar as a candlestick: a body between open and close, optional wicks out to
 * high and low, and a flat line when open and close land on one pixel row. Body width is made
 * symmetric around the bar median after the slot is narrowed with DefaultBarPainter's gap rule.
 * What gets painted depends on the outline colour, an optional fill colour, the chart's wick
 * setting and a 4-pixel step threshold for outlines. The same wick setting decides whether the
 * reported range uses high and low or only the body.
 * HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons is called after all candles.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

public class DefaultCandlePainter implements PlotPainter<Ohlc, CandleSettingsModel> {
    /**
     * Supplies the wick stroke width used both for flat bodies and for wicks.
     */
    private final BaseStylesParser styles = BaseStylesParser.instantiate();
    /**
     * Bar step in pixels from which the outline is switched to the border colour.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;
    private ChartSettings chartSettings;

    public DefaultCandlePainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                      PriceAxisConverter priceAxisConverter, CandleSettingsModel settings,
                      ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        int gap = DefaultBarPainter.chooseGap(step);

        for (int i = 0; i < plotValues.getCount(); i++) {
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);
            // Takes the shorter half so the body is symmetric about the median, with at least 1
            // pixel per side. Example: start 100, end 111, median 105 and gap 2 give from 102 and
            // to 109, halves 3 and 4, so the body spans 102 to 108.
            int leftLedge = median - from;
            int rightLedge = to - median;
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);
            from = median - ledge;
            to = median + ledge;

            Ohlc candle = plotValues.getElement(i);
            if (!PaintersUtils.isEmpty(candle)) {
                double high = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getHigh(), refPriceProvider.getReferencePrice());
                double low = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getLow(), refPriceProvider.getReferencePrice());
                double open = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getOpen(), refPriceProvider.getReferencePrice());
                double close = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getClose(), refPriceProvider.getReferencePrice());

                // The outline colour is required, while the fill colour may be null, in which case
                // the body rectangle is not filled.
                ChartColor borderColor = settings.getRequiredFinalColor(plotValues, i,
                    OhlcTickCalculationStrategy.CANDLE, false);
                ChartColor fillColor = settings.getFinalColor(plotValues, i,
                    OhlcTickCalculationStrategy.CANDLE, true);

                // Rows of the higher and lower of open and close, so rising and falling candles
                // get the same body geometry.
                int yMax = (int) priceAxisConverter
                    .convertPriceToPixels(Math.max(close, open));
                int yMin = (int) priceAxisConverter
                    .convertPriceToPixels(Math.min(close, open));

                if (yMax == yMin) { // open and close on the same pixel row: draw the body as a horizontal line
                    g.setColor(borderColor);
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(from, yMax, to, yMax);

                    // A wick is drawn only when wicks are enabled and high and low differ in both
                    // price and pixel row. It is then one line through the median spanning the
                    // whole range.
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

                    if (fillColor != null) {
                        g.setColor(fillColor);
                        g.fillRect(from, yMax, to - from, yMin - yMax);
                    }

                    // Below the threshold the colour is not switched, so the outline is drawn in
                    // the fill colour when one was set and narrow candles look solid.
                    if (needPaintBorder) {
                        g.setColor(borderColor);
                    }
                    g.drawRect(from, yMax, to - from, yMin - yMax);

                    // Lower and upper wicks start at the body edges and are drawn separately, each
                    // skipped when it would have zero length.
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
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, converter, chartSettings);
    }

    /**
     * With wicks hidden, the reported maximum is only the top of the body; a missing bar returns
     * negative infinity, which never wins a max comparison. Values are untransformed prices.
     */
    @Override
    public double getMaxAt(ValueList<? extends Ohlc> plotValues, int i, CandleSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        if (candle != null) {
            if (chartSettings.isShowWicks()) {
                return candle.getHigh();
            } else {
                return Math.max(candle.getClose(), candle.getOpen());
            }
        } else {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Mirror of getMaxAt: the low when wicks are shown, otherwise the lower of open and close, and
     * positive infinity for a missing bar.
     */
    @Override
    public double getMinAt(ValueList<? extends Ohlc> plotValues, int i, CandleSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        if (candle != null) {
            if (chartSettings.isShowWicks()) {
                return candle.getLow();
            } else {
                return Math.min(candle.getClose(), candle.getOpen());
            }
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }
}
