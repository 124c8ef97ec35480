/*
 * Fibonacci rays drawing model that adds a coefficient-label flag, a background highlighter and an
 * array of segments to two-point line data. Lombok generates the accessors, toString and equality;
 * the full constructor passes style, color and points to the parent and copies the rest as given.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * DTO for deserialization of the Fibonacci rays drawing model.
 * Requires the same fields as
 * {@link TwoPointsModelDto} + not initialized
 * "coefficientsVisible", "background", "segments"
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class FibRaysModelDto extends TwoPointsModelDto {

    public static final String CLASS_NAME = "FibRaysModelDto";

    /**
     * Lombok's equals and hashCode use callSuper = false, so they ignore every inherited field:
     * two models with different points but equal flag, background and segments compare equal.
     */
    private boolean coefficientsVisible;
    private HighlighterModelDto background;
    /**
     * The constructor keeps the caller's array reference rather than a copy.
     */
    private SegmentModelDto[] segments;

    public FibRaysModelDto() {
        this.className = CLASS_NAME;
    }

    public FibRaysModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint,
            DrawingPointDto secondPoint, boolean coefficientsVisible, HighlighterModelDto background,
            SegmentModelDto[] segments) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.coefficientsVisible = coefficientsVisible;
        this.background = background;
        this.segments = segments;
        this.className = CLASS_NAME;
    }
}
