/*
 * Abstract base for Fibonacci extension drawings. It adds to the two-point model a background,
 * percent and data labels, a segment array with an orientation string, and start and end extension
 * flags. Lombok generates accessors and equality that includes the parent fields.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HighlighterModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.SegmentModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public abstract class BaseFibonacciExtensionsModelDto extends TwoPointsModelDto {

    private HighlighterModelDto background;
    private String percentLabel;
    private String dataLabel;
    /**
     * Stored as passed, not copied, so later changes the caller makes to the array show through.
     * Lombok equality compares it element by element.
     */
    private SegmentModelDto[] segments;
    private String segmentsOrientation;
    private boolean startExtension;
    private boolean endExtension;

    /**
     * Sets only this class's fields; the inherited points, style and color stay unset until their
     * setters are called.
     */
    public BaseFibonacciExtensionsModelDto(HighlighterModelDto background, String percentLabel, String dataLabel,
                                           SegmentModelDto[] segments,
                                           String segmentsOrientation, boolean startExtension, boolean endExtension) {
        this.background = background;
        this.percentLabel = percentLabel;
        this.dataLabel = dataLabel;
        this.segments = segments;
        this.segmentsOrientation = segmentsOrientation;
        this.startExtension = startExtension;
        this.endExtension = endExtension;
    }

}
