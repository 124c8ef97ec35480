/*
 * Holds the colour, placement and font size for a chart bubble, with Lombok generating the
 * accessors, equality and both constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChartBubbleSettingsDto {

    private ChartColorDto color;
    private String placement;
    private int fontSize;

}
