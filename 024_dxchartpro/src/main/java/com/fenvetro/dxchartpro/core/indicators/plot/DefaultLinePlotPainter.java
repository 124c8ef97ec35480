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

public class DefaultLinePlotPainter implements PlotPainter<Double, PaintingStrategySettings> {

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, PaintingStrategySettings settings,
        ReferencePriceProvider referencePriceProvider) {
        // Stroke is set once; colors change per segment below.
        g.setStroke(settings.getLineStyle().getLineStroke(), settings.getWidth());

        // We have 3 ways to paint Line plot:
        // 1) We paint a horizontal line across each bar
        if (settings.getLineStyle() == IndicatorPlotLineStyle.PIECEWISE) {
            drawBarValue(g, plotValues, timeAxisConverter, priceAxisConverter, referencePriceProvider, settings);
        // 2) We resort to paint simple lines inside bars.
        } else if (settings.getMarkerStyle() == IndicatorPlotMarkerStyle.HORIZONTAL_SIMPLE) {
            drawLine(g, plotValues, timeAxisConverter, priceAxisConverter, referencePriceProvider, settings,
                index -> (int)timeAxisConverter.convertBarStartToPixels(index) +
                    getMargin(timeAxisConverter, index),
                index -> (int)timeAxisConverter.convertBarEndToPixels(index) -
                    getMargin(timeAxisConverter, index));
        // 3) Classic line draw
        } else {
            drawLine(g, plotValues, timeAxisConverter, priceAxisConverter, referencePriceProvider, settings,
                index -> (int)timeAxisConverter.convertBarMedianToPixels(index),
                index -> (int)timeAxisConverter.convertBarMedianToPixels(index));
        }
    }

    /**
     * One eighth of the bar width, e.g. bars 40 px apart give a 5 px inset on each side.
     */
    private static int getMargin(TimeAxisConverter timeConverter, Integer index) {
        return (int)((timeConverter.convertBarStartToPixels(index + 1) -
            timeConverter.convertBarStartToPixels(index)) / 8.0);
    }

    private static void drawBarValue(ChartCanvas g, ValueList<? extends Double> plotValues,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider, PaintingStrategySettings settings) {
        int to = plotValues.getCount();
        for (int i = 0; i < to; i++) {
            // Values are transformed before NaN checks, so the transformer's NaN handling decides
            // which bars are skipped.
            double value = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(i),
                referencePriceProvider.getReferencePrice());
            if (!Double.isNaN(value)) {
                int y = (int)priceAxisConverter.convertPriceToPixelsAsDouble(value);
                ChartColor color = plotValues.getElementColor(i, settings.getColor());
                g.setColor(color, true);
                double startX = timeAxisConverter.convertBarStartToPixels(i);
                double endX = timeAxisConverter.convertBarEndToPixels(i);
                g.drawLine((int)startX, y, (int)endX, y);
            }
        }
    }

    private static void drawLine(ChartCanvas g, ValueList<? extends Double> plotValues,
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider, PaintingStrategySettings settings,
        Function<Integer, Integer> startXGetter, Function<Integer, Integer> endXGetter) {
        PriceAxisValueTransformer valueTransformer = priceAxisConverter.getValueTransformer();
        double referencePrice = refPriceProvider.getReferencePrice();
        int to = plotValues.getCount();
        // Reads index 0 and index -1 without checking count; the value list must tolerate
        // out-of-range indexes, presumably returning NaN.
        double firstValue = valueTransformer.getTransformedValue(plotValues.getElement(0), referencePrice);
        double y = priceAxisConverter.convertPriceToPixelsAsDouble(firstValue);
        double previousValue = valueTransformer.getTransformedValue(plotValues.getElement(-1), referencePrice);
        // Tracks whether the last processed value had no valid coordinate.
        boolean isPreviousNaN = Double.isNaN(y);
        // With valid values before and at the first visible bar, a lead-in is drawn from the bar
        // start at the midpoint price of the two values.
        if (!isPreviousNaN && !Double.isNaN(previousValue)) {
            ChartColor color = plotValues.getElementColor(0, settings.getColor());
            g.setColor(color, true);
            g.drawLine((int)timeAxisConverter.convertBarStartToPixels(0), (int)priceAxisConverter
                    .convertPriceToPixelsAsDouble((previousValue + firstValue) / 2), startXGetter.apply(0),
                (int)y);
        }
        // For the classic style start and end getters match, so consecutive segments join at bar
        // medians.
        int lastX = endXGetter.apply(0);
        int lastY = (int)y;
        for (int i = 1; i < to; i++) {
            double close = valueTransformer.getTransformedValue(plotValues.getElement(i), referencePrice);
            boolean isNaN = Double.isNaN(close);
            int x = endXGetter.apply(i);
            // Due to the fact the iteration starts from the 2+ element the draw of the line happened like this
            // For example: we have: Val1, Val2, Val3, NaN4, NaN5, Val6. We perform steps by one element.
            // (Val1, Val2, false) => paint from val1 to val2
            // (Val2, Val3, false) => paint from val2 to val3
            // (Val3, NaN4, true ) => nothing, draw only if the next value is not NaN
            // (NaN4, NaN5, true ) => nothing, the next value still NaN
            // (NaN5, Val6, false) => nothing but set val6 as the last valid coordinate, so we can start painting
            if (isPreviousNaN) {
                isPreviousNaN = isNaN;
                if (!isNaN) {
                    lastX = x;
                    lastY = (int)priceAxisConverter.convertPriceToPixelsAsDouble(close);
                }
            // And now we can paint the line from Val6 to the next valid coordinate
            } else {
                isPreviousNaN = isNaN;
                if (!isNaN) {
                    int tmpY = (int)priceAxisConverter.convertPriceToPixelsAsDouble(close);
                    ChartColor color = plotValues.getElementColor(i, settings.getColor());
                    g.setColor(color, true);
                    // Segments run from the previous bar's end to this bar's start; with
                    // HORIZONTAL_SIMPLE this draws the connecting step between bars.
                    g.drawLine(lastX, lastY, startXGetter.apply(i), tmpY);
                    lastX = x;
                    lastY = tmpY;
                }
            }
        }
        // Paint the line to the future
        double lastElement = valueTransformer.getTransformedValue(plotValues.getElement(to), referencePrice);
        if (!isPreviousNaN && !Double.isNaN(lastElement)) {
            int x = startXGetter.apply(to);
            // No setColor here, so this segment reuses the last color set, possibly from the
            // lead-in or an earlier bar.
            g.drawLine(lastX, lastY, x, (int)priceAxisConverter.convertPriceToPixelsAsDouble(lastElement));
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Double> plotValues,
        int i, PaintingStrategySettings settings) {
        Double element = plotValues.getElement(i);
        // A null element yields the shared EMPTY_PAIR rather than a new pair.
        return element != null ? MinMaxPair.create(element, i) : MinMaxPair.EMPTY_PAIR;
    }
}
