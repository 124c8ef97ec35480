/*
 * Holds the state that maps prices to pixels on one price axis: the pixel height, the top and
 * bottom margins, the visible and global price extremes, a reference price, the tick size and the
 * resulting pixels-per-price scale. Setters compare the new value with the old one and fire an
 * event only when it differs. Most of them fire NEED_RECALCULATION, setPixelsPerPrice fires
 * RECALCULATED, and setReference and reset fire nothing. Manual scaling lives in the
 * configuration: when its minimum is below its maximum, getMaximum and getMinimum return that
 * range instead of the visible one. Padding percentages from the chart settings are added to the
 * fixed margins only when the margins are read.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;

public class PriceAxisConverterModel extends SimpleModel<PriceAxisEvent> {
    /**
     * Margin in pixels, used before any setter call and restored by reset.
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
    private double pixelsPerPrice;
    /**
     * Default tick size; setExtremums also uses the tick size to widen a range whose bounds are
     * equal.
     */
    private double tickSize = 1e-6;

    public PriceAxisConverterModel(final PriceAxisConfiguration configuration) {
        // Without chart settings, the offset getters return the raw offsets.
        this(configuration, null);
    }

    public PriceAxisConverterModel(final PriceAxisConfiguration configuration, final ChartSettings chartSettings) {
        this.configuration = configuration;
        this.chartSettings = chartSettings;
    }

    public void setBottomOffset(final int bottomOffset) {
        if (this.bottomOffset != bottomOffset) {
            this.bottomOffset = bottomOffset;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public void setTopOffset(final int topOffset) {
        if (this.topOffset != topOffset) {
            this.topOffset = topOffset;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public double getTickSize() {
        return tickSize;
    }

    /**
     * Gets a top offset for price axis for corresponding converter model. If the top padding percentage from the chart
     * settings is provided and the pixels amount is positive, the padding is added to the top offset of the converter
     * model.
     *
     * @return the top offset
     */
    public int getTopOffset() {
        int result = topOffset;
        if (pixelsAmount > 0 && chartSettings != null && chartSettings.getTopPadding() != null) {
            // The percentage is applied to the axis height, so a padding of 5 on 400 pixels adds
            // 5/100*400 = 20, giving 30 with the default offset; intValue drops any fractional
            // percentage.
            result += Math.round(chartSettings.getTopPadding().intValue() / 100f * pixelsAmount);
        }
        return result;
    }

    /**
     * Gets a bottom offset for price axis for corresponding converter model. If the bottom padding percentage from the
     * chart settings is provided and the pixels amount is positive, the padding is added to the bottom offset of the
     * converter model.
     *
     * @return the bottom offset
     */
    public int getBottomOffset() {
        int result = bottomOffset;
        if (pixelsAmount > 0 && chartSettings != null && chartSettings.getBottomPadding() != null) {
            result += Math.round(chartSettings.getBottomPadding().intValue() / 100f * pixelsAmount);
        }
        return result;
    }

    public void setTickSize(final double tickSize) {
        if (this.tickSize != tickSize) {
            this.tickSize = tickSize;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public double getMaximum() {
        return isManualScale() ? configuration.getMaximum() : getVisibleMaximum();
    }

    public double getMinimum() {
        return isManualScale() ? configuration.getMinimum() : getVisibleMinimum();
    }

    public void setPixelsAmount(final int pixelsAmount) {
        if (this.pixelsAmount != pixelsAmount) {
            this.pixelsAmount = pixelsAmount;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public void setExtremums(double visibleMaximum, double visibleMinimum, double globalMaximum, double globalMinimum) {
        // A zero-width range is widened by one tick on each side so that it keeps a positive
        // width; for example, 100 and 100 with tick 0.01 become 100.01 and 99.99.
        if (visibleMaximum == visibleMinimum) {
            visibleMaximum += tickSize;
            visibleMinimum -= tickSize;
        }
        if (globalMaximum == globalMinimum) {
            globalMaximum += tickSize;
            globalMinimum -= tickSize;
        }
        // The comparison runs after widening, so repeating the same flat extremes does not fire
        // the event again.
        if (this.visibleMaximum != visibleMaximum || this.visibleMinimum != visibleMinimum
            || this.globalMaximum != globalMaximum || this.globalMinimum != globalMinimum) {
            this.visibleMaximum = visibleMaximum;
            this.visibleMinimum = visibleMinimum;
            this.globalMaximum = globalMaximum;
            this.globalMinimum = globalMinimum;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public void setReference(double reference) {
        this.reference = reference;
    }

    public void reset() {
        // Inverted infinite extremes make isValidScale false in automatic mode (maximum -inf <
        // minimum +inf) until setExtremums runs; no event is fired, and the tick size, pixel
        // height and scale are left as they were.
        visibleMaximum = Double.NEGATIVE_INFINITY;
        visibleMinimum = Double.POSITIVE_INFINITY;
        globalMaximum = Double.NEGATIVE_INFINITY;
        globalMinimum = Double.POSITIVE_INFINITY;
        reference = Double.NEGATIVE_INFINITY;
        topOffset = DEFAULT_OFFSET;
        bottomOffset = DEFAULT_OFFSET;
    }

    public void setPixelsPerPrice(final double pixelsPerPrice) {
        if (this.pixelsPerPrice != pixelsPerPrice) {
            this.pixelsPerPrice = pixelsPerPrice;
            // Fires RECALCULATED, not NEED_RECALCULATION, so listeners can tell a finished scale
            // apart from a request to compute one.
            fireModelChanged(PriceAxisEvent.RECALCULATED);
        }
    }

    public boolean isManualScale() {
        // Manual mode is encoded only in the configuration's range: a minimum below the maximum
        // means manual, while equal or inverted bounds mean automatic.
        return configuration.getMinimum() < configuration.getMaximum();
    }

    public void setManualMode(final boolean manualMode) {
        if (manualMode) {
            // Switching on freezes the current visible range as the manual range.
            configuration.setExtremes(visibleMinimum, visibleMaximum);
        } else {
            // Inverted infinities make isManualScale return false again.
            configuration.setExtremes(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
        }
    }

    public boolean canBeLogarithmic() {
        // The product is positive only when both bounds are non-zero and share a sign; for
        // example, -5 and 10 give -50, so a logarithmic scale is refused.
        return getMaximum() * getMinimum() > 0;
    }

    public boolean isValidScale() {
        return getMaximum() >= getMinimum();
    }

    public PriceAxisConverterLogic getLogic() {
        final PriceAxisConverterLogic logic = configuration.getLogic();
        if (logic == PriceAxisConverterLogic.LOGARITHMIC) {
            // A requested logarithmic scale falls back to NORMAL whenever the range touches or
            // crosses zero.
            return canBeLogarithmic() ? logic : PriceAxisConverterLogic.NORMAL;
        } else {
            return logic;
        }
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

    public double getPixelsPerPrice() {
        return pixelsPerPrice;
    }
}
