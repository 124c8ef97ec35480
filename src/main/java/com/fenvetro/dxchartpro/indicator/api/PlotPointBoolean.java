/*
 * Plot point that holds a Boolean, which may be null.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class PlotPointBoolean extends PlotPoint {
    private Boolean value;

    public PlotPointBoolean(Boolean value, ChartColor color) {
        super(color);
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Any value that is not a Boolean throws ClassCastException; null is accepted.
        this.value = (Boolean) value;
    }
}
