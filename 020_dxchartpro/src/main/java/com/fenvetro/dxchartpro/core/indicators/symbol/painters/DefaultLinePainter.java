/*
 * Paints the symbol as a connected line of 2-pixel segments between the medians of consecutive
 * bars. Each segment is colored by the settings for its ending bar with the LINE strategy. Values
 * come from getValue and pass through the value transformer with the reference price. Elements
 * just outside the range, at index -1 and at the count, add a lead-in and a trailing segment when
 * the list returns them.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

public class DefaultLinePainter extends ContinuousSymbolPainter<LineSettingsModel> {

    private ChartSettings chartSettings;

    public DefaultLinePainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter, LineSettingsModel settings,
                      ReferencePriceProvider refPriceProvider) {
        g.setStroke(LineStroke.SOLID, 2);

        // This is the bar count and also the index one past the range, which is used after the
        // loop.
        int to = plotValues.getCount();

        double xStep = timeAxisConverter.getStep();
        // During the loop x is the median of bar i-1; it starts at bar 0 and advances by the step
        // once per bar.
        double x = timeAxisConverter.convertBarMedianToPixels(0);

        double firstClose = priceAxisConverter.getValueTransformer().getTransformedValue(getValue(plotValues, 0), refPriceProvider.getReferencePrice());
        // When an element precedes the range, a short segment runs from the start of bar 0 to the
        // median of bar 0. It starts at the price halfway between that element's close and the
        // first value.
        Ohlc previousOhlc = plotValues.getElement(-1);
        if(previousOhlc != null) {
            double previousClose = priceAxisConverter.getValueTransformer().getTransformedValue(previousOhlc.getClose(), refPriceProvider.getReferencePrice());
            g.setColor(settings.getRequiredFinalColor(plotValues, 0, OhlcTickCalculationStrategy.LINE, false));
            double y = priceAxisConverter.convertPriceToPixels(firstClose);
            double prevY = priceAxisConverter.convertPriceToPixels((previousClose + firstClose) / 2);
            g.drawLine(
                    (int) timeAxisConverter.convertBarStartToPixels(0),
                    (int) prevY,
                    (int) x,
                    (int) y
            );
        }
        // Each segment runs from bar i-1 to bar i. x advances for every bar, so any NaN pair is
        // skipped while later segments stay aligned with their bars.
        for (int i = 1; i < to; i++) {

            double close = priceAxisConverter.getValueTransformer().getTransformedValue(getValue(plotValues, i), refPriceProvider.getReferencePrice());
            double previousClose = priceAxisConverter.getValueTransformer().getTransformedValue(getValue(plotValues, i -1), refPriceProvider.getReferencePrice());
            if(Double.isNaN(close) || Double.isNaN(previousClose)) {
                x += xStep;
                continue;
            }

            g.setColor(settings.getRequiredFinalColor(plotValues, i, OhlcTickCalculationStrategy.LINE, false));
            g.drawLine(
                    (int) x,
                    (int) priceAxisConverter.convertPriceToPixels(previousClose),
                    (int) (x + xStep),
                    (int) priceAxisConverter.convertPriceToPixels(close));

            x += xStep;
        }
        // The trailing segment below is drawn after the icons, so it paints over them where they
        // overlap.
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, timeAxisConverter, chartSettings);
        // After the loop x is the median of bar count - 1. An element at index count extends the
        // line one step further, ending at that element's value.
        Ohlc ohlc = plotValues.getElement(to);
        if (ohlc == null)
            return;
        double close = priceAxisConverter.getValueTransformer().getTransformedValue(getValue(plotValues, to), refPriceProvider.getReferencePrice());
        double previousClose = priceAxisConverter.getValueTransformer().getTransformedValue(getValue(plotValues, to - 1), refPriceProvider.getReferencePrice());
        g.setColor(settings.getRequiredFinalColor(plotValues, to, OhlcTickCalculationStrategy.LINE, false));
        double prevY = priceAxisConverter.convertPriceToPixels(previousClose);
        g.drawLine(
                (int) x,
                (int) prevY,
                (int) (x + xStep),
                (int) priceAxisConverter.convertPriceToPixels(close)
        );
    }
}
