/*
 * Abstract base for drawings defined by two points, holding line style, color and both points. The
 * Lombok all-args constructor takes these four fields in declaration order, matching subclass
 * super calls.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class TwoPointModelDto extends DrawingModelDto {

    private LineStyleDto lineStyleDto;
    private ChartColorDto color;
    private DrawingPointDto firstPoint;
    private DrawingPointDto secondPoint;

}
