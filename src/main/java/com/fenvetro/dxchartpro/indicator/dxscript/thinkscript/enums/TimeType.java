package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums;

/**
 * Represents various type of time offsets used in ThinkScript, such as NOW.
 */
public enum TimeType {
    /**
     * NOW uses -1, the same offset as TODAY in DateType.
     */
    NOW(-1.);

    private final Double relativeOffset;

    TimeType(Double relativeOffset) {
        this.relativeOffset = relativeOffset;
    }

    public Double getRelativeOffset() {
        return this.relativeOffset;
    }
}
