package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileUtils;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.data.profile.ChartProfileBar;
import com.fenvetro.dxchartpro.data.profile.IChartProfile;
import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;
import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.dxfeed.event.candle.Candle;

import java.util.TreeMap;

import kotlin.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of an {@link IChartProfile} for use in a script environment.
 * <br>The chart is split into profile intervals by a {@link ProfileIntervalsSplitter}.
 */
public class ChartProfile implements IChartProfile {
    private static final Logger log = LoggerFactory.getLogger(ChartProfile.class);
    private final int offset;
    private final ProfileType profileType;
    private final ProfileIntervalsSplitter splitter;
    private final int numberOfProfiles;
    private final double step;
    private final PricePerRow type;
    private final boolean onExpansion;
    private final ISimpleSeries<Double> period;
    private final double percentVA;
    private double maxPrice = Double.NEGATIVE_INFINITY;
    private double minPrice = Double.POSITIVE_INFINITY;
    private boolean needRecalc;
    private ChartProfileInterval calculatedInterval;
    private boolean currentIntervalNeedRecalc;
    private final TreeMap<Integer, ChartProfileInterval> intervals = new TreeMap<>();
    /**
     * Script environment
     */
    protected DxScriptEnvironment env;
    private int firstBarForShowingPlots;
    private long lastRecalculatedDataVersion = Long.MIN_VALUE;       // environment data version of the last calculation
    private final ISimpleSeries<Double> pointOfControl = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> lowest = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> highest = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> highestValueArea = new SimpleDoubleSeries();
    private final ISimpleSeries<Double> lowestValueArea = new SimpleDoubleSeries();

    /**
     * Constructor.
     *
     * @param profileType      the type of the profile
     * @param offset           the offset of the profile in the current time scale
     * @param splitter         the splitter of the chart into profile intervals
     * @param step             the price per row: a {@link PricePerRow} id or an explicit step
     * @param numberOfProfiles the number of profiles to show
     * @param onExpansion      whether the profile is expansive or not
     * @param period           the period the profile is built for
     * @param percentVA        the percentage of Value Area
     * @param env              the script environment
     */
    public ChartProfile(
        ProfileType profileType, int offset, ProfileIntervalsSplitter splitter, double step, int numberOfProfiles,
        boolean onExpansion, ISimpleSeries<Double> period, double percentVA, DxScriptEnvironment env)
    {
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
        // The step supplier is a method reference, so each interval reads the current global price
        // range whenever it needs a row height rather than a value frozen at construction.
        this.calculatedInterval = new ChartProfileInterval(profileType, this::getYStep);
    }

    private void calculatePocAndPriceRange(ChartProfileInterval chartProfileInterval, int pocIndex) {
        chartProfileInterval.setPocIndex(pocIndex);
        // POC placement relative to the middle row: at the middle the value is shifted down half a
        // step, above it a full step, below it not at all. With 5 rows middle is 2.0, so pocIndex
        // 2 gives diff -step/2 and pocIndex 3 gives -step.
        double middle = (chartProfileInterval.getBarsCount() - 1) / 2.0;
        double diff;
        if (middle == pocIndex) {
            diff = -getYStep() / 2;
        } else {
            diff = middle > pocIndex ? 0 : -getYStep();
        }
        final double pocValue = chartProfileInterval.barIndexToPrice(pocIndex) + diff;
        // Plot series are filled over the whole interval that ends at the last processed tick, so
        // every bar of the interval shows the same POC and range.
        final int startIndex = splitter.findFirstIntervalIndex(chartProfileInterval.getLastProcessedIndex());
        final int endIndex = chartProfileInterval.getLastProcessedIndex();
        updatePocAndPriceRange(startIndex, endIndex, chartProfileInterval, pocValue);
        updateValueArea(startIndex, endIndex, chartProfileInterval, pocIndex);
    }

    private void updatePocAndPriceRange(int startIndex, int endIndex, IChartProfileInterval chartProfileInterval, double pocValue) {
        pointOfControl.fill(startIndex, endIndex, pocValue);
        highest.fill(startIndex, endIndex, chartProfileInterval.getMaxPrice());
        lowest.fill(startIndex, endIndex, chartProfileInterval.getMinPrice());
    }

    private void updateValueArea(int startIndex, int endIndex, ChartProfileInterval chartProfileInterval, int pocIndex) {
        Pair<Integer, Integer> indexes = ChartProfileUtils.calculateVA(chartProfileInterval, pocIndex, percentVA);
        chartProfileInterval.setHighVAIndex(indexes.getFirst());
        chartProfileInterval.setLowVAIndex(indexes.getSecond());
        highestValueArea.fill(startIndex, endIndex, chartProfileInterval.barIndexToPrice(indexes.getFirst()));
        lowestValueArea.fill(startIndex, endIndex, chartProfileInterval.barIndexToPrice(indexes.getSecond()));
    }

