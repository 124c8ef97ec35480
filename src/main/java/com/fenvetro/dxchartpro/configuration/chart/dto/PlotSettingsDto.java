package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data Transfer Object with plot settings attributes.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlotSettingsDto {

    /** Color for plot renderer */
    private ChartColorDto color;

    /** Plot renderer label */
    private String label;

    /** Line renderer style */
    private String lineStyle;

    /** Marker renderer style */
    private String markerStyle;

    /** Plot renderer width */
    private int width;

    /** Defines that customizing the plot renderer color is prohibited */
    private boolean colorCustomizationIsProhibited;

    /** Defines that customizing the plot renderer line style is prohibited */
    private boolean lineStyleCustomizationIsProhibited;

    /** Value defines rounding accuracy, so, for example, if precision=2 value will be rounded to 234.56 */
    private int precision;
}
