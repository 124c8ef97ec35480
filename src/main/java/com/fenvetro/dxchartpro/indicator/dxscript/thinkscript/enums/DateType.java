package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums;

/**
 * Represents different types of date offsets used in ThinkScript, such as TODAY, YESTERDAY, DAY_BEFORE_YESTERDAY,
 * WEEK_AGO, MONTH_AGO, and YEAR_AGO.
 * The relative offset of each enum value is represented as a Double, and can be retrieved using the {@link #getRelativeOffset()} method.
 * For example, <code>TODAY</code> has a relative offset of -1.0, <code>YESTERDAY</code> has a relative offset of -2.0,
 * and <code>MONTH_AGO</code> has a relative offset of -31.0.
 */

public enum DateType {
    /**
     * Each offset is one more than the count of days back, e.g. WEEK_AGO is 7 days back plus 1,
     * which gives -8.
     */
    TODAY(-1.0),
    YESTERDAY(-2.0),
    DAY_BEFORE_YESTERDAY(-3.0),
    WEEK_AGO(-8.0),
    MONTH_AGO(-31.0),
    YEAR_AGO(-366.0);

    /**
     * The value is a boxed Double, and getRelativeOffset() returns that same object.
     */
    private final Double relativeOffset;

    DateType(Double relativeOffset) {
        this.relativeOffset = relativeOffset;
    }

    /**
     * Retrieves the relative offset for the enum value
     *
     * @return the relative offset for the enum value
     */
    public Double getRelativeOffset() {
        return relativeOffset;
    }

}
