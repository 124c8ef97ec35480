/*
 * Holds one profile interval's price range and its rows, and maps prices to rows on a grid set by
 * the step supplier. Callers widen the range with updatePriceRange, allocate rows with createBars
 * and fill each slot with setBar before feeding ticks through changeValue. changeValue adds or
 * removes the ProfileType value on every row that a tick's low-to-high span covers. The step is
 * read on each conversion, so the row mapping and getSize follow whatever the supplier currently
 * returns.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.data.profile.ChartProfileBar;
import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.Double.NEGATIVE_INFINITY;
import static java.lang.Double.POSITIVE_INFINITY;
import static java.lang.Math.ceil;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Class containing values calculated in this interval of the profile calculation
 */
@Data
public class ChartProfileInterval implements IChartProfileInterval {
    private static final Logger log = LoggerFactory.getLogger(ChartProfileInterval.class);
    private final ProfileType profileType;
    private int lastProcessedIndex = Integer.MIN_VALUE;
    private double lastVolume = Double.NaN;
    private double lastHigh = Double.NaN;
    private double lastLow = Double.NaN;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private ChartProfileBar[] bars;
    /**
     * The bounds start inverted, at +infinity and -infinity, so the first updatePriceRange call
     * takes both the high and the low.
     */
    private double minPrice = POSITIVE_INFINITY;
    private double maxPrice = NEGATIVE_INFINITY;
    private double max;
    private int highVAIndex;
    private int lowVAIndex;
    private int pocIndex;

    @Getter(AccessLevel.NONE)
    private final Supplier<Double> priceStepGetter;

    public ChartProfileInterval(ProfileType profileType, Supplier<Double> priceStepGetter) {
        this.profileType = profileType;
        this.priceStepGetter = priceStepGetter;
    }

    /**
     * Row count from minPrice up to maxPrice; it only has meaning after the range has been set at
     * least once.
     */
    public int getSize() {
        return priceToBarIndex(maxPrice) + 1;
    }

    void changeValue(double high, double low, double volume, int tickIndex, boolean remove) {
        // Written as a negated conjunction so that a NaN high or low is rejected too, because
        // every comparison with NaN is false.
        if (!(low >= minPrice && high <= maxPrice)) {
            log.error("Value should be between {} and {}, but was {}/{}", minPrice, maxPrice, high, low);
            return;
        }
        int hiIndex = priceToBarIndex(high);
        if (hiIndex < 0 || hiIndex > getSize() - 1) {
            log.error("Wrong hiIndex, should be between 0 and {}, but was {}", getSize() - 1, hiIndex);
            return;
        }
        int loIndex = priceToBarIndex(low);
        if (loIndex < 0 || loIndex > getSize() - 1) {
            log.error("Wrong loIndex, should be between 0 and {}, but was {}", getSize() - 1, loIndex);
            return;
        }
        double value = profileType.getValue(loIndex, hiIndex, volume);
        // The range is inclusive at both ends, so a tick whose high and low fall in one row
        // touches exactly that row.
        for (int barIndex = loIndex; barIndex <= hiIndex; barIndex++) {
            if (remove) {
                subtractValue(tickIndex, value, barIndex);
            } else {
                addValue(tickIndex, value, barIndex);
            }
        }
    }

    private void addValue(int tickIndex, double value, int barIndex) {
        bars[barIndex].addValue(tickIndex, value);
    }

    private void subtractValue(int tickIndex, double value, int barIndex) {
        bars[barIndex].removeValue(tickIndex, value);
    }

    int priceToBarIndex(double value) {
        double step = priceStepGetter.get();
        // Rounds price/step to the nearest integer with ceil(x - 0.5), so ties go down, then
        // subtracts the same rounding of minPrice. With step 0.25 and minPrice 10.0, a price of
        // 10.6 gives ceil(41.9) = 42, minus 40, which is row 2.
        return (int) ceil((value / step) - 0.5) - (int) ceil((minPrice / step) - 0.5);
    }

    public double barIndexToPrice(int index) {
        double step = priceStepGetter.get();
        // Maps a row back to the grid plus half a step: row 2 in the example above gives (40 + 2 +
        // 0.5) * 0.25 = 10.625. Returns NaN while minPrice still holds its infinite start.
        return minPrice != POSITIVE_INFINITY ? (ceil((minPrice / step) - 0.5) + index + 0.5) * step : Double.NaN;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean updatePriceRange(double high, double low) {
        if (high > maxPrice || low < minPrice) {
            if (high > maxPrice) maxPrice = high;
            if (low < minPrice) minPrice = low;
            return true;
        }
        return false;
    }

    @Override
    public int getLastProcessedIndex() {
        return lastProcessedIndex;
    }

    @Override
    public int getBarsCount() {
        // Returns -1 until createBars has run.
        return bars == null ? -1 : bars.length;
    }

    public double getBarValue(int index) {
        return bars[index].getValue();
    }

    public double getBarValuesSum(int fromIndex, int toIndex) {
        double result = 0.0;
        // Sums the half-open range [fromIndex, toIndex), clamped to the array; an empty or
        // inverted range gives 0.0.
        for (int i = max(0, fromIndex); i < min(toIndex, bars.length); i++) {
            result += bars[i].getValue();
        }
        return result;
    }

    public void createBars(int size) {
        bars = new ChartProfileBar[size];
    }

    public ChartProfileBar getBar(int index) {
        return bars[index];
    }

    public void setBar(int index, ChartProfileBar bar) {
        bars[index] = bar;
    }
}
