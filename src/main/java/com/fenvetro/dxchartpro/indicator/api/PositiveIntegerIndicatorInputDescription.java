/*
 * Describes an integer input whose fully specified constructor requires a minimum of at least 1;
 * the other constructors pass their bounds to the superclass with a step of 1.
 */
package com.fenvetro.dxchartpro.indicator.api;

public final class PositiveIntegerIndicatorInputDescription extends NumericIndicatorInputDescription<Integer> {
    /**
     * These checks run after the superclass order check: (default 1, max 10, min 0, step 1) passes
     * the order check and then fails here on the minimum.
     */
    public PositiveIntegerIndicatorInputDescription(String id, String name, String description, String url, String relateTo,
                                                    int defaultValue,
                                                    int maximumValue,
                                                    int minimumValue,
                                                    int stepSize) {
        super(id, name, description, url, relateTo, Integer.class, defaultValue, maximumValue, minimumValue, stepSize);
        if (minimumValue < 1) {
            throw new IllegalArgumentException("Wrong minimum value " + minimumValue + " in " + getClass().getSimpleName());
        }
        if (stepSize < 1) {
            throw new IllegalArgumentException("stepSize = " + stepSize + " is not positive in " + getClass().getSimpleName());
        }
    }

    /**
     * The minimum is not compared with 1 here; only the superclass ordering applies, and null
     * bounds are skipped.
     */
    public PositiveIntegerIndicatorInputDescription(String id, String name, String description, String url, String relateTo, int defaultValue,
                                                    Integer maximumValue,
                                                    Integer minimumValue) {
        super(id, name, description, url, relateTo, Integer.class, defaultValue, maximumValue, minimumValue, 1);
    }

    /**
     * Bounded below by 0 and unbounded above, so a negative default throws.
     */
    public PositiveIntegerIndicatorInputDescription(String id, String name, String description, String url, String relateTo, int defaultValue) {
        super(id, name, description, url, relateTo, Integer.class, defaultValue, null, 0, 1);
    }

    @Override
    public int getColumns() {
        return 2;
    }
}
