package com.fenvetro.dxchartpro.indicator.api;

/**
 * Base for numeric inputs with optional bounds and a step. A null bound means unbounded on that
 * side.
 */
public abstract class NumericIndicatorInputDescription<M extends Number & Comparable<M>>
        extends IndicatorInputDescription<M> {

    private final M maximumValue;
    private final M minimumValue;
    private final M stepSize;

    protected NumericIndicatorInputDescription(String id, String name, String description, String url, String relateTo, Class<M> type,
                                               M defaultValue,
                                               M maximumValue,
                                               M minimumValue,
                                               M stepSize) {
        super(id, name, description, url, relateTo, type, defaultValue);

        // Ensures minimum ≤ default ≤ maximum where bounds are set. The default must not be null,
        // or compareTo throws a NullPointerException.
        if (minimumValue != null && defaultValue.compareTo(minimumValue) < 0 ||
                maximumValue != null && maximumValue.compareTo(defaultValue) < 0) {
            throw new IllegalArgumentException("(minimumValue, defaultValue, maximumValue) = (" + minimumValue + ", " +
                    defaultValue + ", " + maximumValue + ") are in wrong order in " + getClass().getSimpleName());
        }
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        // The step size is not checked here; subclasses that accept one validate it themselves.
        this.stepSize = stepSize;
    }

    public abstract int getColumns();

    /**
     * @return null if maximum value isn't bound; otherwise, the maximum possible value for this input.
     */
    public M getMaximumValue() {
        return maximumValue;
    }

    /**
     * @return null if minimum value isn't bound; otherwise, the minimum possible value for this input.
     */
    public M getMinimumValue() {
        return minimumValue;
    }

    /**
     * @return step size for this input.
     */
    public M getStepSize() {
        return stepSize;
    }
}
