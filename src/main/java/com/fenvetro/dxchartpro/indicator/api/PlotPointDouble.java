/*
 * Plot point that holds a Double, which may be null.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class PlotPointDouble extends PlotPoint {
    private Double value;

    public PlotPointDouble(Double value, ChartColor color) {
        super(color);
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Casts without converting, so an Integer such as 5 throws ClassCastException; pass 5.0
        // instead.
        this.value = (Double) value;
    }
}
