/*
 * Extended line drawing model holding the same two-point data as its parent, tagged with its own
 * class name by either constructor so each instance reports this drawing type.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;

/**
 * DTO for deserialization of the extended line drawing model.
 * Requires the same fields as
 * {@link TwoPointsModelDto}
 */
public class ExtendedLineModelDto extends TwoPointsModelDto {
    public static final String CLASS_NAME = "ExtendedLineModelDto";

    public ExtendedLineModelDto() {
        this.className = CLASS_NAME;
    }

    public ExtendedLineModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint,
            DrawingPointDto secondPoint) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        // Assigned last, so it overrides any className set while the parent constructor ran.
        this.className = CLASS_NAME;
    }

}
