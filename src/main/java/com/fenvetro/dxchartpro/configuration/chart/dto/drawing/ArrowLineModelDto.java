package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;

/**
 * DTO for deserialization of the arrow line drawing model.
 * Requires the same fields as
 * {@link TwoPointsModelDto}
 */
public class ArrowLineModelDto extends TwoPointsModelDto {
    /**
     * Written into className by both constructors. Renaming it changes the value stored with every
     * serialized arrow line.
     */
    public static final String CLASS_NAME = "ArrowLineModelDto";

    public ArrowLineModelDto() {
        this.className = CLASS_NAME;
    }

    /**
     * Builds the model directly from its parts. The super call runs first, so the class name set
     * afterwards wins over whatever the base constructor assigns.
     */
    public ArrowLineModelDto(LineStyleDto lineStyleDto, ChartColorDto color, DrawingPointDto firstPoint,
            DrawingPointDto secondPoint) {
        super(lineStyleDto, color, firstPoint, secondPoint);
        this.className = CLASS_NAME;
    }
}
