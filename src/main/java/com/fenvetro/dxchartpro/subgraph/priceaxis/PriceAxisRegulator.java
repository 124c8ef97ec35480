/*
 * Computes the vertical range for a price axis: the min and max over the visible candles, the
 * global min and max over all candles with the bar index of each, and a reference price.
 * recalculateFrom drives all of it. It can first refresh the global extremes, then it resets and
 * rebuilds the visible extremes through the subclass's getMinMaxAt and uses getMinMaxFallback when
 * nothing finite was found. Last, it stores the relative flag and the reference value. A
 * NullPointerException during either step is logged at trace level and can leave the fields partly
 * updated.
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
     * Negative infinity loses to any finite value in Math.max, so the first finite maximum always
     * replaces it; MIN_DEFAULT mirrors this for Math.min. Both still holding their defaults is the
     * "nothing found" test in recalculateFrom.
     */
    public static final double MAX_DEFAULT = Double.NEGATIVE_INFINITY;
    public static final double MIN_DEFAULT = Double.POSITIVE_INFINITY;

    // FIELDS:

    protected final ChartData<?> data;
    /**
     * -1 means no extreme is recorded; if either index is -1, updateGlobalExtremes rescans from
     * bar 0.
     */
    private int globalMaxIndex = -1;
    private int globalMinIndex = -1;
    private double globalMaximum = MAX_DEFAULT;
    private double globalMinimum = MIN_DEFAULT;
    private double maxValue = MAX_DEFAULT;
    private double minValue = MIN_DEFAULT;
    /**
     * Positive infinity until a recalculation reaches getCalculatedReferenceValue or
     * setReferencePrice is called.
     */
    private double referencePrice = MIN_DEFAULT;
    private boolean isRelative;


    // CONSTRUCTORS:

    protected PriceAxisRegulator(ChartData<?> data) {
        this.data = data;
    }


    // ABSTRACT METHODS:

    protected abstract MinMaxPair getMinMaxAt(int barFrom, int barTo, int startIndex);

    /**
     * When true, the visible scan is widened by one bar on a side where data lies beyond the
     * window.
     */
    protected abstract boolean hasLinePlots();

    protected abstract double getCalculatedReferenceValue();


    // DEFAULT METHODS:

    protected MinMaxPair getMinMaxFallback() {
        // Used only when the visible scan produced no finite maximum or minimum.
        return MinMaxPair.EMPTY_PAIR;
    }


    // METHODS:

    public void recalculateFrom(int barIndex, boolean updateGlobalExtremes, boolean isRelative) {
        // Global extremes are refreshed before the early return below, so they can change even
        // when the visible range is left as it was.
        try {
            int endIndexShift = data.getEndIndexShift();

            if (updateGlobalExtremes) {
                updateGlobalExtremes(barIndex);
            }

            // Example: 100 candles with an end shift of 2 make barIndex 99 return here, keeping
            // the old visible extremes, flag and reference price.
            if (barIndex > data.getAllCandles().getCount() - endIndexShift) {
                return;
            }

            maxValue = MAX_DEFAULT;
            minValue = MIN_DEFAULT;

            boolean linePlots = hasLinePlots();

            int n = data.getVisibleCandles().getCount();

            // Example: 50 visible candles, start index 10, end shift 3 and line plots give the
            // range -1..50; without line plots it is 0..49.
            int startIndex = data.getStartIndex() > 0 && linePlots ? -1 : 0;
            int endIndex = endIndexShift > 0 && linePlots ? n : n - 1;

            updateExtremes(startIndex, endIndex);

            if (maxValue == Double.NEGATIVE_INFINITY && minValue == Double.POSITIVE_INFINITY) {
                MinMaxPair minMax = getMinMaxFallback();
                maxValue = minMax.getMax();
                minValue = minMax.getMin();
            }


            // Set before the reference is computed, so an override that reads isRelative() sees
            // the new value.
            this.isRelative = isRelative;
            referencePrice = getCalculatedReferenceValue();
        } catch (NullPointerException npe) {
            log.trace("Cannot recalculate indicator from index {}", barIndex, npe);
        }
    }

    private void updateGlobalExtremes(int barIndex) {
        try {
            final ValueList<ChartCandle> candles = this.data.getAllCandles();
            final int startIndex = this.data.getStartIndex();

            // A full rescan happens when barIndex is at or before a recorded extreme, since that
            // extreme may no longer hold, or when none is recorded yet. Otherwise only bars from
            // barIndex on are scanned, and they can only raise the maximum or lower the minimum.
            // Example: max at 40, min at 35, barIndex 38 resets and scans from 0.
            if (barIndex <= Math.max(globalMaxIndex, globalMinIndex) || globalMaxIndex == -1 || globalMinIndex == -1) {
                globalMaxIndex = -1;
                globalMinIndex = -1;
                globalMaximum = MAX_DEFAULT;
                globalMinimum = MIN_DEFAULT;
                barIndex = 0;
            }

            int length = candles.getCount();

            // Bounds are passed relative to startIndex, and the returned indices are relative too,
            // so startIndex is added back when they are stored.
            MinMaxPair intervalMinMax = this.getMinMaxAt(barIndex - startIndex, length - startIndex, startIndex);

            // The strict comparison keeps the earlier index on ties, and an index of
            // Integer.MIN_VALUE is not accepted.
            if (Double.isFinite(intervalMinMax.getMax()) &&
                    intervalMinMax.getMax() > globalMaximum &&
                    intervalMinMax.getMaxIndex() != Integer.MIN_VALUE){
                globalMaximum = intervalMinMax.getMax();
                globalMaxIndex = startIndex + intervalMinMax.getMaxIndex();
            }

            if (Double.isFinite(intervalMinMax.getMin()) &&
                    intervalMinMax.getMin() < globalMinimum &&
                    intervalMinMax.getMinIndex() != Integer.MIN_VALUE){
                globalMinimum = intervalMinMax.getMin();
                globalMinIndex = startIndex + intervalMinMax.getMinIndex();
            }
        } catch (NullPointerException npe) {
            log.trace("Cannot update extremes at index {}", barIndex, npe);
        }
    }

    /**
     * Merges only finite values. On an IndexOutOfBoundsException both values keep their defaults,
     * which sends recalculateFrom to the fallback.
     */
    private void updateExtremes(int barFrom, int barTo) {
        try {
            MinMaxPair minMax = getMinMaxAt(barFrom, barTo, data.getStartIndex());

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


    // GET, SET methods:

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
     * Replaced again by the next recalculation that gets past the early return.
     */
    public void setReferencePrice(double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public boolean isRelative() {
        return isRelative;
    }
}
