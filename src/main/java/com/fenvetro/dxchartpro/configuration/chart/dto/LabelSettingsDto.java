/*
 * Label settings holding only a color, with Lombok accessors and equality.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.Data;

@Data
public class LabelSettingsDto {

    private ChartColorDto color;
}
