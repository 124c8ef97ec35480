/*
 * Holds the numbers a price axis needs to map prices to pixels: the axis height in pixels, top and
 * bottom margins, visible and global price extremes, a reference price, a tick size and a
 * pixels-per-price factor. Input setters notify listeners of the SimpleModel base with
 * NEED_RECALCULATION, and the factor is stored through the package-private setPixelsPerPrice,
 * which fires RECALCULATED instead. A range held in PriceAxisConfiguration switches the axis to
 * manual scale. Manual scale overrides the visible extremes and turns off the percentage padding
 * from ChartSettings. Logarithmic logic drops to normal whenever the active range touches or
 * crosses zero.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;

public class PriceAxisConverterModel extends SimpleModel<PriceAxisEvent> {
    /**
     * Base margin in pixels at the top and bottom of the axis, restored by reset.
     */
    private static final int DEFAULT_OFFSET = 10;

    private final PriceAxisConfiguration configuration;
    private final ChartSettings chartSettings;

    private int topOffset = DEFAULT_OFFSET;
    private int bottomOffset = DEFAULT_OFFSET;
    private int pixelsAmount;
    private double visibleMaximum;
    private double visibleMinimum;
    private double globalMaximum;
    private double globalMinimum;
    private double reference;
    /**
     * Stored only through setPixelsPerPrice, which is not public, so it is written from inside
     * this package.
     */
    private double pixelsPerPrice;
    /**
     * Amount added to and subtracted from a flat range in setExtremums so the range never has zero
     * height.
     */
    private double tickSize = 1e-6;

    public PriceAxisConverterModel(PriceAxisConfiguration configuration) {
        this(configuration, null);
    }

    public PriceAxisConverterModel(PriceAxisConfiguration configuration, ChartSettings chartSettings) {
        this.configuration = configuration;
        this.chartSettings = chartSettings;
    }

    /**
     * Like the other input setters, this returns early on an unchanged value, so listeners are
     * told to recalculate only on a real change.
     */
    public void setBottomOffset(int bottomOffset) {
        if (this.bottomOffset == bottomOffset)
            return;

        this.bottomOffset = bottomOffset;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }

    public void setTopOffset(int topOffset) {
        if (this.topOffset == topOffset)
            return;

        this.topOffset = topOffset;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }

    public double getTickSize() {
        return tickSize;
    }

    public int getTopOffset() {
        int result = topOffset;
        // Padding is a percentage of the axis height added to the base offset and applies only in
        // automatic scale; with topPadding 5 and 400 pixels the result is 10 + round(0.05 * 400) =
        // 30.
        if (pixelsAmount > 0 && !isManualScale() && chartSettings != null && chartSettings.getTopPadding() != null)
            result += Math.round(chartSettings.getTopPadding() / 100f * pixelsAmount);
        return result;
    }

    public int getBottomOffset() {
        int result = bottomOffset;
        if (pixelsAmount > 0 && !isManualScale() && chartSettings != null && chartSettings.getBottomPadding() != null)
            result += Math.round(chartSettings.getBottomPadding() / 100f * pixelsAmount);
        return result;
    }

    public void setTickSize(double tickSize) {
        if (this.tickSize == tickSize)
            return;

        this.tickSize = tickSize;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }

    /**
     * In manual scale the configured range wins; otherwise the last visible extremes from
     * setExtremums are used.
     */
    public double getMaximum() {
        if (isManualScale())
            return configuration.getMaximum();

        return getVisibleMaximum();
    }

    public double getMinimum() {
        if (isManualScale())
            return configuration.getMinimum();

        return getVisibleMinimum();
    }

    public void setPixelsAmount(int pixelsAmount) {
        if (this.pixelsAmount == pixelsAmount)
            return;

        this.pixelsAmount = pixelsAmount;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }

    public void setExtremums(double visibleMaximum, double visibleMinimum, double globalMaximum, double globalMinimum) {
        // A flat range is widened by one tick on each side; with both values 100 and the default
        // tick 1e-6 it becomes 100.000001 to 99.999999.
        if (visibleMaximum == visibleMinimum) {
            visibleMaximum += tickSize;
            visibleMinimum -= tickSize;
        }

        if (globalMaximum == globalMinimum) {
            globalMaximum += tickSize;
            globalMinimum -= tickSize;
        }

        // The comparison runs after widening, so sending the same flat range again does not fire
        // another event.
        if (this.visibleMaximum != visibleMaximum ||
            this.visibleMinimum != visibleMinimum ||
            this.globalMaximum != globalMaximum ||
            this.globalMinimum != globalMinimum) {

            this.visibleMaximum = visibleMaximum;
            this.visibleMinimum = visibleMinimum;
            this.globalMaximum = globalMaximum;
            this.globalMinimum = globalMinimum;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * The reference is stored without firing any event.
     */
    public void setReference(double reference) {
        this.reference = reference;
    }

    /**
     * Sets maxima to negative and minima to positive infinity, so any real value replaces them,
     * and restores both base offsets; no event is fired here.
     */
    public void reset() {
        visibleMaximum = Double.NEGATIVE_INFINITY;
        visibleMinimum = Double.POSITIVE_INFINITY;
        globalMaximum = Double.NEGATIVE_INFINITY;
        globalMinimum = Double.POSITIVE_INFINITY;
        reference = Double.NEGATIVE_INFINITY;
        topOffset = DEFAULT_OFFSET;
        bottomOffset = DEFAULT_OFFSET;
    }

    /**
     * Fires RECALCULATED rather than NEED_RECALCULATION, since this stores a result rather than an
     * input.
     */
    void setPixelsPerPrice(double pixelsPerPrice) {
        if (this.pixelsPerPrice == pixelsPerPrice)
            return;

        this.pixelsPerPrice = pixelsPerPrice;
        fireModelChanged(PriceAxisEvent.RECALCULATED);
    }

    /**
     * Automatic mode keeps the configuration at minimum +infinity and maximum -infinity, so only a
     * real range with minimum below maximum counts as manual.
     */
    public boolean isManualScale() {
        return configuration.getMinimum() < configuration.getMaximum();
    }

    /**
     * Turning manual mode on freezes the current visible range into the configuration; turning it
     * off writes the inverted infinite pair that isManualScale reads as automatic.
     */
    public void setManualMode(boolean manualMode) {
        if (manualMode) {
            configuration.setExtremes(visibleMinimum, visibleMaximum);
        } else {
            configuration.setExtremes(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
        }
    }

    public boolean canBeLogarithmic() {
        // A positive product means both ends share a sign and neither is zero: -5 * 10 = -50 gives
        // false, and after reset -infinity * +infinity is negative, which also gives false.
        return getMaximum() * getMinimum() > 0;
    }

    public boolean isValidScale() {
        // After reset the visible maximum is -infinity and the minimum +infinity, so this is false
        // until real extremes arrive.
        return getMaximum() >= getMinimum();
    }

    /**
     * The configured logic is returned unless it is logarithmic on a range that can't be
     * logarithmic.
     */
    public PriceAxisConverterLogic getLogic() {
        PriceAxisConverterLogic logic = configuration.getLogic();
        if (logic == PriceAxisConverterLogic.LOGARITHMIC && !canBeLogarithmic()) {
            logic = PriceAxisConverterLogic.NORMAL;
        }
        return logic;
    }

    public PriceAxisConfiguration getConfiguration() {
        return configuration;
    }

    public ChartSettings getChartSettings() {
        return chartSettings;
    }

    public int getPixelsAmount() {
        return pixelsAmount;
    }

    public double getVisibleMaximum() {
        return visibleMaximum;
    }

    public double getVisibleMinimum() {
        return visibleMinimum;
    }

    public double getGlobalMaximum() {
        return globalMaximum;
    }

    public double getGlobalMinimum() {
        return globalMinimum;
    }

    public double getReference() {
        return reference;
    }

    protected double getPixelsPerPrice() {
        return pixelsPerPrice;
    }
}
