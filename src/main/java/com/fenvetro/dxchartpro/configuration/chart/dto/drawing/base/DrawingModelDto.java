package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the drawing DTOs; subclasses write their CLASS_NAME into className, which
 * ModelDtoAdapter reads to pick the subclass.
 */
@ToString
@EqualsAndHashCode
public abstract class DrawingModelDto {

    /**
     * Protected so subclass constructors can assign it directly; equality at this level compares
     * only className.
     */
    @Getter
    @Setter
    protected String className;
}
