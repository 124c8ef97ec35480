/*
 * Converts axis values to a scale based on a reference value and back. DIRECT passes values
 * through, RELATIVE_MAIN gives the fractional change from the reference, and RELATIVE divides by
 * the reference's magnitude. For each constant, getOriginalValue undoes getTransformedValue for
 * the same reference.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

public enum PriceAxisValueTransformer {
    DIRECT {
        @Override
        public double getTransformedValue(double value, double reference) {
            return value;
        }

        @Override
        public double getOriginalValue(double value, double reference) {
            return value;
        }
    },
    RELATIVE_MAIN {
        @Override
        public double getTransformedValue(double value, double reference) {
            // Example: value 110, reference 100 gives 0.1; reference -100 gives 2.1. A zero
            // reference divides by zero and gives an infinity or NaN.
            return Double.isNaN(value) ? Double.NaN : (value - reference) / Math.abs(reference);
        }

        @Override
        public double getOriginalValue(double value, double reference) {
            // Inverse of the above: 0.1 with reference 100 gives 0.1 * 100 + 100 = 110.
            return Double.isNaN(reference) || Double.isNaN(value) ? Double.NaN : value * Math.abs(reference) + reference;
        }
    }, RELATIVE {
        @Override
        public double getTransformedValue(double value, double reference) {
            // Example: 50 with reference -25 gives 2.
            return Double.isNaN(value) ? Double.NaN : value / Math.abs(reference);
        }

        @Override
        public double getOriginalValue(double value, double reference) {
            return Double.isNaN(reference) || Double.isNaN(value) ? Double.NaN : value * Math.abs(reference);
        }
    };

    public abstract double getTransformedValue(double value, double reference);

    public abstract double getOriginalValue(double value, double reference);

    public boolean isRelative() {
        return this == RELATIVE || this == RELATIVE_MAIN;
    }
}
