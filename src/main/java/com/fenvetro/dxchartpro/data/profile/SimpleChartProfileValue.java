package com.fenvetro.dxchartpro.data.profile;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Holder for profile series value in chart plot system
 */
public class SimpleChartProfileValue extends BaseChartProfileValue {

    private final double[] values;
    private final ChartColor pocColor;
    private final ChartColor vaColor;
    private final ChartColor color;
    /**
     * NaN marks a value not yet filled; fill checks it to reject a second call.
     */
    private double max;

    public SimpleChartProfileValue(
            double minPrice,
            double maxPrice,
            int length,
            double opacity,
            int originalItemsCount,
            ChartColor color,
            ChartColor pocColor,
            ChartColor vaColor,
            double priceStep,
            double yMin
    ) {
        super(minPrice, maxPrice, priceStep, originalItemsCount, length, opacity, yMin);
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.color = color;
        values = new double[length];
        max = Double.NaN;
    }

    /**
     * Returns the relative value of the bar, computed in following way:
     * item_value / max_value, where
     * item_value - total volume for the price interval of current bar
     * max_value - maximum volume for the price interval among all bars in current value
     *
     * @param index index of bar - order in chart profile bars, increasing order
     * @return relative value of the bar
     */
    public double getValue(int index) {
        // Before fill, or when every bar is zero, there is nothing to scale against, so NaN is
        // returned instead of dividing.
        if (Double.isNaN(max) || max == 0) {
            return Double.NaN;
        }

        // Example: bar volumes 2, 5 and 10 give 0.2, 0.5 and 1.0.
        return values[index] / max;
    }

    /**
     * Init profile value elements copying the value of each bar of the interval and calculating
     * the maximum, POC and value area
     *
     * @param interval interval with the profile bars
     * @param pocIndex profile index used to look up the POC index
     */
    public void fill(IChartProfileInterval interval, IChartProfile chartProfile, Integer pocIndex, double vaPercent) {
        // Only one fill per instance; build a new value to refill.
        if (!Double.isNaN(max)) {
            throw new IllegalStateException("SimpleChartProfileValue already initialized.");
        }

        int length = values.length;
        validateInterval(length, interval);

        // Starting from negative infinity lets any first bar value, including a negative one,
        // become the maximum.
        double newMax = Double.NEGATIVE_INFINITY;

        for (int iValuesIndex = 0; iValuesIndex < length; iValuesIndex++) {
            double newValue = interval.getBarValue(iValuesIndex);
            newMax = Math.max(newMax, newValue);
            values[iValuesIndex] = newValue;
        }
        // The pocIndex argument is a profile index passed to getPOCIndex, not a bar index.
        this.pocIndex = chartProfile.getPOCIndex(pocIndex);
        calculateVA(interval, vaPercent);
        // Stored last so that max stays NaN, and the value counts as unfilled, if validation or
        // the loop throws.
        this.max = newMax;
    }

    @Override
    public ChartColor getPocColor() {
        return pocColor;
    }

    public ChartColor getVaColor() {
        return vaColor;
    }

    public ChartColor getColor() {
        return color;
    }
}
