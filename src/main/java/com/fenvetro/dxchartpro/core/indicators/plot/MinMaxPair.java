/*
 * Holds a minimum and maximum value together with the indices where each was found. Factories
 * return unmodifiable pairs unless asked for a modifiable one, and map the empty range (positive
 * infinity as min, negative infinity as max) to the shared EMPTY_PAIR. Unmodifiable pairs are
 * anonymous subclasses whose setters throw.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

public class MinMaxPair implements Cloneable{
    /**
     * Uses the inverted infinite range that create() treats as empty, and is built by
     * createConstant, so calling setMin or setMax on it throws.
     */
    public static final MinMaxPair EMPTY_PAIR = createConstant(Double.POSITIVE_INFINITY,
        Double.NEGATIVE_INFINITY, Integer.MIN_VALUE, Integer.MIN_VALUE);
    private double min;
    private double max;
    private int minIndex;
    private int maxIndex;

    private MinMaxPair(double min, double max, int minIndex, int maxIndex) {
        this.min = min;
        this.max = max;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    public static MinMaxPair create(double min, double max, int minIndex, int maxIndex) {
        return create(min, max, minIndex, maxIndex, false);
    }

    public static MinMaxPair create(double min, double max, int index) {
        return create(min, max, index, index, false);
    }

    public static MinMaxPair create(double value, int index) {
        return create(value, value, index, index, false);
    }

    public static MinMaxPair create(double min, double max, int minIndex, int maxIndex, boolean modifiable) {
        // An empty range ignores the given indices when unmodifiable: create(+inf, -inf, 3, 4,
        // false) returns EMPTY_PAIR with indices Integer.MIN_VALUE.
        if (min == Double.POSITIVE_INFINITY && max == Double.NEGATIVE_INFINITY) {
            if (modifiable) {
                return new MinMaxPair(min, max, minIndex, maxIndex);
            } else {
                return EMPTY_PAIR;
            }
        }

        return modifiable ? new MinMaxPair(min, max, minIndex, maxIndex) : createConstant(min, max, minIndex, maxIndex);
    }

    /**
     * Automatically orders the values for pair, if min is bigger than max.
     */
    public static MinMaxPair createAuto(double value1, double value2, int index1, int index2) {
        // Swaps indices along with values, so createAuto(5, 2, 7, 9) gives min 2 at index 9 and
        // max 5 at index 7.
        return value1 <= value2 ? create(value1, value2, index1, index2) : create(value2, value1, index2, index1);
    }

    public static MinMaxPair createAuto(double value1, double value2, int index) {
        return createAuto(value1, value2, index, index);
    }

    public void setMax(double max, int maxIndex) {
        this.max = max;
        this.maxIndex = maxIndex;
    }

    public void setMin(double min, int minIndex) {
        this.min = min;
        this.minIndex = minIndex;
    }

    public static MinMaxPair createConstant(double min, double max, int minIndex, int maxIndex) {
        // Only the setters are overridden; the getters and fields behave as in a normal pair.
        return new MinMaxPair(min, max, minIndex, maxIndex) {
            public void setMax(double max, int maxIndex) {
                throw new IllegalStateException("Can't modify empty MinMaxPair.");
            }

            public void setMin(double min, int minIndex) {
                throw new IllegalStateException("Can't modify empty MinMaxPair.");
            }
        };
    }

    public MinMaxPair clone() {
        try {
            // Object.clone keeps the runtime class, so cloning an unmodifiable pair yields another
            // unmodifiable pair.
            MinMaxPair clone = (MinMaxPair) super.clone();
            clone.min = min;
            clone.max = max;
            clone.minIndex = minIndex;
            clone.maxIndex = maxIndex;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }
}
