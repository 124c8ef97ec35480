/*
 * Color as red, green, blue and alpha components, with Lombok accessors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.Data;

@Data
public class ChartColorDto {

    private int red;
    private int green;
    private int blue;
    private int alpha;
}
