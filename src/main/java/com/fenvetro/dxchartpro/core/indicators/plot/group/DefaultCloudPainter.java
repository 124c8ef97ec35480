/*
 * Fills the band between the bearish and bullish series of a cloud, one polygon per pair of
 * adjacent bars. paint caches the previous bar's x and its two pixel values, seeded from the
 * element at index -1. It draws a quadrilateral when the series do not cross between bars, and two
 * triangles meeting at the crossing point when they do. A null element clears the cache, which
 * breaks the cloud at that bar. Colors come from whichever series is larger at the current bar,
 * with the settings alpha combined into the color's own alpha.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.CloudData;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class DefaultCloudPainter implements PlotPainter<CloudData, CloudSettings> {
    @Override
    public void paint(ChartCanvas g, ValueList<? extends CloudData> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter, CloudSettings settings,
                      ReferencePriceProvider referencePriceProvider) {
        // Index -1 seeds the cache, so the band can start at the left of bar 0.
        CloudData previous = plotValues.getElement(-1);

        int[] xQuadrilateral = new int[4];
        int[] yQuadrilateral = new int[4];
        int[] xTriangle = new int[3];
        int[] yTriangle = new int[3];

        double previousFirstPixel = Double.NaN;
        double previousSecondPixel = Double.NaN;
        double previousX = timeAxisConverter.convertBarMedianToPixels(-1);

        PriceAxisValueTransformer valueTransformer = priceAxisConverter.getValueTransformer();
        double referencePrice = referencePriceProvider.getReferencePrice();

        if (previous != null) {
            double bearishValue = valueTransformer.getTransformedValue(previous.getBearishValue(), referencePrice);
            previousFirstPixel = priceAxisConverter.convertPriceToPixels(bearishValue);
            double bullishValue = valueTransformer.getTransformedValue(previous.getBullishValue(), referencePrice);
            previousSecondPixel = priceAxisConverter.convertPriceToPixels(bullishValue);
        }

        int count = plotValues.getCount();
        for (int i = 0; i <= count; i++) {
            CloudData current = plotValues.getElement(i);

            // A gap clears the cached pixels, so the next bar draws nothing and only re-seeds the
            // cache.
            if (current == null) {
                previousFirstPixel = Double.NaN;
                previousSecondPixel = Double.NaN;
                continue;
            }

            double bearishValue = valueTransformer.getTransformedValue(current.getBearishValue(), referencePrice);
            double firstPixel = priceAxisConverter.convertPriceToPixels(bearishValue);
            double bullishValue = valueTransformer.getTransformedValue(current.getBullishValue(), referencePrice);
            double secondPixel = priceAxisConverter.convertPriceToPixels(bullishValue);

            // Ordering uses transformed values rather than pixels; equal values count as bearish.
            boolean isFirstBigger = Double.compare(bearishValue, bullishValue) >= 0;

            double x = timeAxisConverter.convertBarMedianToPixels(i);
            double xStep = x - previousX;

            // A segment is drawn only when both ends have finite pixels for both series.
            if (!Double.isNaN(firstPixel) && !Double.isNaN(secondPixel) && !Double.isNaN(previousFirstPixel) && !Double.isNaN(previousSecondPixel)) {
                // When the series cross, intersect writes the crossing into index 0. Indices 1 and
                // 2 are then filled with the previous bar's pair and afterwards with the current
                // bar's pair.
                if (intersect(previousX, xStep, previousFirstPixel, previousSecondPixel, firstPixel, secondPixel,
                        xTriangle, yTriangle)) {
                    xTriangle[1] = xTriangle[2] = (int) previousX;
                    yTriangle[1] = (int) previousFirstPixel;
                    yTriangle[2] = (int) previousSecondPixel;
                    g.fillPolygon(xTriangle, yTriangle);
                    xTriangle[1] = xTriangle[2] = (int) x;
                    yTriangle[1] = (int) firstPixel;
                    yTriangle[2] = (int) secondPixel;
                    setColors(g, isFirstBigger, current, settings);
                    g.fillPolygon(xTriangle, yTriangle);
                } else {
                    setColors(g, isFirstBigger, current, settings);

                    // The vertices run previous-first, current-first, current-second,
                    // previous-second, which gives a non-self-intersecting shape when the series
                    // do not cross.
                    xQuadrilateral[0] = xQuadrilateral[3] = (int) previousX;
                    xQuadrilateral[1] = xQuadrilateral[2] = (int) x;
                    yQuadrilateral[0] = (int) previousFirstPixel;
                    yQuadrilateral[1] = (int) firstPixel;
                    yQuadrilateral[2] = (int) secondPixel;
                    yQuadrilateral[3] = (int) previousSecondPixel;
                    g.fillPolygon(xQuadrilateral, yQuadrilateral);
                }
            }

            // Updating cache
            previousX = x;
            // The cache advances only for non-null bars.
            previousFirstPixel = firstPixel;
            previousSecondPixel = secondPixel;
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends CloudData> plotValues, int i, CloudSettings settings) {
        CloudData element = plotValues.getElement(i);
        // The pair spans both cloud values at bar i.
        return element != null ? MinMaxPair.createAuto(element.getBearishValue(), element.getBullishValue(), i) : MinMaxPair.EMPTY_PAIR;
    }

    /**
     * Solves y1 + r * (y3 - y1) = y2 + r * (y4 - y2) for the fraction r of the bar step at which
     * the two segments meet. Example: y1 10, y2 30, y3 30, y4 10 and step 8 give r 0.5, so the
     * crossing is at (x1 + 4, 20).
     */
    private static boolean intersect(double x1, double xStep, double y1, double y2, double y3, double y4, int[] xs, int[] ys) {
        double y42 = y4 - y2;
        double y31 = y3 - y1;

        // A near-zero denominator means the segments are almost parallel, so no crossing is
        // reported.
        double de = xStep * (y42 - y31);
        if (Math.abs(de) < 0.01) {
            return false;
        }

        double y12 = y1 - y2;
        double r = y12 * xStep / de;
        double s = y12 * xStep / de;
        if (r < 0 || r > 1 || s < 0 || s > 1) {
            return false;
        }

        // Only index 0 of xs and ys is written; the caller supplies the other two vertices.
        xs[0] = (int) (x1 + r * xStep);
        ys[0] = (int) (y1 + r * y31);

        return true;
    }

    /**
     * The settings color replaces the element color when the element has none or marks it
     * customizable.
     */
    private static void setColors(ChartCanvas g, boolean isFirstBigger, CloudData element, CloudSettings settings) {
        ChartColor color;
        if (isFirstBigger) {
            color = element.getBearishColor();
            color = (color == null || element.isBearishColorCustomizable()) ? settings.getBearishColor() : color;
        } else {
            color = element.getBullishColor();
            color = (color == null || element.isBullishColorCustomizable()) ? settings.getBullishColor() : color;
        }
        // An opaque color takes the settings alpha directly. A translucent one scales it instead:
        // alpha 128 with settings alpha 200 gives 128 * 200 / 255 ≈ 100.
        if (color.getAlpha() == 255) {
            g.setColor(color, settings.getAlpha());
        } else {
            g.setColor(color, color.getAlpha() * settings.getAlpha() / 255);
        }
    }
}
