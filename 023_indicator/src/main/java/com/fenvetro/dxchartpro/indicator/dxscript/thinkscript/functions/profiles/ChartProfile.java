/*
 * Builds price profiles from the candles held by env: the splitter cuts the candle indexes into
 * intervals, and each interval gets rows of a fixed price step. Each interval gets its point of
 * control, high, low and value-area bounds, written into series indexed by candle index. calculate
 * is driven index by index, and each interval's first index must come before the rest, because
 * only there is calculatedInterval swapped. Finished intervals are cached by their first index.
 * Any widening of the overall price range changes the row step, so every interval is rebuilt once
 * the last candle is reached. The public getters read the series shifted by offset and return NaN
 * before the oldest shown profile.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileUtils;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.data.profile.ChartProfileBar;
import com.fenvetro.dxchartpro.data.profile.IChartProfile;
import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.dxfeed.event.candle.Candle;

import java.util.TreeMap;

import kotlin.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartProfile implements IChartProfile {

    private static final Logger log = LoggerFactory.getLogger(ChartProfile.class);

    /**
     * Added to the requested index in every plot getter, so a getter for index i reads series slot
     * i + offset.
     */
    private final int offset;
    private final ProfileType profileType;
    private final ProfileIntervalsSplitter splitter;
    private final int numberOfProfiles;
    private final double step;
    /**
     * Looked up from step; null means step is used as a custom row height in getYStep.
     */
    private final PricePerRow type;
    private final boolean onExpansion;
    private final ISimpleSeries<Double> period;
    private final double percentVA;
    private double maxPrice = Double.NEGATIVE_INFINITY; //max price of all candles
    private double minPrice = Double.POSITIVE_INFINITY; //min price of all candles
    private boolean needRecalc; //boolean is true, if max or min price of all candles are changed
    /**
     * Interval currently being filled; calculate replaces it at the first index of each interval,
     * either with the cached one or with a new one.
     */
    private ChartProfileInterval calculatedInterval;
    /**
     * Set when the interval is new or its price range grew, so that at the interval's last index
     * it is rebuilt by recalcAll instead of updated incrementally.
     */
    private boolean currentIntervalNeedRecalc;
    private final TreeMap<Integer, ChartProfileInterval> intervals = new TreeMap<>();
    protected DxScriptEnvironment env;
    private int firstBarForShowingPlots; //index, from which we show plots
    /**
     * Starts at Long.MIN_VALUE so the first call to calcFirstIndexForShowingPlots always computes
     * the start bar.
     */
    private long lastRecalculatedDataVersion = Long.MIN_VALUE;
    /**
     * These five series are indexed by candle index, and every bar of an interval holds the same
     * value.
     */
    private final ISimpleSeries<Double> pointOfControl = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> lowest = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> highest = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> highestValueArea = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> lowestValueArea = new SimpleDoubleSeries();

    public ChartProfile(ProfileType profileType,
                        int offset,
                        ProfileIntervalsSplitter splitter,
                        double step,
                        int numberOfProfiles,
                        boolean onExpansion,
                        ISimpleSeries<Double> period,
                        double percentVA,
                        DxScriptEnvironment env) {
        this.offset = offset;
        this.profileType = profileType;
        this.splitter = splitter;
        this.numberOfProfiles = numberOfProfiles;
        this.step = step;
        this.type = PricePerRow.findById(step);
        this.onExpansion = onExpansion;
        this.period = period;
        this.percentVA = percentVA;
        this.env = env;

        // Gives calculate an interval to fill even when its first call is not at an interval's
        // first index.
        calculatedInterval = new ChartProfileInterval(profileType, this::getYStep);
    }

    /**
     * The POC price is the POC row's price shifted by where the row lies against the middle row.
     * With 5 rows the middle is 2.0: row 2 is shifted down by half a step, row 1 is not shifted,
     * and row 3 is shifted down a full step. The values are written from the interval's first
     * index to its last processed index.
     */
    private void calculatePocAndPriceRange(ChartProfileInterval cpi, int pocIndex) {
        cpi.setPocIndex(pocIndex);
        final double middle = (cpi.getBarsCount() - 1) / 2D;
        double diff;
        if (middle == pocIndex) {
            diff = -getYStep() / 2;
        } else if (middle > pocIndex) {
            diff = 0;
        } else {
            diff = -getYStep();
        }

        final double pocValue = cpi.barIndexToPrice(pocIndex) + diff;
        for (int index = splitter.findFirstIntervalIndex(cpi.getLastProcessedIndex()); index <= cpi.getLastProcessedIndex(); index++) {
            pointOfControl.set(index, pocValue);
            highest.set(index, cpi.getMaxPrice());
            lowest.set(index, cpi.getMinPrice());
        }
        calculateValueArea(cpi, pocIndex, percentVA);
    }

    /**
     * calculateVA returns the high and low value-area row indexes as a pair (first, second). Both
     * are stored on the interval, turned into prices and copied to every processed bar of the
     * interval.
     */
    private void calculateValueArea(ChartProfileInterval cpi, int pocIndex, double vaPercent) {
        Pair<Integer, Integer> indexes = ChartProfileUtils.calculateVA(cpi, pocIndex, vaPercent);
        cpi.setHighVAIndex(indexes.getFirst());
        cpi.setLowVAIndex(indexes.getSecond());

        final double highValue = cpi.barIndexToPrice(indexes.getFirst());
        final double lowValue = cpi.barIndexToPrice(indexes.getSecond());
        for (int index = splitter.findFirstIntervalIndex(cpi.getLastProcessedIndex()); index <= cpi.getLastProcessedIndex(); index++) {
            this.highestValueArea.set(index, highValue);
            this.lowestValueArea.set(index, lowValue);
        }
    }

    /**
     * Runs at most once per data version. From the last candle, each pass jumps to the bar before
     * the first index of the interval that holds it, for numberOfProfiles passes. With intervals
     * starting at 0, 10, 20, 30, a last candle of 34 and 2 profiles, the index goes 34, 29, 19,
     * which gives 20.
     */
    private void calcFirstIndexForShowingPlots() {
        long currentDataVersion = env.getVersion();
        if (lastRecalculatedDataVersion != currentDataVersion) {
            lastRecalculatedDataVersion = currentDataVersion;
            int index = getLastCandleIndex();
            // walk back over the shown profiles to the first bar of the oldest one
            for (int i = 0; i < getNumberOfProfiles() && index > 0; i++, index = getSplitter().findFirstIntervalIndex(index) - 1) {
                //do nothing
            }
            firstBarForShowingPlots = index + 1;
        }
    }

    /**
     * Finds the top row value and, among the rows holding it, the smallest distance from the
     * middle row; upper and lower are the rows at that distance on each side. Example: values
     * [1,3,3,1] have middle 1.5 and distance 0.5, so lower is 1 and upper is 2. Both hold the top
     * value, so the half sums decide: 1+3 against 1+3. The lower half wins ties, so the POC is row
     * 1.
     */
    private void calculateMaxAndPOC() {
        int length = calculatedInterval.getBarsCount();
        calculatedInterval.setMax(Double.NEGATIVE_INFINITY);
        double middleIndex = (length - 1) / 2.0;
        double pocIndexOffset = length;
        for (int index = 0; index < length; index++) {
            ChartProfileBar bar = calculatedInterval.getBar(index);
            if (calculatedInterval.getMax() == bar.getValue()) {
                pocIndexOffset = Math.min(pocIndexOffset, Math.abs(middleIndex - index));
            } else if (calculatedInterval.getMax() < bar.getValue()) {
                pocIndexOffset = Math.abs(middleIndex - index);
                calculatedInterval.setMax(bar.getValue());
            }
        }
        int upper = (int) (middleIndex + pocIndexOffset);
        int lower = (int) (middleIndex - pocIndexOffset);
        boolean secondHalf = calculatedInterval.getBarValue(upper) == calculatedInterval.getMax();
        boolean firstHalf = calculatedInterval.getBarValue(lower) == calculatedInterval.getMax();
        if (firstHalf && !secondHalf) {
            calculatePocAndPriceRange(calculatedInterval, lower);
        } else if (secondHalf && !firstHalf) {
            calculatePocAndPriceRange(calculatedInterval, upper);
        } else {
            double second = 0;
            double first = 0;
            for (int i = 0; i < middleIndex; i++) {
                first += calculatedInterval.getBarValue(i);
                second += calculatedInterval.getBarValue(length - i - 1);
            }
            if (first >= second) {
                calculatePocAndPriceRange(calculatedInterval, lower);
            } else {
                calculatePocAndPriceRange(calculatedInterval, upper);
            }
        }
    }

    /**
     * Negative indexes are ignored. Indexes past the last candle are clamped to it, so expansion
     * bars reuse the last candle's prices.
     */
    public void calculate(int index) {
        log.trace("Calculating profile values for index {}, overall candles {}", index, env.getCandles().size());
        if (index < 0) return;

        if (type == null && step <= 0) {
            throw new IllegalArgumentException("PricePerRow argument should be positive.");
        }
        if (getNumberOfProfiles() <= 0) {
            throw new IllegalArgumentException(
                    String.format("Number of profiles should be positive (%d).", getNumberOfProfiles()));
        }

        if (splitter.isFirstIntervalIndex(index)) {
            calculatedInterval = intervals.get(index);
            currentIntervalNeedRecalc = calculatedInterval == null;
            if (currentIntervalNeedRecalc) {
                calculatedInterval = new ChartProfileInterval(profileType, this::getYStep);
            }
        }
        int lastCandleIndex = getLastCandleIndex();
        int realCandleIndex = Math.min(index, lastCandleIndex);
        Candle currentCandle = getCandle(realCandleIndex);
        double high = FundamentalType.HIGH.getValue(currentCandle);
        double low = FundamentalType.LOW.getValue(currentCandle);
        updateGlobalPriceRange(high, low);
        currentIntervalNeedRecalc |= calculatedInterval.updatePriceRange(high, low);
        // The start bar of the shown plots is only computed for indexes that have a real candle.
        if (index <= lastCandleIndex) {
            calcFirstIndexForShowingPlots();
        }

        // Intervals are finished only at their last index, and only while no full rebuild is
        // pending; a pending rebuild makes per-interval work pointless.
        if (getSplitter().isLastIntervalIndex(realCandleIndex) && !needRecalc) {
            if (!currentIntervalNeedRecalc) {
                updateLastInterval(realCandleIndex);
            } else {
                recalcAll(getSplitter().findFirstIntervalIndex(index), Math.min(index, lastCandleIndex));
                currentIntervalNeedRecalc = false;
            }
        }
        // A widened range changes getYStep for every interval, so all of them are rebuilt once the
        // last candle arrives.
        if (needRecalc && index == lastCandleIndex) {
            recalculateTotally(index);
        }
    }

    protected ChartProfileBar createBar() {
        return new ChartProfileBar();
    }

    /**
     * Row count used by AUTOMATIC pricing: the step is the overall price range divided by this
     * value, and subclasses may override it.
     */
    protected int getAutomaticSize() {
        return 84;
    }

    public double getHighest(int index) {
        return getLimitedPlotValue(highest, index, offset);
    }

    public double getHighestValueArea(int index) {
        return getLimitedPlotValue(highestValueArea, index, offset);
    }

    private int getLastCandleIndex() {
        return env.getCandles().size() - 1;
    }

    /**
     * Indexes before the oldest shown profile return NaN. With offset 2, firstBarForShowingPlots
     * 20 and index 18, slot 20 is read and returned.
     */
    private double getLimitedPlotValue(ISimpleSeries<Double> data, int index, int offset) {
        return index + offset >= firstBarForShowingPlots ? data.get(index + offset) : Double.NaN;
    }

    public double getLowest(int index) {
        return getLimitedPlotValue(lowest, index, offset);
    }

    public double getLowestValueArea(int index) {
        return getLimitedPlotValue(lowestValueArea, index, offset);
    }

    /**
     * Returns -1 when no interval has been computed for the interval that holds the index.
     */
    public int getPOCIndex(int index) {
        ChartProfileInterval cpi = intervals.get(splitter.findFirstIntervalIndex(index));
        return cpi != null ? cpi.getPocIndex() : -1;
    }

    public double getPointOfControl(int bar) {
        return getLimitedPlotValue(pointOfControl, bar, offset);
    }

    @Override
    public ChartProfileType getProfileType() {
        // Every profile type other than VOLUME is reported as REGULAR.
        return profileType == ProfileType.VOLUME
                ? ChartProfileType.VOLUME
                : ChartProfileType.REGULAR;
    }

    private Candle getCandle(int candleIndex) {
        Candle candle = env.getCandles().get(candleIndex);
        if (candle == null) {
            throw new IllegalArgumentException("Invalid candle index.");
        }
        return candle;
    }

    @Override
    public ChartProfileInterval getChartProfileInterval(int index) {
        return intervals.get(index);
    }

    /**
     * index must be an interval's first index, since intervals are keyed that way; the result is
     * the price of row 0.
     */
    @Override
    public double getYMin(int index) {
        ChartProfileInterval interval = intervals.get(index);
        return interval == null ? Double.NaN : interval.barIndexToPrice(0);
    }

    /**
     * The row height is kept at no less than a thousandth of the overall range, except for
     * AUTOMATIC. Example: range 50, tick 0.01 and custom step 0.02 give max(0.02, 0.01, 0.05) =
     * 0.05.
     */
    @Override
    public double getYStep() {
        double minSize = (maxPrice - minPrice) / 1000; // min step
        double tickSize = env.getTickSize();
        if (type == null) {
            return Math.max(Math.max(step, tickSize), minSize);
        }
        switch (type) {
            case AUTOMATIC:
                return (maxPrice - minPrice) / getAutomaticSize();
            case TICKSIZE:
                return Math.max(tickSize, minSize);
            default:
                throw new IllegalArgumentException("Unknown PricePerRow: " + type);
        }
    }

    /**
     * A flat interval, where max equals min, gets a single row, which is its POC. Otherwise rows
     * are created, filled from the candles and the POC is searched. Either way the interval is
     * cached under fromIndex.
     */
    private void recalcAll(int fromIndex, int toIndex) { //индексы в терминах тиков
        log.trace("recalcAll from tick {} to tick {}", fromIndex, toIndex);
        if (calculatedInterval.getMaxPrice() == calculatedInterval.getMinPrice()) {
            calculatedInterval.createBars(1);
            calculatedInterval.setBar(0, createBar());

            calculatedInterval.setLastProcessedIndex(toIndex);
            calculateHighLowVolume(fromIndex, toIndex);
            calculatedInterval.setMax(calculatedInterval.getBar(0).getValue());

            calculatePocAndPriceRange(calculatedInterval, 0);

            calculatedInterval.setLastVolume(calculatedInterval.getMax());

            calculatedInterval.setLastHigh(FundamentalType.HIGH.getValue(getCandle(toIndex)));
        } else {
            if (calculatedInterval.getSize() <= 0) {
                throw new IllegalArgumentException(String.format(
                        "Specified step is too large: %f. Step value should be within the limits: min - %f, max - %f",
                        step, calculatedInterval.getMinPrice(), calculatedInterval.getMaxPrice()));
            }

            calculatedInterval.createBars(calculatedInterval.getSize());
            int length = calculatedInterval.getBarsCount();
            log.trace("recalcAll, bars count {}", length);

            for (int barIndex = 0; barIndex < length; barIndex++) {
                calculatedInterval.setBar(barIndex, createBar());
            }

            calculatedInterval.setLastProcessedIndex(toIndex);
            calculateHighLowVolume(fromIndex, toIndex);
            calculateMaxAndPOC();

            Candle candleTo = getCandle(toIndex);
            calculatedInterval.setLastVolume(FundamentalType.VOLUME.getValue(candleTo));
            calculatedInterval.setLastHigh(FundamentalType.HIGH.getValue(candleTo));
            calculatedInterval.setLastLow(FundamentalType.LOW.getValue(candleTo));
        }
        intervals.put(fromIndex, calculatedInterval);
    }

    /**
     * needRecalc is cleared before the loop. Global min and max already cover every candle, so the
     * nested calculate calls do not set it again and do not recurse.
     */
    protected void recalculateTotally(int lastTickIndex) {
        log.trace("recalculateTotally, tick index {}", lastTickIndex);
        resetIntervals();
        needRecalc = false;
        for (int tickIndex = 0; tickIndex <= lastTickIndex; tickIndex++) {
            calculate(tickIndex);
        }
    }

    /**
     * With false, the plot series keep their values and are overwritten as calculate runs again.
     */
    public void reset(boolean resetProfileDataHolders) {
        resetIntervals();
        maxPrice = Double.NEGATIVE_INFINITY;
        minPrice = Double.POSITIVE_INFINITY;
        needRecalc = false;

        if (resetProfileDataHolders) {
            pointOfControl.reset();
            highestValueArea.reset();
            lowestValueArea.reset();
            highest.reset();
            lowest.reset();
        }
    }

    protected void resetIntervals() {
        intervals.clear();
    }

    /**
     * Proceeds if either value is a number; comparisons with NaN are false, so a NaN side changes
     * nothing.
     */
    private void updateGlobalPriceRange(double high, double low) {
        if (!Double.isNaN(high) || !Double.isNaN(low)) {
            if (low < minPrice || high > maxPrice) {
                if (high > maxPrice) maxPrice = high;
                if (low < minPrice) minPrice = low;
                needRecalc = true;
            }
        }
    }

    /**
     * If this index was already processed, as when the last candle is updated live, the values
     * stored for it last time are first passed to changeValue with the flag true. The fresh candle
     * values are then stored for the next repeat and applied with false, and the POC is searched
     * again.
     */
    private void updateLastInterval(int lastIndex) {
        if (calculatedInterval.getBarsCount() >= 0) {
            if (calculatedInterval.getLastProcessedIndex() == lastIndex) {
                double high = calculatedInterval.getLastHigh();
                double low = calculatedInterval.getLastLow();
                double volume = calculatedInterval.getLastVolume();
                calculatedInterval.changeValue(high, low, volume, lastIndex, true);
            }

            Candle candle = getCandle(lastIndex);
            double high = FundamentalType.HIGH.getValue(candle);
            double low = FundamentalType.LOW.getValue(candle);
            double volume = FundamentalType.VOLUME.getValue(candle);

            calculatedInterval.setLastProcessedIndex(lastIndex);
            calculatedInterval.setLastHigh(high);
            calculatedInterval.setLastLow(low);
            calculatedInterval.setLastVolume(volume);
            calculatedInterval.changeValue(high, low, volume, lastIndex, false);
            calculateMaxAndPOC();
        }
    }

    /**
     * Candles with a NaN high are skipped and add nothing to the rows.
     */
    private void calculateHighLowVolume(int fromIndex, int toIndex) {
        for (int tickIndex = fromIndex; tickIndex <= toIndex; tickIndex++) {
            Candle candle = getCandle(tickIndex);
            double high = FundamentalType.HIGH.getValue(candle);
            double low = FundamentalType.LOW.getValue(candle);
            if (!Double.isNaN(high)) {
                double vol = FundamentalType.VOLUME.getValue(candle);
                calculatedInterval.changeValue(high, low, vol, tickIndex, false);
            }
        }
    }

    public ProfileIntervalsSplitter getSplitter() {
        return splitter;
    }

    @Override
    public int getNumberOfProfiles() {
        return numberOfProfiles;
    }

    @Override
    public boolean isOnExpansion() {
        return onExpansion;
    }

    public ISimpleSeries<Double> getPeriod() {
        return period;
    }

    @Override
    public double getPercentVA() {
        return percentVA;
    }

    public boolean isNeedRecalc() {
        return needRecalc;
    }

    @Override
    public TreeMap<Integer, ChartProfileInterval> getIntervals() {
        return intervals;
    }

    /**
     * getYStep, candle lookups and the data-version check read the new environment from then on.
     */
    public void setEnv(DxScriptEnvironment env) {
        this.env = env;
    }
}
