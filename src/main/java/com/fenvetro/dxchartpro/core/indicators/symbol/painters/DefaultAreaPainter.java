/*
 * Paints an area series: each pair of successive valid closes becomes an outline plus a
 * half-transparent quadrilateral reaching down to a fixed y equal to the price axis pixel count.
 * paint converts closes to pixels through the value transformer and reference price and keeps the
 * last drawn point in oldX/oldY. Each section goes to drawSection, which takes its colour from the
 * settings and fills through two static coordinate buffers. When an element exists before the
 * range, a lead-in section is drawn first.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/** 
 * Default {@code PlotPainter} for {@link AreaSettingsModel} family models.
 */
public class DefaultAreaPainter extends ContinuousSymbolPainter<AreaSettingsModel> {

    /**
     * Alpha for the fill only; the outline is drawn after setting the plain colour.
     */
    private static final int FILL_ALPHA = 128;

    /**
     * Static scratch buffers shared by every instance and overwritten on each drawSection call, so
     * their contents hold only the current quad.
     */
    private static final int[] X_VALS = new int[4];
    private static final int[] Y_VALS = new int[4];

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, AreaSettingsModel settings, ReferencePriceProvider priceProvider) {
        double referencePrice = priceProvider.getReferencePrice();
        PriceAxisValueTransformer valueTransformer = priceConverter.getValueTransformer();
        g.setStroke(LineStroke.SOLID, 2);

        int to = plotValues.getCount();
        // Bottom y of every fill polygon, so each fill spans from the line down to this fixed row.
        final int lowestPrice = priceConverter.getModel().getPixelsAmount();
        double x = timeConverter.convertBarMedianToPixels(0);
        double close = valueTransformer.getTransformedValue(getValue(plotValues, 0), referencePrice);
        double y = priceConverter.convertPriceToPixels(close);
        Ohlc element = plotValues.getElement(-1);
        // Casting NaN to int yields 0, so oldY may be 0 while y is still NaN; the NaN test on y in
        // the loop keeps that start point from being drawn.
        int oldX = (int) x;
        int oldY = (int) y;
        // The guard checks the previous element's raw close, while the midpoint below uses its
        // transformed value; the section runs from bar 0's left edge to its median, with index -1
        // passed to the colour lookup.
        if (element != null && !Double.isNaN(close) && !Double.isNaN(element.getClose())) {
            // paint gap between previous and current rendering zone
            int prevY = (int) priceConverter.convertPriceToPixels(
                (close + valueTransformer.getTransformedValue(element.getClose(), referencePrice)) / 2);
            oldY = prevY;
            oldX = (int) timeConverter.convertBarStartToPixels(0);
            drawSection(g, plotValues, -1, settings, oldX, (int) x, prevY, (int) y, lowestPrice);
            // Reset to bar 0's median so the first loop section starts there rather than at the
            // bar's left edge.
            oldX = (int) x;
            oldY = (int) y;
        }
        // A NaN close is skipped without resetting oldX/oldY, so the area spans over the gap from
        // the last valid point; before the first valid close nothing is drawn. Unlike
        // BaseLinePainter, no trailing segment past the range is drawn.
        for (int i = 1; i < to; i++) {
            // look for non null rendering zone, skip gaps
            close = valueTransformer.getTransformedValue(getValue(plotValues, i), referencePrice);
            if (Double.isNaN(close)) {
                continue;
            }
            int newY = (int) priceConverter.convertPriceToPixels(close);
            int newX = (int) timeConverter.convertBarMedianToPixels(i);
            if (!Double.isNaN(y)) {
                drawSection(g, plotValues, i, settings, oldX, newX, oldY, newY, lowestPrice);
            }
            // Once assigned, y holds an int-valued pixel and is never NaN, so every later valid
            // close draws a section.
            y = newY;
            oldX = newX;
            oldY = newY;
        }
    }

    /**
     * Draws the outline from the old to the new point in the full colour, then fills under it at
     * FILL_ALPHA. Example: oldX 10, oldY 50, newX 20, newY 40 and lowestY 200 give the quad
     * (10,200), (10,50), (20,40), (20,200).
     */
    private static void drawSection(final ChartCanvas g, final ValueList<? extends Ohlc> valueList, final int index,
        final SymbolSettingsModel settings, final int oldX,
        final int newX, final int oldY, final int newY, final int lowestY) {

        ChartColor color = settings.getRequiredFinalColor(valueList, index,
            OhlcTickCalculationStrategy.AREA, false);
        
        g.setColor(color);
        g.drawLine(oldX, oldY, newX, newY);
        
        g.setColor(color, FILL_ALPHA);
        X_VALS[0] = oldX;
        X_VALS[1] = oldX;
        X_VALS[2] = newX;
        X_VALS[3] = newX;

        Y_VALS[0] = lowestY;
        Y_VALS[1] = oldY;
        Y_VALS[2] = newY;
        Y_VALS[3] = lowestY;
        g.fillPolygon(X_VALS, Y_VALS);
    }
}
