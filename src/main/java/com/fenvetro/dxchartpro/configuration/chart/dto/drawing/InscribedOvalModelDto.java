/*
 * Tags a two-point drawing that has a background highlighter with the inscribed-oval class name.
 * It adds no fields, and since it has no Lombok annotations it uses the accessors and equality it
 * inherits.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsWithBackgroundModelDto;

public class InscribedOvalModelDto extends TwoPointsWithBackgroundModelDto {

    public final static String CLASS_NAME = "InscribedOvalModelDto";

    public InscribedOvalModelDto() {
        this.className = CLASS_NAME;
    }

    public InscribedOvalModelDto(LineStyleDto lineStyleDto,
                                 ChartColorDto color,
                                 DrawingPointDto firstPoint,
                                 DrawingPointDto secondPoint, HighlighterModelDto highlighter) {
        // Both points and the highlighter go to the parent constructor. className is assigned
        // afterwards because this path bypasses the no-arg constructor.
        super(lineStyleDto, color, firstPoint, secondPoint, highlighter);
        this.className = CLASS_NAME;
    }

}
