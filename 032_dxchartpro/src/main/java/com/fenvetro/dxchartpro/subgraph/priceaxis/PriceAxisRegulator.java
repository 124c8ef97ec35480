/*
 * Finds the price range a plotted series occupies: the minimum and maximum over the visible bars,
 * and the global minimum and maximum over all loaded bars, using a per-bar getMinMaxAt from the
 * subclass. recalculateFrom first refreshes the global extremes, then rebuilds the visible range
 * from scratch and asks the subclass for a reference price. Global extremes are kept as bar
 * indices, and their values are read again from getMinMaxAt on each request. NaN values are
 * skipped unless the dxcp.indicator.ignorenan system property is true. A NullPointerException
 * during recalculation is logged at trace level and not rethrown.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PriceAxisRegulator implements PriceAxisBounds {
    private static final Logger log = LoggerFactory.getLogger(PriceAxisRegulator.class);

    /**
     * True only when the system property is set to "true"; it then lets NaN values reach the
     * comparisons below.
     */
    private static final boolean IGNORE_NAN = Boolean.getBoolean("dxcp.indicator.ignorenan");
    protected static final double MAX_DEFAULT = Double.NEGATIVE_INFINITY;
    protected static final double MIN_DEFAULT = Double.POSITIVE_INFINITY;

    protected final ChartData<?> data;

    /**
     * Global indices into all candles, or -1 when no extreme is known.
     */
    private int globalMaxIndex = -1;
    private int globalMinIndex = -1;
    private double maxValue = MAX_DEFAULT;
    private double minValue = MIN_DEFAULT;
    private double referenceValue = MIN_DEFAULT;

    /**
     * visibleIndex is relative to startIndex and may be negative for bars left of the view, or -1
     * and the visible count for the neighbouring bars used by line plots.
     */
    protected abstract MinMaxPair getMinMaxAt(int visibleIndex, int startIndex);
    protected abstract boolean hasLinePlots();
    protected abstract double getCalculatedReferenceValue();

    /**
     * The default fallback returns the empty defaults, so the visible range stays at the
     * infinities unless a subclass overrides this.
     */
    protected MinMaxPair getMinMaxFallback() {
        return MinMaxPair.create(MIN_DEFAULT, MAX_DEFAULT);
    }

    protected PriceAxisRegulator(ChartData<?> data) {
        this.data = data;
    }

    public void recalculateFrom(int barIndex) {
        try {
            int endIndexShift = data.getEndIndexShift();
            updateAllExtremes(barIndex);
            // The visible range is rebuilt only when the changed bar is not past the count of all
            // candles minus endIndexShift.
            if (barIndex <= data.getAllCandles().getCount() - endIndexShift) {

                maxValue = MAX_DEFAULT;
                minValue = MIN_DEFAULT;
                boolean linePlots = hasLinePlots();
                // Line plots also take the bar just before the view and the bar just after it, so
                // a line drawn across the edge stays inside the range; an index outside the data
                // is caught in updateExtremes.
                if (data.getStartIndex() > 0 && linePlots) {
                    updateExtremes(-1);
                }
                int n = data.getVisibleCandles().getCount();
                for (int i = 0; i < n; i++) {
                    updateExtremes(i);
                }
                if (endIndexShift > 0 && linePlots) {
                    updateExtremes(n);
                }
                // Both values still at their defaults means no bar gave a number.
                if (maxValue == MAX_DEFAULT && minValue == MIN_DEFAULT) {
                    MinMaxPair minMax = getMinMaxFallback();
                    maxValue = minMax.getMax();
                    minValue = minMax.getMin();
                }
                // Computed after the range, so the subclass can read the fresh minimum and
                // maximum.
                referenceValue = getCalculatedReferenceValue();
            }
        } catch (NullPointerException npe) {
            log.trace("Cannot recalculate indicator from index {}", barIndex, npe);
        }
    }

    private void updateAllExtremes(int barIndex) {
        try {
            ValueList<ChartCandle> candles = data.getAllCandles();
            int startIndex = data.getStartIndex();
            double globalMax = MAX_DEFAULT;
            double globalMin = MIN_DEFAULT;

            // Scans incrementally only when the changed bar lies after both stored extreme indices
            // and both are still at or after startIndex; for instance, extremes at 50 and 80 with
            // startIndex 10 and barIndex 100 seed from those two bars and scan from 100 on. Any
            // other case starts over from bar 0.
            if (barIndex > Math.max(globalMaxIndex, globalMinIndex) && globalMaxIndex >= startIndex &&
                globalMinIndex >= startIndex) {
                globalMax = getMinMaxAt(globalMaxIndex - startIndex, startIndex).getMax();
                globalMin = getMinMaxAt(globalMinIndex - startIndex, startIndex).getMin();
            } else {
                globalMaxIndex = -1;
                globalMinIndex = -1;
                barIndex = 0;
            }

            int length = candles.getCount();
            for (int globalIndex = barIndex; globalIndex < length; globalIndex++) {
                int visibleIndex = globalIndex - startIndex;
                MinMaxPair minMax = getMinMaxAt(visibleIndex, startIndex);

                // Strict comparisons keep the earliest bar on ties, and a NaN never wins because
                // comparisons with NaN are false.
                if ((IGNORE_NAN || !(Double.isNaN(minMax.getMax()))) && (globalMax < minMax.getMax())) {
                    globalMax = minMax.getMax();
                    globalMaxIndex = globalIndex;
                }

                if ((IGNORE_NAN || !(Double.isNaN(minMax.getMin()))) && (globalMin > minMax.getMin())) {
                    globalMin = minMax.getMin();
                    globalMinIndex = globalIndex;
                }
            }
        } catch (NullPointerException npe) {
            log.trace("Cannot update extremes at index {}", barIndex, npe);
        }
    }

    /**
     * Merges one visible bar into maxValue and minValue; Math.max and Math.min return NaN when
     * given NaN, which is why NaN is filtered unless the flag is set.
     */
    private void updateExtremes(int i) {
        try {
            MinMaxPair minMax = getMinMaxAt(i, data.getStartIndex());
            if (IGNORE_NAN || !(Double.isNaN(minMax.getMax()))) {
                maxValue = Math.max(maxValue, minMax.getMax());
            }
            if (IGNORE_NAN || !(Double.isNaN(minMax.getMin()))) {
                minValue = Math.min(minValue, minMax.getMin());
            }
        } catch (IndexOutOfBoundsException iobe) {
            // ignore, it is valid case
            log.trace("Index was not found {}", i, iobe);
        }
    }

    @Override
    public final double getMaxValue() {
        return maxValue;
    }

    @Override
    public final double getMinValue() {
        return minValue;
    }

    /**
     * The value is read again at the stored index, so it follows later changes to that bar's data.
     */
    @Override
    public final double getGlobalMaximum() {
        if (globalMaxIndex < 0) {
            return MAX_DEFAULT;
        }

        int startIndex = data.getStartIndex();
        return getMinMaxAt(globalMaxIndex - startIndex, startIndex).getMax();
    }

    @Override
    public final double getGlobalMinimum() {
        if (globalMinIndex < 0) {
            return MIN_DEFAULT;
        }

        int startIndex = data.getStartIndex();
        return getMinMaxAt(globalMinIndex - startIndex, startIndex).getMin();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void onPriceAxisConverterRecalculation(PriceAxisConverter converter) {

    }

    @Override
    public double getReferencePrice() {
        return referenceValue;
    }
}
