/*
 * Groups a chart profile's display colors and opacity: base, POC and VA colors, open, close and IB
 * colors, and separate volume colors, with Lombok-generated accessors and constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChartProfileSettingsDto {

    private ChartColorDto color;
    private ChartColorDto pocColor;
    private ChartColorDto vaColor;
    private double opacity;

    private ChartColorDto openColor;
    private ChartColorDto closeColor;
    private ChartColorDto ibColor;

    private ChartColorDto volumeColor;
    private ChartColorDto volumeVAColor;
    private ChartColorDto volumePOCColor;
}
