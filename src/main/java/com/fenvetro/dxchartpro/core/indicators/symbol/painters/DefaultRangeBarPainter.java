/*
 * Paints each OHLC element as a range bar: a vertical line from low to high at the bar median, an
 * open tick to the left and a close tick to the right. When open and close fall on the same pixel
 * row, a single full-width line at close replaces the two ticks. Colour comes from the settings
 * model using a tick strategy fixed at construction. getMinMaxAt reports the low-high range.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * {@link DefaultRangeBarPainter} class is a {@link PlotPainter} which draws an OHLC value in the form of a range bars
 */
public class DefaultRangeBarPainter implements PlotPainter<Ohlc, RangeBarSettingsModel> {
    /**
     * Inset in pixels applied to both ends of a narrow bar.
     */
    private static final int SMALL_GAP = 1;
    /**
     * Inset in pixels once the step reaches GAP_SWITCHING_THRESHOLD.
     */
    private static final int BIG_GAP = 2;
    private static final int GAP_SWITCHING_THRESHOLD = 10;
    /**
     * Passed to the settings model to pick each bar's colour. The no-argument constructor uses
     * BAR.
     */
    private final OhlcTickCalculationStrategy tickStrategy;

    public DefaultRangeBarPainter() {
        this(OhlcTickCalculationStrategy.BAR);
    }

    public DefaultRangeBarPainter(OhlcTickCalculationStrategy tickStrategy) {
        this.tickStrategy = tickStrategy;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                             PriceAxisConverter priceAxisConverter, RangeBarSettingsModel settings, ReferencePriceProvider referencePriceProvider) {
        int gap = chooseGap(converter.getStep());
        double reference = referencePriceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            int from = (int) converter.convertBarStartToPixels(i);
            int to = (int) converter.convertBarEndToPixels(i);
            // Both ends are inset, so the open tick starts at start + gap and the close tick ends
            // at end - gap.
            from = from + gap;
            to = to - gap;

            int median = (int) converter.convertBarMedianToPixels(i);

            Ohlc element = plotValues.getElement(i);

            // Empty elements are skipped after the geometry is computed.
            if (PaintersUtils.isEmpty(element)) {
                continue;
            }

            double high = priceAxisConverter.getValueTransformer().getTransformedValue(element.getHigh(), reference);
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(element.getLow(), reference);
            double open = priceAxisConverter.getValueTransformer().getTransformedValue(element.getOpen(), reference);
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(element.getClose(), reference);

            // One colour is set here and serves all lines drawn for this bar.
            g.setColor(settings.getRequiredFinalColor(plotValues, i, tickStrategy, false));

            int yClose = (int) priceAxisConverter.convertPriceToPixels(close);
            int yOpen = (int) priceAxisConverter.convertPriceToPixels(open);

            // The open and close rows are compared rather than the prices, so nearly equal values
            // that round to the same row take the flat branch.
            if (yOpen != yClose) {
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);

                // In this branch the vertical line is drawn without first checking whether high
                // and low share a row.
                g.drawLine(median, yLow, median, yHigh);
                // The open tick runs leftward from the median and the close tick runs rightward,
                // so direction reads from left to right.
                g.drawLine(from, yOpen, median, yOpen);
                g.drawLine(median, yClose, to, yClose);
            } else {
                // When open and close share a row, one horizontal line covers the whole inset
                // width.
                g.drawLine(from, yClose, to, yClose);

                if (high != low) {
                    int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                    int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                    // The vertical line is dropped when it would collapse to a single point.
                    if (yHigh != yLow) {
                        g.drawLine(median, yLow, median, yHigh);
                    }
                }
            }
        }
    }

    /**
     * Returns BIG_GAP from a step of 10 upward, otherwise SMALL_GAP. For example, a step of 15
     * gives 2 and a step of 9.5 gives 1.
     */
    static int chooseGap(double step) {
        return step >= GAP_SWITCHING_THRESHOLD ? BIG_GAP : SMALL_GAP;
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, RangeBarSettingsModel settings) {
        Ohlc element = plotValues.getElement(i);
        // Uses raw low and high. A null element gives EMPTY_PAIR.
        return element != null ? MinMaxPair.create(element.getLow(), element.getHigh(), i) : MinMaxPair.EMPTY_PAIR;
    }
}
