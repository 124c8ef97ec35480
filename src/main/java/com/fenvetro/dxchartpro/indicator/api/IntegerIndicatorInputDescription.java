/*
 * Describes an integer input with optional bounds and a step size, through three constructors
 * ranging from fully specified to unbounded.
 */
package com.fenvetro.dxchartpro.indicator.api;

public final class IntegerIndicatorInputDescription extends NumericIndicatorInputDescription<Integer> {
    /**
     * The superclass first rejects a default below the minimum or above the maximum, and only then
     * does this constructor reject a step below 1, so for (default 5, max 10, min 1, step 0) the
     * step error is what surfaces.
     */
    public IntegerIndicatorInputDescription(String id, String name, String description, String url, String relateTo,
                                            int defaultValue,
                                            int maximumValue,
                                            int minimumValue,
                                            int stepSize) {
        super(id, name, description, url, relateTo, Integer.class, defaultValue, maximumValue, minimumValue, stepSize);
        if (stepSize < 1) {
            throw new IllegalArgumentException("stepSize = " + stepSize + " is not positive in " + getClass().getSimpleName());
        }
    }

    /**
     * Either bound may be null, meaning unbounded on that side; the step is fixed at 1.
     */
    public IntegerIndicatorInputDescription(String id, String name, String description, String url, String relateTo, int defaultValue,
                                            Integer maximumValue,
                                            Integer minimumValue) {
        super(id, name, description, url, relateTo, Integer.class, defaultValue, maximumValue, minimumValue, 1);
    }

    public IntegerIndicatorInputDescription(String id, String name, String description, String url, String relateTo, int defaultValue) {
        super(id, name, description, url, relateTo, Integer.class, defaultValue, null, null, 1);
    }

    @Override
    public int getColumns() {
        return 2;
    }
}
