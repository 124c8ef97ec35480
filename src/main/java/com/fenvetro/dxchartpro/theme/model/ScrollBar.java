/*
 * Lombok data holder grouping the colors used to paint a scroll bar.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class ScrollBar {
    private ChartColor background;
    private ChartColor thumbDarkShadow;
    private ChartColor thumb;
    private ChartColor track;
    private ChartColor hover;
}
