/*
 * Describes a horizontal ray anchored at one drawing point, carrying the line style and color it
 * inherits.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.InternalDrawingModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HorizontalRayModelDto extends InternalDrawingModelDto {

    public final static String CLASS_NAME = "HorizontalRayModelDto";

    private DrawingPointDto point;

    public HorizontalRayModelDto() {
        this.className = CLASS_NAME;
    }

    public HorizontalRayModelDto(
            LineStyleDto lineStyleDto,
            ChartColorDto color,
            DrawingPointDto point) {
        // Chaining to the no-arg constructor sets className first. Line style and color then go
        // through the inherited setters, and the point is stored as given.
        this();
        setLineStyleDto(lineStyleDto);
        setColor(color);
        this.point = point;
    }
}
