/*
 * Observable price-axis settings: converter logic, value transformer, price extremes, fit-drawings
 * flag, price increments and fractional-price flag. Each setter returns without an event when the
 * value is unchanged. Otherwise, changes to the logic, extremes, increments and fractional flag
 * fire NEED_RECALCULATION, while the transformer and fit-drawings flag fire RESET. Two shared
 * instances, OVERLAPPED and REGULAR, throw UnsupportedOperationException from setLogic,
 * setValueTransformer, setMaximum, setMinimum and setExtremes.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.dxfeed.glossary.PriceIncrements;

import java.util.Objects;

public class PriceAxisConfiguration extends SimpleModel<PriceAxisEvent> {

    public static PriceAxisConfiguration OVERLAPPED = new ImmutablePriceAxisConfiguration(PriceAxisConverterLogic.OVERLAPPED);
    public static PriceAxisConfiguration REGULAR = new ImmutablePriceAxisConfiguration(PriceAxisConverterLogic.NORMAL);

    private PriceAxisConverterLogic logic = PriceAxisConverterLogic.NORMAL;
    private PriceAxisValueTransformer valueTransformer = PriceAxisValueTransformer.DIRECT;
    /**
     * The bounds start inverted, maximum −∞ and minimum +∞, so no range is set until extremes
     * arrive.
     */
    private double maximum = Double.NEGATIVE_INFINITY;
    private double minimum = Double.POSITIVE_INFINITY;
    private boolean fitDrawings;
    private PriceIncrements priceIncrements;
    private boolean useFractionalPrices;

    public PriceAxisConverterLogic getLogic() {
        return logic;
    }

    public void setLogic(PriceAxisConverterLogic logic) {
        if (this.logic == logic) {
            return;
        }
        this.logic = logic;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }

    public PriceAxisValueTransformer getValueTransformer() {
        return valueTransformer;
    }

    public void setValueTransformer(PriceAxisValueTransformer valueTransformer) {
        if (this.valueTransformer == valueTransformer) {
            return;
        }
        this.valueTransformer = valueTransformer;
        fireModelChanged(PriceAxisEvent.RESET);
    }

    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        // The assertion only runs with assertions enabled. The == check treats 0.0 and −0.0 as
        // equal, so that change fires nothing.
        assert !Double.isNaN(maximum);
        if (this.maximum == maximum) {
            return;
        }
        this.maximum = maximum;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }
    public double getMinimum() {
        return minimum;
    }
    public void setMinimum(double minimum) {
        assert !Double.isNaN(minimum);
        if (this.minimum == minimum) {
            return;
        }
        this.minimum = minimum;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }


    /**
     * Updates both bounds with a single event, where calling setMinimum and then setMaximum could
     * fire two.
     */
    public void setExtremes(double minimum, double maximum) {
        assert !Double.isNaN(minimum) && !Double.isNaN(maximum);
        if (this.minimum == minimum && this.maximum == maximum) {
            return;
        }
        this.minimum = minimum;
        this.maximum = maximum;
        fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
    }

    public boolean isFitDrawings() {
        return fitDrawings;
    }

    public void setFitDrawings(boolean fitDrawings) {
        if (this.fitDrawings == fitDrawings) {
            return;
        }
        this.fitDrawings = fitDrawings;
        fireModelChanged(PriceAxisEvent.RESET);
    }


    /**
     * Maps n decimal digits to an increment of 10^−n, e.g. n = 2 gives 0.01.
     */
    @Deprecated
    public void setPresicion(int n) {
        setPriceIncrements(PriceIncrements.valueOf(Math.pow(10, -n)));
    }

    public void setPriceIncrements(PriceIncrements priceIncrements) {
        // Objects.equals handles null on either side and treats an equal but distinct instance as
        // no change.
        if (!Objects.equals(this.priceIncrements, priceIncrements)) {
            this.priceIncrements = priceIncrements;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    public PriceIncrements getPriceIncrements() {
        return priceIncrements;
    }

    public boolean isUseFractionalPrices() {
        return useFractionalPrices;
    }

    public void setUseFractionalPrices(boolean useFractionalPrices) {
        if (this.useFractionalPrices != useFractionalPrices) {
            this.useFractionalPrices = useFractionalPrices;
            fireModelChanged(PriceAxisEvent.NEED_RECALCULATION);
        }
    }

    /**
     * Backs OVERLAPPED and REGULAR. It keeps the base class's listeners and events but overrides
     * five setters to throw.
     */
    private static class ImmutablePriceAxisConfiguration extends PriceAxisConfiguration {

        public ImmutablePriceAxisConfiguration(PriceAxisConverterLogic logic) {
            // Calls super.setLogic because the overriding setLogic throws; the change fires
            // NEED_RECALCULATION during construction.
            super.setLogic(logic);
        }

        @Override
        public void setExtremes(double minimum, double maximum) {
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
