/*
 * Describes an indicator input whose value is a ChartColor, with ChartColor.class as the runtime
 * type in the base description.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Stores color indicator input description.
 * @see com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription
 */
public class ColorIndicatorInputDescription extends IndicatorInputDescription<ChartColor> {
    public ColorIndicatorInputDescription(String id, String name, String description, String url, String relateTo, ChartColor defaultValue) {
        super(id, name, description, url, relateTo, ChartColor.class, defaultValue);
    }

    /**
     * Overrides the setter to write the inherited defaultValue field directly.
     */
    @Override
    public void setDefaultValue(ChartColor chartColor) {
        this.defaultValue = chartColor;
    }
}
