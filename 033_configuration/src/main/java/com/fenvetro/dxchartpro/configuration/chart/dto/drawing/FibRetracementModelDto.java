/*
 * Describes a Fibonacci retracement drawing: on top of the two-point base it keeps six boolean
 * display flags, a background highlighter and a segment array. Lombok builds the accessors, and
 * with callSuper false its equals and hashCode look only at the fields declared here, not at the
 * points, style or color.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class FibRetracementModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "FibRetracementModelDto";

    private boolean trendVis;

    private boolean leftExpansion;

    private boolean rightExpansion;

    private boolean showCoefficients;

    private boolean showPercent;

    private boolean showPrices;

    private HighlighterModelDto background;

    private SegmentModelDto[] segments;

    public FibRetracementModelDto() {
        className = CLASS_NAME;
    }

    /**
     * The six booleans follow the field order, with trendVis first and showPrices sixth. Because
     * they share one type, a swapped argument still compiles, so callers must match this order
     * exactly.
     */
    public FibRetracementModelDto(
            final LineStyleDto lineStyleDto,
            final ChartColorDto color,
            final DrawingPointDto firstPoint,
            final DrawingPointDto secondPoint,
            final boolean trendVis,
            final boolean leftExpansion,
            final boolean rightExpansion,
            final boolean showCoefficients,
            final boolean showPercent,
            final boolean showPrices,
            final HighlighterModelDto background,
            final SegmentModelDto[] segments
    ) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.trendVis = trendVis;
        this.leftExpansion = leftExpansion;
        this.rightExpansion = rightExpansion;
        this.showCoefficients = showCoefficients;
        this.showPercent = showPercent;
        this.showPrices = showPrices;
        this.background = background;
        // Stored by reference with no copy, like the background above.
        this.segments = segments;
        className = CLASS_NAME;
    }

}
