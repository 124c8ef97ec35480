/*
 * Marks a two-point drawing as a ray line; it adds no fields to TwoPointModelDto and only stamps
 * className with CLASS_NAME.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;

/**
 * Has no Lombok annotations, so equality and hash code are whatever TwoPointModelDto provides.
 */
public class RayLineModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "RayLineModelDto";

    public RayLineModelDto() {
        this.className = CLASS_NAME;
    }

    public RayLineModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint, DrawingPointDto secondPoint) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.className = CLASS_NAME;
    }
}