    private void calcFirstIndexForShowingPlots() {
        long currentDataVersion = env.getVersion();
        // Recomputed only when the environment data version changes, so repeated calls per tick
        // stay cheap.
        if (lastRecalculatedDataVersion != currentDataVersion) {
            lastRecalculatedDataVersion = currentDataVersion;
            // Walks back numberOfProfiles intervals from the last candle; bars before the result
            // read NaN from the plots. With 3 profiles of 10 bars and 30 candles, index ends at -1
            // and the first shown bar is 0.
            int index = env.getCandles().size() - 1;
            for (int i = 0; i < getNumberOfProfiles() && index > 0; i++) {
                index = getSplitter().findFirstIntervalIndex(index) - 1;
            }
            firstBarForShowingPlots = index + 1;
        }
    }

    private void calculateMaxAndPOC() {
        // Finds the maximum row value and, among ties, the distance of the tie closest to the
        // middle row; POC is then chosen at that distance above or below the middle.
        int length = calculatedInterval.getBarsCount();
        calculatedInterval.setMax(Double.NEGATIVE_INFINITY);
        double middleIndex = ((double) length - 1) / 2;
        // Starts larger than any real distance so the first maximum always replaces it.
        double pocIndexOffset = (double) length;
        for (int index = 0; index < length; index++) {
            ChartProfileBar bar = calculatedInterval.getBar(index);
            if (calculatedInterval.getMax() == bar.getValue()) {
                pocIndexOffset = Math.min(pocIndexOffset, Math.abs(middleIndex - index));
            } else if (calculatedInterval.getMax() < bar.getValue()) {
                pocIndexOffset = Math.abs(middleIndex - index);
                calculatedInterval.setMax(bar.getValue());
            }
        }
        // Casting truncates, so for an even row count, e.g. 4 rows with middle 1.5 and offset 0.5,
        // upper is 2 and lower is 1.
        int upper = (int) (middleIndex + pocIndexOffset);
        int lower = (int) (middleIndex - pocIndexOffset);
        boolean secondHalf = calculatedInterval.getBarValue(upper) == calculatedInterval.getMax();
        boolean firstHalf = calculatedInterval.getBarValue(lower) == calculatedInterval.getMax();
        if (firstHalf && !secondHalf) {
            calculatePocAndPriceRange(calculatedInterval, lower);
        }
        else if (secondHalf && !firstHalf) {
            calculatePocAndPriceRange(calculatedInterval, upper);
        } else {
            /*
             * if both halves (or neither) contain Max then calculate sums for the halves
             * to choose the one of them, which contains the biggest sum
             */
            double second = 0;
            double first = 0;
            // For an odd row count the middle row is excluded from both sums; ties of the sums
            // favour the lower half.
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
     * Processes a single tick in the underlying chart without recalculating all the data.
     *
     * @param index the index of the tick in the underlying chart to process
     */
    public void calculate(int index) {
        log.trace("Calculating profile values for index {}, overall candles {}", index, env.getCandles().size());
        if (index < 0) {
            return;
        }
        // Validation runs on every tick; a null type means step holds an explicit row height,
        // which must be positive.
        if (type == null && step <= 0) {
            throw new IllegalArgumentException("PricePerRow argument should be positive.");
        }
        if (getNumberOfProfiles() <= 0) {
            throw new IllegalArgumentException(String.format("Number of profiles should be positive (%d).", getNumberOfProfiles()));
        }
        // At the start of an interval a cached interval is reused; a missing one is created and
        // marked for full recalculation.
        if (splitter.isFirstIntervalIndex(index)) {
            calculatedInterval = intervals.get(index);
            currentIntervalNeedRecalc = null == calculatedInterval;
            if (currentIntervalNeedRecalc) {
                calculatedInterval = new ChartProfileInterval(profileType, this::getYStep);
            }
        }

        int lastCandleIndex = getLastCandleIndex();
        // Index may run past the loaded candles, so candle reads are clamped to the last one.
        int realCandleIndex = Math.min(index, lastCandleIndex);
        Candle currentCandle = getCandle(realCandleIndex);
        double high = FundamentalType.HIGH.getValue(currentCandle);
        double low = FundamentalType.LOW.getValue(currentCandle);
        updateGlobalPriceRange(high, low);
        // Either a global or an interval price range change forces recalculation; the global one
        // is handled later as a full recalculation.
        currentIntervalNeedRecalc |= calculatedInterval.updatePriceRange(high, low);
        if (index <= lastCandleIndex) {
            calcFirstIndexForShowingPlots();
        }
        // Rows are only built at the interval's last tick and only while no global recalculation
        // is pending, because a changing global range changes the row height of every interval.
        if (getSplitter().isLastIntervalIndex(realCandleIndex) && !needRecalc) {
            if (!currentIntervalNeedRecalc) {
                updateLastInterval(realCandleIndex);
            } else {
                recalcAll(getSplitter().findFirstIntervalIndex(index), Math.min(index, lastCandleIndex));
                currentIntervalNeedRecalc = false;
            }
        }
        // A full rebuild waits until the last candle is reached so it runs once per batch instead
        // of on every tick.
        if (needRecalc && index == lastCandleIndex) {
            recalculateTotally(index);
        }
    }

    /**
     * Returns new instance of {@link ChartProfileBar}
     * <p>
     * This method can be overridden to allow its subclasses to return their own profile bar objects
     * extended from {@link ChartProfileBar}.
     * </p>
     *
     * @return new instance of {@link ChartProfileBar}
     */
    protected ChartProfileBar createBar() {
        return new ChartProfileBar();
    }

    /**
     * Returns the number of bars in the profile.
     * <p>
     * This method can be overridden to allow its subclasses to use different number of bars.
     * </p>
     *
     * @return the current value of Automatic pricePerRow type
     */
    protected int getAutomaticSize() {
        // Row count used by AUTOMATIC: the price range is divided into this many rows.
        return 84;
    }

    /**
     * Returns the highest price of the profile interval for the given index.
     *
     * @param index the index the value is returned for
     * @return the highest price of the interval,
     * NaN if no data available for given interval
     */
    public double getHighest(int index) {
        return getLimitedPlotValue(highest, index, offset);
    }

    /**
     * Returns the upper price of the value area.
     * NaN if no data available for given interval
     */
    public double getHighestValueArea(int index) {
        return getLimitedPlotValue(highestValueArea, index, offset);
    }

    private int getLastCandleIndex() {
        return env.getCandles().size() - 1;
    }

    private double getLimitedPlotValue(final ISimpleSeries<Double> data, int index, int offset) {
        // Bars before the first shown profile read NaN so only the last numberOfProfiles profiles
        // are plotted.
        return index + offset >= firstBarForShowingPlots ? data.get(index + offset) : Double.NaN;
    }

    /**
     * Returns the lowest price of the profile interval for the given index.
     *
     * @param index the index the value is returned for
     * @return the lowest price of the interval,
     * NaN if no data available for given interval
     */
    public double getLowest(int index) {
        return getLimitedPlotValue(lowest, index, offset);
    }

    /**
     * Returns the lower price of the value area.
     * NaN if no data available for given interval
     */
    public double getLowestValueArea(int index) {
        return getLimitedPlotValue(lowestValueArea, index, offset);
    }

    /**
     * Returns the index of the POC bar in the given interval.
     *
     * @param index the index of the interval the POC is searched for.
     * @return the index number of the POC bar, 0 - for the bar with the smallest price, -1 - if there is no data for the given index.
     */
    public int getPOCIndex(int index) {
        // Any tick index maps to the interval starting at or before it via the splitter.
        ChartProfileInterval cpi = intervals.get(splitter.findFirstIntervalIndex(index));
        return cpi != null ? cpi.getPocIndex() : -1;
    }

    public double getPointOfControl(int bar) {
        return getLimitedPlotValue(pointOfControl, bar, offset);
    }

    @Override
    public ChartProfileType getProfileType() {
        return profileType == ProfileType.VOLUME ? ChartProfileType.VOLUME : ChartProfileType.REGULAR;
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

    @Override
    public double getYMin(int index) {
        ChartProfileInterval interval = intervals.get(index);
        return interval == null ? Double.NaN : interval.barIndexToPrice(0);
    }

    @Override
    public double getYStep() {
        // Row height never drops below one thousandth of the global price range, bounding the row
        // count. With range 10 the minimum is 0.01.
        double minSize = (maxPrice - minPrice) / 1000;
        double tickSize = env.getPriceIncrements().getPriceIncrement();
        if (type == null) {
            return Math.max(Math.max(step, tickSize), minSize);
        }
        switch (type) {
            case AUTOMATIC:
                return (maxPrice - minPrice) / (getAutomaticSize());
            case TICKSIZE:
                return Math.max(tickSize, minSize);
        }
        throw new IllegalArgumentException("Unknown PricePerRow: " + type);
    }

    private void recalcAll(int firstTickIndex, int lastTickIndex) {
        log.trace("recalcAll from tick {} to tick {}", firstTickIndex, lastTickIndex);
        // A flat interval with equal min and max gets a single row instead of a size computed from
        // a zero range.
        if (calculatedInterval.getMaxPrice() == calculatedInterval.getMinPrice()) {
            calculatedInterval.createBars(1);
            calculatedInterval.setBar(0, createBar());
            calculatedInterval.setLastProcessedIndex(lastTickIndex);
            calculateHighLowVolume(firstTickIndex, lastTickIndex);
            calculatedInterval.setMax(calculatedInterval.getBar(0).getValue());
            calculatePocAndPriceRange(calculatedInterval, 0);
            calculatedInterval.setLastVolume(calculatedInterval.getMax());
            calculatedInterval.setLastHigh(FundamentalType.HIGH.getValue(getCandle(lastTickIndex)));
        } else {
            // A step larger than the interval range gives zero rows, which is reported instead of
            // building an empty profile.
            if (calculatedInterval.getSize() <= 0) {
                throw new IllegalArgumentException(
                    String.format("Specified step is too large: %f. Step value should be within the limits: min - %f, max - %f",
                        step, calculatedInterval.getMinPrice(), calculatedInterval.getMaxPrice()));
            }
            calculatedInterval.createBars(calculatedInterval.getSize());
            int length = calculatedInterval.getBarsCount();
            log.trace("recalcAll, bars count {}", length);
            for (int i = 0; i < length; i++) {
                calculatedInterval.setBar(i, createBar());
            }
            calculatedInterval.setLastProcessedIndex(lastTickIndex);
            calculateHighLowVolume(firstTickIndex, lastTickIndex);
            // Last tick values are stored so updateLastInterval can subtract them when that tick
            // changes.
            calculateMaxAndPOC();
            Candle candle = getCandle(lastTickIndex);
            calculatedInterval.setLastVolume(FundamentalType.VOLUME.getValue(candle));
            calculatedInterval.setLastHigh(FundamentalType.HIGH.getValue(candle));
            calculatedInterval.setLastLow(FundamentalType.LOW.getValue(candle));
        }
        intervals.put(firstTickIndex, calculatedInterval);
    }

    /**
     * Recalculates all profiles from the beginning to the specified tick index.
     *
     * @param lastTickIndex the last tick index of the underlying chart to process
     */
    protected void recalculateTotally(int lastTickIndex) {
        log.trace("recalculateTotally, tick index {}", lastTickIndex);
        resetIntervals();
        // Cleared before replaying ticks so calculate does not trigger another total recalculation
        // recursively; it is set again only if the replay itself widens the range.
        needRecalc = false;
        for (int tickIndex = 0; tickIndex <= lastTickIndex; tickIndex++) {
            calculate(tickIndex);
        }
    }

    /**
     * Resets all the profile's intermediate data state (ie as if was just created).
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

    /**
     * Calls {@link TreeMap#clear()} for collection of Intervals.
     */
    protected void resetIntervals() {
        intervals.clear();
    }

    private void updateGlobalPriceRange(double high, double low) {
        // Candles with no prices are ignored, leaving the range untouched.
        if (Double.isNaN(high) && Double.isNaN(low)) {
            return;
        }
        if (low < minPrice || high > maxPrice) {
            if (high > maxPrice) maxPrice = high;
            if (low < minPrice) minPrice = low;
            needRecalc = true;
        }
    }

    private void updateLastInterval(int lastIndex) {
        if (calculatedInterval.getBarsCount() >= 0) {
            // The same tick arriving again is first removed using its stored values, then
            // re-added, so an updating last candle is not counted twice.
            if (calculatedInterval.getLastProcessedIndex() == lastIndex) {
                final double high = calculatedInterval.getLastHigh();
                final double low = calculatedInterval.getLastLow();
                final double volume = calculatedInterval.getLastVolume();
                calculatedInterval.changeValue(high, low, volume, lastIndex, true);
            }
            Candle candle = getCandle(lastIndex);
            final double high = FundamentalType.HIGH.getValue(candle);
            final double low = FundamentalType.LOW.getValue(candle);
            final double volume = FundamentalType.VOLUME.getValue(candle);
            calculatedInterval.setLastProcessedIndex(lastIndex);
            calculatedInterval.setLastHigh(high);
            calculatedInterval.setLastLow(low);
            calculatedInterval.setLastVolume(volume);
            calculatedInterval.changeValue(high, low, volume, lastIndex, false);
            calculateMaxAndPOC();
        }
    }

    private void calculateHighLowVolume(int firstTickIndex, int lastTickIndex) {
        for (int tickIndex = firstTickIndex; tickIndex <= lastTickIndex; tickIndex++) {
            Candle candle = getCandle(tickIndex);
            final double high = FundamentalType.HIGH.getValue(candle);
            final double low = FundamentalType.LOW.getValue(candle);
            // Candles without a high contribute no volume.
            if (!Double.isNaN(high)) {
                double vol = FundamentalType.VOLUME.getValue(candle);
                calculatedInterval.changeValue(high, low, vol, tickIndex, false);
            }
        }
    }

    /*
     *  Getters and setters.
     */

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

    public void setEnv(DxScriptEnvironment env) {
        this.env = env;
    }
}
