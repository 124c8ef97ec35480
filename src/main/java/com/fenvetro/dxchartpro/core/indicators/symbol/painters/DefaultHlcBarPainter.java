/*
 * Paints each OHLC element as an HLC bar: a vertical line from low to high at the bar median, and
 * a close tick that extends to the right. Open is never drawn. The line colour comes from the
 * settings model using a tick strategy fixed at construction. chooseGap, which sets the inset of
 * the tick, is package-visible, and getMinMaxAt reports the low-high range.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public class DefaultHlcBarPainter implements PlotPainter<Ohlc, HlcBarSettingsModel> {
    /**
     * Inset in pixels for narrow bars.
     */
    private static final int SMALL_GAP = 1;
    /**
     * Inset in pixels used once the step reaches GAP_SWITCHING_THRESHOLD.
     */
    private static final int BIG_GAP = 2;
    private static final int GAP_SWITCHING_THRESHOLD = 10;
    /**
     * Passed to the settings model to decide each bar's colour. The no-argument constructor uses
     * BAR.
     */
    private final OhlcTickCalculationStrategy tickStrategy;

    public DefaultHlcBarPainter() {
        this(OhlcTickCalculationStrategy.BAR);
    }

    public DefaultHlcBarPainter(OhlcTickCalculationStrategy tickStrategy) {
        this.tickStrategy = tickStrategy;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                             PriceAxisConverter priceAxisConverter, HlcBarSettingsModel settings, ReferencePriceProvider referencePriceProvider) {
        int gap = chooseGap(converter.getStep());
        double reference = referencePriceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            // The tick starts at the median, not at the bar start, so the close mark sits only to
            // the right of the vertical line.
            int from = (int) converter.convertBarMedianToPixels(i);
            int to = (int) converter.convertBarEndToPixels(i);

            from = from + gap;
            to = to - gap;
            int median = (int) converter.convertBarMedianToPixels(i);

            Ohlc element = plotValues.getElement(i);

            // Geometry is computed before this check, but empty elements draw nothing.
            if (PaintersUtils.isEmpty(element)) {
                continue;
            }

            double high = priceAxisConverter.getValueTransformer().getTransformedValue(element.getHigh(), reference);
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(element.getLow(), reference);
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(element.getClose(), reference);

            // One colour is used for both the tick and the vertical line of this bar.
            g.setColor(settings.getRequiredFinalColor(plotValues, i, tickStrategy, false));

            int yClose = (int) priceAxisConverter.convertPriceToPixels(close);
            g.drawLine(from, yClose, to, yClose);

            // The vertical line is skipped when high equals low, or when both map to the same
            // pixel row.
            if (high != low) {
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);

                if (yHigh != yLow) {
                    g.drawLine(median, yLow, median, yHigh);
                }
            }
        }
    }

    /**
     * Returns BIG_GAP from a step of 10 upward, otherwise SMALL_GAP. A step of 12 gives 2 and a
     * step of 6 gives 1.
     */
    static int chooseGap(double step) {
        return step >= GAP_SWITCHING_THRESHOLD ? BIG_GAP : SMALL_GAP;
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, HlcBarSettingsModel settings) {
        Ohlc element = plotValues.getElement(i);
        // The range uses raw low and high even though open is not drawn. A null element gives
        // EMPTY_PAIR.
        return element != null ? MinMaxPair.create(element.getLow(), element.getHigh(), i) : MinMaxPair.EMPTY_PAIR;
    }
}
