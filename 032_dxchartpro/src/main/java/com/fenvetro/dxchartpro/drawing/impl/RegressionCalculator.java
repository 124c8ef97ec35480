/*
 * Fits a least-squares straight line of selected price against candle index over a range of
 * candles, and derives several spreads of prices around that line. calculateParameters must run
 * first: it resets all state, accumulates running sums of index, price and their products, and
 * fixes the line's values at both ends of the range. The three calculate...IfNeeded methods then
 * compute their deviations lazily, using NaN as the not-yet-computed marker that
 * calculateParameters restores. Candles that are null, or whose selected price is NaN, are left
 * out of the sums.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.dxfeed.event.candle.Candle;

public class RegressionCalculator {
    /**
     * Running sums over included candles, with x the candle index and y the selected price; the
     * line and most deviations are derived from them.
     */
    private double summX;
    private double summXX;
    private double summY;
    private double summXY;
    private double summYY;

    private final ValueList<ChartCandle> candles;
    private final FundamentalType priceGetter;

    /**
     * Each deviation stays NaN until its calculate...IfNeeded method fills it.
     */
    private double stDeviation;
    private double stErrDeviation;
    private double stEqDeviation;
    private double maxDeviation;
    private double maxHighLowDeviation;
    private double maxHighPointDeviation;
    private double maxLowPointDeviation;

    private int count;
    private int startIndex;
    private int endIndex;
    private double startValue;
    private double endValue;


    public RegressionCalculator(final ValueList<ChartCandle> candles, final FundamentalType priceGetter) {
        this.candles = candles;
        this.priceGetter = priceGetter;
        // Before any calculateParameters call both indices read -1.
        startIndex = -1;
        endIndex = -1;
    }

    public double getAveragePrice() {
        // Mean of the included prices, or 0 when none were included.
        return count == 0 ? 0 : summY / count;
    }

    public double getBeta() {
        // Least-squares slope (nΣxy − ΣxΣy) / (nΣx² − (Σx)²); indices 0, 1, 2 with prices 1, 3, 5
        // give n 3, Σx 3, Σy 9, Σxy 13, Σx² 5, so (39 − 27) / (15 − 9) = 2.
        double x1 = count * summXY - summX * summY;
        double x2 = count * summXX - summX * summX;

        return x1 / x2;
    }

    public double getAlpha() {
        // Intercept putting the line through the mean point; for the example above (9 − 2·3) / 3 =
        // 1, so the line is 1 + 2i.
        return (summY - getBeta() * summX) / count;
    }

    private void clear() {
        summYY = 0;
        summY = 0;
        summXY = 0;
        summXX = 0;
        summX = 0;
        count = 0;
        endIndex = 0;
        startIndex = 0;
        clearDeviations();
    }

    private void clearDeviations() {
        maxDeviation = Double.NaN;
        stEqDeviation = Double.NaN;
        stErrDeviation = Double.NaN;
        stDeviation = Double.NaN;
        maxLowPointDeviation = Double.NaN;
        maxHighPointDeviation = Double.NaN;
        maxHighLowDeviation = Double.NaN;
    }

    public void calculateParameters(int startIndex, int endIndex) {
        // Clearing first also resets every cached deviation to NaN, so the IfNeeded methods
        // recompute for the new range.
        clear();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        calculateParametersInternal(startIndex, endIndex);
        calculateBoundaryValues();
    }

    private void calculateParametersInternal(int start, int end) {
        final boolean course = start <= end;
        // Walks from start to end in either direction; the sums do not depend on order, so a
        // reversed range gives the same line.
        for (int i = start; course ? i <= end : i >= end; i += course ? 1 : -1) {
            ChartCandle chartCandle = candles.getElement(i);
            if (chartCandle != null) {
                double value = priceGetter.getValue(chartCandle.getOhlc());
                if (Double.isNaN(value)) continue;
                count++;
                summX += i;
                // i is an int, so it is widened to double before it is squared.
                summXY += i * value;
                summXX += (double) i * i;
                summY += value;
                summYY += value * value;
            }
        }
    }

    private void calculateBoundaryValues() {
        double alpha = getAlpha();
        double beta = getBeta();
        startValue = alpha + beta * startIndex;
        endValue = alpha + beta * endIndex;
    }

    public void calculateStandartDeviationsIfNeeded() {
        // Both values are always set together, so both being NaN means the first call since
        // calculateParameters.
        if (Double.isNaN(stDeviation) && Double.isNaN(stErrDeviation)) {
            // With one included point or none there is no spread to measure, so both are 0.
            if (count <= 1) {
                stErrDeviation = 0;
                stDeviation = 0;
                return;
            }
            double alpha = getAlpha();
            double beta = getBeta();
            double avaragePrice = getAveragePrice();
            // Expands Σ(y − ȳ)² from the stored sums, so no second pass over candles is needed;
            // dividing by count gives the population standard deviation.
            double summStD = summYY - 2 * avaragePrice * summY + count * avaragePrice * avaragePrice;
            // Expands the residual sum Σ(y − α − βx)² from the same sums; dividing by count − 2
            // gives the standard error of the fit, which needs more than two points, hence 0
            // otherwise.
            double summStErr = summYY - 2 * (beta * summXY + alpha * summY - beta * alpha * summX) + beta * beta * summXX + alpha * alpha * count;

            stDeviation = Math.sqrt(summStD / count);
            stErrDeviation = count > 2 ? Math.sqrt(summStErr / (count - 2)) : 0;
        }
    }

    public void calculateHighLowDeviationsIfNeeded() {
        // This scan reads high and low directly rather than the selected price, and includes
        // candles whose selected price is NaN.
        if (Double.isNaN(maxHighPointDeviation) && Double.isNaN(maxLowPointDeviation)) {
            int maxHighIndex = 0;
            int minLowIndex = 0;
            double maxHighValue = Double.MIN_VALUE;
            double minLowValue = Double.MAX_VALUE;
            final boolean course = startIndex <= endIndex;
            for (int i = startIndex; course ? i <= endIndex : i >= endIndex; i += course ? 1 : -1) {
                ChartCandle chartCandle = candles.getElement(i);
                if (chartCandle != null) {
                    Candle candle = chartCandle.getOhlc();
                    double highValue = candle.getHigh();
                    double lowValue = candle.getLow();
                    if (highValue > maxHighValue) {
                        maxHighIndex = i;
                        maxHighValue = highValue;
                    }
                    if (lowValue < minLowValue) {
                        minLowIndex = i;
                        minLowValue = lowValue;
                    }
                }
            }
            double beta = getBeta();
            double alpha = getAlpha();

            // Distance of the highest high above the line and of the lowest low below it, each
            // taken at the index where it occurs; 0 when the scan never updated the starting
            // value.
            maxHighPointDeviation = maxHighValue != Double.MIN_VALUE ? maxHighValue - (beta * maxHighIndex + alpha) : 0;
            maxLowPointDeviation = minLowValue != Double.MAX_VALUE ? beta * minLowIndex + alpha - minLowValue : 0;
        }
    }

    public void calculateMaxAndEqDeviationsIfNeeded() {
        // Set to 0 before the early return, so with fewer than two included points these stay 0
        // and are not recomputed.
        if (Double.isNaN(stEqDeviation) && Double.isNaN(maxDeviation) && Double.isNaN(maxHighLowDeviation)) {
            maxHighLowDeviation = 0;
            maxDeviation = 0;
            stEqDeviation = 0;

            if (count <= 1) {
                return;
            }
            double alpha = getAlpha();
            double beta = getBeta();
            double summStEq = 0;
            final boolean course = startIndex <= endIndex;
            for (int i = startIndex; course ? i <= endIndex : i >= endIndex; i += course ? 1 : -1) {
                ChartCandle chartCandle = candles.getElement(i);
                if (chartCandle != null) {
                    Candle candle = chartCandle.getOhlc();
                    double highValue = candle.getHigh();
                    double lowValue = candle.getLow();
                    double currValue = priceGetter.getValue(candle);
                    if (Double.isNaN(currValue)) continue;
                    double fY = i * beta + alpha;
                    double diff = currValue - fY;
                    double maxHighDiff = Math.abs(fY - highValue);
                    double maxLowDiff = Math.abs(fY - lowValue);
                    // Widest gap between the line and either the high or the low of any included
                    // candle, whichever side it lies on.
                    maxHighLowDeviation = Math.max(maxHighLowDeviation, Math.max(maxHighDiff, maxLowDiff));
                    maxDeviation = Math.max(Math.abs(diff), maxDeviation);
                    summStEq += Math.abs(diff);
                }
            }
            // Mean absolute residual; the loop skips null candles and NaN prices as the fit did,
            // so count matches the summed terms while the candles are unchanged.
            stEqDeviation = summStEq / count;
        }
    }

    public double getStDeviation() {
        return stDeviation;
    }

    public double getStErrDeviation() {
        return stErrDeviation;
    }

    public double getStEqDeviation() {
        return stEqDeviation;
    }

    public double getMaxDeviation() {
        return maxDeviation;
    }

    public double getMaxHighLowDeviation() {
        return maxHighLowDeviation;
    }

    public double getMaxHighPointDeviation() {
        return maxHighPointDeviation;
    }

    public double getMaxLowPointDeviation() {
        return maxLowPointDeviation;
    }

    public int getCount() {
        return count;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public double getStartValue() {
        return startValue;
    }

    public double getEndValue() {
        return endValue;
    }

}
