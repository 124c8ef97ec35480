/*
 * Abstract base that writes its constant name into the inherited className field on construction
 * and adds a line style, which equality also compares.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class InternalDrawingModelDto extends ColorableDrawingModelDto {
    public static final String CLASS_NAME = "InternalDrawingModelDto";

    @Getter
    @Setter
    private LineStyleDto lineStyleDto;

    public InternalDrawingModelDto() {
        className = CLASS_NAME;
    }
}
