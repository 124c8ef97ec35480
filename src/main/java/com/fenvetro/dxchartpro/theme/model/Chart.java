/*
 * Groups three ChartColor fields, each null until set through its Lombok-generated setter.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Chart {

    private ChartColor background;
    private ChartColor gridForeground;
    private ChartColor zoomBackground;

}
