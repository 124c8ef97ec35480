/*
 * Theme background and text colours of tooltips, with Lombok-generated accessors.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Tooltip {
    private ChartColor background;
    private ChartColor foreground;
}
