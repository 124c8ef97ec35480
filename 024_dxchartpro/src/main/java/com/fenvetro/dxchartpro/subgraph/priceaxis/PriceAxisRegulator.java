/*
 * Tracks the price extremes of one data series: the global extremes over all candles and the
 * extremes of the visible window, plus a reference price. recalculateFrom is the entry point. It
 * can update the global extremes incrementally, then rebuild the visible extremes through the
 * subclass's getMinMaxAt, and use getMinMaxFallback when no finite value is found. Last it stores
 * the relative flag and the subclass's reference value. Subclasses supply the per-range min/max,
 * whether line plots exist, and the reference. A NullPointerException is logged at trace level and
 * swallowed, leaving whatever state was set before it.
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
     * Start values: any finite value beats them in Math.max and Math.min, and finding both still
     * unchanged signals that nothing was found.
     */
    public static final double MAX_DEFAULT = Double.NEGATIVE_INFINITY;
    public static final double MIN_DEFAULT = Double.POSITIVE_INFINITY;

    protected final ChartData<?> data;

    /**
     * Absolute candle indices of the stored global extremes; -1 means none is stored and forces a
     * full rescan.
     */
    private int globalMaxIndex = -1;
    private int globalMinIndex = -1;
    private double globalMaximum = MAX_DEFAULT;
    private double globalMinimum = MIN_DEFAULT;

    private double maxValue = MAX_DEFAULT;
    private double minValue = MIN_DEFAULT;

    private double referencePrice = Double.POSITIVE_INFINITY;

    private boolean isRelative;

    protected PriceAxisRegulator(ChartData<?> data) {
        this.data = data;
    }

    /**
     * barFrom and barTo are relative to startIndex, and updateGlobalExtremes adds startIndex back
     * to the returned indices.
     */
    protected abstract MinMaxPair getMinMaxAt(int barFrom, int barTo, int startIndex, PriceAxisConverter priceConverter);

    protected MinMaxPair getMinMaxFallback() {
        return MinMaxPair.EMPTY_PAIR;
    }

    protected abstract boolean hasLinePlots();

    protected abstract double getCalculatedReferenceValue();

    public void recalculateFrom(int barIndex, boolean updateGlobalExtremes, boolean isRelative, PriceAxisConverter priceConverter) {
        try {
            int endIndexShift = data.getEndIndexShift();
            if (updateGlobalExtremes) {
                updateGlobalExtremes(barIndex, priceConverter);
            }

            // Leaving here keeps the previous visible extremes, relative flag and reference,
            // though the global extremes may already have been updated.
            if (barIndex > data.getAllCandles().getCount() - endIndexShift) {
                // do not calculate limits if the index is beyond bounds
                return;
            }

            maxValue = MAX_DEFAULT;
            minValue = MIN_DEFAULT;
            boolean linePlots = hasLinePlots();
            int n = data.getVisibleCandles().getCount();
            // With line plots, the range is extended by one bar before and one bar after the
            // window when candles exist there, e.g. n = 50, a start index of 10 and a shift of 3
            // give -1..50 instead of 0..49.
            int startIndex = data.getStartIndex() > 0 && linePlots ? -1 : 0;
            int endIndex = endIndexShift > 0 && linePlots ? n : n - 1;

            updateExtremes(startIndex, endIndex, priceConverter);

            // Both values still being sentinels means getMinMaxAt found nothing finite in the
            // range.
            if (maxValue == MAX_DEFAULT && minValue == MIN_DEFAULT) {
                MinMaxPair minMax = getMinMaxFallback();
                this.maxValue = minMax.getMax();
                this.minValue = minMax.getMin();
            }
            this.isRelative = isRelative;
            this.referencePrice = getCalculatedReferenceValue();
        } catch (NullPointerException npe) {
            log.trace("Cannot recalculate indicator from index {}", barIndex, npe);
        }
    }

    private void updateGlobalExtremes(int barIndex, PriceAxisConverter priceConverter) {
        try {
            ValueList<ChartCandle> candles = data.getAllCandles();
            int startIndex = data.getStartIndex();
            // A full rescan from bar 0 happens when barIndex is at or before a stored extreme or
            // one is missing, e.g. extremes at 80 and 120 with barIndex 100 rescan, while barIndex
            // 130 scans only 130 onward and merges.
            if (barIndex <= Math.max(globalMaxIndex, globalMinIndex) || globalMaxIndex == -1 || globalMinIndex == -1) {
                globalMaxIndex = -1;
                globalMinIndex = -1;
                globalMaximum = Double.NEGATIVE_INFINITY;
                globalMinimum = Double.POSITIVE_INFINITY;
                barIndex = 0;
            }

            int length = candles.getCount();
            // Converts absolute indices to indices relative to startIndex, so barIndex 0 with
            // startIndex 10 gives barFrom -10.
            var intervalMinMax = getMinMaxAt(barIndex - startIndex, length - startIndex, startIndex, priceConverter);

            // A max index of Integer.MIN_VALUE means the pair carries no index, and the strict
            // comparison keeps the earlier index on ties.
            if (Double.isFinite(intervalMinMax.getMax()) && intervalMinMax.getMax() > globalMaximum
                && intervalMinMax.getMaxIndex() != Integer.MIN_VALUE) {
                globalMaximum = intervalMinMax.getMax();
                globalMaxIndex = startIndex + intervalMinMax.getMaxIndex();
            }
            if (Double.isFinite(intervalMinMax.getMin()) && intervalMinMax.getMin() < globalMinimum
                && intervalMinMax.getMinIndex() != Integer.MIN_VALUE) {
                globalMinimum = intervalMinMax.getMin();
                globalMinIndex = startIndex + intervalMinMax.getMinIndex();
            }
        } catch (NullPointerException npe) {
            log.trace("Cannot update extremes at index {}", barIndex, npe);
        }
    }

    /**
     * Only finite values are merged. An out-of-range index is logged and ignored, which leaves the
     * sentinels so the caller uses the fallback.
     */
    private void updateExtremes(int barFrom, int barTo, PriceAxisConverter priceConverter) {
        try {
            MinMaxPair minMax = getMinMaxAt(barFrom, barTo, data.getStartIndex(), priceConverter);
            if (Double.isFinite(minMax.getMax())) {
                maxValue = Math.max(maxValue, minMax.getMax());
            }

            if (Double.isFinite(minMax.getMin())) {
                minValue = Math.min(minValue, minMax.getMin());
            }
        } catch (IndexOutOfBoundsException iobe) {
            log.trace("Index was not found", iobe);
        }
    }

    public ChartData<?> getData() {
        return data;
    }

    public int getGlobalMaxIndex() {
        return globalMaxIndex;
    }

    public int getGlobalMinIndex() {
        return globalMinIndex;
    }

    @Override
    public double getGlobalMaximum() {
        return globalMaximum;
    }

    @Override
    public double getGlobalMinimum() {
        return globalMinimum;
    }

    @Override
    public double getMaxValue() {
        return maxValue;
    }

    @Override
    public double getMinValue() {
        return minValue;
    }

    @Override
    public double getReferencePrice() {
        return referencePrice;
    }

    /**
     * The value set here is replaced by the next recalculateFrom that reaches its end.
     */
    public void setReferencePrice(double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public boolean isRelative() {
        return isRelative;
    }
}
