package com.fenvetro.dxchartpro.core.indicators.arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Basic interface for all elements stored in scripts arrays
 */
public interface ScriptArrayItem<T> extends Comparable<T> {

    /**
     * absolute value of this item
     *
     * @return absolute value of this item
     */
    default T abs() {
        // Every arithmetic default throws, so an item type only supports the operations it
        // overrides; callers must not assume abs, sub, add or divide work for every item.
        throw new UnsupportedOperationException();
    }

    /**
     * Subtract another element from this one
     *
     * @param other other
     * @return difference between this and other element
     */
    default T sub(T other) {
        throw new UnsupportedOperationException();
    }

    /**
     * Add another element to this one
     *
     * @param other other
     * @return sum of element and other element
     */
    default T add(T other) {
        throw new UnsupportedOperationException();
    }

    /**
     * Divides this element by a coefficient
     *
     * @param coeff coefficient to divide
     * @return biased value
     */
    default T divide(double coeff) {
        throw new UnsupportedOperationException();
    }

    /**
     * Other object to compare with
     *
     * @param other other
     * @return true if this equals to other object
     */
    boolean equalsTo(Object other);

    @Override
    default int compareTo(@NotNull T o) {
        // Ordering is also opt-in: without an override any sort or comparison of these items fails
        // with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
