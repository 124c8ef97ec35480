/*
 * Fills the band between two value series bar by bar, in the bullish color where the first value
 * is at or above the second and in the bearish color otherwise. paint joins each bar to the
 * previous one, starting from the element at index -1, with a four-point polygon. When the lines
 * cross between two bars, it uses two triangles meeting at the crossing point found by intersect.
 * setColors picks the fill color and merges its alpha with the settings' alpha; getMinMaxAt spans
 * both values of a bar.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class DefaultCloudPainter implements PlotPainter<DoublesPair, CloudSettings> {

    @Override
    public void paint(ChartCanvas g, ValueList<? extends DoublesPair> plotValues, TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter, CloudSettings settings, ReferencePriceProvider referencePriceProvider) {
        // Index -1 seeds the first segment; if it is null, the previous pixels stay NaN and
        // nothing is filled between it and bar 0.
        DoublesPair previous = plotValues.getElement(-1);

        // Reused on every pass of the loop; intersect writes only slot 0 of the triangle arrays,
        // and the loop fills slots 1 and 2.
        int[] xQuadrilateral = new int[4];
        int[] yQuadrilateral = new int[4];
        int[] xTriangle = new int[3];
        int[] yTriangle = new int[3];

        double previousFirstPixel = Double.NaN;
        double previousSecondPixel = Double.NaN;
        double previousX = timeAxisConverter.convertBarMedianToPixels(-1);

        if (previous != null) {
            previousFirstPixel = priceAxisConverter.convertPriceToPixels(previous.getFirstValue());
            previousSecondPixel = priceAxisConverter.convertPriceToPixels(previous.getSecondValue());
        }

        int count = plotValues.getCount();
        // Runs up to and including count and stops at the first null element, so an element at
        // index count is painted when the list returns one.
        for (int i = 0; i <= count; i++) {
            DoublesPair current = plotValues.getElement(i);
            if (current == null) {
                break;
            }
            double firstPixel = priceAxisConverter.convertPriceToPixels(current.getFirstValue());
            double secondPixel = priceAxisConverter.convertPriceToPixels(current.getSecondValue());
            double currentFirstValue = current.getFirstValue();
            double currentSecondValue = current.getSecondValue();
            // Equal values count as first-bigger, so ties take the bullish color.
            boolean isFirstBigger = Double.compare(currentFirstValue, currentSecondValue) >= 0;

            double x = timeAxisConverter.convertBarMedianToPixels(i);
            double xStep = x - previousX;

            // A segment needs all four endpoint pixels. A NaN on either side leaves a gap, and
            // because the NaN still moves into the previous values below, the next segment is
            // skipped too.
            if (!Double.isNaN(firstPixel) && !Double.isNaN(secondPixel) && !Double.isNaN(previousFirstPixel) &&
                    !Double.isNaN(previousSecondPixel)) {
                if (intersect(previousX, xStep, previousFirstPixel, previousSecondPixel, firstPixel, secondPixel,
                        xTriangle, yTriangle)) {
                    //below-previous point
                    xTriangle[1] = xTriangle[2] = (int) previousX;
                    yTriangle[1] = (int) previousFirstPixel;
                    yTriangle[2] = (int) previousSecondPixel;

                    // No color is set before this fill, so the triangle from the previous bar to
                    // the crossing uses the color already on the canvas; after an earlier segment,
                    // that is the color chosen for that segment.
                    g.fillPolygon(xTriangle, yTriangle);

                    //above-next point
                    xTriangle[1] = xTriangle[2] = (int) x;
                    yTriangle[1] = (int) firstPixel;
                    yTriangle[2] = (int) secondPixel;

                    // The part after the crossing takes its color from the current bar's order.
                    setColors(g, isFirstBigger, settings);
                    g.fillPolygon(xTriangle, yTriangle);
                } else {
                    setColors(g, isFirstBigger, settings);
                    // The points run previous first, current first, current second, previous
                    // second, going around the band so that the polygon does not cross itself.
                    xQuadrilateral[0] = xQuadrilateral[3] = (int) previousX;
                    xQuadrilateral[1] = xQuadrilateral[2] = (int) x;
                    yQuadrilateral[0] = (int) previousFirstPixel;
                    yQuadrilateral[1] = (int) firstPixel;
                    yQuadrilateral[2] = (int) secondPixel;
                    yQuadrilateral[3] = (int) previousSecondPixel;

                    g.fillPolygon(xQuadrilateral, yQuadrilateral);
                }
            }
            // The current bar becomes the left end of the next segment even when its pixels are
            // NaN.
            previousX = x;
            previousFirstPixel = firstPixel;
            previousSecondPixel = secondPixel;
        }
    }

    /**
     * The range covers both lines whichever is higher.
     */
    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends DoublesPair> plotValues, int i, CloudSettings settings) {
        DoublesPair element = plotValues.getElement(i);
        return element != null
                ? MinMaxPair.create(
                Math.min(element.getFirstValue(), element.getSecondValue()),
                Math.max(element.getFirstValue(), element.getSecondValue()))
                : MinMaxPair.EMPTY_PAIR;
    }

    // first segment: (x1, y1) -> (x1 + xStep, y3); second segment: (x1, y2) -> (x1 + xStep, y4)
    private static boolean intersect(double x1,
                                     double xStep,
                                     double y1,
                                     double y2,
                                     double y3,
                                     double y4,
                                     int[] xs,
                                     int[] ys) {
        // de is xStep times the change in the gap between the lines over the step; the gap y1 - y2
        // closes at fraction r = (y1 - y2) * xStep / de of the step.
        double de = xStep * (y4 - y2 - (y3 - y1));
        // When this returns false the caller draws the ordinary quadrilateral instead of
        // triangles.
        if (Math.abs(de) < 0.01) {
            return false; //lines are nearly collinear or parallel.
        }
        // Example: x1 = 100, xStep = 10, y1 = 50, y2 = 60, y3 = 70, y4 = 40 give de = 10 * (-20 -
        // 20) = -400 and r = -100 / -400 = 0.25. The crossing is then at x = 102.5 and y = 50 +
        // 0.25 * 20 = 55, which also lies on the second line (60 - 0.25 * 20).
        double r = (y1 - y2) * xStep / de;
        double s = (y1 - y2) * xStep / de;

        // An r outside 0 to 1 means the lines meet beyond this pair of bars, and the caller falls
        // back to the quadrilateral.
        if (r < 0 || r > 1 || s < 0 || s > 1) {
            return false; //intersection not within segments
        }
        //else x,y are point of intersection
        xs[0] = (int) (x1 + r * xStep);
        // Only slot 0 of each array is written, and both coordinates are truncated to int, so
        // 102.5 becomes 102.
        ys[0] = (int) (y1 + r * (y3 - y1));
        return true;
    }

    /**
     * An opaque color uses the settings' alpha directly, while a translucent one has its alpha
     * scaled: color alpha 128 with settings alpha 200 gives 128 * 200 / 255, about 100.
     */
    private static void setColors(ChartCanvas g, boolean isFirstBigger, CloudSettings settings) {
        ChartColor color = isFirstBigger ? settings.getBullishColor() : settings.getBearishColor();
        if (color.getAlpha() == 255) {
            g.setColor(color, settings.getAlpha());
        } else { //color with alpha value
            g.setColor(color, color.getAlpha() * settings.getAlpha() / 255);
        }
    }
}
