/*
 * Walks a range of plot values and turns each pair of neighbouring closes into one line segment in
 * pixel space, then hands it to the subclass through processSegment, which decides how to draw it.
 * paint sets a solid stroke and calls prepareData once before any segment, so a subclass can cache
 * per-paint values. It then emits a lead-in from the element before the range, one segment per
 * adjacent pair inside it, and a tail to the element just after it. Every close passes through the
 * axis value transformer against the reference price before pixel conversion, and a NaN at either
 * end drops that segment.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * The {@code BaseLinePainter} class is a base class for line painters.
 */
public abstract class BaseLinePainter<S extends SymbolSettingsModel> 
    extends ContinuousSymbolPainter<S> {

    /**
     * Default line width in px.
     */
    protected static final int LINE_WIDTH = 2;

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues,
            TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            S settings, ReferencePriceProvider refPriceProvider) {

        // The reference price and transformer are fetched once, so every close in this call is
        // mapped the same way before conversion to pixels.
        double referencePrice = refPriceProvider.getReferencePrice();
        PriceAxisValueTransformer priceTransformer = priceConverter.getValueTransformer();
        g.setStroke(LineStroke.SOLID, LINE_WIDTH);

        int to = plotValues.getCount();
        double x = timeConverter.convertBarMedianToPixels(0);
        double close = priceTransformer.getTransformedValue(getValue(plotValues, 0), referencePrice);
        // Index -1 asks for the element just before the range; null means there is none, and the
        // lead-in is skipped.
        Ohlc previousOhlc = plotValues.getElement(-1);
        // Runs before the first processSegment call, so state a subclass computes here is ready
        // for every segment.
        prepareData(priceConverter);
        if (previousOhlc != null && !Double.isNaN(close)) {
            // paint gap between previous and current rendering zone
            double previousClose = priceTransformer.getTransformedValue(previousOhlc.getClose(), referencePrice);
            if (!Double.isNaN(previousClose)) {
                double y = priceConverter.convertPriceToPixels(close);
                // The lead-in starts at bar 0's left edge at the midpoint of the two closes and
                // ends on bar 0's median at its close: closes 100 and 104 start it at 102.
                double prevY = priceConverter.convertPriceToPixels((previousClose + close) / 2);
                processSegment(g, settings, plotValues, 0, timeConverter.convertBarStartToPixels(0), prevY, x, y);
            }
        }
        
        // The x position advances for every bar, so each segment runs from the median of bar i-1
        // to that of bar i, and a NaN at i-1 or i leaves that segment out.
        for (int i = 1; i < to; i++) {
            // look for non null rendering zone, skip gaps
            double currentClose = priceTransformer.getTransformedValue(getValue(plotValues, i), referencePrice);
            double previousClose = priceTransformer.getTransformedValue(getValue(plotValues ,i - 1), referencePrice);
            double nextX = timeConverter.convertBarMedianToPixels(i);
            if (!Double.isNaN(currentClose) && !Double.isNaN(previousClose)) {
                processSegment(g, settings, plotValues, i, x, priceConverter.convertPriceToPixels(previousClose), nextX, priceConverter.convertPriceToPixels(currentClose));
            }
            x = nextX;
        }
        // paint gap between previous and current rendering zone
        Ohlc ohlc = plotValues.getElement(to);
        // Index to is the element just after the range; without one the line ends at the last
        // bar's median.
        if (ohlc == null) {
            return;
        }
        
        // Unlike the lead-in, both ends here come from getValue, and the segment runs from x, the
        // median of bar to - 1 once the loop has run, to bar to's median at full height.
        close = priceTransformer.getTransformedValue(getValue(plotValues, to), referencePrice);
        double previousClose = priceTransformer.getTransformedValue(getValue(plotValues, to - 1), referencePrice);
        if (!Double.isNaN(close) && !Double.isNaN(previousClose)) {
            double prevY = priceConverter.convertPriceToPixels(previousClose);
            double nextX = timeConverter.convertBarMedianToPixels(to);
            processSegment(g, settings, plotValues, to, x, prevY, nextX, priceConverter.convertPriceToPixels(close));

        }
    }

    /**
     * Receives one segment from (x, y) to (nextX, nextY) in pixels, plus the index it ends at: 0
     * for the lead-in, i inside the range, and the count for the tail.
     */
    protected abstract void processSegment(ChartCanvas g, S settings, ValueList<? extends Ohlc> plotValues, int index,
        double x, double y, double nextX, double nextY);

    /**
     * Does nothing by default; paint calls it once per pass, before any segment.
     */
    protected void prepareData(PriceAxisConverter priceConverter) {
        
    }
}
