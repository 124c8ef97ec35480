/*
 * Keeps the scale state of one price axis: its pixel height, the visible and global price
 * extremes, the tick size, the top and bottom offsets, pixels-per-price and a reference value.
 * Each setter compares the new value with the stored one and, only on a change, fires an event
 * through SimpleModel. Most fire NEED_RECALCULATION, setPixelsPerPrice fires RECALCULATED, and
 * setReference fires nothing. In manual scale, getMaximum and getMinimum return the
 * configuration's bounds instead of the visible extremes. The offsets combine stored pixel values
 * with percentage padding from the optional chart settings.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;

public class PriceAxisConverterModel extends SimpleModel<PriceAxisEvent> {
    /**
     * Pixel margin used for both top and bottom when no chart settings are present, both at
     * construction and in reset.
     */
    private static final int DEFAULT_OFFSET = 10;

    private final PriceAxisConfiguration configuration;
    private final ChartSettings chartSettings;

    private int topOffset = DEFAULT_OFFSET;
    private int bottomOffset = DEFAULT_OFFSET;

    /**
     * Stays zero until setPixelsAmount is called, and while it is not positive the offset getters
     * skip the percentage padding.
     */
    private int pixelsAmount;

    private double visibleMaximum;
    private double visibleMinimum;
    private double globalMaximum;
    private double globalMinimum;
    private double reference;
    private double pixelsPerPrice;
    /**
     * Used by setExtremums to widen a range of zero height, so it should be set before the
     * extremes it is meant to widen.
     */
    private double tickSize = 1e-6;

    public PriceAxisConverterModel(PriceAxisConfiguration configuration) {
        this(configuration, null);
    }

    public PriceAxisConverterModel(PriceAxisConfiguration configuration, ChartSettings chartSettings) {
        this.configuration = configuration;
        this.chartSettings = chartSettings;
        updatePaddingWithChartSettings();
    }

    public void setBottomOffset(int bottomOffset) {
        if (this.bottomOffset != bottomOffset) {
            this.bottomOffset = bottomOffset;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public void setTopOffset(int topOffset) {
        if (this.topOffset != topOffset) {
            this.topOffset = topOffset;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * Adds the settings' top padding as a percentage of the axis height, e.g. topOffset 10,
     * padding 5 and 400 pixels give 10 + round(0.05 * 400) = 30.
     */
    public int getTopOffset() {
        int result = topOffset;
        if (pixelsAmount > 0 && chartSettings != null && chartSettings.getTopPadding() != null) {
            result += Math.round(chartSettings.getTopPadding() / 100F * pixelsAmount);
        }
        return result;
    }

    /**
     * Same rule as getTopOffset with the bottom padding, e.g. bottomOffset 10, padding 2 and 300
     * pixels give 10 + 6 = 16.
     */
    public int getBottomOffset() {
        int result = bottomOffset;
        if (pixelsAmount > 0 && chartSettings != null && chartSettings.getBottomPadding() != null) {
            result += Math.round(chartSettings.getBottomPadding() / 100F * pixelsAmount);
        }
        return result;
    }

    /**
     * Called from the constructor and from reset; a null padding entry leaves the current offset
     * unchanged.
     */
    private void updatePaddingWithChartSettings() {
        if (chartSettings != null) {
            if (chartSettings.getTopPadding() != null) topOffset = chartSettings.getTopPadding();
            if (chartSettings.getBottomPadding() != null) bottomOffset = chartSettings.getBottomPadding();
        }
    }

    /**
     * A new tick size does not re-widen extremes that are already stored and only affects later
     * setExtremums calls.
     */
    public void setTickSize(double candlePriceTick) {
        if (this.tickSize != candlePriceTick) {
            this.tickSize = candlePriceTick;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public double getMaximum() {
        if (isManualScale()) {
            return configuration.getMaximum();
        } else return getVisibleMaximum();
    }

    public double getMinimum() {
        if (isManualScale()) {
            return configuration.getMinimum();
        } else return getVisibleMinimum();
    }

    public void setPixelsAmount(int pixelsAmount) {
        if (this.pixelsAmount != pixelsAmount) {
            this.pixelsAmount = pixelsAmount;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * A flat range is widened by one tick on each side before comparing, e.g. visible 100 and 100
     * with tick 0.01 become 100.01 and 99.99. The event fires only if any of the four stored
     * values then differs.
     */
    public void setExtremums(double visibleMaximum, double visibleMinimum, double globalMaximum, double globalMinimum) {
        if (visibleMaximum == visibleMinimum) {
            // extend scale artificially
            visibleMaximum += tickSize;
            visibleMinimum -= tickSize;
        }

        if (globalMaximum == globalMinimum) {
            // extend scale artificially
            globalMaximum += tickSize;
            globalMinimum -= tickSize;
        }

        if (this.visibleMaximum != visibleMaximum || this.visibleMinimum != visibleMinimum ||
            this.globalMaximum != globalMaximum || this.globalMinimum != globalMinimum) {
            this.visibleMaximum = visibleMaximum;
            this.visibleMinimum = visibleMinimum;
            this.globalMaximum = globalMaximum;
            this.globalMinimum = globalMinimum;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * Restores the inverted infinity sentinels without firing an event, so a later setExtremums
     * with finite values counts as a change and fires. Until then isValidScale is false, unless
     * the scale is manual.
     */
    public void reset() {
        visibleMaximum = Double.NEGATIVE_INFINITY;
        visibleMinimum = Double.POSITIVE_INFINITY;
        globalMaximum = Double.NEGATIVE_INFINITY;
        globalMinimum = Double.POSITIVE_INFINITY;
        reference = Double.NEGATIVE_INFINITY;
        if (chartSettings == null) {
            topOffset = DEFAULT_OFFSET;
            bottomOffset = DEFAULT_OFFSET;
        } else {
            updatePaddingWithChartSettings();
        }
    }

    /**
     * Fires RECALCULATED rather than NEED_RECALCULATION, so listeners can tell that a computed
     * result was stored.
     */
    public void setPixelsPerPrice(double pixelsPerPrice) {
        if (this.pixelsPerPrice != pixelsPerPrice) {
            this.pixelsPerPrice = pixelsPerPrice;
            fireModelChanged(PriceAxisEvent.RECALCULATED);
        }
    }

    public boolean isManualScale() {
        return configuration.isManualScale();
    }

    /**
     * Turning manual mode on copies the current visible bounds into the configuration, while
     * turning it off passes the same inverted infinity pair that reset uses.
     */
    public void setManualMode(boolean on) {
        if (on) {
            configuration.setExtremes(visibleMinimum, visibleMaximum);
        } else {
            configuration.setExtremes(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
        }
    }

    /**
     * The product is positive only when both bounds have the same sign and neither is zero, e.g.
     * -5 and 10 give -50 and return false.
     */
    public boolean canBeLogarithmic() {
        return getMaximum() * getMinimum() > 0;
    }

    public boolean isValidScale() {
        return getMaximum() >= getMinimum();
    }

    /**
     * Falls back to NORMAL when a logarithmic scale is configured but the range crosses or touches
     * zero.
     */
    public PriceAxisConverterLogic getLogic() {
        var logic = configuration.getLogic();
        if (logic == PriceAxisConverterLogic.LOGARITHMIC && !canBeLogarithmic()) {
            return PriceAxisConverterLogic.NORMAL;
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

    /**
     * Unlike the other setters, it stores the value without firing an event.
     */
    public void setReference(double reference) {
        this.reference = reference;
    }

    public double getPixelsPerPrice() {
        return pixelsPerPrice;
    }

    public double getTickSize() {
        return tickSize;
    }

}
