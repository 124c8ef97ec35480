/*
 * Stand-in for the study library's whole number parameter (outside code that can't be had here): a
 * default and optional bounds.
 */
package com.fenvetro.dxst.descriptors;

public final class IntRangeType extends AbstractParameterType {
    private final int value;
    private final Integer min;
    private final Integer max;

    public IntRangeType(String id, String name, int value, Integer min, Integer max) {
        super(id, name);
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public int getValue() {
        return value;
    }

    public Integer getMin() {
        return min;
    }

    public Integer getMax() {
        return max;
    }
}
