/*
 * Draws an indicator's line plot on the chart canvas and reports each value as both the minimum
 * and maximum at its index. paint sets the stroke from the settings' line style and width, then
 * picks one of two private drawers. The PIECEWISE style draws each value as a flat step across its
 * bar, and any other style joins bar medians with segments. Both drawers pass each value through
 * the price axis's value transformer, using the reference price, before converting it to pixels.
 * Both also skip missing (NaN) values.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class DefaultLinePlotPainter implements PlotPainter<Double, PaintingStrategySettings> {

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter, PaintingStrategySettings settings, ReferencePriceProvider referencePriceProvider) {

        // The stroke is set once before dispatch, so every segment either drawer produces shares
        // the style's stroke and width, and the later calls change only the color.
        g.setStroke(settings.getLineStyle().getLineStroke(), settings.getWidth());
        if (settings.getLineStyle() == IndicatorPlotLineStyle.PIECEWISE) {
            drawBarValue(g, plotValues, timeAxisConverter, priceAxisConverter, referencePriceProvider, settings);
        } else {
            drawMedianToMedian(g, plotValues, timeAxisConverter, priceAxisConverter, referencePriceProvider, settings);
        }
    }

    /**
     * Draws one horizontal segment per value, from the bar's start to the next bar's start at the
     * value's height. Each segment is colored per element, with the settings color passed as the
     * default.
     */
    private static void drawBarValue(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter timeAxisConverter,
                                     PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, PaintingStrategySettings settings) {

        int to = plotValues.getCount();
        double xStep = timeAxisConverter.getStep();
        // Steps start at the first bar's start and span one full bar width, from bar start to the next bar
        // start.
        double x = timeAxisConverter.convertBarStartToPixels(0);
        for (int i = 0; i < to; i++) {
            double value = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(i), referencePriceProvider.getReferencePrice());
            if (!Double.isNaN(value)) {
                int y = (int) priceAxisConverter.convertPriceToPixels(value);
                ChartColor color = plotValues.getElementColor(i, settings.getColor());
                g.setColor(color, true);
                g.drawLine((int) x, y, (int) (x + xStep), y);
            }
            // x advances even past NaN values, so a missing value leaves a one-bar gap and later
            // steps stay aligned with their bars. With a 10 px step starting at 0, element 3
            // always spans 30 to 40.
            x += xStep;
        }
    }

    /**
     * Joins consecutive present values with segments between bar medians, each colored by its end
     * element. It also reads the elements at -1 and at the count, which lie next to the painted
     * range, to draw a lead-in and a trailing segment so the line continues past the range edges.
     */
    private static void drawMedianToMedian(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter timeAxisConverter,
                                           PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider, PaintingStrategySettings settings) {

        int to = plotValues.getCount();
        double xStep = timeAxisConverter.getStep();
        double x = timeAxisConverter.convertBarMedianToPixels(0);
        double firstValue = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(0), refPriceProvider.getReferencePrice());
        double y = priceAxisConverter.convertPriceToPixels(firstValue);
        double previousValue = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(-1), refPriceProvider.getReferencePrice());
        // The flag records whether the last visited value was missing. A segment is drawn only
        // when both that value and the current one are present.
        boolean isPreviousNaN = Double.isNaN(y);

        // Lead-in segment from the value just before the visible range
        if (!Double.isNaN(previousValue) && !isPreviousNaN) {
            ChartColor color = plotValues.getElementColor(0, settings.getColor());
            g.setColor(color, true);
            // The lead-in starts at bar 0's left edge, at the height of the average of the
            // previous and first values (10 and 14 give 12), and ends at the first value's median
            // point.
            g.drawLine((int) timeAxisConverter.convertBarStartToPixels(0), (int) priceAxisConverter.convertPriceToPixels((previousValue + firstValue) / 2), (int) x, (int) y);
        }

        int lastX = (int) x;
        int lastY = (int) y;

        for (int i = 1; i < to; i++) {
            double close = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(i), refPriceProvider.getReferencePrice());
            boolean isNaN = Double.isNaN(close);

            x += xStep;

            // After a gap, the current value only becomes the new start point and no segment is
            // drawn. Values 10, NaN, 12 therefore leave the line broken between the first and
            // third bars.
            if (isPreviousNaN) {
                isPreviousNaN = isNaN;
                if (!isNaN) {
                    lastX = (int) x;
                    lastY = (int) priceAxisConverter.convertPriceToPixels(close);
                }
            } else {
                isPreviousNaN = isNaN;

                if (!isNaN) {
                    int tmpY = (int) priceAxisConverter.convertPriceToPixels(close);
                    ChartColor color = plotValues.getElementColor(i, settings.getColor());
                    g.setColor(color, true);
                    g.drawLine(lastX, lastY, (int) x, tmpY);
                    lastX = (int) x;
                    lastY = tmpY;
                }
            }
        }

        // Trailing segment towards the value just after the visible range
        double lastElement = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(to), refPriceProvider.getReferencePrice());
        if (!Double.isNaN(lastElement) && !isPreviousNaN) {
            // The trailing segment reuses the last set color and starts from the last drawn point,
            // and is skipped if the final element is NaN.
            g.drawLine(lastX, lastY, (int) (x + xStep), (int) priceAxisConverter.convertPriceToPixels(lastElement));
        }
    }

    /**
     * A line value occupies a single price, so the same element is returned here and by getMinAt.
     */
    @Override
    public double getMaxAt(ValueList<? extends Double> plotValues, int i, PaintingStrategySettings settings) {
        return plotValues.getElement(i);
    }

    @Override
    public double getMinAt(ValueList<? extends Double> plotValues, int i, PaintingStrategySettings settings) {
        return plotValues.getElement(i);
    }
}
