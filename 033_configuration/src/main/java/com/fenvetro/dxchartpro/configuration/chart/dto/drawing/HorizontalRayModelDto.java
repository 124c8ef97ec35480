/*
 * Describes a horizontal ray drawing anchored at a single point. Unlike the two-point drawings, it
 * extends DrawingModelDto directly and keeps its own line style, color and point, with Lombok
 * accessors and equality over those three fields.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class HorizontalRayModelDto extends DrawingModelDto {

    public final static String CLASS_NAME = "HorizontalRayModelDto";

    private LineStyleDto lineStyleDto;

    private ChartColorDto color;

    private DrawingPointDto point;

    public HorizontalRayModelDto() {
        className = CLASS_NAME;
    }

    public HorizontalRayModelDto(
            final LineStyleDto lineStyleDto,
            final ChartColorDto color,
            final DrawingPointDto point
    ) {
        // Calling this() first runs the no-arg constructor, so className is set before the fields
        // are filled.
        this();
        this.lineStyleDto = lineStyleDto;
        this.color = color;
        this.point = point;
    }

}
