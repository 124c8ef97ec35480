/*
 * Groups six ChartColor fields, each null until set; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class App {

    private ChartColor text;
    private ChartColor background;
    private ChartColor border;
    private ChartColor selectionBackground;
    private ChartColor controlShadow;
    private ChartColor controlLtHighlight;

}
