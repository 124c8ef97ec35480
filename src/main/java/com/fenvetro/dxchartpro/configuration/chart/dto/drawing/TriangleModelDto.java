/*
 * Models a triangle as a three-point drawing; the parent takes the third point, and the full
 * constructor fills the rest through inherited setters.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.ThreePointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TriangleModelDto extends ThreePointsModelDto {
    public static final String CLASS_NAME = "TriangleModelDto";

    public TriangleModelDto() {
        className = CLASS_NAME;
    }

    public TriangleModelDto(
        LineStyleDto lineStyleDto,
        ChartColorDto color,
        DrawingPointDto firstPoint,
        DrawingPointDto secondPoint,
        DrawingPointDto thirdPoint,
        HighlighterModelDto highlighter
    ) {
        // Only the third point goes to the parent constructor; the first and second points, style,
        // colour and highlighter are set afterwards.
        super(thirdPoint);
        setLineStyleDto(lineStyleDto);
        setColor(color);
        setFirstPoint(firstPoint);
        setSecondPoint(secondPoint);
        setHighlighter(highlighter);
        // Assigned last, so any className set during the parent constructor is replaced.
        className = CLASS_NAME;
    }
}
