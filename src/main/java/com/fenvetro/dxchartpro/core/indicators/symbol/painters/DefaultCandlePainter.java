/*
 * Paints each OHLC element as a candle: a body between open and close, optional wicks out to high
 * and low, and a fill and border colour taken from the settings model. For each index, paint maps
 * the bar's pixel extent from the time axis and reshapes it to be symmetric around the median. It
 * then transforms prices against the reference price and maps them to pixel rows. getMinMaxAt
 * reports the price range that will be visible, so axis scaling follows the wick setting in the
 * same way painting does. Subclasses change colouring through getTickStrategy and getFillColor.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import org.jetbrains.annotations.Nullable;

/**
 * {@link DefaultCandlePainter} class is a {@link PlotPainter} which draws an OHLC value in the form of a candle
 */
public class DefaultCandlePainter<S extends CandleSettingsModel> implements PlotPainter<Ohlc, S> {
    private final BaseStylesParser styles = BaseStylesParser.instantiate();
    /**
     * Minimum bar step, in pixels, at which the outline gets its own border colour; narrower
     * candles are outlined in whatever colour is already set.
     */
    private static final int BORDER_PAINT_THRESHOLD = 4;
    private final ChartSettings chartSettings;

    /**
     * Only the wick visibility flag is read from the chart settings, both while painting and while
     * computing the price range.
     */
    public DefaultCandlePainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                             PriceAxisConverter priceAxisConverter, S settings, ReferencePriceProvider refPriceProvider) {
        double step = converter.getStep();
        // Computed once per paint call, because every bar shares the same step.
        boolean needPaintBorder = step >= BORDER_PAINT_THRESHOLD;
        int gap = DefaultBarPainter.chooseGap(step);

        for (int i = 0; i < plotValues.getCount(); i++) {
            int from = (int) converter.convertBarStartToPixels(i) + gap;
            int to = (int) converter.convertBarEndToPixels(i) - gap;
            int median = (int) converter.convertBarMedianToPixels(i);

            // magic formula to make all candle widths equal
            int leftLedge = median - from;
            int rightLedge = to - median;
            // Takes the shorter side and rebuilds both sides from it. For example, start 10, end
            // 21, median 15 and gap 1 give from 11 and to 20; the ledges are 4 and 5, so the
            // candle becomes 11..19. The floor of 1 keeps every candle at least two pixels wide.
            int ledge = Math.max(Math.min(leftLedge, rightLedge), 1);
            from = median - ledge;
            to = median + ledge;

            Ohlc candle = plotValues.getElement(i);
            // The bar geometry is computed before this check, but empty elements draw nothing.
            if (PaintersUtils.isEmpty(candle)) {
                continue;
            }
            PriceAxisValueTransformer transformer = priceAxisConverter.getValueTransformer();
            double referencePrice = refPriceProvider.getReferencePrice();

            double high = transformer.getTransformedValue(candle.getHigh(), referencePrice);
            double low = transformer.getTransformedValue(candle.getLow(), referencePrice);
            double open = transformer.getTransformedValue(candle.getOpen(), referencePrice);
            double close = transformer.getTransformedValue(candle.getClose(), referencePrice);

            // The border colour is required (non-null), and fill is requested with the last
            // argument false. Both use the strategy from getTickStrategy, so subclasses colour
            // consistently.
            ChartColor borderColor = settings.getRequiredFinalColor(plotValues, i, getTickStrategy(), false);
            ChartColor fillColor = getFillColor(settings, candle, plotValues, i);

            // yMax is the pixel row of the larger of open and close. The body height yMin - yMax
            // is positive only when larger prices map to smaller rows.
            int yMax = (int) priceAxisConverter.convertPriceToPixels(Math.max(close, open));
            int yMin = (int) priceAxisConverter.convertPriceToPixels(Math.min(close, open));

            // draw wick
            if (yMax == yMin) {
                // A zero-height body, where open and close fall on the same row, is drawn as a
                // single horizontal line in the border colour.
                g.setColor(borderColor);
                g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                g.drawLine(from, yMax, to, yMax);
                // Compared on transformed prices first, and then on pixel rows, so a wick that
                // would collapse to a single point is skipped.
                if (chartSettings.isShowWicks() && high != low) {
                    int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                    int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                    if (yHigh != yLow) {
                        g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                        g.drawLine(median, yLow, median, yHigh);
                    }
                }
            } else {
                // High and low rows are computed here even when wicks are hidden, although only
                // the wick drawing below uses them.
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                // A null fill, as returned by the hollow subclass for rising candles, leaves the
                // body unfilled so only the outline shows.
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(from, yMax, to - from, yMin - yMax);
                }
                //draw border
                if (needPaintBorder) {
                    g.setColor(borderColor);
                }
                // The outline is always drawn. Below the border threshold it reuses the colour
                // last set on the canvas, which is the fill colour when one was applied.
                g.drawRect(from, yMax, to - from, yMin - yMax);
                // The lower wick runs from low up to the bottom edge of the body, and is skipped
                // when they share a row.
                if (chartSettings.isShowWicks() && yLow != yMin) {
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yLow, median, yMin);
                }
                // The upper wick runs from the top edge of the body to high, and is skipped when
                // they share a row.
                if (chartSettings.isShowWicks() && yMax != yHigh) {
                    g.setStroke(LineStroke.SOLID, styles.CANDLE_WICK_STROKE_WIDTH);
                    g.drawLine(median, yMax, median, yHigh);
                }
            }
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, S settings) {
        // Uses raw prices rather than transformed ones. A null element yields EMPTY_PAIR.
        Ohlc candle = plotValues.getElement(i);
        if (candle != null) {
            if (chartSettings.isShowWicks()) {
                return MinMaxPair.create(candle.getLow(), candle.getHigh(), i);
            } else {
                // With wicks hidden, only the body range is reported, so hidden highs and lows do
                // not stretch the price axis.
                return MinMaxPair.create(Math.min(candle.getClose(), candle.getOpen()), Math.max(candle.getClose(), candle.getOpen()), i);
            }
        } else {
            return MinMaxPair.EMPTY_PAIR;
        }
    }

    /**
     * Hook for subclasses. It selects how the settings model decides each candle's colour for both
     * border and fill.
     */
    protected OhlcTickCalculationStrategy getTickStrategy() {
        return OhlcTickCalculationStrategy.CANDLE;
    }

    protected @Nullable ChartColor getFillColor(S settings, Ohlc candle, ValueList<? extends Ohlc> plotValues,
                                                int i) {
        // May return null, in which case paint skips the body fill.
        return settings.getFinalColor(plotValues, i, getTickStrategy(), true);
    }
}
