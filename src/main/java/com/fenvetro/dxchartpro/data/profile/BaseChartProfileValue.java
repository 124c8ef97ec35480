/*
 * Keeps the fixed price range, price step, item counts, opacity and painting floor of one profile
 * value, plus the POC and value-area bar indices that subclasses set while filling. Subclasses
 * assign pocIndex first and then call calculateVA, because the value-area lookup starts from the
 * current pocIndex; until then all three indices are 0. validateInterval checks that an interval
 * still matches the bar count and exact price bounds the value was built with.
 */
package com.fenvetro.dxchartpro.data.profile;

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileUtils;
import com.fenvetro.dxchartpro.indicator.api.profiles.IChartProfileValue;

import kotlin.Pair;

public abstract class BaseChartProfileValue implements IChartProfileValue {
    private final double minPrice;
    private final double priceStep;
    private final double yMin;
    private final double maxPrice;
    private final int originalItemsCount;
    private final int profileItemsCount;
    private final double opacity;

    protected int pocIndex;
    protected int highVaIndex;
    protected int lowVaIndex;


    /**
     * Arguments run minPrice, maxPrice, priceStep, original count, profile count, opacity, yMin,
     * which is not field order, so callers must pass them in exactly this order.
     */
    public BaseChartProfileValue(
            double minPrice,
            double maxPrice,
            double priceStep,
            int originalItemsCount,
            int profileItemsCount,
            double opacity,
            double yMin
    ) {
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;
        this.priceStep = priceStep;
        this.originalItemsCount = originalItemsCount;
        this.profileItemsCount = profileItemsCount;
        this.opacity = opacity;
        this.yMin = yMin;
    }


    @Override
    public int getMaxBarLength() {
        return originalItemsCount;
    }

    protected void calculateVA(IChartProfileInterval cpi, double vaPercent) {
        Pair<Integer, Integer> indexes = ChartProfileUtils.calculateVA(cpi, pocIndex, vaPercent);
        // The pair's first element becomes the high value-area index and the second the low one.
        highVaIndex = indexes.getFirst();
        lowVaIndex = indexes.getSecond();
    }

    @Override
    public double getMinPaintingPrice() {
        // Painting starts at yMin, which is passed separately from minPrice.
        return yMin;
    }

    protected void validateInterval(int length, IChartProfileInterval interval) {
        if (length != interval.getBarsCount()) {
            throw new IllegalStateException("Bar count differs, you should recreate the value in this case");
        }

        // Exact double comparison: any rounding difference in the bounds throws, so the value must
        // be rebuilt rather than refilled.
        if (getMinPrice() != interval.getMinPrice()) {
            throw new IllegalStateException("Min price differs, you should recreate the value in this case");
        }

        if (getMaxPrice() != interval.getMaxPrice()) {
            throw new IllegalStateException("Max price differs, you should recreate the value in this case");
        }
    }

    @Override
    public double getMinPrice() {
        return minPrice;
    }

    @Override
    public double getPriceStep() {
        return priceStep;
    }

    @Override
    public double getMaxPrice() {
        return maxPrice;
    }

    @Override
    public int getOriginalItemsCount() {
        return originalItemsCount;
    }

    @Override
    public int getProfileItemsCount() {
        return profileItemsCount;
    }

    @Override
    public double getOpacity() {
        return opacity;
    }

    @Override
    public int getPocIndex() {
        return pocIndex;
    }

    @Override
    public int getHighVaIndex() {
        return highVaIndex;
    }

    @Override
    public int getLowVaIndex() {
        return lowVaIndex;
    }
}
