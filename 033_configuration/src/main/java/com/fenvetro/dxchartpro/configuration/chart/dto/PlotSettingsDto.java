/*
 * Holds how one plot is drawn: color, label, line and marker style, width, and flags forbidding
 * color or line-style customization; Lombok generates accessors, equality and both constructors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class PlotSettingsDto {

    private ChartColorDto color;
    private String label;
    private String lineStyle;
    private String markerStyle;
    private int width;
    private boolean colorCustomizationIsProhibited;
    private boolean lineStyleCustomizationIsProhibited;

}
