/*
 * Describes an oval drawing framed by two points, adding an optional highlighter to the line
 * style, color and points held by TwoPointModelDto. Both constructors stamp className with
 * CLASS_NAME.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok equality and hash code compare only highlighter; the inherited points, color and line
 * style are left out.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class InscribedOvalModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "InscribedOvalModelDto";

    public InscribedOvalModelDto() {
        this.className = CLASS_NAME;
    }

    public InscribedOvalModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint, DrawingPointDto secondPoint, HighlighterModelDto highlighter) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.highlighter = highlighter;
        // Assigned after super(...) so the type name holds whatever the parent constructor set.
        this.className = CLASS_NAME;
    }

    private HighlighterModelDto highlighter;
}
