/*
 * Describes a Fibonacci rays drawing: the two-point base holds style, color and both anchors, and
 * this class adds a coefficients flag, a background highlighter and a segment array. Lombok
 * supplies the accessors, and the full constructor fills everything and tags the instance through
 * className.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class FibRaysModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "FibRaysModelDto";

    private boolean coefficientsVisible;

    private HighlighterModelDto background;

    private SegmentModelDto[] segments;

    public FibRaysModelDto() {
        className = CLASS_NAME;
    }

    public FibRaysModelDto(
            final LineStyleDto lineStyleDto,
            final ChartColorDto color,
            final DrawingPointDto firstPoint,
            final DrawingPointDto secondPoint,
            final boolean coefficientsVisible,
            final HighlighterModelDto background,
            final SegmentModelDto[] segments
    ) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.coefficientsVisible = coefficientsVisible;
        this.background = background;
        // The array reference is kept as given, not copied, so later edits to the caller's array
        // show through this object.
        this.segments = segments;
        className = CLASS_NAME;
    }

}
