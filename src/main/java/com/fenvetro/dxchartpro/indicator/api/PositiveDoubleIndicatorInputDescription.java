/*
 * Describes a double-valued indicator input by passing its id, texts, default, optional maximum
 * and minimum, and a spinner step to the numeric base class.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.util.DoubleUtils;

public final class PositiveDoubleIndicatorInputDescription extends NumericIndicatorInputDescription<Double> {

    public PositiveDoubleIndicatorInputDescription(String id, String name, String description, String url,
        String relateTo, double defaultValue, Double maximumValue, Double minimumValue
    ) {
        // The step always comes from DoubleUtils, so callers cannot set it, and the primitive
        // default is boxed to Double.
        super(id, name, description, url, relateTo, Double.class,
            defaultValue, maximumValue, minimumValue, DoubleUtils.getDefaultSpinnerStep());
    }

    @Override
    public int getColumns() {
        return 2;
    }
}
