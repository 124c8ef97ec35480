/*
 * Abstract drawing model fixed by two chart points, layered on the line style and color held by
 * its parent classes.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality includes the superclass state (class name, color and line style) as well as the points.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public abstract class TwoPointsModelDto extends InternalDrawingModelDto {
    private DrawingPointDto firstPoint;
    private DrawingPointDto secondPoint;

    /**
     * Style and color go through the inherited setters because those fields belong to
     * superclasses. The implicit super() call runs first, so className is already set.
     */
    public TwoPointsModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint, DrawingPointDto secondPoint) {
        setLineStyleDto(lineStyleDto);
        setColor(color);
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
    }
}
