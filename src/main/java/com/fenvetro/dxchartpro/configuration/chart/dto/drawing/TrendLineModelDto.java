/*
 * Trend line drawing model holding two points, a line style and a color. Both constructors stamp
 * the same tag; the four-argument one first passes its values to the two-point parent.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;

public class TrendLineModelDto extends TwoPointsModelDto {

    public static final String CLASS_NAME = "TrendLineModelDto";

    public TrendLineModelDto() {
        this.className = CLASS_NAME;
    }

    public TrendLineModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint, DrawingPointDto secondPoint) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.className = CLASS_NAME;
    }
}
