package com.fenvetro.dxchartpro.indicator.api;

/**
 * Represents a pair of double values
 */
public interface DoublesPair {

    double getFirstValue();

    double getSecondValue();

    /**
     * Named for Kotlin destructuring, so a pair can be unpacked as (first, second).
     */
    default double component1() {
        return getFirstValue();
    }

    default double component2() {
        return getSecondValue();
    }
}
