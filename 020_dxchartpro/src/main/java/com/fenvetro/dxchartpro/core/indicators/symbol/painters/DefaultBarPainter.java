/*
 * Draws each non-empty bar as an OHLC bar: a vertical high-low line at the bar median, an open
 * tick to the left and a close tick to the right. All three are drawn in the colour the settings
 * give for that bar under the configured tick strategy. Bar width is the time-axis slot narrowed
 * on each side by a gap chosen from the bar step, and DefaultCandlePainter reuses that gap rule.
 * Prices are transformed with the reference price before pixel conversion, and the reported
 * vertical range spans high to low.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

public class DefaultBarPainter implements PlotPainter<Ohlc, BarSettingsModel> {
    /**
     * Strategy passed when asking the settings for a bar's colour; the single-argument constructor
     * uses BAR.
     */
    private final OhlcTickCalculationStrategy tickStrategy;

    private static final int SMALL_GAP = 1;
    private static final int BIG_GAP = 2;
    /** Bar step in pixels from which BIG_GAP is used instead of SMALL_GAP */
    private static final int GAP_SWITCHING_THRESHOLD = 10;

    private ChartSettings chartSettings;

    public DefaultBarPainter(ChartSettings chartSettings) {
        this(OhlcTickCalculationStrategy.BAR, chartSettings);
    }

    public DefaultBarPainter(OhlcTickCalculationStrategy tickStrategy, ChartSettings chartSettings) {
        this.tickStrategy = tickStrategy;
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
        PriceAxisConverter priceAxisConverter, BarSettingsModel settings, ReferencePriceProvider referencePriceProvider
    ) {
        // Computed once per paint, since the step is the same for every bar.
        int gap = chooseGap(converter.getStep());
        double reference = referencePriceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            int from = (int) converter.convertBarStartToPixels(i);
            int to = (int) converter.convertBarEndToPixels(i);

            // Narrows the slot on both sides so neighbouring bars do not touch. Example: start 100
            // and end 112 with step 12 give gap 2, so the ticks span 102 to 110.
            from += gap;
            to -= gap;

            int median = (int) converter.convertBarMedianToPixels(i);

            Ohlc candle = plotValues.getElement(i);
            if (!PaintersUtils.isEmpty(candle)) {
                double high = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getHigh(), reference);
                double low = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getLow(), reference);
                double open = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getOpen(), reference);
                double close = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(candle.getClose(), reference);

                g.setColor(settings.getRequiredFinalColor(plotValues, i, tickStrategy, false));

                int yClose = (int) priceAxisConverter.convertPriceToPixels(close);
                int yOpen = (int) priceAxisConverter.convertPriceToPixels(open);

                // Open and close rows differ, so the full bar shape is drawn, including the
                // vertical line even when high and low map to one row.
                if (yOpen != yClose) {
                    int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                    int yLow = (int) priceAxisConverter.convertPriceToPixels(low);

                    g.drawLine(median, yLow, median, yHigh);
                    g.drawLine(from, yOpen, median, yOpen);
                    g.drawLine(median, yClose, to, yClose);
                } else {
                    g.drawLine(from, yClose, to, yClose);
                    if (high != low) {
                        int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                        int yLow = (int) priceAxisConverter.convertPriceToPixels(low);

                        if (yHigh != yLow) {
                            g.drawLine(median, yLow, median, yHigh);
                        }
                    }
                }
            }
        }
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, converter, chartSettings);
    }

    /**
     * A step below 10 pixels gives a 1-pixel gap per side and 10 or more gives 2; for example,
     * step 9.9 gives 1 and step 10 gives 2.
     */
    static int chooseGap(double step) {
        return step >= GAP_SWITCHING_THRESHOLD ? BIG_GAP : SMALL_GAP;
    }

    /**
     * Uses the untransformed high, and negative infinity for a missing bar so it never wins a max
     * comparison.
     */
    @Override
    public double getMaxAt(ValueList<? extends Ohlc> plotValues, int i, BarSettingsModel settings) {
        Ohlc element = plotValues.getElement(i);
        return element != null ? element.getHigh() : Double.NEGATIVE_INFINITY;
    }

    /**
     * Uses the untransformed low, and positive infinity for a missing bar so it never wins a min
     * comparison.
     */
    @Override
    public double getMinAt(ValueList<? extends Ohlc> plotValues, int i, BarSettingsModel settings) {
        Ohlc element = plotValues.getElement(i);
        return element != null ? element.getLow() : Double.POSITIVE_INFINITY;
    }
}
