package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;

/**
 * A class for translating and scaling values obtained in the external
 * coordinates system to values in the chart's internal coordinate system and
 * vice versa. Creates and maintains an instance of {@link PriceAxisConverterModel} model.
 */
public class PriceAxisConverter implements ModelListener<ChartRuntimeEvent>, ReferencePriceProvider {
    private final PriceAxisConverterModel model;
    private PriceAxisMultiplier multiplier = PriceAxisMultiplier.DEFAULT;
    private final boolean useMultiplier;
    private PriceFormatter priceFormatter;

    public PriceAxisConverter(final PriceAxisConfiguration configuration, boolean useMultiplier) {
        this(configuration, useMultiplier, null);
    }

    public PriceAxisConverter(final PriceAxisConfiguration configuration) {
        this(configuration, true, null);
    }

    public PriceAxisConverter(final PriceAxisConfiguration configuration, ChartSettings chartSettings) {
        this(configuration, true, chartSettings);
    }

    public PriceAxisConverter(final PriceAxisConfiguration configuration, boolean useMultiplier, ChartSettings chartSettings) {
        this.useMultiplier = useMultiplier;
        this.model = new PriceAxisConverterModel(configuration, chartSettings);
        // Both event kinds rebuild the multiplier and scale, so every configuration change updates
        // pixel mapping at once.
        this.model.addModelListener(e -> {
            if (e == PriceAxisEvent.NEED_RECALCULATION || e == PriceAxisEvent.RESET) {
                recalculate();
            }
        });
    }

    public PriceAxisValueTransformer getValueTransformer() {
        return getModel().getConfiguration().getValueTransformer();
    }

    public void setPriceFormatter(PriceFormatter priceFormatter) {
        this.priceFormatter = priceFormatter;
    }

    public void recalculate() {
        // Relative values such as percentages never take a multiplier; without useMultiplier the
        // current one is kept.
        if (model.getConfiguration().getValueTransformer().isRelative()) {
            multiplier = PriceAxisMultiplier.DEFAULT;
        } else if (useMultiplier) {
            // The multiplier is chosen from the largest magnitude, so a range of -5000..20 scales
            // by 5000.
            double max = Math.max(Math.abs(model.getMaximum()), Math.abs(model.getMinimum()));
            multiplier = PriceAxisMultiplier.chooseMultiplier(max);
        }
        // Runs after the multiplier update and must follow any change to extremes.
        model.setPixelsPerPrice(model.getLogic().calculatePixelsPerPrice(model));
    }

    @Override
    public void onModelChange(final ChartRuntimeEvent event) {
    }

    /**
     * Recalculate maximums and minimums of visible and global extremums
     * @param regulator bounds whose extremes will be applied
     */
    public void recalculateExtremums(PriceAxisBounds regulator) {
        // Invisible bounds and NaN reference prices contribute nothing, leaving current extremes
        // unchanged.
        if (!regulator.isVisible()) {
            return;
        }

        regulator.onPriceAxisConverterRecalculation(this);

        double reference = regulator.getReferencePrice();
        if (Double.isNaN(reference)) {
            return;
        }

        // Extremes only widen: each call merges one regulator's transformed values into the
        // running maximum and minimum.
        double visibleMax = Math.max(model.getVisibleMaximum(),
                getValueTransformer().getTransformedValue(regulator.getMaxValue(), reference));

        double visibleMin = Math.min(model.getVisibleMinimum(),
                getValueTransformer().getTransformedValue(regulator.getMinValue(), reference));

        double globalMax = Math.max(model.getGlobalMaximum(),
                getValueTransformer().getTransformedValue(regulator.getGlobalMaximum(), reference));

        double globalMin = Math.min(model.getGlobalMinimum(),
                getValueTransformer().getTransformedValue(regulator.getGlobalMinimum(), reference));

        model.setExtremums(visibleMax, visibleMin, globalMax, globalMin);
    }

    public void setReferencePrice(ReferencePriceProvider provider) {
        model.setReference(provider.getReferencePrice());
    }

    /**
     * Rounds the extremes outward to the tick size and widens ranges
     * narrower than one tick.
     *
     * @see #recalculateExtremums(PriceAxisBounds) recalculateExtremums
     */
    public void afterAllRecalculations() {
        // Intended after all regulators were merged via recalculateExtremums.
        double tickSize = model.getTickSize();
        double visibleMaximum = model.getVisibleMaximum();
        double visibleMinimum = model.getVisibleMinimum();
        double globalMaximum = model.getGlobalMaximum();
        double globalMinimum = model.getGlobalMinimum();

        if (!Double.isInfinite(visibleMaximum)) {
            // Rounding outward, e.g. tick 0.25: max 10.1 becomes 10.25 and min 9.9 becomes 9.75.
            visibleMaximum = Math.ceil(visibleMaximum / tickSize) * tickSize;
        }
        if (!Double.isInfinite(visibleMinimum)) {
            visibleMinimum = Math.floor(visibleMinimum / tickSize) * tickSize;
        }
        if (!Double.isInfinite(globalMaximum)) {
            globalMaximum = Math.ceil(globalMaximum / tickSize) * tickSize;
        }
        if (!Double.isInfinite(globalMinimum)) {
            globalMinimum = Math.floor(globalMinimum / tickSize) * tickSize;
        }

        // A range narrower than one tick is widened symmetrically, e.g. tick 1 with 5..5 becomes
        // 4.5..5.5, so the scale never has zero height.
        double visibleDifference = tickSize - (visibleMaximum - visibleMinimum);

        if (visibleDifference > 0) {
            visibleMaximum += visibleDifference / 2;
            visibleMinimum -= visibleDifference / 2;
        }

        double globalDifference = tickSize - (globalMaximum - globalMinimum);
        if (globalDifference > 0) {
            globalMaximum += globalDifference / 2;
            globalMinimum -= globalDifference / 2;
        }

        model.setExtremums(visibleMaximum, visibleMinimum, globalMaximum, globalMinimum);
    }

    /**
     * for a given price calculates the pixel (y-screen coordinate) where
     * it should be painted, according to the current scale settings.
     *
     * @param price the price to convert
     * @return pixel where this price should be painted
     */
    public double convertPriceToPixels(double price) {
        return model.getLogic().convertPriceToPixels(price, model);
    }

    /**
     * for a given pixel on the y-axis (y-screen coordinate) calculates
     * what price it means, according to the current scale settings.
     *
     * @param pixels the pixel to convert to the price
     * @return the price needed to paint at this pixel
     */
    public double convertPixelsToPrice(double pixels) {
        return model.getLogic().convertPixelsToPrice(pixels, model);
    }

    public double convertPriceToReference(double price) {
        // Gives the relative change from the reference, e.g. 110 against 100 is 0.1; a zero
        // reference yields infinity or NaN.
        return (price - model.getReference()) / model.getReference();
    }

    public double getHistogramZeroPixel() {
        return model.getLogic().getHistogramZeroPixel(model);
    }

    @Override
    public double getReferencePrice() {
        // Guards the window in which the model is not yet assigned, returning NaN for no
        // reference.
        return model == null ? Double.NaN : model.getReference();
    }

    public PriceAxisConverterModel getModel() {
        return model;
    }

    public PriceAxisMultiplier getMultiplier() {
        return multiplier;
    }

    public PriceFormatter getPriceFormatter() {
        return priceFormatter;
    }
}
