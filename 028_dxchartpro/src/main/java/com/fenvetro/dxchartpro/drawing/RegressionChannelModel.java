/*
 * Holds a regression channel drawing's style settings (deviation mode and price source) and caches
 * a RegressionCalculator built over the chart's candles. Changing mode or price drops the
 * calculator through model listeners, and the next updateCalculator builds a new one.
 * updateCalculator maps both drawing points to candle indices by time, recomputes regression
 * parameters only when that index pair changes, and snaps each point's price to the regression
 * value. getActualDeviation relies on a calculator already set by updateCalculator, and it
 * refreshes the deviation fields for the current mode on every call.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.drawing.impl.RegressionCalculator;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartData;

import org.jetbrains.annotations.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Model for regression channel
 */
@Originator
@EqualsAndHashCode(callSuper = true)
public class RegressionChannelModel extends BaseChannelModel implements ParallelSource {
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.REGRESSION_CHANNEL);
    /**
     * Sentinel for modes with no single symmetric deviation. Only SEGMENT_HILO assigns it, and
     * getActualDeviation then uses maxHigh or maxLow instead. The exact != comparison works
     * because the value is only ever assigned, never computed.
     */
    private static final double UNDEFINED_DEVIATION = -1.0;

    /**
     * A listener added in updateFieldsListeners clears the calculator whenever this model changes.
     */
    @OriginatorState(group = "STYLE")
    @Getter
    private EnumModelImpl<DrawingRegressionMode> mode = new EnumModelImpl<>(DrawingRegressionMode.STANDART_DEVIATION);

    @OriginatorState(group = "STYLE")
    @Getter
    private EnumModelImpl<DrawingPriceType> price = new EnumModelImpl<>(DrawingPriceType.CLOSE);

    /**
     * Null until updateCalculator runs. It is reset to null by the mode/price listener and in
     * clone, so a copy never keeps the original's calculator.
     */
    @Getter
    private RegressionCalculator calculator;

    // These fields are calculated from the mode settings
    // They are not serialized
    @Getter
    private double deviation;
    /**
     * maxHigh and maxLow are written only in SEGMENT_HILO mode; other modes leave their previous
     * values in place.
     */
    @Getter
    private double maxHigh;
    @Getter
    private double maxLow;

    /**
     * Both constructors wire the invalidation listeners, so every instance drops its calculator
     * when mode or price changes.
     */
    public RegressionChannelModel() {
        super(BaseChannelType.REGRESSION_CHANNEL);
        updateFieldsListeners();
    }

    public RegressionChannelModel(ChartSettings chartSettings) {
        super(chartSettings, BaseChannelType.REGRESSION_CHANNEL);
        updateFieldsListeners();
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Sets the {@code mode} of {@link RegressionChannelModel}
     */
    public void setMode(DrawingRegressionMode mode) {
        // Only a differing value is passed to the model, whose listeners reset the calculator.
        if (this.mode.getValue() != mode) {
            this.mode.setValue(mode);
        }
    }

    /**
     * Sets the {@code price} of {@link RegressionChannelModel}
     */
    public void setPrice(DrawingPriceType priceType) {
        if (price.getValue() != priceType) {
            price.setValue(priceType);
        }
    }

    @Override
    public RegressionChannelModel clone() throws CloneNotSupportedException {
        RegressionChannelModel result = (RegressionChannelModel) super.clone();
        // Cleared so the clone builds its own calculator from chart data on its next update.
        result.calculator = null;
        // Registers the invalidation listener on the clone's mode and price models.
        result.updateFieldsListeners();
        return result;
    }

    private void updateFieldsListeners() {
        // Ignores the event and just drops the calculator, forcing a rebuild with the new price
        // source on the next updateCalculator.
        ModelListener<DrawingEvent> listener = event -> calculator = null;
        mode.addModelListener(listener);
        price.addModelListener(listener);
    }

    /**
     * Returns actual deviation with check on undefined
     * @param multiplier ratio to the actual deviation
     * @return actual deviation
     */
    public double getActualDeviation(double multiplier) {
        recalculateDeviationIfNeeded();
        // Example with an undefined deviation: multiplier 2 gives maxHigh*2, multiplier -1 gives
        // maxLow*-1, and multiplier 0 gives maxLow*0 = 0.
        double actualDeviation = deviation != UNDEFINED_DEVIATION ? deviation : multiplier > 0 ? maxHigh : maxLow;
        return actualDeviation * multiplier;
    }

    public void updateCalculator(ChartData<?> data) {
        FundamentalType priceGetter = getPriceGetter(getPrice().getValue());
        ValueList<ChartCandle> candles = data.getAllCandles();
        // Created only when absent, so the existing calculator is reused across calls until a mode
        // or price change clears it.
        if (calculator == null) {
            calculator = new RegressionCalculator(candles, priceGetter);
        }
        // With either point missing or at a non-positive time, the calculator still exists
        // afterwards but point prices are left untouched.
        if (firstPoint == null || firstPoint.getTime() <= 0 || secondPoint == null || secondPoint.getTime() <= 0) {
            return;
        }
        int startIndex = getCandleIndexByTime(data, firstPoint.getTime());
        int endIndex = getCandleIndexByTime(data, secondPoint.getTime());
        // Calculation is skipped when either index is -1 or the range equals the calculator's last
        // one.
        if (isNeedCalculate(startIndex, endIndex)) {
            calculator.calculateParameters(startIndex, endIndex);
        }
        // Writes the regression value at each end of the range into the matching point;
        // updatePointPrice falls back to the candle price when that value is NaN.
        updatePointPrice(firstPoint, calculator.getStartValue(), candles.getElement(startIndex), priceGetter);
        updatePointPrice(secondPoint, calculator.getEndValue(), candles.getElement(endIndex), priceGetter);
    }

    private static void updatePointPrice(DrawingPoint point, double price,
                                         ChartCandle candle, FundamentalType priceGetter) {
        // Example: price NaN, a candle with close 101.5 and the CLOSE getter gives the point
        // 101.5. If the price is NaN and there is no candle, there is nothing to set.
        if (Double.isNaN(price) && candle == null) {
            return;
        }
        double priceToSet = Double.isNaN(price) ? priceGetter.getValue(candle.getOhlc()) : price;
        // Skips setPrice when the price is already equal.
        if (point.getPrice() != priceToSet) {
            point.setPrice(priceToSet);
        }
    }

    @NotNull
    private static FundamentalType getPriceGetter(DrawingPriceType price) {
        // OPEN, HIGH, LOW and HL2 map to their FundamentalType counterparts; CLOSE and any other
        // constant fall back to CLOSE.
        switch (price) {
            case OPEN:
                return FundamentalType.OPEN;
            case HIGH:
                return FundamentalType.HIGH;
            case LOW:
                return FundamentalType.LOW;
            case HL2:
                return FundamentalType.HL2;
            default:
                return FundamentalType.CLOSE;
        }
    }

    /**
     * An exact time match gives the earliest candle with that time. Otherwise the nearest
     * neighbour wins, and a tie goes to the later candle. Example with times 100 and 200: time 150
     * gives insertion point 1 with both gaps 50, so it returns 1; time 120 gives gaps 20 and 80,
     * so it returns 0.
     */
    private static int getCandleIndexByTime(ChartData<?> data, long time) {
        int index = binarySearch(data.getAllCandles(), time);
        if (index >= 0) {
            // a candle with this time was found
            // check out previous candles with the same time
            // successful candle is a single or first (with earliest index)
            for (int i = index; i > 0; i--) {
                // Walks back over equal times. Example: times 100,200,200,200 with a hit at 2
                // checks element 1 (200, equal), then element 0 (100, differs), and returns 1.
                ChartCandle candle = data.getAllCandles().getElement(i - 1);
                if (candle == null || candle.getTime() != time) {
                    return i;
                }
            }
            // Reached when every candle from 0 to the hit shares the searched time.
            return 0;
        } else {
            // there is no candle with given time, but we may choose closest one
            index = -index - 1;
            // find time stamp of candle that is before this position
            long prevDiff = Long.MAX_VALUE;
            if (index > 0) {
                ChartCandle candle = data.getAllCandles().getElement(index - 1);
                if (candle != null) {
                    prevDiff = time - candle.getTime();
                }
            }
            // find time stamp of candle that is after this position
            long nextDiff = Long.MAX_VALUE;
            if (index < data.getAllCandles().getCount()) {
                ChartCandle candle = data.getAllCandles().getElement(index);
                if (candle != null) {
                    nextDiff = candle.getTime() - time;
                }
            }
            // Happens when the list is empty or both neighbours are null. The -1 makes
            // isNeedCalculate skip the calculation.
            if (prevDiff == Long.MAX_VALUE && nextDiff == Long.MAX_VALUE) {
                return -1; // nothing was found -- report error
            }
            // return the nearest one
            return prevDiff < nextDiff ? index - 1 : index;
        }
    }

    /**
     * Expects candles sorted by ascending time. It returns the matching index, or -(insertion
     * point + 1) when there is no match, as java.util.Arrays.binarySearch does.
     */
    private static int binarySearch(ValueList<ChartCandle> candles, long key) {
        int low = 0;
        int high = candles.getCount() - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows int.
            int mid = (low + high) >>> 1;
            ChartCandle candle = candles.getElement(mid);
            if (candle == null) {
                return -1; //data has been broken before us
            }
            long midVal = candle.getTime();
            int cmp = Long.compare(midVal, key);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    private void recalculateDeviationIfNeeded() {
        // Each mode first runs, on demand, only the calculator computation it needs, then reads
        // the matching figure. SEGMENT_HILO stores the sentinel plus separate high and low
        // extremes, and any other mode yields 0.
        switch (mode.getValue()) {
            case STANDART_DEVIATION:
                calculator.calculateStandartDeviationsIfNeeded();
                deviation = calculator.getStDeviation();
                break;
            case STANDART_ERROR:
                calculator.calculateStandartDeviationsIfNeeded();
                deviation = calculator.getStErrDeviation();
                break;
            case EQUIDISTRIBUTED_DEVIATION:
                calculator.calculateMaxAndEqDeviationsIfNeeded();
                deviation = calculator.getStEqDeviation();
                break;
            case RAFF_CHANNELS:
                calculator.calculateMaxAndEqDeviationsIfNeeded();
                deviation = calculator.getMaxDeviation();
                break;
            case RAFF_CHANNELS_HILO:
                calculator.calculateMaxAndEqDeviationsIfNeeded();
                deviation = calculator.getMaxHighLowDeviation();
                break;
            case SEGMENT_HILO:
                deviation = UNDEFINED_DEVIATION;
                calculator.calculateHighLowDeviationsIfNeeded();
                maxHigh = calculator.getMaxHighPointDeviation();
                maxLow = calculator.getMaxLowPointDeviation();
                break;
            default:
                deviation = 0;
        }
    }

    /**
     * If {@param startIndex} or {@param endIndex} was not found or calculator for
     * the specified period has been already calculated,
     * then a new calculation of regression parameters is not necessary
     */
    private boolean isNeedCalculate(int startIndex, int endIndex) {
        // Example: with a last range of 10..20, a request for 10..25 returns true, 10..20 returns
        // false, and any -1 index returns false.
        return startIndex != -1 && endIndex != -1
                && (startIndex != calculator.getStartIndex() || endIndex != calculator.getEndIndex());
    }
}
