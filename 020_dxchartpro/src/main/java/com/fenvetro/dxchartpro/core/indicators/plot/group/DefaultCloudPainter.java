/*
 * Fills the area between two indicator lines bar by bar and colors each strip by which line is
 * higher. paint walks the pairs from index -1 onward, turns both values into pixel rows and keeps
 * the previous bar's rows. It then fills the strip between the previous and current bar medians as
 * one quadrilateral, or as two triangles meeting at the crossing found by intersect when the lines
 * cross inside it. getMaxAt and getMinAt give the pair's upper and lower price for axis scaling.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class DefaultCloudPainter implements PlotPainter<DoublesPair, CloudSettings> {
    public void paint(ChartCanvas g, ValueList<? extends DoublesPair> plotValues, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, CloudSettings settings, ReferencePriceProvider referencePriceProvider)
    {
        // Index -1 is the bar just before the first painted one, so the first strip can start from
        // it. If it is null, the previous rows stay NaN and no strip is drawn for index 0.
        DoublesPair previous = plotValues.getElement(-1);
        // Buffers reused across bars: xs and ys hold the quadrilateral, while tmpX and tmpY hold a
        // triangle whose point 0 is the crossing written by intersect.
        int[] xs = new int[4];
        int[] ys = new int[4];
        int[] tmpX = new int[3];
        int[] tmpY = new int[3];
        double prevTopPixel = Double.NaN;
        double prevBottomPixel = Double.NaN;
        // x holds the median pixel of the previous bar and moves forward one step per element.
        double x = timeAxisConverter.convertBarMedianToPixels(-1);
        double step = timeAxisConverter.getStep();
        if (previous != null) {
            prevTopPixel = priceAxisConverter.convertPriceToPixels(previous.getFirstValue());
            prevBottomPixel = priceAxisConverter.convertPriceToPixels(previous.getSecondValue());
        }
        final int count = plotValues.getCount();
        // Runs until getElement returns null or until count + 1 elements have been visited.
        for (int i = 0; i <= count; i++) {
            DoublesPair current = plotValues.getElement(i);
            if (current == null) break;
            double topPixel = priceAxisConverter.convertPriceToPixels(current.getFirstValue());
            double bottomPixel = priceAxisConverter.convertPriceToPixels(current.getSecondValue());
            double topPrice = current.getFirstValue();
            double bottomPrice = current.getSecondValue();
            // A strip is positive (bullish color) when the first value is at or above the second.
            // Double.compare orders NaN above every number.
            boolean positive = Double.compare(topPrice, bottomPrice) >= 0;
            // Needs both rows of this bar and of the previous one. If any is NaN, no strip is
            // drawn, but x and the previous rows still move on.
            if (!Double.isNaN(topPixel) && !Double.isNaN(bottomPixel) && !Double.isNaN(prevTopPixel) && !Double.isNaN(prevBottomPixel)) {
                double nextX = x + step;
                if (intersect(x, step, prevTopPixel, prevBottomPixel, topPixel, bottomPixel, tmpX, tmpY)) {
                    // Points 1 and 2 form the left edge for the first triangle, then the right
                    // edge for the second; each triangle also uses the crossing at point 0.
                    tmpX[1] = tmpX[2] = (int)x;
                    tmpY[1] = (int)prevTopPixel;
                    tmpY[2] = (int)prevBottomPixel;
                    g.fillPolygon(tmpX, tmpY);
                    tmpX[1] = tmpX[2] = (int)nextX;
                    tmpY[1] = (int)topPixel;
                    tmpY[2] = (int)bottomPixel;
                    setColors(g, positive, settings);
                    g.fillPolygon(tmpX, tmpY);
                } else {
                    setColors(g, positive, settings);
                    // Vertices go around the strip in order: previous top, current top, current
                    // bottom, previous bottom.
                    xs[0] = xs[3] = (int)x;
                    xs[1] = xs[2] = (int)nextX;
                    ys[0] = (int)prevTopPixel;
                    ys[1] = (int)topPixel;
                    ys[2] = (int)bottomPixel;
                    ys[3] = (int)prevBottomPixel;
                    g.fillPolygon(xs, ys);
                }
            }
            // Runs whether or not a strip was drawn, so x stays aligned with the bar index.
            x += step;
            prevTopPixel = topPixel;
            prevBottomPixel = bottomPixel;
        }
    }

    public double getMaxAt(ValueList<? extends DoublesPair> plotValues, int index, CloudSettings settings) {
        DoublesPair element = plotValues.getElement(index);
        // A null element gives negative infinity, which can never raise a maximum.
        return element != null ? Math.max(element.getFirstValue(), element.getSecondValue()) : Double.NEGATIVE_INFINITY;
    }

    public double getMinAt(ValueList<? extends DoublesPair> plotValues, int index, CloudSettings settings) {
        DoublesPair element = plotValues.getElement(index);
        // A null element gives positive infinity, which can never lower a minimum.
        return element != null ? Math.min(element.getFirstValue(), element.getSecondValue()) : Double.POSITIVE_INFINITY;
    }

    private static boolean intersect(double x1, double dx,
                                     double p1, double p2, //line 1 (top/bottom)
                                     double p3, double p4, //line 2 (top/bottom)
                                     int[] xs, int[] ys)
    {
        // Treats both lines as straight across the strip; t is the fraction of dx at which the gap
        // p1 - p2 between them shrinks to zero. For example, p1=10, p2=20, p3=30, p4=15 and dx=8
        // give denom = 8 * (-5 - 20) = -200 and t = (-10 * 8) / -200 = 0.4, so the crossing is at
        // x1 + 3.2, row 18.
        double dPxt1 = p4 - p2;
        double dPxt2 = p3 - p1;
        double denom = dx * (dPxt1 - dPxt2);
        // A denominator under 0.01 in size means the lines are close to parallel, so they are
        // treated as not crossing and no near-zero division happens.
        if (Math.abs(denom) < 0.01) return false;
        double t1 = (p1 - p2) * dx / denom;
        double t2 = (p1 - p2) * dx / denom;
        // A crossing with t below 0 or above 1 lies outside this strip and is rejected.
        if (t1 < 0 || t1 > 1 || t2 < 0 || t2 > 1) return false;
        // Only index 0 is written here; the caller fills indexes 1 and 2.
        xs[0] = (int)(x1 + t1 * dx);
        ys[0] = (int)(p1 + t1 * (p3 - p1));
        return true;
    }

    private static void setColors(ChartCanvas g, boolean positive, CloudSettings settings) {
        ChartColor color = positive ? settings.getBullishColor() : settings.getBearishColor();
        g.setColor(color, settings.getAlpha());
    }
}
