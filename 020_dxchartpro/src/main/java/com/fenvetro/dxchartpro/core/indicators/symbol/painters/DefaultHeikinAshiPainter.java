/*
 * Paints Heikin-Ashi candles. For each bar it builds a smoothed candle with HeikinAshiUtils, picks
 * its colors, draws either a flat line or a filled, outlined body with wicks, and then draws the
 * earnings and dividend icons. Built candles accumulate in haCandles during a pass, and each new
 * candle and its colors are computed from the list so far, so bars are handled in index order.
 * getMaxAt and getMinAt size the axis from the source candles, not the built ones.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeikinAshiPainter implements PlotPainter<Ohlc, HeikinAshiSettingsModel> {
    private final BaseStylesParser styles = BaseStylesParser.instantiate();
    /** If step is less than this value, candle bodies are outlined without switching to the border color */
    private static final int BORDER_PAINT_THRESHOLD = 4;

    private ChartSettings chartSettings;

    /**
     * Candles built in the current paint pass, in bar order. getHaCandles returns this same list,
     * which is emptied at the start of the next paint.
     */
    private final List<Ohlc> haCandles = new ArrayList<>();

    public DefaultHeikinAshiPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    public void paint(ChartCanvas g,
                      ValueList<? extends Ohlc> plotValues,
                      TimeAxisConverter converter,
                      PriceAxisConverter priceAxisConverter,
                      HeikinAshiSettingsModel settings,
                      ReferencePriceProvider refPriceProvider)
    {
        // Cleared first so candles from an earlier pass never feed the build or colors of this
        // one.
        haCandles.clear();

        final double step = converter.getStep();
        final boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        final int gap = DefaultBarPainter.chooseGap(step);
        for (int i = 0; i < plotValues.getCount(); i++) {
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);
            int leftLedge = median - from;
            int rightLedge = to - median;
            // Centers the body on the median: the shorter side left after the gap sets both sides,
            // with at least 1 pixel kept. Example: from 101, to 109 and median 104 give ledges 3
            // and 5, so the body spans 101 to 107.
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);
            from = median - ledge;
            to = median + ledge;

            // A null result skips the bar without adding it, so haCandles can be shorter than the
            // bar count and its indexes need not match bar indexes.
            Ohlc haCandle = HeikinAshiUtils.buildHaCandle(plotValues, i, priceAxisConverter, refPriceProvider, haCandles);
            if(haCandle == null)
                continue;
            haCandles.add(haCandle);

            double open = haCandle.getOpen();
            double high = haCandle.getHigh();
            double low = haCandle.getLow();
            double close = haCandle.getClose();

            ChartColor borderColor = settings.getHaRequiredFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, false, haCandles);
            // The border color passes false and the fill color passes true as the fourth argument.
            // The fill may be null, and then no body is filled.
            ChartColor fillColor = settings.getHaFinalColor(plotValues, i, OhlcTickCalculationStrategy.CANDLE, true, haCandles);
            int yMax = (int) priceAxisConverter.convertPriceToPixels(Math.max(close, open));
            int yMin = (int) priceAxisConverter.convertPriceToPixels(Math.min(close, open));

            // Open and close land on one pixel row, so the body collapses to a line in the border
            // color, and a shown wick is a single line from low to high.
            if (yMax == yMin) {
                g.setColor(borderColor);
                g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax);
                if (chartSettings.isShowWicks() && high != low) {
                    final int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                    final int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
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
                    // The height yMin - yMax is positive only when the higher price converts to
                    // the smaller pixel row.
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }

                // Below the threshold the outline keeps the current color, which is the fill color
                // when one was set.
                if (needPaintBorder) {
                    g.setColor(borderColor);
                }

                g.drawRect(from, yMax, to - from, yMin - yMax);

                // Each wick is drawn only where it reaches past the body edge by at least one
                // pixel.
                if (chartSettings.isShowWicks()) {
                    if (yLow != yMin) {
                        g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yLow, median, yMin);
                    }
                    if (yMax != yHigh) {
                        g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yMax, median, yHigh);
                    }
                }
            }
        }
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, converter, chartSettings);
    }

    @Override
    public double getMaxAt(ValueList<? extends Ohlc> plotValues, int i, HeikinAshiSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        // Uses the high when wicks are shown and the body top otherwise. A missing candle yields
        // negative infinity so it never becomes the maximum; getMinAt mirrors this with positive
        // infinity.
        return candle != null ? chartSettings.isShowWicks() ? candle.getHigh() : Math.max(candle.getClose(),candle.getOpen()) : Double.NEGATIVE_INFINITY;
    }

    @Override
    public double getMinAt(ValueList<? extends Ohlc> plotValues, int i, HeikinAshiSettingsModel settings) {
        Ohlc candle = plotValues.getElement(i);
        return candle != null ? chartSettings.isShowWicks()? candle.getLow() : Math.min(candle.getClose(),candle.getOpen()) : Double.POSITIVE_INFINITY;
    }

    public List<Ohlc> getHaCandles() {
        return haCandles;
    }
}
