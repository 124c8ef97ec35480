/*
 * Theme colours of the crosshair line and its text, with Lombok accessors.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class CrossHair {
    private ChartColor foreground;
    private ChartColor text;
}
