/*
 * Tracks price extremes over chart data for a price axis. Subclasses supply per-candle max and min
 * values plus two hooks. recalculateFrom updates the global extremes over all candles, stored as
 * absolute indices, and then the extremes over the visible candles, followed by the reference
 * value. Global values are re-read through getMaxAt and getMinAt on each query. NaN values are
 * skipped unless the dxcp.indicator.ignorenan system property is true.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;

public abstract class PriceAxisRegulator implements PriceAxisBounds {

    /**
     * Boolean.getBoolean reads the system property once, when the class is loaded.
     */
    private static final boolean IGNORE_NAN = Boolean.getBoolean("dxcp.indicator.ignorenan");

    /**
     * These defaults are identity values for max and min, so any finite value replaces them.
     */
    protected static final double MAX_DEFAULT = Double.NEGATIVE_INFINITY;
    protected static final double MIN_DEFAULT = Double.POSITIVE_INFINITY;

    // ----------------------- members -----------------------

    /**
     * Chart data the bounds are calculated over
     */
    protected final ChartData<?> data;

    // ----------------------- bounds data -----------------------

    private int globalMaxIndex = -1; // absolute index of global max among all the candles known
    private int globalMinIndex = -1; // absolute index of global min among all the candles known
    private double maxValue = Double.NEGATIVE_INFINITY;
    private double minValue = Double.POSITIVE_INFINITY;
    /**
     * Set at the end of each full recalculateFrom pass from getCalculatedReferenceValue.
     */
    private double referenceValue = Double.POSITIVE_INFINITY;

    // ===================== abstract =====================

    protected abstract double getMaxAt(int i);

    /**
     * Index 0 is the first visible candle; callers also pass -1 and the visible count, which are
     * the candles just outside the window.
     */
    protected abstract double getMinAt(int i);

    // ===================== abstract hooks =====================

    protected abstract boolean hasLinePlots();

    /**
     * Called after the visible bounds for this pass are final.
     */
    protected abstract double getCalculatedReferenceValue();

    /**
     * Used only when no visible value updated either bound.
     */
    protected double getMaxFallback() {
        return Double.NEGATIVE_INFINITY;
    }

    protected double getMinFallback() {
        return Double.POSITIVE_INFINITY;
    }

    // ===================== constructor =====================

    protected PriceAxisRegulator(ChartData<?> data) {
        this.data = data;
    }

    // ===================== recalculation =====================

    public void recalculateFrom(int barIndex) {
        // Global extremes are refreshed first, even when barIndex lies past count minus
        // endIndexShift and the visible bounds are left as they were.
        int endIndexShift = this.data.getEndIndexShift();
        updateAllExtremes(barIndex);
        if (barIndex > this.data.getAllCandles().getCount() - endIndexShift)
            return; // nothing to calculate

        maxValue = MAX_DEFAULT;
        minValue = MIN_DEFAULT;
        boolean line = hasLinePlots();
        if (this.data.getStartIndex() > 0 && line)
            updateExtremes(-1);
        int candles = this.data.getVisibleCandles().getCount();
        for (int i = 0; i < candles; i++)
            updateExtremes(i);
        if (endIndexShift > 0 && line)
            updateExtremes(candles);
        // When both bounds are still at their defaults, for example because everything was NaN,
        // the subclass fallbacks take over.
        if (maxValue == MAX_DEFAULT && minValue == MIN_DEFAULT) {
            maxValue = getMaxFallback();
            minValue = getMinFallback();
        }

        referenceValue = getCalculatedReferenceValue();
    }

    /**
     * Works incrementally. If startIndex is at or before either stored extreme, the extremes may
     * have changed, so the scan restarts from 0. Otherwise the current values at the stored
     * indices seed the scan from startIndex: with extremes at 40 and 55, starting at 60 scans only
     * from 60, while starting at 50 rescans everything.
     */
    private void updateAllExtremes(int startIndex) {
        ValueList<ChartCandle> allCandles = data.getAllCandles();
        int startIndexShift = data.getStartIndex();
        double globalMax = MAX_DEFAULT;
        double globalMin = MIN_DEFAULT;
        if (startIndex <= Math.max(globalMaxIndex, globalMinIndex)) { // recalculate from the beginning
            globalMaxIndex = -1;
            globalMinIndex = -1;
            startIndex = 0;
        } else {
            if (globalMaxIndex >= 0)
                globalMax = getMaxAt(globalMaxIndex - startIndexShift);
            if (globalMinIndex >= 0)
                globalMin = getMinAt(globalMinIndex - startIndexShift);
        }

        int length = allCandles.getCount();
        // Strict comparisons keep the earliest index when values tie.
        for (int i = startIndex; i < length; i++) {
            // index 0 in getMaxAt/getMinAt corresponds to the first visible candle
            int index = i - startIndexShift;
            double max = getMaxAt(index);
            if ((IGNORE_NAN || !Double.isNaN(max)) && globalMax < max) {
                globalMax = max;
                globalMaxIndex = i;
            }

            double min = getMinAt(index);
            if ((IGNORE_NAN || !Double.isNaN(min)) && globalMin > min) {
                globalMin = min;
                globalMinIndex = i;
            }
        }
    }

    private void updateExtremes(int i) {
        double max = getMaxAt(i);
        // When IGNORE_NAN is true a NaN reaches Math.max, which returns NaN; in updateAllExtremes
        // a NaN never wins, since comparisons with NaN are false.
        if (IGNORE_NAN || !Double.isNaN(max))
            maxValue = Math.max(maxValue, max);

        double min = getMinAt(i);
        if (IGNORE_NAN || !Double.isNaN(min))
            minValue = Math.min(minValue, min);
    }

    // ===================== Bounds methods =====================

    @Override
    public final double getMaxValue() {
        return maxValue;
    }

    @Override
    public final double getMinValue() {
        return minValue;
    }

    @Override
    public final double getGlobalMaximum() {
        if (globalMaxIndex < 0)
            return Double.NEGATIVE_INFINITY;
        // The stored absolute index is shifted back to the visible-relative indexing of getMaxAt.
        return getMaxAt(globalMaxIndex - data.getStartIndex());
    }

    @Override
    public final double getGlobalMinimum() {
        if (globalMinIndex < 0)
            return Double.POSITIVE_INFINITY;
        return getMinAt(globalMinIndex - data.getStartIndex());
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void onPriceAxisConverterRecalculation(PriceAxisConverter priceAxisConverter) {
        // no operations
    }

    @Override
    public double getReferencePrice() {
        return referenceValue;
    }

}
