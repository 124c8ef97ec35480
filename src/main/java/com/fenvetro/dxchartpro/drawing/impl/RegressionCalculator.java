/*
 * Fits a least-squares line through candle prices over an index range and derives deviation
 * statistics around it. calculateParameters must run first: it resets all state, walks the range
 * in either direction summing index, price, their squares and their product, and then fixes the
 * line's value at both ends. The three IfNeeded methods compute deviations lazily, each guarded by
 * NaN markers that calculateParameters resets. Slope, intercept, average and Pearson's r are
 * derived on demand from the stored sums.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.dxfeed.event.candle.Candle;

public class RegressionCalculator {
    private final ValueList<ChartCandle> candles;
    private final FundamentalType priceGetter;

    /**
     * Running sums over the counted candles, where X is the candle index and Y the price read
     * through priceGetter.
     */
    private double summX;
    private double summXX;
    private double summY;
    private double summXY;
    private double summYY;

    /**
     * NaN in these fields means not yet computed; the IfNeeded methods test for it before doing
     * any work.
     */
    private double stDeviation;
    private double stErrDeviation;
    private double stEqDeviation;
    private double maxDeviation;
    private double maxHighLowDeviation;
    private double maxHighPointDeviation;
    private double maxLowPointDeviation;

    /**
     * Number of candles with a non-NaN price; null candles and NaN prices add nothing to count or
     * to any sum.
     */
    private int count;
    private int startIndex;
    private int endIndex;

    /**
     * Values of the regression line at startIndex and endIndex, set by calculateBoundaryValues.
     */
    private double startValue;
    private double endValue;

    public RegressionCalculator(ValueList<ChartCandle> candles, FundamentalType priceGetter) {
        this.candles = candles;
        this.priceGetter = priceGetter;
        // -1 marks that no range has been set yet; calculateParameters overwrites both.
        startIndex = -1;
        endIndex = -1;
    }

    public double getAveragePrice() {
        return count == 0 ? 0 : summY / count;
    }

    // least-squares slope of the regression line
    public double getBeta() {
        // Example: prices 1, 2, 3 at indices 0, 1, 2 give count 3, summX 3, summXX 5, summY 6 and
        // summXY 8, so beta = (24 - 18) / (15 - 9) = 1. With a single counted point both x1 and x2
        // are 0, and the result is NaN.
        double x1 = count * summXY - summX * summY;
        double x2 = count * summXX - summX * summX;
        return x1 / x2;
    }

    // least-squares intercept of the regression line
    public double getAlpha() {
        // For the example, alpha = (6 - 1 * 3) / 3 = 1; with count 0 the result is NaN.
        return (summY - getBeta() * summX) / ((double) count);
    }

    private void clear() {
        summYY = summY = summXY = summXX = summX = 0;
        // The indices are zeroed here and reassigned by calculateParameters straight after.
        count = startIndex = endIndex = 0;
        clearDeviations();
    }

    private void clearDeviations() {
        // Setting these back to NaN re-arms every IfNeeded method for the new range.
        maxLowPointDeviation = maxHighPointDeviation = maxHighLowDeviation = maxDeviation = stEqDeviation =
                stErrDeviation = stDeviation = Double.NaN;
    }

    public void calculateParameters(int startIndex, int endIndex) {
        clear();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        calculateParametersInternal(startIndex, endIndex);
        calculateBoundaryValues();
    }

    private void calculateParametersInternal(int start, int end) {
        // course picks the walk direction, so a range given right to left still covers both ends
        // inclusively; the sums do not depend on the order.
        boolean course = start <= end;
        for (int i = start; course ? i <= end : i >= end; i += course ? 1 : -1) {
            ChartCandle chartCandle = candles.getElement(i);
            if (chartCandle != null) {
                double value = priceGetter.getValue(chartCandle.getOhlc());
                if (!Double.isNaN(value)) {
                    count++;
                    summX += i;
                    // i * value and i * i are both done in double.
                    summXY += i * value;
                    summXX += (double) i * i;
                    summY += value;
                    summYY += value * value;
                }
            }
        }
    }

    private void calculateBoundaryValues() {
        double alpha = getAlpha();
        double beta = getBeta();
        // For the example, startValue = 1 + 1 * 0 = 1 and endValue = 1 + 1 * 2 = 3.
        startValue = alpha + beta * startIndex;
        endValue = alpha + beta * endIndex;
    }

    public void calculateStandartDeviationsIfNeeded() {
        if (Double.isNaN(stDeviation) && Double.isNaN(stErrDeviation)) {
            if (count <= 1) {
                stErrDeviation = 0;
                stDeviation = 0;
                return;
            }
            double alpha = getAlpha();
            double beta = getBeta();
            double avaragePrice = getAveragePrice();
            // Expands the sum of (y - mean)^2 from the stored sums, so no second pass over the
            // candles is needed; for the example it is 14 - 24 + 12 = 2, giving stDeviation sqrt(2
            // / 3).
            double summStD = summYY - 2 * avaragePrice * summY + count * avaragePrice * avaragePrice;
            // Expands the sum of squared residuals (y - alpha - beta * x)^2; for the example it is
            // 14 - 22 + 8 = 0, a perfect fit.
            double summStErr = summYY - 2 * (beta * summXY + alpha * summY - beta * alpha * summX) +
                    beta * beta * summXX + alpha * alpha * count;
            stDeviation = Math.sqrt(summStD / (double) count);
            // The standard error uses count - 2 degrees of freedom, so it is 0 for two points.
            stErrDeviation = count > 2 ? Math.sqrt(summStErr / (double) (count - 2)) : 0;
        }
    }

    public void calculateHighLowDeviationsIfNeeded() {
        if (Double.isNaN(maxHighPointDeviation) && Double.isNaN(maxLowPointDeviation)) {
            // Scans the whole range for the highest high and the lowest low, reading them directly
            // from the candle rather than through priceGetter.
            int maxHighIndex = 0;
            int minLowIndex = 0;
            double maxHighValue = Double.MIN_VALUE;
            double minLowValue = Double.MAX_VALUE;
            boolean course = startIndex <= endIndex;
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
            // Distance of that high above the line and of that low below it; each is 0 when its
            // extreme keeps its starting value, as it does when no candle is found.
            maxHighPointDeviation = maxHighValue != Double.MIN_VALUE ? maxHighValue - (beta * maxHighIndex + alpha)
                    : 0;
            maxLowPointDeviation = minLowValue != Double.MAX_VALUE ? beta * minLowIndex + alpha - minLowValue : 0;
        }
    }

    public void calculateMaxAndEqDeviationsIfNeeded() {
        if (Double.isNaN(stEqDeviation) && Double.isNaN(maxDeviation) && Double.isNaN(maxHighLowDeviation)) {
            // This also sets the high and low point deviations to 0. That overwrites anything
            // calculateHighLowDeviationsIfNeeded stored, and that method will not run afterwards
            // because its NaN guard no longer passes. The two point deviations then come from the
            // priceGetter residuals below.
            maxLowPointDeviation = maxHighPointDeviation = maxHighLowDeviation = maxDeviation = stEqDeviation = 0;
            // With one or no counted point, every value here stays 0.
            if (count <= 1) {
                return;
            }
            double alpha = getAlpha();
            double beta = getBeta();
            double sumStEq = 0;
            boolean course = startIndex <= endIndex;
            for (int i = startIndex; course ? i <= endIndex : i >= endIndex; i += course ? 1 : -1) {
                ChartCandle chartCandle = candles.getElement(i);
                if (chartCandle != null) {
                    Candle candle = chartCandle.getOhlc();
                    double highValue = candle.getHigh();
                    double lowValue = candle.getLow();
                    double currValue = priceGetter.getValue(candle);
                    if (Double.isNaN(currValue)) {
                        continue;
                    }
                    // fY is the line's value at this index, and diff is positive above the line.
                    // The high point deviation keeps the largest positive residual, and the low
                    // point deviation keeps the largest negative one with its sign flipped.
                    double fY = i * beta + alpha;
                    double diff = currValue - fY;
                    double maxHighDiff = Math.abs(fY - highValue);
                    double maxLowDiff = Math.abs(fY - lowValue);
                    maxLowPointDeviation = Math.max(maxLowPointDeviation, -diff);
                    maxHighPointDeviation = Math.max(maxHighPointDeviation, diff);
                    // maxHighLowDeviation keeps the largest distance from the line to any candle's
                    // high or low, whichever is farther.
                    maxHighLowDeviation = Math.max(maxHighLowDeviation, Math.max(maxHighDiff, maxLowDiff));
                    maxDeviation = Math.max(Math.abs(diff), maxDeviation);
                    sumStEq += Math.abs(diff);
                }
            }
            // Mean absolute residual: the same null and NaN skips as in
            // calculateParametersInternal apply here, so count matches the candles summed, as long
            // as the candles have not changed.
            stEqDeviation = sumStEq / (double) count;
        }
    }

    public double getPearsonsR() {
        // Needs at least two points. Denominators at or below zero, as when every price is equal,
        // give NaN. For the example the numerator and both denominators are 6, so r = 6 / sqrt(36)
        // = 1.
        if (count <= 1)
            return Double.NaN;
        double numerator = count * summXY - summX * summY;
        double denominator1 = count * summXX - summX * summX;
        double denominator2 = count * summYY - summY * summY;
        if (denominator1 <= 0.0 || denominator2 <= 0.0)
            return Double.NaN;
        double denominator = Math.sqrt(denominator1 * denominator2);
        if (denominator == 0)
            return Double.NaN;
        return numerator / denominator;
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
