/*
 * Describes an arrow line drawing that adds nothing to the two-point base. Both constructors only
 * pass data up and then write CLASS_NAME into the inherited className field, so each instance
 * carries its own simple name as a tag.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;

public class ArrowLineModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "ArrowLineModelDto";

    public ArrowLineModelDto() {
        className = CLASS_NAME;
    }

    public ArrowLineModelDto(
            final LineStyleDto lineStyleDto,
            final ChartColorDto color,
            final DrawingPointDto firstPoint,
            final DrawingPointDto secondPoint
    ) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        className = CLASS_NAME;
    }

}
