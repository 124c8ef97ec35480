/*
 * Regression channel drawing that fits a regression over the candles between its two anchor times
 * and takes the channel width from a chosen deviation mode. updateCalculator must run with chart
 * data before getActualDeviation or getPearsonsR, because both read the calculator it builds. It
 * also snaps the anchor prices onto the fitted line. The mode and price style fields carry a
 * listener that drops the cached calculator, so the next updateCalculator rebuilds it from the new
 * settings. deviation, maxHigh and maxLow are recomputed on each getActualDeviation call and are
 * not kept as style state.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.drawing.impl.RegressionCalculator;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartData;

import org.jetbrains.annotations.NotNull;

@Originator
public class RegressionChannelModel extends BaseChannelModel implements ParallelSource {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.REGRESSION_CHANNEL);
    /**
     * Sentinel stored in deviation when a mode uses separate upper and lower widths (maxHigh and
     * maxLow) instead of one symmetric value.
     */
    protected static final double UNDEFINED_DEVIATION = -1.0;

    @OriginatorState(group = "STYLE")
    private EnumModelImpl<DrawingRegressionMode> mode = new EnumModelImpl<>(DrawingRegressionMode.STANDART_DEVIATION);

    @OriginatorState(group = "STYLE")
    private EnumModelImpl<DrawingPriceType> price = new EnumModelImpl<>(DrawingPriceType.CLOSE);

    /**
     * Cached fit over the current candle range. It is null until updateCalculator runs, and it is
     * reset to null by a mode or price notification or by clone.
     */
    protected RegressionCalculator calculator;
    protected double deviation; // no Originator
    protected double maxHigh;   // no Originator
    protected double maxLow;    // no Originator

    public RegressionChannelModel() {
        this(BaseChannelType.REGRESSION_CHANNEL);
    }

    public RegressionChannelModel(BaseChannelType type) {
        super(type);
        // This constructor and the two-argument ChartSettings constructor wire the mode/price
        // listeners.
        updateFieldsListeners();
    }

    public RegressionChannelModel(ChartSettings chartSettings) {
        this(chartSettings, BaseChannelType.REGRESSION_CHANNEL);
    }

    public RegressionChannelModel(ChartSettings chartSettings, BaseChannelType chartType) {
        super(chartSettings, chartType);
        updateFieldsListeners();
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Writes only when the value differs, so repeating the current mode never reaches setValue on
     * the enum model.
     */
    public void setMode(final DrawingRegressionMode mode) {
        if (this.mode.getValue() != mode)
            this.mode.setValue(mode);
    }

    public void setPrice(final DrawingPriceType price) {
        if (this.price.getValue() != price)
            this.price.setValue(price);
    }

    /**
     * Drops the copied calculator so the clone builds its own on the next updateCalculator. It
     * then registers fresh listeners whose lambda resets the clone's field, not the original's.
     */
    @Override
    public RegressionChannelModel clone() throws CloneNotSupportedException {
        RegressionChannelModel result = (RegressionChannelModel) super.clone();
        result.calculator = null;
        result.updateFieldsListeners();
        return result;
    }

    private void updateFieldsListeners() {
        // The lambda ignores the event and captures this instance, so any mode or price
        // notification forces a rebuild on the next updateCalculator.
        ModelListener<DrawingEvent> listener = event -> {
            calculator = null;
        };
        mode.addModelListener(listener);
        price.addModelListener(listener);
    }

    /**
     * Scales the current deviation by k; deviation 2.0 with k = -1.5 gives -3.0. When the mode
     * stored the sentinel, a positive k uses maxHigh and a zero or negative k uses maxLow, so
     * maxHigh 4 with k 2 gives 8, and maxLow 3 with k -1 gives -3.
     */
    public double getActualDeviation(double k) {
        recalculateDeviationIfNeeded();
        double value = deviation != UNDEFINED_DEVIATION ? deviation : k > 0 ? maxHigh : maxLow;
        return value * k;
    }

    /**
     * Reads the calculator directly, so updateCalculator must have run since the last reset.
     */
    public double getPearsonsR() {
        return calculator.getPearsonsR();
    }

    /**
     * Builds the calculator lazily from all candles and the price field chosen by price. When both
     * anchors exist, it maps their times to candle indices, refits only if that range changed, and
     * writes the fitted start and end values back into the anchor prices.
     */
    public void updateCalculator(ChartData<?> data) {
        FundamentalType type = getPriceGetter(price.getValue());
        ValueList<ChartCandle> candles = data.getAllCandles();
        if (calculator == null)
            calculator = new RegressionCalculator(candles, type);
        // A time of zero or below counts as an unplaced anchor; in that case no indices are looked
        // up and the point prices are left untouched.
        if (firstPoint != null && firstPoint.getTime() > 0 && secondPoint != null && secondPoint.getTime() > 0) {
            int start = DrawingUtils.getCandleIndexByTime(data, firstPoint.getTime());
            int end = DrawingUtils.getCandleIndexByTime(data, secondPoint.getTime());
            if (isNeedCalculate(start, end))
                calculator.calculateParameters(start, end);
            updatePointPrice(firstPoint, calculator.getStartValue(), candles.getElement(start), type);
            updatePointPrice(secondPoint, calculator.getEndValue(), candles.getElement(end), type);
        }
    }

    /**
     * Uses the fitted value unless it is NaN, and then falls back to the candle's selected price
     * field. With NaN and no candle the point is left unchanged, and setPrice is called only when
     * the price actually differs.
     */
    private static void updatePointPrice(DrawingPoint point, double calculatorPrice, ChartCandle candle, FundamentalType type) {
        if (Double.isNaN(calculatorPrice) && candle == null)
            return;

        double price = Double.isNaN(calculatorPrice) ? type.getValue(candle.getOhlc()) : calculatorPrice;
        if (point.getPrice() != price) {
            point.setPrice(price);
        }
    }

    @NotNull
    private static FundamentalType getPriceGetter(DrawingPriceType price) {
        // CLOSE and any value not listed here map to FundamentalType.CLOSE.
        switch (price) {
            case OPEN:
                return FundamentalType.OPEN;
            case HIGH:
                return FundamentalType.HIGH;
            case LOW:
                return FundamentalType.LOW;
            case HL2:
                return FundamentalType.HL2;
            case CLOSE:
            default:
                return FundamentalType.CLOSE;
        }
    }

    /**
     * Asks the calculator to compute only the statistics the current mode needs, then copies the
     * matching width into deviation. SEGMENT_HILO instead stores the sentinel with separate high
     * and low widths, and an unlisted mode yields a zero-width channel.
     */
    protected void recalculateDeviationIfNeeded() {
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
                break;
        }
    }

    /**
     * True only when both indices were found and differ from the calculator's current range. A fit
     * over 10..20 is redone for 10..25 but not for 10..20 again, and an index of -1 never triggers
     * a fit.
     */
    private boolean isNeedCalculate(int firstCandleIndex, int lastCandleIndex) {
        return firstCandleIndex != -1 && lastCandleIndex != -1 &&
                (firstCandleIndex != calculator.getStartIndex() || lastCandleIndex != calculator.getEndIndex());
    }

    /**
     * Besides the base fields, compares the cached deviation values and the calculator itself, so
     * two models with identical style can differ until both hold the same computed state. The
     * canEqual call keeps the check symmetric with subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RegressionChannelModel)) {
            return false;
        }
        final RegressionChannelModel other = (RegressionChannelModel) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (Double.compare(this.getDeviation(), other.getDeviation()) != 0) {
            return false;
        }
        if (Double.compare(this.getMaxHigh(), other.getMaxHigh()) != 0) {
            return false;
        }
        if (Double.compare(this.getMaxLow(), other.getMaxLow()) != 0) {
            return false;
        }
        final Object this$mode = this.getMode();
        final Object other$mode = other.getMode();
        if (this$mode == null ? other$mode != null : !this$mode.equals(other$mode)) {
            return false;
        }
        final Object this$price = this.getPrice();
        final Object other$price = other.getPrice();
        if (this$price == null ? other$price != null : !this$price.equals(other$price)) {
            return false;
        }
        final Object this$calculator = this.getCalculator();
        final Object other$calculator = other.getCalculator();
        if (this$calculator == null ? other$calculator != null : !this$calculator.equals(other$calculator)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RegressionChannelModel;
    }

    /**
     * Mixes the same fields as equals with multiplier 59. Each double's 64 bits are folded by XOR
     * of its two halves, and 43 stands in for a null object.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final long $deviation = Double.doubleToLongBits(this.getDeviation());
        result = result * PRIME + (int) ($deviation >>> 32 ^ $deviation);
        final long $maxHigh = Double.doubleToLongBits(this.getMaxHigh());
        result = result * PRIME + (int) ($maxHigh >>> 32 ^ $maxHigh);
        final long $maxLow = Double.doubleToLongBits(this.getMaxLow());
        result = result * PRIME + (int) ($maxLow >>> 32 ^ $maxLow);
        final Object $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        final Object $price = this.getPrice();
        result = result * PRIME + ($price == null ? 43 : $price.hashCode());
        final Object $calculator = this.getCalculator();
        result = result * PRIME + ($calculator == null ? 43 : $calculator.hashCode());
        return result;
    }

    public EnumModelImpl<DrawingRegressionMode> getMode() {
        return this.mode;
    }

    public EnumModelImpl<DrawingPriceType> getPrice() {
        return this.price;
    }

    public RegressionCalculator getCalculator() {
        return this.calculator;
    }

    public double getDeviation() {
        return this.deviation;
    }

    public double getMaxHigh() {
        return this.maxHigh;
    }

    public double getMaxLow() {
        return this.maxLow;
    }
}
