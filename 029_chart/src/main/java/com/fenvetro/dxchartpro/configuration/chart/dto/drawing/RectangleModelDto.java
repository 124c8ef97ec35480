/*
 * Pairs a two-point rectangle with a highlighter model; Lombok supplies the accessors, and
 * equality covers both the parent's state and the highlighter.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RectangleModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "RectangleModelDto";
    /**
     * Stays null when the object is built with the no-arg constructor.
     */
    private HighlighterModelDto highlighter;

    public RectangleModelDto() {
        className = CLASS_NAME;
    }

    public RectangleModelDto(
        LineStyleDto lineStyleDto,
        ChartColorDto color,
        DrawingPointDto firstPoint,
        DrawingPointDto secondPoint,
        HighlighterModelDto highlighter
    ) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.highlighter = highlighter;
        // Set after the parent constructor, so this type's name is the one kept.
        className = CLASS_NAME;
    }
}
