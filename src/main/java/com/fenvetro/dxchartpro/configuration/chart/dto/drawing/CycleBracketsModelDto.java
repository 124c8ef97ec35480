/*
 * Carries the cycle brackets drawing through deserialization as plain two-point line data with no
 * fields of its own; its two constructors differ only in whether style, color and points are
 * passed to the parent.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;

/**
 * DTO for deserialization of the cycle brackets drawing model.
 * Requires the same fields as
 * {@link TwoPointsModelDto}
 */
public class CycleBracketsModelDto extends TwoPointsModelDto {

    public static final String CLASS_NAME = "CycleBracketsModelDto";


    public CycleBracketsModelDto() {
        this.className = CLASS_NAME;
    }

    public CycleBracketsModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint,
            DrawingPointDto secondPoint) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        // Set after the super call, so this name replaces any className value the parent
        // constructor stored.
        this.className = CLASS_NAME;
    }
}
