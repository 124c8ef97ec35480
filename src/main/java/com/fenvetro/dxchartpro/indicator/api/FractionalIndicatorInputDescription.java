package com.fenvetro.dxchartpro.indicator.api;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Stores information about fractional (double precision) input for {@link IndicatorDescription}.
 *
 * @see IndicatorDescription
 * @see IndicatorInputDescription
 * @see NumericIndicatorInputDescription
 * @see IntegerIndicatorInputDescription
 */
public final class FractionalIndicatorInputDescription extends NumericIndicatorInputDescription<Double> {

    /**
     * Creates new {@link FractionalIndicatorInputDescription}.
     *
     * @param id             a string, which will be stored as {@code this}-s {@code id}.
     * @param name           a string, which will be stored as {@code this}-s {@code name}.
     * @param description    a string, which will be stored as {@code this}-s {@code description}.
     * @param url            a string, which will be stored as {@code this}-s {@code url}.
     * @param relateTo       a string, which will be stored as {@code this}-s {@code relateTo}.
     * @param defaultValue   a default value for {@code this}.
     * @param maximumValue   a maximum valid value for {@code this}.
     * @param minimumValue   a minimum valid value for {@code this}.
     * @param stepSize       a step size for {@code this}.
     *
     * @throws IllegalArgumentException if {@code stepSize} is not positive.
     */
    public FractionalIndicatorInputDescription(String id, String name, String description, String url, String relateTo,
                                               double defaultValue, double maximumValue, double minimumValue,
                                               double stepSize) {
        // The superclass receives the step before this check runs, so a zero or negative step is
        // rejected only after it.
        super(id, name, description, url, relateTo, Double.class, defaultValue, maximumValue, minimumValue, stepSize);
        if (stepSize <= 0)
            throw new IllegalArgumentException("stepSize = " + stepSize + " is not positive in " + getClass().getSimpleName());
    }

    /**
     * Creates new {@link FractionalIndicatorInputDescription} with default step size of 0.1.
     *
     * @param id             a string, which will be stored as {@code this}-s {@code id}.
     * @param name           a string, which will be stored as {@code this}-s {@code name}.
     * @param description    a string, which will be stored as {@code this}-s {@code description}.
     * @param url            a string, which will be stored as {@code this}-s {@code url}.
     * @param relateTo       a string, which will be stored as {@code this}-s {@code relateTo}.
     * @param defaultValue   a default value for {@code this}.
     * @param maximumValue   a maximum valid value for {@code this}.
     * @param minimumValue   a minimum valid value for {@code this}.
     */
    public FractionalIndicatorInputDescription(String id, String name, String description, String url,
                                               String relateTo, double defaultValue, Double maximumValue,
                                               Double minimumValue) {
        // Max and min are boxed and may be null here; the step is fixed at 0.1, so no
        // positive-step check is needed.
        super(id, name, description, url, relateTo, Double.class, defaultValue, maximumValue, minimumValue, 0.1);
    }

    /**
     * Creates new {@link FractionalIndicatorInputDescription} with default step size of 0.1.
     *
     * @param id             a string, which will be stored as {@code this}-s {@code id}.
     * @param name           a string, which will be stored as {@code this}-s {@code name}.
     * @param description    a string, which will be stored as {@code this}-s {@code description}.
     * @param url            a string, which will be stored as {@code this}-s {@code url}.
     * @param relateTo       a string, which will be stored as {@code this}-s {@code relateTo}.
     * @param defaultValue   a default value for {@code this}.
     */
    public FractionalIndicatorInputDescription(String id, String name, String description, String url,
                                               String relateTo, double defaultValue) {
        // No bounds are given: both limits are passed as null.
        super(id, name, description, url, relateTo, Double.class, defaultValue, null, null, 0.1);
    }

    @Override
    public int getColumns() {
        // Input width in columns for this input type.
        return 4;
    }

    @Override
    public String formatValue(Double value) {
        // A new format per call; DecimalFormat is not thread-safe, so it is not shared.
        final NumberFormat format = new DecimalFormat();
        // Lifts the default three-digit cap, so 0.12345 prints fully instead of rounded to 0.123.
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        return format.format(value);
    }
}
