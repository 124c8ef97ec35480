/*
 * Paints HLC bars: a vertical low-to-high line at each bar's median plus a close tick to its
 * right, colored per bar by the settings and the tick strategy, followed by the earnings and
 * dividend icons. Prices pass through the value transformer with the reference price before pixel
 * conversion, while getMaxAt and getMinAt report the untransformed high and low.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

public class DefaultHlcBarPainter implements PlotPainter<Ohlc, HlcBarSettingsModel> {
    private static final int SMALL_GAP = 1;
    private static final int BIG_GAP = 2;
    private static final int GAP_SWITCHING_THRESHOLD = 10;

    /**
     * Passed to the settings when choosing each bar's color; the one-argument constructor uses
     * BAR.
     */
    private final OhlcTickCalculationStrategy tickStrategy;

    private ChartSettings chartSettings;

    public DefaultHlcBarPainter(ChartSettings chartSettings) {
        this(OhlcTickCalculationStrategy.BAR, chartSettings);
    }

    public DefaultHlcBarPainter(OhlcTickCalculationStrategy tickStrategy, ChartSettings chartSettings) {
        this.tickStrategy = tickStrategy;
        this.chartSettings = chartSettings;
    }

    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter converter,
                      PriceAxisConverter priceAxisConverter, HlcBarSettingsModel settings, ReferencePriceProvider referencePriceProvider) {

        final int gap = chooseGap(converter.getStep());

        double reference = referencePriceProvider.getReferencePrice();

        for (int i = 0; i < plotValues.getCount(); i++) {
            // The close tick starts at the median, not the bar start, so it covers only the right
            // half of the bar. Example: median 100, end 110 and gap 2 give a tick from 102 to 108.
            int from = (int) converter.convertBarMedianToPixels(i);
            int to = (int) converter.convertBarEndToPixels(i);
            from += gap;
            to -= gap;
            int median = (int) converter.convertBarMedianToPixels(i);

            Ohlc candle = plotValues.getElement(i);
            // Null candles and candles whose four prices are all NaN draw nothing.
            if (PaintersUtils.isEmpty(candle))
                continue;

            double high = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getHigh(), reference);
            double low = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getLow(), reference);
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getClose(), reference);

            g.setColor(settings.getRequiredFinalColor(plotValues, i, tickStrategy, false));
            int yClose = (int) priceAxisConverter.convertPriceToPixels(close);
            g.drawLine(from, yClose, to, yClose);
            // The vertical line is skipped when high equals low or both map to the same pixel row,
            // while the close tick is drawn in every case.
            if (high != low) {
                int yHigh = (int) priceAxisConverter.convertPriceToPixels(high);
                int yLow = (int) priceAxisConverter.convertPriceToPixels(low);
                if (yHigh != yLow)
                    g.drawLine(median, yLow, median, yHigh);
            }
        }
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, converter, chartSettings);
    }

    /**
     * Wider bars get a wider gap: a step of 10 or more gives 2 pixels, and anything smaller, such
     * as 9.9, gives 1.
     */
    static int chooseGap(double step) {
        return step >= GAP_SWITCHING_THRESHOLD ? BIG_GAP : SMALL_GAP;
    }

    @Override
    public double getMaxAt(ValueList<? extends Ohlc> plotValues, int i, HlcBarSettingsModel settings) {
        Ohlc element = plotValues.getElement(i);
        // A null element returns negative infinity so it never becomes the maximum; getMinAt uses
        // positive infinity the same way.
        return element != null ? element.getHigh() : Double.NEGATIVE_INFINITY;
    }

    @Override
    public double getMinAt(ValueList<? extends Ohlc> plotValues, int i, HlcBarSettingsModel settings) {
        Ohlc element = plotValues.getElement(i);
        return element != null ? element.getLow() : Double.POSITIVE_INFINITY;
    }
}
