/*
 * Ray line drawing model made from two points, a line style and a color. It adds no fields and
 * only stamps its class name tag.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;

public class RayLineModelDto extends TwoPointsModelDto {

    public static final String CLASS_NAME = "RayLineModelDto";

    public RayLineModelDto() {
        this.className = CLASS_NAME;
    }

    public RayLineModelDto(LineStyleDto lineStyleDto, ChartColorDto color,
                           DrawingPointDto firstPoint, DrawingPointDto secondPoint) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        // Set after the super call because Java requires super to run first; both constructors
        // assign it so every instance carries the tag.
        this.className = CLASS_NAME;
    }

}
