/*
 * Stand-in for the study library's fractional number parameter (outside code that can't be had
 * here): a default and optional bounds.
 */
package com.fenvetro.dxst.descriptors;

public final class DoubleRangeType extends AbstractParameterType {
    private final double value;
    private final Double min;
    private final Double max;

    public DoubleRangeType(String id, String name, double value, Double min, Double max) {
        super(id, name);
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public double getValue() {
        return value;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
