package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * One value of a plot at a candle, with its custom color (null for the plot's own color).
 */
public abstract class PlotPoint {
    /**
     * Fixed at construction; only the value can change afterwards.
     */
    private final ChartColor color;

    protected PlotPoint(ChartColor color) {
        this.color = color;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public ChartColor getColor() {
        return color;
    }
}
