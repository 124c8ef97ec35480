package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The Lombok equals and hashCode here include superclass fields, so two trend lines with
 * different points or colors compare unequal.
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public class TrendLineModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "TrendLineModelDto";

    /**
     * Tags the instance with CLASS_NAME so a serialized drawing keeps its concrete type.
     */
    public TrendLineModelDto() {
        this.className = CLASS_NAME;
    }

    public TrendLineModelDto(LineStyleDto lineStyleDto,
                             ChartColorDto chartColor,
                             DrawingPointDto firstPoint,
                             DrawingPointDto secondPoint) {
        // The superclass sets the shared line fields first, then the type tag is written.
        super(lineStyleDto, chartColor, firstPoint, secondPoint);
        this.className = CLASS_NAME;
    }
}
