/*
 * Holds a pitchfork drawing: a type string, line style, color, background highlighter, and its
 * points and segments as arrays. It extends DrawingModelDto directly and, unlike the two-point
 * drawings, keeps its points in an array of any length.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class PitchforkModelDto extends DrawingModelDto {
    public static final String CLASS_NAME = "PitchforkModelDto";

    public PitchforkModelDto() {
        this.className = CLASS_NAME;
    }

    public PitchforkModelDto(String pitchforkType, LineStyleDto lineStyle, DrawingPointDto[] drawingPoints, SegmentModelDto[] segments, HighlighterModelDto background, ChartColorDto color) {
        // Sets className through the no-argument constructor before the other fields are assigned.
        this();
        this.pitchforkType = pitchforkType;
        this.lineStyle = lineStyle;
        // The caller's arrays are stored by reference, so later changes to them show through here,
        // and Lombok getters hand back the same arrays.
        this.drawingPoints = drawingPoints;
        this.segments = segments;
        this.background = background;
        this.color = color;
    }

    private String pitchforkType;
    private LineStyleDto lineStyle;
    private DrawingPointDto[] drawingPoints;
    private SegmentModelDto[] segments;
    private HighlighterModelDto background;
    private ChartColorDto color;
}
