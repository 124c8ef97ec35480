/*
 * Fibonacci circles drawing model that adds segment levels, two label flags and a background
 * highlighter to two-point line data. With callSuper = true, Lombok's equals and hashCode also
 * consult the parent's equals and hashCode, so inherited style, color and points take part in
 * comparison as far as the parent compares them.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * DTO for deserialization of the Fibonacci circles drawing model.
 * Requires the same fields as
 * {@link TwoPointsModelDto} + not initialized "segments",
 * "showLevels", "coeffsAsPercent", "background"
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class FibonacciCirclesModelDto extends TwoPointsModelDto {

    public static final String CLASS_NAME = "FibonacciCirclesModelDto";

    private SegmentModelDto[] segments;
    private boolean showLevels;
    private boolean coeffsAsPercent;
    private HighlighterModelDto background;

    public FibonacciCirclesModelDto() {
        this.className = CLASS_NAME;
    }

    public FibonacciCirclesModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint,
            DrawingPointDto secondPoint, SegmentModelDto[] segments, boolean showLevels, boolean coeffsAsPercent,
            HighlighterModelDto background) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.segments = segments;
        this.showLevels = showLevels;
        this.coeffsAsPercent = coeffsAsPercent;
        this.background = background;
        // Set after the super call, so this name replaces any className the parent constructor
        // stored; the segments array is kept by reference, not copied.
        this.className = CLASS_NAME;
    }

}
