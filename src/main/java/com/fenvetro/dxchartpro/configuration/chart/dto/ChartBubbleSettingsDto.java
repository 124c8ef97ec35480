/*
 * Lombok data holder for chart bubble settings; fontSize is 0 when built with the no-argument
 * constructor.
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

    private String style;

    private int fontSize;
}
