/*
 * Models a cycle-brackets drawing with only inherited two-point state, and both constructors stamp
 * className with this type's name.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;

public class CycleBracketsModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "CycleBracketsModelDto";

    public CycleBracketsModelDto() {
        className = CLASS_NAME;
    }

    public CycleBracketsModelDto(
        LineStyleDto lineStyleDto,
        ChartColorDto color,
        DrawingPointDto firstPoint,
        DrawingPointDto secondPoint
    ) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        // Assigned after the parent constructor runs, so this type's name replaces whatever
        // className the parent sets.
        className = CLASS_NAME;
    }
}
