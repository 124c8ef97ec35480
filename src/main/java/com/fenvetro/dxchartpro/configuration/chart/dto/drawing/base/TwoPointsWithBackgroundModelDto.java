/*
 * Concrete two-point drawing that adds a highlighter object for its background. The five-argument
 * constructor passes style, color and both points up to its parent, then stores the highlighter.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HighlighterModelDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class TwoPointsWithBackgroundModelDto extends TwoPointsModelDto {
    /**
     * Stays null when the no-args constructor is used. toString prints only this field, while
     * equals also compares the inherited points, style and color.
     */
    private HighlighterModelDto highlighter;

    public TwoPointsWithBackgroundModelDto(LineStyleDto lineStyleDto,
                                           ChartColorDto color,
                                           DrawingPointDto firstPoint,
                                           DrawingPointDto secondPoint,
                                           HighlighterModelDto highlighter) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.highlighter = highlighter;
    }
}
