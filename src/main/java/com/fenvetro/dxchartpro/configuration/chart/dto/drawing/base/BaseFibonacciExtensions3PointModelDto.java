/*
 * Adds a third anchor point and the style and color of the extension line to the
 * Fibonacci-extension settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class BaseFibonacciExtensions3PointModelDto extends BaseFibonacciExtensionsModelDto {

    private DrawingPointDto thirdPoint;
    private LineStyleDto extensionLineStyle;
    private ChartColorDto extensionLineColor;
}
