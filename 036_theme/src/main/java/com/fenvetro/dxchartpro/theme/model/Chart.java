/*
 * Lombok-generated accessors hold the chart background and grid foreground colors.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Chart {
    private ChartColor background;
    private ChartColor gridForeground;
}
