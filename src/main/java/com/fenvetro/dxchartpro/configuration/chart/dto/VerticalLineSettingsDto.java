/*
 * Lombok data holder for vertical line styling: width, style name, font size, and base and
 * alternate colors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VerticalLineSettingsDto {
    private int width;
    private String lineStyle;
    private int fontSize;
    private ChartColorDto baseColor;
    private ChartColorDto alternateColor;
}
