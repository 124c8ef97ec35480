/*
 * Describes a Fibonacci circles drawing that adds a segment array, a showLevels flag, a
 * coeffsAsPercent flag and a background highlighter to the two-point base. Lombok accessors are
 * generated, and equality covers these four fields only.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class FibonacciCirclesModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "FibonacciCirclesModelDto";

    private SegmentModelDto[] segments;

    private boolean showLevels;

    private boolean coeffsAsPercent;

    private HighlighterModelDto background;

    public FibonacciCirclesModelDto() {
        className = CLASS_NAME;
    }

    /**
     * Parameter order differs from the other Fibonacci constructors: segments come right after the
     * points and background comes last, so argument lists cannot be copied over from those
     * constructors unchanged.
     */
    public FibonacciCirclesModelDto(
            final LineStyleDto lineStyleDto,
            final ChartColorDto color,
            final DrawingPointDto firstPoint,
            final DrawingPointDto secondPoint,
            final SegmentModelDto[] segments,
            final boolean showLevels,
            final boolean coeffsAsPercent,
            final HighlighterModelDto background
    ) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.segments = segments;
        this.showLevels = showLevels;
        this.coeffsAsPercent = coeffsAsPercent;
        this.background = background;
        className = CLASS_NAME;
    }

}
