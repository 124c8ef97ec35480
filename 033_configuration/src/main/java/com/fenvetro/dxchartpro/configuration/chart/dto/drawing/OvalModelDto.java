/*
 * Describes an oval drawing from three points: the first two pass through TwoPointModelDto, while
 * the third and an optional highlighter are kept here. Both constructors leave className equal to
 * CLASS_NAME.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok equality covers only thirdPoint and highlighter, not the inherited first and second
 * points.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class OvalModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "OvalModelDto";

    public OvalModelDto() {
        this.className = CLASS_NAME;
    }

    public OvalModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint, DrawingPointDto secondPoint, DrawingPointDto thirdPoint, HighlighterModelDto highlighter) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.thirdPoint = thirdPoint;
        this.highlighter = highlighter;
        // Set last so it holds even if the parent constructor assigned className.
        this.className = CLASS_NAME;
    }

    private DrawingPointDto thirdPoint;

    private HighlighterModelDto highlighter;
}
