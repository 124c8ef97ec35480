/*
 * Turns each price bar's time-interval items into an int array of one-based interval numbers for
 * drawing, and records the given open, the close, the longest bar, the bars inside the initial
 * balance, and the POC and value area. It starts with empty bars and is filled once from an
 * interval whose bars are MonkeyChartProfileBar instances, a profile supplying y step and POC, and
 * a candle lookup by index. A non-NaN close marks it filled, and a second fill throws. Readers get
 * copies of bar arrays.
 */
package com.fenvetro.dxchartpro.data.profile.monkeybars;

import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.data.profile.BaseChartProfileValue;
import com.fenvetro.dxchartpro.data.profile.IChartProfile;
import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Monkey profile chart profile value implementation
 */
public class MonkeyBarsProfileValue extends BaseChartProfileValue {

    private final ChartColor openColor;
    private final ChartColor closeColor;
    private final ChartColor pocColor;
    private final ChartColor vaColor;
    private final ChartColor initialBalanceColor;

    /**
     * One shared empty array stands in for every bar until fill, and stays for bars with no items
     * since its length already matches.
     */
    private static final int[] NO_BARS = new int[0];

    /**
     * One array per price bar, each sized to that bar's item count.
     */
    private final int[][] values;
    private int minInitialBalanceIndex;
    private int maxInitialBalanceIndex;
    private boolean showInitialBalance;
    private int maxBarLength;
    private final double open;
    private double close;
    private final int lastIndex;

    public MonkeyBarsProfileValue(
            double minPrice,
            double maxPrice,
            int originalItemsCount,
            int profileItemsCount,
            double open,
            double opacity,
            ChartColor openColor,
            ChartColor closeColor,
            ChartColor pocColor,
            ChartColor vaColor,
            ChartColor initialBalanceColor,
            double priceStep,
            double yMin,
            int lastIndex
    ) {

        super(minPrice, maxPrice, priceStep, originalItemsCount, profileItemsCount, opacity, yMin);

        this.openColor = openColor;
        this.closeColor = closeColor;
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.initialBalanceColor = initialBalanceColor;
        this.open = open;
        this.lastIndex = lastIndex;
        this.values = new int[profileItemsCount][];
        Arrays.fill(this.values, NO_BARS);
        this.close = Double.NaN;
    }

    public void fill(
            IChartProfileInterval interval,
            IChartProfile chartProfile,
            IntFunction<Candle> candleGetter,
            int pocIndex,
            boolean emphasizeFirstDigit,
            boolean isShowInitialBalance,
            int initialBalanceRange,
            double vaPercent
    ) {
        if (!Double.isNaN(close)) {
            throw new IllegalStateException("MonkeyBarsProfileValue already initialized.");
        }


        showInitialBalance = isShowInitialBalance;

        int length = values.length;
        validateInterval(length, interval);

        // Starting at the extremes means that, if no bar falls in the initial balance, min stays
        // Integer.MAX_VALUE and max Integer.MIN_VALUE.
        minInitialBalanceIndex = Integer.MAX_VALUE;
        maxInitialBalanceIndex = Integer.MIN_VALUE;

        double intervalMinPrice = interval.getMinPrice();
        double yStep = chartProfile.getYStep();

        int newMaxBarLength = 0;

        for (int barIndex = 0; barIndex < length; barIndex++) {

            // The cast throws ClassCastException if the interval holds plain ChartProfileBar
            // instances.
            MonkeyChartProfileBar newValue = (MonkeyChartProfileBar) interval.getBar(barIndex);

            List<MonkeyChartProfileBar.MonkeyProfileItem> items = newValue.getItems();
            int size = items.size();
            newMaxBarLength = Math.max(newMaxBarLength, size);

            int[] array = values[barIndex];
            if (array.length != size) {
                array = values[barIndex] = new int[size];
            }

            if (size == 0) {
                continue;
            }

            if (isShowInitialBalance) {
                // Only the bar's first item is checked; with a range of 2, a first item in
                // interval 0 or 1 puts the bar inside the initial-balance span.
                int intervalIndex = items.get(0).getIntervalIndex();

                if (intervalIndex < initialBalanceRange) {
                    minInitialBalanceIndex = Math.min(minInitialBalanceIndex, barIndex);
                    maxInitialBalanceIndex = Math.max(maxInitialBalanceIndex, barIndex);
                }
            }

            // Example: intervalMinPrice 100, yStep 0.5 and barIndex 4 give a band from 101.5 to
            // 102, both ends included.
            double emphasizeHigh = intervalMinPrice + barIndex * yStep;
            double emphasizeLow = emphasizeHigh - yStep;

            for (int j = 0; j < size; j++) {
                MonkeyChartProfileBar.MonkeyProfileItem item = items.get(j);

                // Shifting to one-based makes every stored value at least 1, so its sign alone can
                // carry the emphasis mark.
                int value = item.getIntervalIndex() + 1;
                if (emphasizeFirstDigit) {
                    // This local shadows the open field; it is the open of the candle recorded
                    // first for the item's run, so an open of 101.7 in the band above turns 3 into
                    // -3.
                    double open = FundamentalType.OPEN.getValue(candleGetter.apply(item.getCandleIndex()));

                    // negative value marks the item whose candle opened within this bar's price range
                    if (open >= emphasizeLow && open <= emphasizeHigh) {
                        value *= -1;
                    }
                }

                array[j] = value;
            }
        }

        // POC must be set before calculateVA, which starts the value-area search from it.
        this.pocIndex = chartProfile.getPOCIndex(pocIndex);

        calculateVA(interval, vaPercent);

        // Close comes from the interval's last processed candle; once it holds a number, the guard
        // at the top rejects another fill.
        close = FundamentalType.CLOSE.getValue(candleGetter.apply(interval.getLastProcessedIndex()));

        this.maxBarLength = newMaxBarLength;

    }

    public int[] getBarItems(int index) {
        // Returns a copy so callers cannot change the stored bar.
        return values[index].clone();
    }


    public ChartColor getOpenColor() {
        return openColor;
    }

    public ChartColor getCloseColor() {
        return closeColor;
    }

    @Override
    public ChartColor getPocColor() {
        return pocColor;
    }

    public ChartColor getVaColor() {
        return vaColor;
    }

    public ChartColor getInitialBalanceColor() {
        return initialBalanceColor;
    }

    public int getMinInitialBalanceIndex() {
        return minInitialBalanceIndex;
    }

    public int getMaxInitialBalanceIndex() {
        return maxInitialBalanceIndex;
    }

    public boolean isShowInitialBalance() {
        return showInitialBalance;
    }

    /**
     * Returns the longest item list seen in fill rather than the original item count, and 0 before
     * fill.
     */
    @Override
    public int getMaxBarLength() {
        return maxBarLength;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public int getLastIndex() {
        return lastIndex;
    }
}
