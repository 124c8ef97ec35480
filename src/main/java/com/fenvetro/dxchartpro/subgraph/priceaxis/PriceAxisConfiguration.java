/*
 * Holds the observable settings that drive price axis conversion: converter logic, value
 * transformer, a fixed price range, drawing fitting, price increments, and the fractional and
 * absolute price flags. Each setter fires an event only when the value actually changes. RESET is
 * fired for logic, transformer, drawing fitting, the absolute price flag and cleared extremes.
 * NEED_RECALCULATION is fired for range bounds, increments and fractional prices. The range starts
 * inverted (min +∞, max −∞), meaning no fixed range is set. OVERLAPPED and REGULAR are shared
 * instances whose range, logic and transformer setters throw.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.dxfeed.glossary.PriceIncrements;

import java.util.Objects;

/**
 * Stores configuration for the price axis conversions.
 */
public class PriceAxisConfiguration extends SimpleModel<PriceAxisEvent> {
    public static final PriceAxisConfiguration OVERLAPPED =
        new ImmutablePriceAxisConfiguration(PriceAxisConverterLogic.OVERLAPPED);

    public static final PriceAxisConfiguration REGULAR =
        new ImmutablePriceAxisConfiguration(PriceAxisConverterLogic.NORMAL);

    /**
     * Returned by getPriceIncrements in place of PriceIncrements.EMPTY.
     */
    public static final PriceIncrements DEFAULT_PRICE_INCREMENTS = PriceIncrements.valueOf("0.0001");

    private PriceAxisConverterLogic logic = PriceAxisConverterLogic.NORMAL;
    private PriceAxisValueTransformer valueTransformer = PriceAxisValueTransformer.DIRECT;
    /**
     * Together with minimum at +∞, this inverted pair marks that no fixed range is set.
     */
    private double maximum = Double.NEGATIVE_INFINITY;
    private double minimum = Double.POSITIVE_INFINITY;
    private boolean fitDrawings;
    private PriceIncrements priceIncrements;
    private boolean useFractionalPrices;
    private boolean absolutePrices;
    private boolean retainManualScale;

    public void setLogic(PriceAxisConverterLogic logic) {
        if (this.logic != logic) {
            this.logic = logic;
            fireModelChanged(PriceAxisEvent.RESET);
        }
    }

    public void setValueTransformer(PriceAxisValueTransformer valueTransformer) {
        if (this.valueTransformer != valueTransformer) {
            this.valueTransformer = valueTransformer;
            fireModelChanged(PriceAxisEvent.RESET);
        }
    }

    public void setMaximum(double maximum) {
        // NaN is rejected only when assertions are enabled. A NaN would also compare unequal to
        // itself, so every later call would fire again.
        assert !Double.isNaN(maximum);
        if (this.maximum != maximum) {
            this.maximum = maximum;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public void setMinimum(double minimum) {
        assert !Double.isNaN(minimum);
        if (this.minimum != minimum) {
            this.minimum = minimum;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * Sets both bounds with a single event instead of the two that separate setMinimum and
     * setMaximum calls would fire.
     */
    public void setExtremes(double min, double max) {
        assert !Double.isNaN(min) && !Double.isNaN(max);
        if (minimum != min || maximum != max) {
            minimum = min;
            maximum = max;
            // Infinite extremes mean the fixed range was cleared, so the axis is reset
            if (Double.isInfinite(minimum) || Double.isInfinite(maximum)) {
                fireModelChanged(PriceAxisEvent.RESET);
            } else {
                fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
            }
        }
    }

    public void setFitDrawings(boolean fitDrawings) {
        if (this.fitDrawings != fitDrawings) {
            this.fitDrawings = fitDrawings;
            fireModelChanged(PriceAxisEvent.RESET);
        }
    }

    public PriceIncrements getPriceIncrements() {
        // Callers never get EMPTY back; they get the 0.0001 default instead.
        return PriceIncrements.EMPTY.equals(priceIncrements) ? DEFAULT_PRICE_INCREMENTS : priceIncrements;
    }

    public void setPriceIncrements(PriceIncrements priceIncrements) {
        // Objects.equals lets null be stored and compared without an exception.
        if (!Objects.equals(this.priceIncrements, priceIncrements)) {
            this.priceIncrements = priceIncrements;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public void setUseFractionalPrices(boolean useFractionalPrices) {
        if (this.useFractionalPrices != useFractionalPrices) {
            this.useFractionalPrices = useFractionalPrices;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * Turning absolute prices on keeps the current range and drawing fitting; only turning them
     * off clears both.
     */
    public void setAbsolutePrices(boolean absolutePrices) {
        if (this.absolutePrices != absolutePrices) {
            this.absolutePrices = absolutePrices;
            if (!absolutePrices) {
                // Leaving absolute prices clears the fixed range and drawing fitting; the range is
                // set inverted, with min positive and max negative infinity, which matches the
                // initial state.
                fitDrawings = false;
                minimum = Double.POSITIVE_INFINITY;
                maximum = Double.NEGATIVE_INFINITY;
            }
            // A single RESET covers the flag, drawing fitting and range changes.
            fireModelChanged(PriceAxisEvent.RESET);
        }
    }

    public PriceAxisConverterLogic getLogic() {
        return logic;
    }

    public PriceAxisValueTransformer getValueTransformer() {
        return valueTransformer;
    }

    public double getMaximum() {
        return maximum;
    }

    public double getMinimum() {
        return minimum;
    }

    public boolean isFitDrawings() {
        return fitDrawings;
    }

    public boolean isUseFractionalPrices() {
        return useFractionalPrices;
    }

    public boolean isAbsolutePrices() {
        return absolutePrices;
    }

    public boolean isRetainManualScale() {
        return retainManualScale;
    }

    /**
     * Unlike the other setters, this fires no event, so listeners are not told of the change.
     */
    public void setRetainManualScale(boolean retainManualScale) {
        this.retainManualScale = retainManualScale;
    }

    /**
     * Backs the shared OVERLAPPED and REGULAR constants. Only the logic, transformer and range
     * setters are blocked; the other setters are inherited unchanged.
     */
    static class ImmutablePriceAxisConfiguration extends PriceAxisConfiguration {
        public ImmutablePriceAxisConfiguration(PriceAxisConverterLogic logic) {
            // Calls the parent setter because this class's own setLogic override throws.
            super.setLogic(logic);
        }

        @Override
        public void setExtremes(double min, double max) {
            throw new UnsupportedOperationException("cannot call setExtremes on ImmutablePriceAxisConfiguration");
        }

        @Override
        public void setLogic(PriceAxisConverterLogic logic) {
            throw new UnsupportedOperationException("cannot call setLogic on ImmutablePriceAxisConfiguration");
        }

        @Override
        public void setValueTransformer(PriceAxisValueTransformer valueTransformer) {
            throw new UnsupportedOperationException("cannot call setValueTransformer on ImmutablePriceAxisConfiguration");
        }

        @Override
        public void setMaximum(double maximum) {
            throw new UnsupportedOperationException("cannot call setMaximum on ImmutablePriceAxisConfiguration");
        }

        @Override
        public void setMinimum(double minimum) {
            throw new UnsupportedOperationException("cannot call setMinimum on ImmutablePriceAxisConfiguration");
        }
    }

}
