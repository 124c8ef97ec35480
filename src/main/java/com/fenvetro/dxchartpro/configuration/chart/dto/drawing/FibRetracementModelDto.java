/*
 * Fibonacci retracement drawing model that adds seven display flags, a background highlighter and
 * segment levels to two-point line data. Instances come from the no-argument constructor, which
 * sets only the class name, or from the full constructor, which hands style, color and points to
 * the parent and copies everything else as given.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * DTO for deserialization of the Fibonacci retracement drawing model.
 * Requires the same fields as
 * {@link TwoPointsModelDto} + not initialized "trendVis",
 * "leftExpansion", "rightExpansion", "showCoefficients", "showPrices", "showPercent",
 * "isLogScaled", "background", "segments"
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class FibRetracementModelDto extends TwoPointsModelDto {

    public static final String CLASS_NAME = "FibRetracementModelDto";

    private boolean trendVis;
    private boolean leftExpansion;
    private boolean rightExpansion;
    private boolean showCoefficients;
    private boolean showPercent;
    private boolean showPrices;
    /**
     * Lombok strips the "is" prefix from boolean fields, so this one is exposed as isLogScaled()
     * and setLogScaled(boolean).
     */
    private boolean isLogScaled;
    private HighlighterModelDto background;
    /**
     * Kept as the caller's array reference; Lombok's equals compares it element by element and,
     * with callSuper = false, ignores all inherited fields.
     */
    private SegmentModelDto[] segments;

    public FibRetracementModelDto() {
        this.className = CLASS_NAME;
    }

    public FibRetracementModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint,
            DrawingPointDto secondPoint, boolean trendVis, boolean leftExpansion, boolean rightExpansion,
            boolean showCoefficients, boolean showPercent, boolean showPrices, boolean isLogScaled,
            HighlighterModelDto background, SegmentModelDto[] segments) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.trendVis = trendVis;
        this.leftExpansion = leftExpansion;
        this.rightExpansion = rightExpansion;
        this.showCoefficients = showCoefficients;
        this.showPercent = showPercent;
        this.showPrices = showPrices;
        this.background = background;
        this.segments = segments;
        this.isLogScaled = isLogScaled;
        // Assigned last, so it overrides any className the parent constructor stored.
        this.className = CLASS_NAME;
    }
}
