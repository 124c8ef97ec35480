/*
 * Describes an extended line drawing with no fields of its own. It reuses the two-point base state
 * and tags each instance by writing CLASS_NAME into className.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ExtendedLineModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "ExtendedLineModelDto";

    public ExtendedLineModelDto() {
        className = CLASS_NAME;
    }

    public ExtendedLineModelDto(
            final LineStyleDto lineStyleDto,
            final ChartColorDto color,
            final DrawingPointDto firstPoint,
            final DrawingPointDto secondPoint
    ) {
        // className is set after the super call, so this subclass's name replaces anything the
        // base constructor left there.
        super(lineStyleDto, color, firstPoint, secondPoint);
        className = CLASS_NAME;
    }

}
