/*
 * Paints an indicator plot of Double values on a chart canvas, one value per bar index, passing
 * each value and the reference price through the price axis's value transformer before converting
 * it to pixels. With the PIECEWISE line style each bar gets its own horizontal segment. Otherwise
 * each valid point is joined to the previous valid one, and a NaN value breaks the line. Two
 * x-position functions chosen by marker style let both connected-line variants share one loop.
 * getMinMaxAt builds a min/max pair for the raw element at an index.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.function.Function;

public class DefaultLinePlotPainter
    implements PlotPainter<Double, PaintingStrategySettings>
{
    @Override
    public void paint(
        ChartCanvas g,
        ValueList<? extends Double> plotValues,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        PaintingStrategySettings settings,
        ReferencePriceProvider referencePriceProvider)
    {
        // Stroke and width are set once for every segment drawn below, and only the colour changes
        // per element.
        g.setStroke(settings.getLineStyle().getLineStroke(), settings.getWidth());

        if (settings.getLineStyle() == IndicatorPlotLineStyle.PIECEWISE) {
            drawBarValue(
                g,
                plotValues,
                timeAxisConverter,
                priceAxisConverter,
                referencePriceProvider,
                settings);
        } else {
            if (settings.getMarkerStyle() == IndicatorPlotMarkerStyle.HORIZONTAL_SIMPLE) {
                // Segments run from the previous bar's end edge minus width to the current bar's
                // start edge plus width. For example, with width 2, a previous end at 100 and a
                // current start at 104, the segment spans x 98 to 106.
                int margin = settings.getWidth();

                drawLine(
                    g,
                    plotValues,
                    timeAxisConverter,
                    priceAxisConverter,
                    referencePriceProvider,
                    settings,
                    i -> (int)timeAxisConverter.convertBarStartToPixels(i) + margin,
                    i -> (int)timeAxisConverter.convertBarEndToPixels(i) - margin);
            } else {
                // Both ends use the bar median pixel, so the line is a polyline through each bar's
                // median.
                drawLine(
                    g,
                    plotValues,
                    timeAxisConverter,
                    priceAxisConverter,
                    referencePriceProvider,
                    settings,
                    i -> (int)timeAxisConverter.convertBarMedianToPixels(i),
                    i -> (int)timeAxisConverter.convertBarMedianToPixels(i));
            }
        }
    }

    private static void drawBarValue(
        ChartCanvas g,
        ValueList<? extends Double> plotValues,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider,
        PaintingStrategySettings settings)
    {
        // Each index is painted on its own, so a NaN value drops only that bar and neighbouring
        // bars are never joined.
        int to = plotValues.getCount();
        for (int i = 0; i < to; ++i) {
            double value = priceAxisConverter.getValueTransformer().getTransformedValue(
                plotValues.getElement(i),
                referencePriceProvider.getReferencePrice());
            if (Double.isNaN(value)) {
                continue;
            }

            int y = (int)priceAxisConverter.convertPriceToPixels(value);

            ChartColor color = plotValues.getElementColor(i, settings.getColor());
            g.setColor(color, true);

            double startX = timeAxisConverter.convertBarStartToPixels(i);
            double endX = timeAxisConverter.convertBarEndToPixels(i);
            g.drawLine((int)startX, y, (int)endX, y);
        }
    }

    private static void drawLine(
        ChartCanvas g,
        ValueList<? extends Double> plotValues,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider,
        PaintingStrategySettings settings,
        Function<Integer, Integer> startXGetter,
        Function<Integer, Integer> endXGetter)
    {
        PriceAxisValueTransformer valueTransformer = priceAxisConverter.getValueTransformer();
        double referencePrice = refPriceProvider.getReferencePrice();

        int to = plotValues.getCount();

        // initial values
        double firstValue = valueTransformer.getTransformedValue(plotValues.getElement(0), referencePrice);
        // The pixel y of element 0 seeds the chain, and its NaN state becomes the initial
        // isPreviousNaN.
        double y = priceAxisConverter.convertPriceToPixels(firstValue);
        // Element -1 lies before the visible range; when it and element 0 have values, a
        // half-segment is drawn from the first bar's start edge, at the midpoint price between them.
        double previousValue = valueTransformer.getTransformedValue(plotValues.getElement(-1), referencePrice);
        boolean isPreviousNaN = Double.isNaN(y);

        // draw indent
        if (!isPreviousNaN && !Double.isNaN(previousValue)) {
            // The lead-in segment takes element 0's colour and ends at element 0's start x. For
            // example, a previous value of 10 and a first value of 12 start it at price 11.
            ChartColor color = plotValues.getElementColor(0, settings.getColor());
            g.setColor(color, true);
            g.drawLine(
                (int)timeAxisConverter.convertBarStartToPixels(0),
                (int)priceAxisConverter.convertPriceToPixels((previousValue + firstValue) / 2.0),
                startXGetter.apply(0),
                (int)y);
        }

        // The chain's last point sits at element 0's end x, so the first segment runs from there
        // to element 1's start x.
        int lastX = endXGetter.apply(0);
        int lastY = (int)y;

        for (int i = 1; i < to; ++i) {
            double close = valueTransformer.getTransformedValue(
                plotValues.getElement(i), referencePrice);
            boolean isNaN = Double.isNaN(close);
            int x = endXGetter.apply(i);

            // After a gap no segment is drawn, and a valid point only restarts the chain. For
            // values 1, NaN, 3, index 1 sets the flag and index 2 moves lastX/lastY to itself, so
            // 1 and 3 stay unconnected.
            if (isPreviousNaN) {
                isPreviousNaN = isNaN;
                if (!isNaN) {
                    lastX = x;
                    lastY = (int) priceAxisConverter.convertPriceToPixels(close);
                }
                continue;
            }

            // A NaN here leaves lastX and lastY on the previous point but flags the gap, so the
            // next valid point restarts the chain instead of connecting to it.
            isPreviousNaN = isNaN;

            if (isNaN) {
                continue;
            }

            int currentY = (int) priceAxisConverter.convertPriceToPixels(close);

            // Each segment is drawn in the colour of the element it ends at.
            ChartColor color = plotValues.getElementColor(i, settings.getColor());
            g.setColor(color, true);

            g.drawLine(lastX, lastY, startXGetter.apply(i), currentY);

            lastX = x;
            lastY = currentY;
        }

        // draw indent
        double lastElement = valueTransformer.getTransformedValue(plotValues.getElement(to), referencePrice);
        if (!isPreviousNaN && !Double.isNaN(lastElement)) {
            int x = startXGetter.apply(to);
            g.drawLine(lastX, lastY, x, (int)priceAxisConverter.convertPriceToPixels(lastElement));
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(
        ValueList<? extends Double> plotValues,
        int i,
        PaintingStrategySettings settings)
    {
        // Only a null element yields the empty pair. Otherwise the pair is built from the raw
        // value, not the transformed one, together with its index.
        Double element = plotValues.getElement(i);
        return element != null
            ? MinMaxPair.create(element, i)
            : MinMaxPair.EMPTY_PAIR;
    }
}
