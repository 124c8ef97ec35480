/*
 * Paints OHLC bars: for each element, a vertical high-low line at the bar's median, an open tick
 * to its left and a close tick to its right. The ticks are inset from the bar edges by a gap
 * chosen once per paint from the bar step. Prices are mapped through the axis value transformer
 * and reference price before pixel conversion. Each bar's colour comes from the settings using the
 * tick strategy fixed at construction. getMinMaxAt reports one element's raw low and high.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * Default {@code BarPainter}.
 * <p>
 * If the bar step is {@value #GAP_SWITCHING_THRESHOLD} pixels or more, then the gap is 2 pixels.<br>
 * If the step is less, then the gap is 1 pixel.<br>
 * 
 * @see #GAP_SWITCHING_THRESHOLD
 * @see #SMALL_GAP
 * @see #BIG_GAP
 */
public class DefaultBarPainter implements PlotPainter<Ohlc, BarSettingsModel> {
    private static final int SMALL_GAP = 1;
    private static final int BIG_GAP = 2;

    /**
     * The threshold of {@code step} when to switch the gap.
     * 
     * @see #chooseGap(double)
     */
    private static final int GAP_SWITCHING_THRESHOLD = 10;

    /**
     * Strategy passed to the colour lookup for every bar; BAR when the no-argument constructor is
     * used.
     */
    private final OhlcTickCalculationStrategy tickStrategy;

    public DefaultBarPainter() {
        this(OhlcTickCalculationStrategy.BAR);
    }

    public DefaultBarPainter(OhlcTickCalculationStrategy tickStrategy) {
        this.tickStrategy = tickStrategy;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues,
                      TimeAxisConverter converter, PriceAxisConverter priceAxisConverter,
                      BarSettingsModel settings, ReferencePriceProvider referencePriceProvider) {

        // Example: step 12 gives a 2 px gap and step 6 gives 1 px; with the 2 px gap, a bar
        // spanning pixels 100 to 112 is drawn between 102 and 110.
        int gap = chooseGap(converter.getStep());
        double reference = referencePriceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            int from = (int) converter.convertBarStartToPixels(i);
            int to = (int) converter.convertBarEndToPixels(i);
            from += gap;
            to -= gap;
            int median = (int) converter.convertBarMedianToPixels(i);
            Ohlc candle = plotValues.getElement(i);
            // Empty candles are skipped before any price is read, so nothing is transformed or
            // drawn for them.
            if (PaintersUtils.isEmpty(candle)) // skip bars with empty bodies
                continue;

            double high = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getHigh(), reference);
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getLow(), reference);
            double open = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getOpen(), reference);
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getClose(), reference);

            // The colour is set once per bar and used by all of its lines.
            g.setColor(settings.getRequiredFinalColor(plotValues, i, tickStrategy, false));
            
            int yClose = (int) priceAxisConverter.convertPriceToPixels(close);
            int yOpen = (int) priceAxisConverter.convertPriceToPixels(open);
            
            // Open and close are compared in pixels, not prices, so values that round to the same
            // row take the flat branch even when they differ.
            if (yOpen != yClose) {
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                // Wick first, then the open tick from the left inset edge to the median and the
                // close tick from the median to the right inset edge.
                g.drawLine(median, yLow, median, yHigh);
                g.drawLine(from, yOpen, median, yOpen);
                g.drawLine(median, yClose, to, yClose);
            } else {
                // Flat bar: one line across the full inset width stands for both ticks; the wick
                // is added only when high and low differ both in price and in pixel row, so a bar
                // whose range fits in one row is just a dash.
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

    /**
     * Returns the gap according to the bar step.
     * 
     * @return gap that depends on bar step.
     */
    public static int chooseGap(double step) {
        return step >= GAP_SWITCHING_THRESHOLD ? BIG_GAP : SMALL_GAP;
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int index, BarSettingsModel settings) {
        // Uses the untransformed low and high and skips the empty check from paint, so any
        // non-null element counts; a null one gives the empty pair.
        Ohlc element = plotValues.getElement(index);
        return element != null
            ? MinMaxPair.create(element.getLow(), element.getHigh(), index)
            : MinMaxPair.EMPTY_PAIR;
    }
}
